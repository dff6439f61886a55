/*
 * Starts the demo app in Robolectric from a launcher intent and prints the labels of its buttons.
 * It then sets the device state the plugins will meet: mounted external storage, a sticky battery
 * broadcast at 80 of 100, and an enabled network provider with a last known location. Next it sets
 * UnityPlayer.currentActivity before any plugin is built. Each plugin is constructed, initialised
 * where it has an init call, driven once, and its effect is read back from the return value or
 * from a Robolectric shadow of the system service. Results only go to standard out; nothing is
 * asserted.
 */
package com.lorvimex.androidplugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.accountinfo.AccountInfoPlugin;
import com.lorvimex.androidplugin.accountinfo.IAccountCallback;
import com.lorvimex.androidplugin.alarm.AlarmPlugin;
import com.lorvimex.androidplugin.audiorecorder.AudioRecorderPlugin;
import com.lorvimex.androidplugin.battery.BatteryPlugin;
import com.lorvimex.androidplugin.bluetooth.BlueToothPlugin;
import com.lorvimex.androidplugin.bluetooth.IBluetooth;
import com.lorvimex.androidplugin.camera.CameraPlugin;
import com.lorvimex.androidplugin.camera.ICameraCallback;
import com.lorvimex.androidplugin.contactinfo.ContactControllerPlugin;
import com.lorvimex.androidplugin.contactinfo.IContactCallback;
import com.lorvimex.androidplugin.deviceinfo.DeviceInfoPlugin;
import com.lorvimex.androidplugin.flashlight.FlashlightPlugin;
import com.lorvimex.androidplugin.gps.GPSPlugin;
import com.lorvimex.androidplugin.main.MainActivity;
import com.lorvimex.androidplugin.notification.NotificationPlugin;
import com.lorvimex.androidplugin.speech.SpeechPlugin;
import com.lorvimex.androidplugin.time.TimePlugin;
import com.lorvimex.androidplugin.tts.TextToSpeechPlugin;
import com.lorvimex.androidplugin.vibrator.VibratorPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import uk.co.bellazo.saveutils.Storage;

