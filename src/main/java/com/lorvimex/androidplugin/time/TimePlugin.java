/*
 * Static facade that lets game code read the device time through a single TimeController bound to
 * Unity's current activity. The constructor fills the static fields, so an instance must be
 * created before any static getter is called. Each getter queues an optional debug toast, then
 * runs the matching TimeController call as a FutureTask on the UI thread and blocks until the
 * string comes back. On interruption or failure a getter returns an empty string instead.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TimePlugin {
	private static Activity activity;
	private static TimeController timeController;

	private static boolean isDebug = true;

	public TimePlugin() {
		activity = UnityPlayer.currentActivity;
		timeController = new TimeController(activity);
	}

	/**
	 * Any nonzero value turns debug toasts on and zero turns them off, but only once the UI thread
	 * runs this.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0)
					isDebug = false;
				else {
					isDebug = true;
					Toast.makeText(activity, "[TimePlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static String getHour() {
		// The toast is queued ahead of the FutureTask below, so on the UI thread it is shown
		// before the hour is read.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[TimePlugin] get Hour...", Toast.LENGTH_SHORT).show();
			}
		});

		// Stays empty if get() is interrupted or the task throws, so callers see "" rather than an
		// exception.
		String result = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return timeController.getHour();
			}
		});

		// The UI thread runs the FutureTask while get() below waits for it, which makes the call
		// synchronous for the caller.
		activity.runOnUiThread(futureResult);

		try {
			result = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getMinute() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[TimePlugin] get Minute...", Toast.LENGTH_SHORT).show();
			}
		});

		String result = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return timeController.getMinute();
			}
		});

		activity.runOnUiThread(futureResult);

		try {
			result = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getSecond() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[TimePlugin] get second...", Toast.LENGTH_SHORT).show();
			}
		});

		String result = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return timeController.getSecond();
			}
		});

		activity.runOnUiThread(futureResult);

		try {
			result = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getTime() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[TimePlugin] getting time...", Toast.LENGTH_SHORT).show();
			}
		});

		String result = "";
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Yields 12-hour text such as "3:7:9 PM", as built by TimeController.getTime.
				return timeController.getTime();
			}
		});

		activity.runOnUiThread(futureResult);

		try {
			result = futureResult.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}
}
