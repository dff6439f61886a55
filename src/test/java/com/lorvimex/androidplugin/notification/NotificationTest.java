/*
 * Exercises NotificationPlugin, the static entry point used with UnityPlayer.currentActivity, and
 * NotificationController directly. Posted notifications are read from the shadow
 * NotificationManager and scheduled alarms from the shadow AlarmManager. A scheduled notification
 * is checked in two steps: fire() verifies the alarm's type and due time and sends its
 * PendingIntent, then posted() idles the main looper so the receiving component can post under its
 * id.
 */
package com.lorvimex.androidplugin.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lorvimex.androidplugin.alarm.AlarmService;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private Notification posted(int id) {
		// Idles first because posting that follows an alarm or broadcast happens on the main
		// looper.
		ShadowLooper.idleMainLooper();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String title(Notification n) {
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	/** Fires the next scheduled alarm, which must be due delay ms ahead on elapsed time. */
	private void fire(long delay) throws Exception {
		// Requires an ELAPSED_REALTIME_WAKEUP alarm due exactly delay ms from now, for example
		// 2000 after scheduleNotification(..., 2000, ...); this holds because the test clock does
		// not advance between scheduling and this check.
		ScheduledAlarm a = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, a.type);
		assertEquals(SystemClock.elapsedRealtime() + delay, a.triggerAtTime);
		a.operation.send();
	}

	/** Unity shows a notification, schedules one that NotificationPublisher posts, and reads the launch extra. */
	@Test
	public void pluginShowsSchedulesAndTellsNotificationLaunch() throws Exception {
		// currentActivity is set before the plugin is constructed, and the launch extra
		// isOpenByNotification set to 1 is what isOpenUsingNotification returns.
		Intent launch = new Intent(app, Activity.class).putExtra("isOpenByNotification", 1);
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		new NotificationPlugin();
		assertEquals(1, NotificationPlugin.isOpenUsingNotification());
		// A simple notification is posted at once under id 112.
		NotificationPlugin.showSimpleNotification("Hello", "msg", "tick");
		assertEquals("Hello", title(posted(112)));
		// A 2000 ms schedule posts nothing until the alarm is fired; the notification then appears
		// under id 101.
		NotificationPlugin.scheduleNotification("Later", "msg", "tick", 2000, false, false);
		ShadowLooper.idleMainLooper();
		fire(2000);
		assertEquals("Later", title(posted(101)));

		// A fresh activity whose launch intent has no such extra reads 0.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		new NotificationPlugin();
		assertEquals(0, NotificationPlugin.isOpenUsingNotification());
	}

	/** big notifications with inbox lines, dispatched ones, and an alarm notification posted as 301 when it fires. */
	@Test
	public void controllerPostsBigAndAlarmNotifications() throws Exception {
		NotificationController controller = new NotificationController(Robolectric.buildActivity(Activity.class).setup().get());
		// The expected Arrays.toString form of the three inbox lines, shared by both big
		// notifications.
		String lines = "[1) message1, 2) message2, 3) message3]";
		controller.showBigNotification();
		Notification big = posted(112);
		assertEquals("notification title", title(big));
		assertEquals(lines, Arrays.toString(big.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		// dispatchNotification posts a built notification under the same id 112, replacing the
		// first one.
		controller.dispatchNotification(controller.notificationBig("Big", "msg", "tick", true, true));
		big = posted(112);
		assertEquals("Big", title(big));
		assertEquals(lines, Arrays.toString(big.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

		// With a 1000 ms delay, the alarm notification is posted under id 301 when fired, and
		// AlarmService is started as well.
		controller.scheduleAlarmNotification(controller.notificationSimple("Alarm", "msg", "tick", false, false), 1000, 1);
		fire(1000);
		assertEquals("Alarm", title(posted(301)));
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
