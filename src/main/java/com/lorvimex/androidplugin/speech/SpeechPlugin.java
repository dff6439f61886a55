/*
 * Static facade that lets game code drive speech recognition through a single SpeechController
 * bound to Unity's current activity. Constructing a SpeechPlugin fills the static fields and
 * queues init on the UI thread, so an instance must exist before any static method is used. Each
 * static method posts its work to the UI thread and returns without waiting, except
 * checkSpeechRecognizer, which blocks until the check has run there. Debug toasts are on by
 * default until SetDebug(0).
 */
package com.lorvimex.androidplugin.speech;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SpeechPlugin {
	private static Activity activity;
	private static SpeechController speechController;
	private static boolean isDebug = true;

	public SpeechPlugin() {
		activity = UnityPlayer.currentActivity;
		speechController = new SpeechController(activity);
		initSpeechController();
	}

	/**
	 * Any nonzero value enables debug; the change takes effect only when the UI thread runs it, so
	 * a call made right after may still see the old value.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0)
					isDebug = false;
				else {
					isDebug = true;
					Toast.makeText(activity, "[SpeechPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static boolean checkSpeechRecognizer() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[SpeechPlugin] checking SpeechRecognizer...", Toast.LENGTH_SHORT).show();
			}
		});

		// run the check on the UI thread and wait for its result
		boolean result = false;
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return speechController.checkSupport(isDebug);
			}
		});

		// FutureTask is a Runnable, so the UI thread runs the check and get() below blocks the
		// caller until it completes.
		activity.runOnUiThread(futureResult);

		// If the wait is interrupted or checkSupport throws, the stack trace is printed and false
		// is returned.
		try {
			result = futureResult.get().booleanValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void destroySpeechController() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.destroySpeechController();
				if (isDebug)
					Toast.makeText(activity, "[SpeechPlugin] destroySpeechController", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void initSpeechController() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.init();
			}
		});
	}

	public static void removeSpeechRecognizerListener() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.removeSpeechRecognizerListener();
				if (isDebug)
					Toast.makeText(activity, "[SpeechPlugin] removeListener", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setSpeechEventListener(final ISpeech ispeech) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				speechController.setSpeechEventListener(ispeech);
				if (isDebug)
					Toast.makeText(activity, "[SpeechPlugin] setSpeechEventListener", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void startListening(final int numberOfResults) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// isDebug is read when the UI thread runs this, so the session uses the value
				// current at that moment.
				speechController.startListening(numberOfResults, isDebug);
				if (isDebug)
					Toast.makeText(activity, "[SpeechPlugin] startListening", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
