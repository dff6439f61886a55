/*
 * A headless fragment that drives an Android TextToSpeech engine and forwards its events to one
 * TTSCallback. Once the host activity is created, it registers for the data-installed broadcast
 * and starts the voice-data check. The engine is built only when that check passes or when the
 * broadcast arrives, so until then setPitch and setSpeechRate do nothing, while speak and
 * setLocale report failure. Engine init, locale changes and utterance progress go through the
 * callback, which may be set at any time and is skipped while null. Shutdown releases the engine
 * and clears it, so a later passing check or broadcast can build a new one.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

public class TextToSpeechController extends Fragment implements TextToSpeech.OnInitListener {
	private Activity activity;
	protected static final String TAG = "TextToSpeechController";
	/**
	 * Request code that onActivityResult matches to recognise the answer to the voice-data check.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	/**
	 * Null until voice data is confirmed, and again after Shutdown; every engine call here checks
	 * it first.
	 */
	private TextToSpeech tts;
	private String whatToSay;
	private TTSCallback ttsCallback;

	/**
	 * Keeps the first non-null activity it sees; later calls leave it unchanged.
	 */
	private void getActivityInstance() {
		if (activity == null) {
			activity = getActivity();
		}
	}

	/**
	 * The null check means the engine is built at most once, even if a passing check and an
	 * installed broadcast both arrive. This fragment is the init listener, so onInit reports the
	 * status later. The progress listener is attached here, before any speak can reach the engine.
	 */
	private void getTTSInstance() {
		if (tts == null) {
			tts = new TextToSpeech(getActivity(), this);
			tts.setOnUtteranceProgressListener(utteranceProgressListener);
		}
	}

	/**
	 * stop drops current and queued speech before shutdown releases the engine. Nulling the field
	 * makes speak report an error and lets getTTSInstance build a fresh engine.
	 */
	public void Shutdown() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
	}

	/**
	 * Launches the engine's data-check activity; its answer comes back through onActivityResult
	 * with request code 0.
	 */
	public void checkTTSData() {
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
		Log.e("TTS", " checkTTSData");
	}

	/**
	 * getActivity is non-null by this point. The receiver is registered before the check starts,
	 * so an install triggered by a failed check is caught when it completes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivityInstance();
		registerBroadcastEvent();
		checkTTSData();
		Log.e("TTS", " onActivityCreated");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("TTS", " onActivityResult");
		if (requestCode == MY_DATA_CHECK_CODE) {
			Log.e("TTS", " onActivityResult MY_DATA_CHECK_CODE");
			// Any result other than a pass opens the installer. The engine then waits for the
			// data-installed broadcast rather than being built here.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				Log.e("TTS", " onActivityResult CHECK_VOICE_DATA_PASS");
				Log.e("TTS", " data is installed");
				getTTSInstance();
			} else {
				Log.e("TTS", " missing data, install it");
				Intent installTTSIntent = new Intent();
				installTTSIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityInstance();
		Log.e("TTS", " onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			if (ttsCallback != null) {
				ttsCallback.Init(1);
			}
			Log.e("TTS", "initialized successfully");
		} else {
			if (ttsCallback != null) {
				ttsCallback.Init(0);
			}
			Log.e("TTS", "Initilization Failed!");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the engine when voice data finishes installing; if an engine already exists,
	 * getTTSInstance leaves it alone.
	 */
	BroadcastReceiver ttsBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED))
				getTTSInstance();
		}
	};

	public void registerBroadcastEvent() {
		getActivity().registerReceiver(ttsBroadcastReceiver,
				new IntentFilter(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED));
	}

	/**
	 * Maps indexes 0 to 20 onto fixed Locale constants, and any other index falls back to US; for
	 * example, 7 selects FRANCE and 25 selects US. Reports 0 when there is no engine or the
	 * language lacks data or support, and 1 otherwise.
	 */
	public void setLocale(int i) {
		int result = 0;
		if (tts != null) {
			switch (i) {
			case 0:
				result = tts.setLanguage(Locale.US);
				break;
			case 1:
				result = tts.setLanguage(Locale.UK);
				break;
			case 2:
				result = tts.setLanguage(Locale.CANADA);
				break;
			case 3:
				result = tts.setLanguage(Locale.CANADA_FRENCH);
				break;
			case 4:
				result = tts.setLanguage(Locale.CHINA);
				break;
			case 5:
				result = tts.setLanguage(Locale.CHINESE);
				break;
			case 6:
				result = tts.setLanguage(Locale.ENGLISH);
				break;
			case 7:
				result = tts.setLanguage(Locale.FRANCE);
				break;
			case 8:
				result = tts.setLanguage(Locale.GERMAN);
				break;
			case 9:
				result = tts.setLanguage(Locale.GERMANY);
				break;
			case 10:
				result = tts.setLanguage(Locale.ITALIAN);
				break;
			case 11:
				result = tts.setLanguage(Locale.ITALY);
				break;
			case 12:
				result = tts.setLanguage(Locale.JAPAN);
				break;
			case 13:
				result = tts.setLanguage(Locale.JAPANESE);
				break;
			case 14:
				result = tts.setLanguage(Locale.KOREA);
				break;
			case 15:
				result = tts.setLanguage(Locale.KOREAN);
				break;
			case 16:
				result = tts.setLanguage(Locale.PRC);
				break;
			case 17:
				result = tts.setLanguage(Locale.ROOT);
				break;
			case 18:
				result = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
				break;
			case 19:
				result = tts.setLanguage(Locale.TAIWAN);
				break;
			case 20:
				result = tts.setLanguage(Locale.TRADITIONAL_CHINESE);
				break;
			default:
				result = tts.setLanguage(Locale.US);
			}

			// Every other setLanguage result, including the country and variant matches, counts as
			// success.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				if (ttsCallback != null) {
					ttsCallback.onSetLocale(0);
				}
				Log.e("TTS", "This Language is not supported");
			} else {
				if (ttsCallback != null) {
					ttsCallback.onSetLocale(1);
				}
			}

		} else {
			if (ttsCallback != null) {
				ttsCallback.onSetLocale(0);
			}
		}
	}

	/**
	 * Values above 2.0 become 2.0 and negative values become 0.1, but exactly 0 passes through
	 * unchanged; for example, 3.5 gives 2.0 and -1 gives 0.1. The call is ignored when there is no
	 * engine.
	 */
	public void setPitch(float pitch) {
		if (tts != null) {
			if (pitch > 2.0f)
				pitch = 2.0f;
			if (pitch < 0f)
				pitch = 0.1f;
			tts.setPitch(pitch);
			Log.d(TAG, "setPitch ( pitch :" + pitch + " ) ");
		}
	}

	/**
	 * Same clamping as setPitch: 5 gives 2.0, -0.5 gives 0.1 and 0 stays 0.
	 */
	public void setSpeechRate(float speechRate) {

		if (tts != null) {
			if (speechRate > 2.0f)
				speechRate = 2.0f;
			if (speechRate < 0f)
				speechRate = 0.1f;
			tts.setSpeechRate(speechRate);
			Log.d(TAG, "setSpeechRate ( speechRate :" + speechRate + " ) ");
		}
	}

	public void setTextToSpeechCallbackListener(TTSCallback ttsCallback) {
		this.ttsCallback = ttsCallback;
	}

	public void speak(String whatToSay, String utteranceId) {
		this.whatToSay = whatToSay;
		// With no engine yet, or after shutdown, the utterance is reported as failed.
		if (tts == null) {
			if (ttsCallback != null) {
				ttsCallback.onErrorSpeech(utteranceId);
			}
			return;
		}

		// QUEUE_FLUSH interrupts whatever is playing or queued. Only the four-argument form from
		// API 21 on hands utteranceId to the engine; the older form receives no id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
		} else {
			tts.speak(whatToSay, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	public void unregisterBroadcastEvent() {
		getActivity().unregisterReceiver(ttsBroadcastReceiver);
	}

	/**
	 * The engine calls these with the id given to speak. Each one forwards to the callback if one
	 * is set, then logs.
	 */
	UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {

		@Override
		public void onDone(String utteranceId) {
			if (ttsCallback != null) {
				ttsCallback.onDoneSpeech(utteranceId);
			}
			Log.d(TAG, "onDone ( utteranceId :" + utteranceId + " ) ");
		}

		@Override
		public void onError(String utteranceId) {
			if (ttsCallback != null) {
				ttsCallback.onErrorSpeech(utteranceId);
			}
			Log.d(TAG, "onError ( utteranceId :" + utteranceId + " ) ");
		}

		@Override
		public void onStart(String utteranceId) {
			if (ttsCallback != null) {
				ttsCallback.onStartSpeech(utteranceId);
			}
			Log.d(TAG, "onStart ( utteranceId :" + utteranceId + " ) ");
		}

	};
}
