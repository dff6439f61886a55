/*
 * Handles alarm broadcasts. It holds a partial wake lock while it posts the notification carried
 * in the intent and starts AlarmService, then releases the lock.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while onReceive finishes, even with the screen
        // off.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        wakeLock.acquire();

        boolean isOneTime = false;

        Bundle extras = intent.getExtras();
        if(extras != null) {
            isOneTime = extras.getBoolean("onetime", Boolean.FALSE);
        }

        Notification notification = intent.getParcelableExtra("alarmNotification");

        // Defaults to 0 when the extra is absent, and the check below then skips posting.
        int notificationId = intent.getIntExtra("alarmNotificationId", 0);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts only when the manager, the notification and a nonzero id are all present.
        if(mNotificationManager != null && notification != null && notificationId != 0){
            mNotificationManager.notify(notificationId, notification);
        }

        // AlarmService is started on every broadcast, whether or not a notification was posted.
        Intent pushIntent = new Intent(context, AlarmService.class);
        context.startService(pushIntent);

        //Release the lock
        wakeLock.release();
    }
}
