/*
 * Robolectric tests that call the alarm plugin's static entry points as Unity would, then inspect
 * the shadow AlarmManager, the posted notifications, the started and stopped services, and the
 * ring manager's MediaPlayer. setUp installs a fresh activity as UnityPlayer.currentActivity, then
 * builds and initialises the plugin before each test. next() idles the main looper and pops the
 * newest scheduled alarm after checking its type and interval, and hourMinute turns that alarm's
 * trigger time into a local "H:M" string. The first test follows one alarm from firing through
 * ringing, stop and cancel; the second pins how times are clamped and where the quick alarm
 * starts.
 */
package com.lorvimex.androidplugin.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmPluginTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so this is taken just before setUp and is the
	 * earliest trigger time hourMinute accepts.
	 */
	private final long start = System.currentTimeMillis();
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// A new activity for each test, set before the plugin is constructed and initialised.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		new AlarmPlugin();
		AlarmPlugin.init();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ScheduledAlarm next(int type, long interval) {
		// Runs anything already posted to the main looper, so an alarm the plugin schedules there
		// is in place before it is read.
		ShadowLooper.idleMainLooper();
		// getNextScheduledAlarm removes the alarm it returns, so each call consumes one alarm and
		// the next call sees the one scheduled after it.
		ScheduledAlarm a = alarms.getNextScheduledAlarm();
		assertEquals(type, a.type);
		assertEquals(interval, a.interval);
		return a;
	}

	/** The wall-clock hour:minute of the alarm, which must be due within the next day. */
	private String hourMinute(ScheduledAlarm a) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(a.triggerAtTime);
		// The trigger must fall between the test's start and one day from now. For example, a
		// request for 7:30 made at 10:00 must land on 7:30 the next day, not 7:30 earlier today.
		assertTrue(a.triggerAtTime >= start && a.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		// Minutes are not zero-padded, so 8:00 reads "8:0".
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}

	private static MediaPlayer player() throws Exception {
		// Reads the private mediaPlayer field of the ring manager singleton by reflection. The
		// test expects it to be null once the service has been destroyed.
		Field f = AlarmRingManager.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(AlarmRingManager.getInstance());
	}

	/** Unity schedules each kind of alarm; a fired one posts 301 with its own title and rings; play, stop and cancel. */
	@Test
	public void alarmsFireRingStopAndCancel() throws Exception {
		AlarmPlugin.setOneTimeAlarm(7, 30, "Wake", "up", "tick");
		// An interval of 0 marks the one-time alarm; the repeating ones are checked for
		// INTERVAL_DAY and 60000 ms.
		ScheduledAlarm once = next(AlarmManager.RTC_WAKEUP, 0);
		assertEquals("7:30", hourMinute(once));
		AlarmPlugin.setRepeatingAlarm(8, 0, "Daily", "m", "t");
		assertEquals("8:0", hourMinute(next(AlarmManager.RTC_WAKEUP, AlarmManager.INTERVAL_DAY)));
		AlarmPlugin.setRepeatingAlarmWithInterval(9, 15, 60000, "Every", "m", "t");
		ScheduledAlarm every = next(AlarmManager.RTC_WAKEUP, 60000);
		assertEquals("9:15", hourMinute(every));

		// Sending the last alarm's PendingIntent simulates it firing. Notification 301 must then
		// carry that alarm's title, "Every", and not the title of either earlier alarm.
		every.operation.send();
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(301);
		assertEquals("Every", posted.extras.getString(Notification.EXTRA_TITLE));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

		// Registers the default alarm ringtone with ShadowMediaPlayer, with a 5000 ms duration and
		// no preparation delay, so the service's player can prepare it and start playing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Starts the service with the exact intent the fired alarm produced.
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		assertTrue(player().isPlaying());
		assertTrue(player().isLooping());

		AlarmPlugin.stopAlarm();
		ShadowLooper.idleMainLooper();
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(nm).getNotification(301));
		service.destroy();
		assertNull(player());

		AlarmPlugin.playAlarm();
		ShadowLooper.idleMainLooper();
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		AlarmPlugin.setQuickRepeatingAlarmWithInterval(5, 30000, "Quick", "m", "t");
		ShadowLooper.idleMainLooper();
		// peek leaves the quick alarm scheduled, so cancelAlarm still has something to remove.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.peekNextScheduledAlarm().type);
		assertEquals(30000, alarms.peekNextScheduledAlarm().interval);
		AlarmPlugin.cancelAlarm();
		ShadowLooper.idleMainLooper();
		// next() already consumed the three earlier alarms, so the list is empty only if the
		// cancel removed the quick one.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** Rules: hour/minute clamping and wrapping; the quick alarm's first trigger is second seconds ahead on elapsed time. */
	@Test
	public void clampsTimesAndStartsQuickAlarmSecondsAhead() {
		// Each pair is an (hour, minute) input; the matching entry in expected is the local time
		// the scheduled alarm must show.
		int[][] cases = {{23, 75}, {24, 60}, {-4, 10}};
		String[] expected = {"0:0", "1:0", "1:10"};
		for (int i = 0; i < cases.length; i++) {
			AlarmPlugin.setOneTimeAlarm(cases[i][0], cases[i][1], "T", "m", "t");
			assertEquals(expected[i], hourMinute(next(AlarmManager.RTC_WAKEUP, 0)));
		}
		// Each pair is (seconds, expected offset in ms). 5 gives 5000, 90 is held to 60000, and -3
		// starts with no offset.
		int[][] quick = {{5, 5000}, {90, 60000}, {-3, 0}};
		for (int[] q : quick) {
			AlarmPlugin.setQuickRepeatingAlarmWithInterval(q[0], 1000, "Q", "m", "t");
			// Robolectric's SystemClock moves only when the test advances it, so elapsedRealtime()
			// here equals its value when the alarm was set, and the comparison can be exact.
			assertEquals(SystemClock.elapsedRealtime() + q[1], next(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000).triggerAtTime);
		}
	}
}
