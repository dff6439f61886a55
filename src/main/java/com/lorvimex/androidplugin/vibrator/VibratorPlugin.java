/*
 * Static entry points that forward vibration commands to one shared VibratorController. The
 * constructor must run first, because it captures UnityPlayer.currentActivity and creates the
 * controller in the static fields that every method uses. Each method posts its work to that
 * Activity's UI thread and, while debug is on, shows a short Toast naming the call and its
 * argument.
 */
package com.lorvimex.androidplugin.vibrator;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class VibratorPlugin {
	/**
	 * Starts true, so every call shows a Toast until a SetDebug(0) has run on the UI thread.
	 */
	private static boolean isDebug = true;
	private static VibratorController vibratorController;
	private static Activity activity;
	
	public VibratorPlugin() {
		activity = UnityPlayer.currentActivity;
		vibratorController = new VibratorController(activity);
	}
	
	/**
	 * Zero turns debug Toasts off; any other value turns them on and shows one with the value,
	 * e.g. SetDebug(3) shows "enable debug 3".
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity, "[VibratorPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
    	});  
	}
	
	public static void init() { 	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[VibratorPlugin] init", Toast.LENGTH_SHORT).show();
				vibratorController.init();
			}
    	});
	}
	
	public static void stopVibrate() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[VibratorPlugin] stopVibrate", Toast.LENGTH_SHORT).show();
				vibratorController.stopVibrate();
			}
    	});
	}
	
	public static void vibrate(final long duration) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[VibratorPlugin] vibrate, duration " + duration, Toast.LENGTH_SHORT).show();
				vibratorController.vibrate(duration);
			}
    	});
	}
	
	/**
	 * The pattern keeps repeating until stopVibrate, because the controller passes repeat index 0.
	 */
	public static void vibrate(final long[] pattern) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isDebug)
					Toast.makeText(activity, "[VibratorPlugin] vibrate, pattern " + Arrays.toString(pattern), Toast.LENGTH_SHORT).show();
				vibratorController.vibratePattern(pattern);
			}
    	});
	}
}
