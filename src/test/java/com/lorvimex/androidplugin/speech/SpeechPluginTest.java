/*
 * Drives SpeechPlugin's static API on Unity's current activity: the availability check, listening,
 * event forwarding to an ISpeech listener, and teardown. Recognizer callbacks are triggered
 * through the Robolectric shadow. The listener appends each message and a semicolon, so the whole
 * sequence of events is compared as one string.
 */
package com.lorvimex.androidplugin.speech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class SpeechPluginTest {

	/** check, listen, ISpeech events with comma-joined results, stop, destroy. */
	@Test
	public void listensAndReportsEvents() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		new SpeechPlugin();
		// checkSpeechRecognizer is false until the package manager resolves
		// ACTION_RECOGNIZE_SPEECH to an activity; registering one ResolveInfo makes it true.
		assertFalse(SpeechPlugin.checkSpeechRecognizer());
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.google.voice";
		ri.activityInfo.name = "Recognize";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), ri);
		assertTrue(SpeechPlugin.checkSpeechRecognizer());

		final StringBuilder log = new StringBuilder();
		SpeechPlugin.setSpeechEventListener(new ISpeech() {
			public void BeginningOfSpeech(String m) { log.append(m).append(';'); }
			public void EndOfSpeech(String m) { log.append(m).append(';'); }
			public void Error(String m) { log.append(m).append(';'); }
			public void ReadyForSpeech(String m) { log.append(m).append(';'); }
			public void Results(String r) { log.append(r).append(';'); }
		});
		SpeechPlugin.startListening(2);
		ShadowSpeechRecognizer rec = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// The argument 2 must reach the recognizer intent as EXTRA_MAX_RESULTS.
		assertEquals(2, rec.getLastRecognizerIntent().getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
		// Ready, end of speech and error forward the event name as the message, and results are
		// joined with commas and no spaces, here turn left,turn lift.
		rec.triggerOnReadyForSpeech(new Bundle());
		rec.triggerOnEndOfSpeech();
		rec.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("turn left", "turn lift")));
		rec.triggerOnResults(b);
		assertEquals("ReadyForSpeech;EndOfSpeech;Error;turn left,turn lift;", log.toString());

		// Removing the listener leaves the recognizer alive; destroySpeechController is what
		// destroys it.
		SpeechPlugin.removeSpeechRecognizerListener();
		assertFalse(rec.isDestroyed());
		SpeechPlugin.destroySpeechController();
		assertTrue(rec.isDestroyed());
	}
}
