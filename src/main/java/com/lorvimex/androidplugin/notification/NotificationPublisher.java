/*
 * Receives a broadcast whose extras carry a prebuilt Notification, an integer id and a debug flag,
 * and posts that notification through the system NotificationManager. With the debug flag nonzero
 * it posts at once. Otherwise it checks the top activity of the frontmost running task and posts
 * only when that activity is none of the listed game activity classes. The sender of the broadcast
 * must store its extras under the public key strings declared here.
 */
package com.lorvimex.androidplugin.notification;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NotificationPublisher extends BroadcastReceiver {
	/**
	 * The intent sender must put its values under these exact key strings, or the lookups below
	 * fall back to their defaults.
	 */
	static public String NOTIFICATION_ID = "notification-id";
	static public String NOTIFICATION = "notification";
	static public String IS_DEBUG = "notification-debug";
	public final String TAG = "CRAR";

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("[NotificationPublisher] onReceive ");

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		// Missing extras default to 0, so debug is off and the id is 0 unless the sender sets
		// them.
		int debug = intent.getIntExtra(IS_DEBUG, 0);
		int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);

		if (debug != 0) {
			notificationManager.notify(notificationId, notification);
			return;
		}

		// only notify when the game is not in the foreground
		boolean inApp = false;
		// Any failure while querying tasks is only logged and leaves inApp false, so the
		// notification is still posted.
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the frontmost, so the loop body runs at most once.
			List<RunningTaskInfo> services = activityManager.getRunningTasks(1);
			for (RunningTaskInfo task : services) {
				System.out.println("[NotificationPublisher] top activity "
						+ task.topActivity.getClassName());
				if (task.topActivity.getClassName().equals("com.lorvimex.androidplugin.main.MainActivity")
						|| task.topActivity.getClassName().equals("com.unity3d.player.UnityPlayerActivity")
						|| task.topActivity.getClassName().equals("com.unity3d.player.UnityPlayerNativeActivity")
						|| task.topActivity.getClassName().equals(
								"com.unity3d.player.UnityPlayerNativeActivity")) {
					System.out.println("[NotificationPublisher] get "
							+ task.topActivity.getClassName().toString());
					inApp = true;
				}
			}
		} catch (Throwable t) {
			Log.i(TAG, "Throwable caught: " + t.getMessage(), t);
		}
		if (inApp == false)
			notificationManager.notify(notificationId, notification);
	}
}
