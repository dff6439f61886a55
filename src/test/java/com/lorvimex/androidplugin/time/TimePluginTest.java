/*
 * Pins TimePlugin's clock strings by moving the default time zone so that local time is 15
 * o'clock, then checks the 24-hour hour and the unpadded 12-hour time with PM.
 */
package com.lorvimex.androidplugin.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimePluginTest {

	/** The 12-hour rule: at 15:m:s local, getTime is "3:m:s PM" unpadded, getHour "15". */
	@Test
	public void timeAtThreePm() {
		TimeZone saved = TimeZone.getDefault();
		try {
			int utcHour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
			// off is the whole-hour shift from UTC to 15:00; at 09 UTC it is 6, giving GMT+06:00,
			// and at 20 UTC it is 19, mapped to -5, giving GMT-05:00.
			int off = (15 - utcHour + 24) % 24;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off > 12 ? off - 24 : off)));
			UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
			new TimePlugin();
			String minute = TimePlugin.getMinute();
			String second = TimePlugin.getSecond();
			String time = TimePlugin.getTime();
			assertEquals("15", TimePlugin.getHour());
			assertTrue(time, time.matches("3:([1-5]?[0-9]):([1-5]?[0-9]) PM"));
			assertTrue(minute + ":" + second, (minute + ":" + second).matches("([1-5]?[0-9]):([1-5]?[0-9])"));
		} finally {
			// Restores the zone even when an assertion fails, so later tests see the original
			// default.
			TimeZone.setDefault(saved);
		}
	}
}
