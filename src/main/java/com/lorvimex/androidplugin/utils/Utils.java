/*
 * Binds screen, dialog and path helpers to one activity. immerseMode hides the system bars after a
 * delay and sets isImmersiveMode only when the posted task runs. showSystemUI shows the bars and
 * clears the flag at once, so an immerseMode still pending afterwards will hide them again.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen, dialog and path helpers bound to one activity. isImmersiveMode records what this
 * instance set.
 */
public class Utils {
	private static final String TAG = "Utils";
	private Activity activity;
	public boolean isImmersiveMode = false;

	public Utils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * After delay ms, hides the status and navigation bars in sticky immersive mode.
	 */
	public void immerseMode(int delay) {
		// Posted to a main-looper Handler, so the window change runs on the UI thread whichever
		// thread calls.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
				isImmersiveMode = true;
			}
		}, delay);
	}

	public void showSystemUI() {
		// The layout flags stay set so content keeps the full-screen layout as the bars reappear,
		// instead of being resized around them.
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		isImmersiveMode = false;
	}

	/**
	 * The rate button opens the store page of packageName; the other button only closes the
	 * dialog.
	 */
	public void showRatePopup(String title, String message, final String packageName) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + packageName)));
					}
				})
				.setNegativeButton("Not now", null)
				.show();
	}

	public void showNativePopup(String title, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	public String getPicturePath() {
		// The shared public Pictures directory on external storage, not one private to the app.
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		Log.d(TAG, "getPicturePath " + path);
		return path;
	}

	public String getDCIMPath() {
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		Log.d(TAG, "getDCIMPath " + path);
		return path;
	}

	/**
	 * The view itself, then all its descendants, depth first.
	 */
	public static List<View> getAllChildrenOfView(View view) {
		// Recursive pre-order walk: a root A with children B (which holds C) and D gives [A, B, C,
		// D].
		List<View> views = new ArrayList<View>();
		views.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				views.addAll(getAllChildrenOfView(group.getChildAt(i)));
			}
		}
		return views;
	}
}
