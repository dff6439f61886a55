/*
 * Drives the demo MainActivity through its buttons and public methods under Robolectric. Each
 * feature is checked by what the shadowed platform services record: camera flash, vibrator, system
 * UI flags, logs, started intents, media recorder, sound pool, alarms, notifications, toasts and
 * speech recognizer. setUp gives each test a newly created and resumed activity, and the shadows
 * in @Config let tests reach the Camera, MediaRecorder and SoundPool the activity builds. Many
 * steps read only the latest toast, dialog, log or started intent, so each assertion must follow
 * the action that produced it before a later action replaces it.
 */
package com.lorvimex.androidplugin.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.TestDevice.LastCamera;
import com.lorvimex.androidplugin.TestDevice.LastPool;
import com.lorvimex.androidplugin.TestDevice.LastRecorder;
import com.lorvimex.androidplugin.notification.NotificationController;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerActivity;
import com.lorvimex.androidplugin.videoplayer.VideoPlayerController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LastCamera.class, LastRecorder.class, LastPool.class})
public class MainActivityTest {

	// Kept as a field so tests can drive later lifecycle steps, pause and stop, on the same
	// activity instance.
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// setup() runs create, start, postCreate, resume and visible, so onStart side effects such
		// as the app-indexing log and the start-up toast have already happened when a test body
		// begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	// Looks the view up in the activity layout and clicks it; an id missing from the layout gives
	// null and performClick then throws.
	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** onCreate builds everything, every button gets the activity, the menu shows action_settings. */
	@Test
	public void startWiresEveryButtonAndTheMenu() {
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.uiHolder);
		// uiHolder must hold exactly 11 children, and the loop requires each one to be a Button
		// with a click listener, so adding any other view there fails this test.
		assertEquals(11, holder.getChildCount());
		for (int i = 0; i < holder.getChildCount(); i++) {
			View button = holder.getChildAt(i);
			assertTrue(button instanceof Button);
			assertTrue(button.hasOnClickListeners());
		}
		// onCreate must have added a fragment under the tag contactController.
		assertNotNull(activity.getFragmentManager().findFragmentByTag("contactController"));
		// A RoboMenu stands in for the real options menu; both inflation and selecting
		// action_settings must return true.
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	/** no flash gives the native popup; with one, the button turns the torch on, then off. */
	@Test
	public void flashlightButtonTogglesTheTorch() {
		// Robolectric reports no flash feature by default, so the first click shows the alert
		// dialog whose message is compared.
		click(R.id.flashlightButton);
		assertEquals("Flash light is not available in this android device",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Once FEATURE_CAMERA_FLASH is declared, a click sets torch mode and starts preview on the
		// captured camera, and the next click sets mode off and stops preview.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		click(R.id.flashlightButton);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, LastCamera.last.getParameters().getFlashMode());
		assertTrue(shadowOf(LastCamera.last).isPreviewing());
		click(R.id.flashlightButton);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, LastCamera.last.getParameters().getFlashMode());
		assertFalse(shadowOf(LastCamera.last).isPreviewing());
	}

	/** the vibrator button starts the repeating pattern; pressed again, it stops. */
	@Test
	public void vibratorButtonStartsAndStopsThePattern() {
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		click(R.id.vibratorButton);
		assertTrue(vibrator.isVibrating());
		// The pattern {0, 100, 1000} means no delay, 100 ms on and 1000 ms off; repeat index 0
		// loops it from the first entry until the second click cancels it.
		assertArrayEquals(new long[] {0, 100, 1000}, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());
		click(R.id.vibratorButton);
		assertTrue(vibrator.isCancelled());
		assertFalse(vibrator.isVibrating());
	}

