/*
 * Checks VibratorPlugin's static calls against the shadow Vibrator of Unity's current activity: a
 * single timed buzz, a repeating pattern and cancellation.
 */
package com.lorvimex.androidplugin.vibrator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibratorPluginTest {
	/** vibrate(duration), vibrate(pattern) repeating from 0, stopVibrate. */
	@Test
	public void vibratesAndStops() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// currentActivity is set before the plugin is constructed.
		UnityPlayer.currentActivity = a;
		new VibratorPlugin();
		ShadowVibrator v = shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE));
		VibratorPlugin.vibrate(300L);
		assertEquals(300, v.getMilliseconds());
		// The pattern means no delay, 200 ms on and 100 ms off; repeat 0 loops it from the first
		// entry until stopVibrate cancels it.
		long[] pattern = {0, 200, 100};
		VibratorPlugin.vibrate(pattern);
		assertArrayEquals(pattern, v.getPattern());
		assertEquals(0, v.getRepeat());
		assertTrue(v.isVibrating());
		VibratorPlugin.stopVibrate();
		assertTrue(v.isCancelled());
		assertFalse(v.isVibrating());
	}
}
