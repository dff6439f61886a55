/*
 * Wraps an Android SpeechRecognizer. init creates it and registers this object as its listener,
 * startListening launches a free-form recognition request, and the recognizer then calls back into
 * the RecognitionListener methods here. Most callbacks hop onto the activity's UI thread to
 * forward a fixed event string to the optional ISpeech listener and, when the last startListening
 * call enabled debug, to show a toast. The recognizer sits in a static field, so all instances
 * share the one created by the latest init, and init must run before startListening,
 * removeSpeechRecognizerListener or destroySpeechController.
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SpeechController implements RecognitionListener {
	private Activity activity;
	private static SpeechRecognizer speechRecognizer;
	private ISpeech ispeech = null;
	/**
	 * Set by each startListening call and read by the callbacks of that session to decide whether
	 * to show toasts.
	 */
	private boolean isDebug = false;

	public SpeechController(Activity activity) {
		this.activity = activity;
	}

	// check if support speech input
	public boolean checkSupport(boolean isShow) {
		// ask the android system about if a speech recognizer is available
		List<ResolveInfo> speechList = activity.getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		// An empty list means no installed activity handles the recognize-speech intent, which is
		// treated as no support.
		if (speechList.size() == 0) {
			if (isShow) {
				showToastMessage("[speech recognition]: not supported ");
			}
			return false;
		} else {
			if (isShow) {
				showToastMessage("[speech recognition]: supported ");
			}
			return true;
		}
	}

	public void destroySpeechController() {
		speechRecognizer.stopListening();
		speechRecognizer.destroy();
	}

	public void init() {
		// The listener is attached only when a recognizer was created; no callbacks reach this
		// object before that.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity.getApplicationContext());
		if (speechRecognizer != null)
			speechRecognizer.setRecognitionListener(this);
	}

	@Override
	public void onBeginningOfSpeech() {
		// Listener and toast work is posted to the UI thread, while the log call below runs at
		// once on the callback's thread, so the log can appear first.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (ispeech != null)
					ispeech.BeginningOfSpeech("BeginningOfSpeech");
				
				if (isDebug)
					showToastMessage("[speech recognition]: onBeginningOfSpeech");
			}
		});
		Log.d("[speech recognition]", "onBeginningOfSpeech");
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (isDebug)
					showToastMessage("[speech recognition]: onBufferReceived");
			}
		});
		Log.d("[speech recognition]", "onBufferReceived");
	}

	@Override
	public void onEndOfSpeech() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (ispeech != null)
					ispeech.EndOfSpeech("EndOfSpeech");
				
				if (isDebug)
					showToastMessage("[speech recognition]: onEndOfSpeech");
			}
		});
		Log.d("[speech recognition]", "onEndOfSpeech");
	}

	@Override
	public void onError(int error) {
		// The error code is not forwarded; the listener receives only the fixed string "Error".
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (ispeech != null)
					ispeech.Error("Error");
				
				if (isDebug)
					showToastMessage("[speech recognition]: onError");
			}
		});
		Log.d("[speech recognition]", "onError");
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		// Unlike the callbacks above, this and onPartialResults toast on the calling thread and
		// never reach the ISpeech listener.
		if (isDebug)
			showToastMessage("[speech recognition]: onEvent");
		Log.d("[speech recognition]", "onEvent");
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		if (isDebug)
			showToastMessage("[speech recognition]: onPartialResults");
		Log.d("[speech recognition]", "onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				
				if (ispeech != null)
					ispeech.ReadyForSpeech("ReadyForSpeech");
				
				if (isDebug)
					showToastMessage("[speech recognition]: onReadyForSpeech");
			}
		});
		Log.d("[speech recognition]", "onReadyForSpeech");
	}

	@Override
	public void onResults(Bundle bundle) {
		// Holds the recognized alternatives; when the list is empty nothing is forwarded, toasted
		// or logged.
		final ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (!data.isEmpty()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// join all results with commas
					String results = "";
					// For example, the list [hello, yellow] becomes "hello,yellow", while the
					// debug toast and the log show only the first entry.
					for (int i = 0, len = data.size(); i < len; i++) {
						if (i == 0)
							results += data.get(i);
						else
							results += "," + data.get(i);
					}
						
					if (ispeech != null)
						ispeech.Results(results);
					
					if (isDebug)
						showToastMessage("[speech recognition got text]: " + data.get(0));
				}
			});
			Log.d("[speech recognition]", "onResults:" + data.get(0));
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	/**
	 * Only stops the current listening session; the listener stays registered and the recognizer
	 * is not destroyed.
	 */
	public void removeSpeechRecognizerListener() {
		speechRecognizer.stopListening();
	}

	public void setSpeechEventListener(ISpeech ispeech) {
		this.ispeech = ispeech;
	}

	void showToastMessage(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	// default recognition language is system default lang
	public void startListening(int maxResult, boolean isDebug) {
		// The debug flag is stored before listening starts, so every callback of this session sees
		// it.
		this.isDebug = isDebug;
		Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The calling package is taken from the Java package of the activity's class.
		speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getClass().getPackage().getName());
		speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something!");
		speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// maxResult caps how many alternatives onResults can receive.
		speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResult);
		speechRecognizer.startListening(speechIntent);

		if (isDebug) {
			Toast.makeText(activity, "startListening", Toast.LENGTH_SHORT).show();
			Log.d("[speech recognition]", "startListening");
		}
	}
}
