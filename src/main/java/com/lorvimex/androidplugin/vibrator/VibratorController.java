/*
 * Wraps the system vibration service for one Activity: each method fetches the Vibrator from the
 * Activity when none is cached, then starts, stops or queries vibration. The public isVibrating
 * flag is set when a vibration is started and cleared by stopVibrate, which cancels only while the
 * flag is set.
 */
package com.lorvimex.androidplugin.vibrator;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorController {

    private Activity activity;
    private Vibrator vibrator;
    /**
     * Tracks whether this controller started a vibration; while it is false, stopVibrate does
     * nothing.
     */
    public boolean isVibrating = false;

    public VibratorController(Activity activity) {
        this.activity = activity;
    }

    public boolean checkVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator != null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Reports whether the device hardware can vibrate, not whether a vibration is running.
        return vibrator.hasVibrator();
    }

    public void init() {
        if (vibrator == null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void stopVibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null && isVibrating) {
            isVibrating = false;
            vibrator.cancel();
        }
    }

    public void vibrate(long duration) {
        if (vibrator == null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(duration);
            isVibrating = true;
        }
    }

    public void vibratePattern(long[] pattern) {
        if (vibrator == null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            // Repeat index 0 makes the pattern loop from its first entry until cancel is called,
            // so only stopVibrate ends it.
            vibrator.vibrate(pattern, 0);
            isVibrating = true;
        }
    }

}
