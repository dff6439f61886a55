/*
 * Checks BatteryPlugin against sticky ACTION_BATTERY_CHANGED broadcasts. A broadcast of 45/100
 * sent before the plugin exists must read as 0.45. A later broadcast of 3/4 must reach the
 * IBattery listener and move getBatteryLife to 0.75. The main looper is idled after each broadcast
 * so the receivers run.
 */
package com.lorvimex.androidplugin.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryPluginTest {

	/** getBatteryLife is level/scale; the listener hears the next change. */
	@Test
	public void batteryLifeAndChanges() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Sent before the plugin is constructed, so only its stickiness can deliver the value.
		activity.sendStickyBroadcast(battery(45, 100));
		new BatteryPlugin();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.45f, BatteryPlugin.getBatteryLife(), 1e-6f);
		// An array, so the anonymous listener can write it; -1 means nothing has been heard yet.
		final float[] heard = {-1};
		BatteryPlugin.setBatteryLifeChangeListener(new IBattery() {
			public void BatteryLifeChange(float batteryLife) { heard[0] = batteryLife; }
		});
		activity.sendStickyBroadcast(battery(3, 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.75f, heard[0], 1e-6f);
		assertEquals(0.75f, BatteryPlugin.getBatteryLife(), 1e-6f);
	}

	static Intent battery(int level, int scale) {
		// The plugin's ratio comes from these "level" and "scale" extras.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
	}
}