	/** the immersive button hides the bars after 500 ms; pressed again, shows them. */
	@Test
	public void immersiveButtonHidesThenShowsTheBars() {
		View decor = activity.getWindow().getDecorView();
		// The mask covers the three flags immersive mode sets, so ANDing the visibility with it
		// ignores any other flags.
		int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		click(R.id.immersiveButton);
		// Right after the click the flags are still clear because the change is posted with a 500
		// ms delay; idling the main looper for 500 ms runs it.
		assertEquals(0, decor.getSystemUiVisibility() & hidden);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
		// The second click clears the flags after the same 500 ms delay.
		click(R.id.immersiveButton);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(0, decor.getSystemUiVisibility() & hidden);
	}

	/** the path buttons give the device's Pictures and DCIM folders. */
	@Test
	public void pathButtonsLogPicturesAndDcim() {
		// Clicked in this order, these two buttons write the first two entries under the Utils
		// tag, so index 0 is the Pictures path and index 1 the DCIM path.
		click(R.id.notificationButton);
		click(R.id.intentButton);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Utils");
		assertEquals("getPicturePath " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), logs.get(0).msg);
		assertEquals("getDCIMPath " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), logs.get(1).msg);
		assertTrue(logs.get(1).msg.endsWith("/DCIM"));
	}

	/** play video opens VideoPlayerActivity playing the packaged video (or the raw video a caller names); CloseMe finishes it; the position survives save/restore. */
	@Test
	public void playVideoOpensThePlayer() {
		click(R.id.playVideoButton);
		// The started intent is only recorded, not run; building VideoPlayerActivity with it shows
		// what the player does with its extras.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		// The player's content view is a layout whose child 0 is the CloseMe button and child 1
		// the VideoView, so reordering that layout breaks these index lookups.
		ViewGroup layout = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
		VideoView video = (VideoView) layout.getChildAt(1);
		assertEquals("android.resource://com.lorvimex.androidplugin/2131034114", shadowOf(video).getVideoURIString());
		// seekTo sets the shadow's position, and saveInstanceState must store it under the key
		// Position, here 4200.
		video.seekTo(4200);
		Bundle state = new Bundle();
		player.saveInstanceState(state);
		assertEquals(4200, state.getInt("Position"));
		// setup(state) feeds the bundle through create and restore, so the new VideoView must
		// resume at the saved 4200.
		ActivityController<VideoPlayerActivity> restored = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup(state);
		layout = (ViewGroup) ((ViewGroup) restored.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4200, ((VideoView) layout.getChildAt(1)).getCurrentPosition());
		Button close = (Button) layout.getChildAt(0);
		assertEquals("CloseMe", close.getText().toString());
		close.performClick();
		assertTrue(restored.get().isFinishing());
		// Naming a raw resource makes the player load that resource; the expected URI is built
		// from R.raw.alert so it follows any change of resource id.
		new VideoPlayerController(activity).startVideoPlayerIntent("alert");
		player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		layout = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("android.resource://com.lorvimex.androidplugin/" + R.raw.alert, shadowOf((VideoView) layout.getChildAt(1)).getVideoURIString());
	}

	/** record to testko.3gpp, load, play at 1.5 once, stop playing; onStop releases the recorder. */
	@Test
	public void recordButtonsRecordLoadPlayAndStop() {
		// The recorder must write to this fixed file under external storage.
		String path = Environment.getExternalStorageDirectory() + "/androidplugin/audiomo/testko.3gpp";
		click(R.id.startRecordButton);
		ShadowMediaRecorder recorder = shadowOf(LastRecorder.last);
		assertEquals(path, recorder.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		click(R.id.stopRecordButton);
		// Stopping the recording releases the recorder, not only stops it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		ShadowSoundPool pool = shadowOf(LastPool.last);
		// Playing before the sound pool reports the path loaded plays nothing.
		click(R.id.playAudioButton);
		assertFalse(pool.wasPathPlayed(path));
		// After the load is reported, two clicks add only one playback, at rate 1.5.
		pool.notifyPathLoaded(path, true);
		click(R.id.playAudioButton);
		click(R.id.playAudioButton);
		assertEquals(1, pool.getPathPlaybacks(path).size());
		assertEquals(1.5f, pool.getPathPlaybacks(path).get(0).rate, 0f);
		// After stop, the test reports the path loaded again, and one click then adds the second
		// playback.
		click(R.id.stopAudioButton);
		pool.notifyPathLoaded(path, true);
		click(R.id.playAudioButton);
		assertEquals(2, pool.getPathPlaybacks(path).size());
		// A new recording is left running; pausing and stopping the activity must release this
		// newest recorder.
		click(R.id.startRecordButton);
		controller.pause().stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(LastRecorder.last).getState());
	}

	/** ShowNotification fires 2 s later, posts 101, and a launch from it is recognised. */
	@Test
	public void showNotificationPostsAndItsLaunchIsRecognised() throws Exception {
		activity.ShowNotification();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Robolectric's clock does not move by itself, so the trigger time is exactly now plus
		// 2000 ms.
		assertEquals(SystemClock.elapsedRealtime() + 2000, alarm.triggerAtTime);
		// Sending the alarm's PendingIntent delivers its broadcast, and idling the main looper
		// lets the receiver post notification 101.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(101);
		// GetExtra reads 0 for the normal launch and 1 for an activity started with the
		// notification's content intent.
		assertEquals(0, new NotificationController(activity).GetExtra());
		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		MainActivity reopened = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(1, new NotificationController(reopened).GetExtra());
	}

	/** shareImage and shareURL open a chooser for ACTION_SEND with the file / the text and URL. */
	@Test
	public void shareOpensChoosers() {
		// shareImage wraps an ACTION_SEND in a chooser and puts the path in EXTRA_STREAM as a file
		// URI.
		activity.shareImage("MyImage", "very smile", "/sdcard/DCIM/test/coin.png");
		Intent send = sharedIntent();
		assertEquals(Uri.fromFile(new File("/sdcard/DCIM/test/coin.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// shareURL joins the text and the URL with one space in EXTRA_TEXT.
		activity.shareURL("MyLink", "look", "http://example.com/");
		assertEquals("look http://example.com/", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
	}

	// Takes the next started activity, requires it to be a chooser, and returns the wrapped
	// ACTION_SEND intent; each call consumes one started intent, so call it once per share.
	private Intent sharedIntent() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** speech recognition reports its start, the best of two results and an error as toasts. */
	@Test
	public void speechResultsComeBackAsToasts() {
		activity.startSpeechRecognition(2);
		// The start is posted to the main looper, so idling is needed before the startListening
		// toast appears.
		ShadowLooper.idleMainLooper();
		assertEquals("[speech recognition]: startListening", ShadowToast.getTextOfLatestToast());
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// The argument 2 must reach the recognizer intent as EXTRA_MAX_RESULTS.
		assertEquals(2, recognizer.getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("hello", "yellow")));
		recognizer.triggerOnResults(results);
		// Of the two results, only the first, hello, is shown.
		assertEquals("[speech recognition got text]: hello", ShadowToast.getTextOfLatestToast());
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals("[speech recognition]: onError", ShadowToast.getTextOfLatestToast());
	}

	/** onStart starts the app-indexing view, onPause ends it, onStop ends it again on the disconnected client. */
	@Test
	public void appIndexingStartsAndEndsTheView() {
		// Entry 0 under the success tag comes from onStart during setUp, and entry 1 from onPause.
		assertEquals("App Indexing API: view successfully.", ShadowLog.getLogsForTag("success").get(0).msg);
		controller.pause();
		assertEquals("App Indexing API: view end successfully.", ShadowLog.getLogsForTag("success").get(1).msg);
		assertTrue(ShadowLog.getLogsForTag("error").isEmpty());
		// The onStop end call on the disconnected client writes exactly one entry under the error
		// tag.
		controller.stop();
		assertEquals(1, ShadowLog.getLogsForTag("error").size());
	}
}
