/*
 * Tests TextToSpeechPlugin's static API against Robolectric's TextToSpeech shadow. init() sets
 * Unity's current activity, initializes the plugin, installs a callback that logs every event into
 * one string, and idles the looper. check() answers the voice-data check with a result code, and
 * install() sends the data-installed broadcast. The engine is read back as the shadow's last
 * created instance, so a newly created engine is detected by identity.
 */
package com.lorvimex.androidplugin.tts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.speech.tts.UtteranceProgressListener;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPluginTest {
	final StringBuilder log = new StringBuilder();
	Activity a;

	ShadowActivity init() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = a;
		new TextToSpeechPlugin();
		TextToSpeechPlugin.init();
		TextToSpeechPlugin.setTextToSpeechCallbackListener(new TTSCallback() {
			public void Init(int s) { log.append("init" + s + ";"); }
			public void onSetLocale(int s) { log.append("locale" + s + ";"); }
			public void onStartSpeech(String id) { log.append("start " + id + ";"); }
			public void onDoneSpeech(String id) { log.append("done " + id + ";"); }
			public void onErrorSpeech(String id) { log.append("error " + id + ";"); }
		});
		// Idling lets work the plugin posted during init run before the test looks at started
		// activities.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a);
	}

	TextToSpeech check(ShadowActivity sa, int result) {
		// init starts ACTION_CHECK_TTS_DATA for a result; the result code fed back decides whether
		// an engine gets created.
		Intent check = sa.getNextStartedActivityForResult().intent;
		assertEquals(Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		sa.receiveResult(check, result, null);
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	TextToSpeech install() {
		// The plugin's receiver answers ACTION_TTS_DATA_INSTALLED by creating an engine, which
		// idling lets run.
		a.sendBroadcast(new Intent(Engine.ACTION_TTS_DATA_INSTALLED));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	/** voice-data check (failed: install, then the data-installed broadcast), locale, pitch, rate, speech events (an error with no engine), receiver, shutdown. */
	@Test
	public void checksDataThenSpeaks() {
		ShadowActivity sa = init();
		// A failed check creates no engine and starts the install-data activity instead.
		assertNull(check(sa, Engine.CHECK_VOICE_DATA_FAIL));
		assertEquals(Engine.ACTION_INSTALL_TTS_DATA, sa.getNextStartedActivity().getAction());
		TextToSpeech first = install();
		assertNotNull(first);
		TextToSpeechPlugin.shutDownTextToSpeechService();
		assertTrue(shadowOf(first).isShutdown());
		// After unregistering, the broadcast creates no engine, so the last instance is still
		// first; after registering again, a new engine appears.
		TextToSpeechPlugin.unregisterBroadcastEvent();
		assertSame(first, install());
		TextToSpeechPlugin.registerBroadcastEvent();
		assertNotSame(first, install());
		TextToSpeechPlugin.shutDownTextToSpeechService();
		// Speaking after shutdown reports onErrorSpeech with the utterance id, which is why the
		// log begins with error u0.
		TextToSpeechPlugin.speakOut("early", "u0");

		TextToSpeechPlugin.checkTTSData();
		TextToSpeech tts = check(sa, Engine.CHECK_VOICE_DATA_PASS);
		ShadowTextToSpeech st = shadowOf(tts);
		// The init listener is called by hand with SUCCESS, which the plugin reports as Init(1).
		st.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowTextToSpeech.addLanguageAvailability(Locale.CANADA_FRENCH);
		// Index 3 selects CANADA_FRENCH, available because it was just added, and onSetLocale
		// reports 1.
		TextToSpeechPlugin.setLocale(3);
		TextToSpeechPlugin.setPitch(1.5f);
		TextToSpeechPlugin.setSpeechRate(0.8f);
		TextToSpeechPlugin.speakOut("hello", "u1");
		assertEquals("hello", st.getLastSpokenText());
		UtteranceProgressListener l = st.getUtteranceProgressListener();
		// Start and done events from the progress listener are forwarded with the utterance id.
		l.onStart("u1");
		l.onDone("u1");
		assertEquals("error u0;init1;locale1;start u1;done u1;", log.toString());
	}

	/** Rules: the locale table, a locale the engine lacks, the US fallback; pitch and rate clamped to 0.1..2. */
	@Test
	public void localeTableAndClamps() {
		TextToSpeech tts = check(init(), Engine.CHECK_VOICE_DATA_PASS);
		ShadowTextToSpeech st = shadowOf(tts);
		ShadowTextToSpeech.addLanguageAvailability(Locale.CANADA_FRENCH);
		TextToSpeechPlugin.setLocale(3);
		assertEquals(Locale.CANADA_FRENCH, st.getCurrentLanguage());
		// Index 12 maps to a locale the shadow lacks and 99 is outside the table; both report 0,
		// and the language ends as US.
		TextToSpeechPlugin.setLocale(12);
		TextToSpeechPlugin.setLocale(99);
		assertEquals(Locale.US, st.getCurrentLanguage());
		assertEquals("locale1;locale0;locale0;", log.toString());
		// Pitch and rate are stored in the engine's mParams bundle as hundredths and clamped to
		// 0.1..2, so 3.5 becomes 200 and -1 becomes 10.
		Bundle engine = ReflectionHelpers.getField(tts, "mParams");
		TextToSpeechPlugin.setPitch(3.5f);
		TextToSpeechPlugin.setSpeechRate(-1f);
		assertEquals(200, engine.getInt(Engine.KEY_PARAM_PITCH));
		assertEquals(10, engine.getInt(Engine.KEY_PARAM_RATE));
		TextToSpeechPlugin.setPitch(-1f);
		TextToSpeechPlugin.setSpeechRate(3.5f);
		assertEquals(10, engine.getInt(Engine.KEY_PARAM_PITCH));
		assertEquals(200, engine.getInt(Engine.KEY_PARAM_RATE));
	}
}
