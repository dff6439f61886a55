/*
 * Static bridge that lets Unity script code drive the controller fragment. Constructing an
 * instance captures Unity's current activity, which every static method dereferences. init then
 * adds a new controller fragment, whose lifecycle starts the voice-data check. Each call is posted
 * with runOnUiThread, so calls from another thread run in the order they were posted, and init
 * must come first or later calls find the controller null. While isDebug is set, which it is by
 * default, the controller calls also show a short toast.
 */
package com.lorvimex.androidplugin.tts;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class TextToSpeechPlugin {
	static private Activity activity;
	static private boolean isDebug = true;
	/**
	 * Null until init's runnable runs; each init replaces it.
	 */
	static private TextToSpeechController textToSpeechController;

	/**
	 * Must be called once before any static method, since each one uses activity.
	 */
	public TextToSpeechPlugin() {
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * Zero turns toasts off; any other value turns them on and shows a toast with that value.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity,
							"[TextToSpeechPlugin] enable debug " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Repeats the check that the controller already starts in onActivityCreated.
	 */
	public static void checkTTSData() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.checkTTSData();
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] checkTTSData",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Each call creates and adds a new controller and points the static field at it. The fragment
	 * transaction is committed asynchronously, so the controller's lifecycle runs after this
	 * runnable returns.
	 */
	public static void init() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController = new TextToSpeechController();
				activity.getFragmentManager().beginTransaction()
						.add(textToSpeechController, "textToSpeechController")
						.commit();
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] initTextToSpeech",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void registerBroadcastEvent() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.registerBroadcastEvent();
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] registerBroadcastEvent",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * val is the controller's locale index from 0 to 20; anything else means US.
	 */
	public static void setLocale(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setLocale(val);
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] setLocale: " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void setPitch(final float val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setPitch(val);
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] setPitch: " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void setSpeechRate(final float val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.setSpeechRate(val);
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] setSpeechRate: " + val,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * The listener is in place only once this runnable runs; an Init or other event arriving
	 * before then is dropped.
	 */
	public static void setTextToSpeechCallbackListener(
			final TTSCallback ttsCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController
						.setTextToSpeechCallbackListener(ttsCallback);
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] setTextToSpeechCallbackListener: ",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Only the engine is released. The fragment and its receiver stay, so a later data check or
	 * installed broadcast can build a new engine.
	 */
	public static void shutDownTextToSpeechService() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.Shutdown();
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] shutDownTextToSpeechService",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public static void speakOut(final String whatToSay, final String utteranceId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.speak(whatToSay, utteranceId);
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] SpeakOut: " + whatToSay
									+ " utteranceId: " + utteranceId,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static void unregisterBroadcastEvent() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textToSpeechController.unregisterBroadcastEvent();
				if (isDebug) {
					Toast.makeText(activity,
							"[TextToSpeechPlugin] unregisterBroadcastEvent",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