/**
 * Starts the demo app as Android's launcher would, then plays Unity's part: sets
 * UnityPlayer.currentActivity, constructs every plugin once and makes one call on each. Android is
 * Robolectric here; the device's state (battery, location) is set as a device would hold it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	/**
	 * Runs the tasks queued on the main looper, so work posted by the previous step (fragment
	 * setup, broadcasts, loader results) is delivered before the next step reads its effect.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every line gets the same prefix so the example's output can be picked out of the runner's
	 * log.
	 */
	private static void out(String line) {
		System.out.println("[example] " + line);
	}

	@Test
	public void run() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The cast expects uiHolder to be a ViewGroup whose children are all Buttons; any other
		// child type throws ClassCastException in the loop.
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.uiHolder);
		StringBuilder names = new StringBuilder();
		// The first label gets no separator, so buttons labelled A and B print as "A, B".
		for (int i = 0; i < buttons.getChildCount(); i++) {
			names.append(i == 0 ? "" : ", ").append(((Button) buttons.getChildAt(i)).getText());
		}
		out("demo app up: MainActivity with " + buttons.getChildCount() + " buttons: " + names);

		// The device: mounted external storage, a battery at 80 % and a last known network location.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The broadcast is sticky, so a receiver registered later, such as the battery plugin's,
		// still gets level 80 of scale 100.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.12);
		// The provider is enabled before the fix is stored, so a query for the network provider
		// finds both an enabled provider and a location.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		// Delivers the sticky broadcast queued on the main looper.
		idle();

		// Unity's part.
		UnityPlayer.currentActivity = activity;

		new AccountInfoPlugin();
		AccountInfoPlugin.setAccountCallbackListener(new IAccountCallback() {
			public void GetAccountComplete(String emails, String name) { out("AccountInfoPlugin.getAccount: " + emails + " / " + name); }
			public void GetAccountFail() { out("AccountInfoPlugin.getAccount: no email account on this device"); }
		});
		AccountInfoPlugin.getAccount();

		new AlarmPlugin();
		AlarmPlugin.init();
		// The printed time comes from the AlarmManager shadow's next scheduled alarm; if nothing
		// had been scheduled, getNextScheduledAlarm would return null and this line would throw.
		AlarmPlugin.setOneTimeAlarm(7, 30, "Wake up", "It is 7:30", "Alarm");
		out("AlarmPlugin.setOneTimeAlarm(7, 30): next alarm at " + new Date(shadowOf((AlarmManager)
				activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs()));

		new AudioRecorderPlugin();
		AudioRecorderPlugin.initAudioRecorder("example/", "take1", false);
		AudioRecorderPlugin.startAudioRecord();
		AudioRecorderPlugin.stopAudioRecord();
		out("AudioRecorderPlugin: recorded, then stopped: example/take1.3gpp on external storage");

		new BatteryPlugin();
		out("BatteryPlugin.getBatteryLife: " + BatteryPlugin.getBatteryLife());

		BlueToothPlugin bluetooth = new BlueToothPlugin();
		BlueToothPlugin.initBlueTooth();
		// Lets whatever initBlueTooth posted to the main looper run before testConnect uses it.
		idle();
		bluetooth.testConnect(new IBluetooth() {
			public void onConnect(String message) { out("BlueToothPlugin.testConnect: " + message); }
		});
		out("BlueToothPlugin.getPairedDevices: \"" + BlueToothPlugin.getPairedDevices() + "\"");

		new CameraPlugin();
		CameraPlugin.init("Example");
		idle();
		CameraPlugin.setCameraCallbackListener(new ICameraCallback() {
			public void CaptureImageComplete(String path) { out("CameraPlugin: photo saved to " + path); }
			public void CaptureImageCancel() { out("CameraPlugin: capture cancelled"); }
			public void CaptureImageFail() { out("CameraPlugin: capture failed"); }
		});
		CameraPlugin.openCamera();
		// Plays the user backing out of the camera app: the intent the plugin started for a result
		// is answered with RESULT_CANCELED and no data.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		new ContactControllerPlugin();
		ContactControllerPlugin.init();
		idle();
		ContactControllerPlugin.setContactCallbackListener(new IContactCallback() {
			public void GetContactComplete(String contacts) { out("ContactControllerPlugin.getContact: " + contacts); }
			public void GetContactFail() { out("ContactControllerPlugin.getContact: no contacts"); }
		});
		ContactControllerPlugin.getContact();
		// The contacts load runs off the main thread, so this waits up to 100 × 20 ms, about 2 s,
		// draining the main looper each time so the loader's result can be delivered.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			idle();
		}

		new DeviceInfoPlugin();
		DeviceInfoPlugin.init();
		out("DeviceInfoPlugin.generateUniqueId: " + DeviceInfoPlugin.generateUniqueId());

		new FlashlightPlugin();
		FlashlightPlugin.setFlashlightOn();
		FlashlightPlugin.releaseFlashlight();
		out("FlashlightPlugin: torch on, then released");

		new GPSPlugin();
		GPSPlugin.initGPS(1000, 1);
		out("GPSPlugin.getLocation: " + GPSPlugin.getLocation());

		new NotificationPlugin();
		NotificationPlugin.showSimpleNotification("Hello", "From the example", "Hello!");
		out("NotificationPlugin.showSimpleNotification: " + shadowOf((NotificationManager)
				activity.getSystemService(Context.NOTIFICATION_SERVICE)).size() + " notification(s) posted");

		new SpeechPlugin();
		out("SpeechPlugin.checkSpeechRecognizer: " + SpeechPlugin.checkSpeechRecognizer());

		new TimePlugin();
		out("TimePlugin.getTime: " + TimePlugin.getTime());

		new TextToSpeechPlugin();
		TextToSpeechPlugin.init();
		idle();
		// TextToSpeechPlugin.init starts an activity for a result; this prints that intent's
		// action, and it throws if no such activity was started.
		out("TextToSpeechPlugin.init: voice-data check started: " + shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		new VibratorPlugin();
		VibratorPlugin.vibrate(300);
		out("VibratorPlugin.vibrate(300): vibrating " + shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		out("Storage.GetExternalStoragePath: " + Storage.GetExternalStoragePath(activity));
		out("Storage.GetInternalStoragePath: " + Storage.GetInternalStoragePath(activity));
	}
}
