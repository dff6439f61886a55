/*
 * Schedules alarms that deliver a prepared notification. Each set method builds a notification and
 * packs it, with id 301 and the debug flag, into a broadcast intent for
 * AlarmManagerBroadcastReceiver, then registers that intent with AlarmManager. init must run
 * first, because context and alarmManager stay null until then. Every scheduling call uses request
 * code 0 with FLAG_UPDATE_CURRENT for the same receiver, so a newer alarm replaces an older one,
 * and cancelAlarm matches that same PendingIntent. playAlarm and stopAlarm start and stop
 * AlarmService directly; stopAlarm also removes notification 301.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class AlarmController {

    /**
     * Set in init; every scheduling and cancel method dereferences it.
     */
    private AlarmManager alarmManager;
    private Context context;
    private AudioManager audioManager;
    /**
     * Copied into each alarm intent as the alarmNotificationDebug extra.
     */
    private boolean isDebug = false;

    private Activity activity;
    /**
     * Increments with every notification built and is shown as the notification's number; nothing
     * here resets it.
     */
    private int numMessages = 0;

    public AlarmController(Activity activity) {
        this.activity = activity;
    }

    public void SetDebug(boolean isDebug){
        this.isDebug = isDebug;
    }

    /**
     * Intent matching ignores extras, so this same-component intent with request code 0 finds
     * whichever alarm was scheduled last and cancels it.
     */
    public void cancelAlarm(){
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(sender);
    }

    /**
     * Resource ids are looked up by name at runtime, and getIdentifier yields 0 when a name is
     * missing. The notification is ongoing and not auto-cancelled, so only a cancel of its id, as
     * in stopAlarm, removes it.
     */
    public Notification createNotificationSimple(String title, String message,String tickerMessage,boolean isVibrate, boolean isPlaySound) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(activity);

        b.setContentTitle(title);
        b.setContentText(message);
        b.setTicker(tickerMessage);

        Resources r = activity.getResources();
        int iconRId = r.getIdentifier("ic_launcher", "drawable", activity.getPackageName());
        int soundRId = r.getIdentifier("alert", "raw", activity.getPackageName());
        b.setSmallIcon(iconRId);
        b.setNumber(++numMessages);
        b.setAutoCancel(false);
        b.setOngoing(true);
        // The vibration pattern alternates off and on durations in milliseconds, starting with a
        // 1000 ms wait.
        if(isVibrate) b.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 });

        // The LED blinks red, 3000 ms on and 3000 ms off.
        b.setLights(Color.RED, 3000, 3000);
        if(isPlaySound)
        b.setSound(Uri.parse("android.resource://"+ activity.getPackageName()+"/" + soundRId));

        // Tapping reopens the current activity class. Request code 0 with FLAG_UPDATE_CURRENT
        // means all such notifications share one PendingIntent, whose extras are updated.
        Intent notificationIntent = new Intent(activity,activity.getClass());
        notificationIntent.putExtra("isOpenByNotification",1); // marks that the activity was opened from the notification
        notificationIntent.setAction("com.lorvimex.androidplugin.MainActivity");
        notificationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(pendingIntent);

        return b.build();
    }

    public void init(){
        // Stores the application context, which the other methods use for alarms, services and
        // notifications.
        context = activity.getApplicationContext();
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Fetched only once.
        if (audioManager == null) {
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public void playAlarm(){
        Intent intent = new Intent(context, AlarmService.class);
        context.startService(intent);
    }

    public void setOneTimeAlarm(int hour, int minute, String title, String message, String tickerMessage){

        Notification mNotification = createNotificationSimple(title, message, tickerMessage, false, false);

        // Id 301 matches the id stopAlarm cancels; the receiver skips posting when the id is 0.
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.TRUE);
        intent.putExtra("alarmNotificationId", 301);
        intent.putExtra("alarmNotification", mNotification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep the current values, so the alarm fires at the present
        // second of the chosen minute.
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Clamp Hour and Minute
        if (hour < 0) hour = 1;
        if (minute < 0) minute = 0;

        // Overflowing minutes roll into the next hour, and hour 24 wraps to 1. For example, hour
        // 10 with minute 75 becomes 11:00.
        if (hour >= 24) hour = 24;
        if (minute >= 60)
        {
            minute = 0;
            if (hour == 24)
            {
                hour = 1; // Wrap to 1am
            }
            else
            {
                hour++;
            }
        }

        // The lenient Calendar turns hour 24 into 00 of the next day. For example, hour 23 with
        // minute 75 becomes 24:00, which is tomorrow 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // Ensure we are not setting it to an older time
        if(calendar.compareTo(now) <= 0){
            // The time has already passed today, set it for tomorrow.
            calendar.add(Calendar.DATE, 1);
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device. Trace: at 10:15:42 a request for
        // 9:30 becomes 9:30:42, which is not after now, so it moves to tomorrow.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);

    }

    /**
     * Builds the same notification intent, but the first trigger is relative to elapsed realtime
     * rather than to a clock time.
     */
    public void setQuickRepeatingAlarmWithInterval(int second, int repeatDelay, String title, String message, String tickerMessage){

        Notification mNotification = createNotificationSimple(title, message, tickerMessage, false, false);

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.FALSE);
        intent.putExtra("alarmNotificationId", 301);
        intent.putExtra("alarmNotification", mNotification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Clamp second
        if (second < 0) second = 0;
        // Caps the first delay at 60 seconds; repeatDelay is passed through unchanged as
        // milliseconds.
        if (second >= 60) second = 60;

        // First fires second seconds from now on the elapsed-realtime clock that it names.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + second * 1000L, repeatDelay, sender);

    }

    /**
     * Uses the same clamping and roll-to-tomorrow logic as setOneTimeAlarm, then repeats daily.
     */
    public void setRepeatingAlarm(int hour, int minute, String title, String message, String tickerMessage){

        Notification mNotification = createNotificationSimple(title, message, tickerMessage, false, false);

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.FALSE);
        intent.putExtra("alarmNotificationId", 301);
        intent.putExtra("alarmNotification", mNotification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Clamp Hour and Minute
        if (hour < 0) hour = 1;
        if (minute < 0) minute = 0;

        if (hour >= 24) hour = 24;
        if (minute >= 60)
        {
            minute = 0;
            if (hour == 24)
            {
                hour = 1; // Wrap to 1am
            }
            else
            {
                hour++;
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // Ensure we are not setting it to an older time
        if(calendar.compareTo(now) <= 0){
            // The time has already passed today, set it for tomorrow.
            calendar.add(Calendar.DATE, 1);
        }

        // INTERVAL_DAY is a whole day in milliseconds, and the inexact repeat allows the system to
        // shift firings.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);

    }

    /**
     * Like setRepeatingAlarm, but repeats exactly every repeatDelay milliseconds from the computed
     * start.
     */
    public void setRepeatingAlarmWithInterval(int hour, int minute, int repeatDelay, String title, String message, String tickerMessage){

        Notification mNotification = createNotificationSimple(title, message, tickerMessage, false, false);

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.putExtra("onetime", Boolean.FALSE);
        intent.putExtra("alarmNotificationId", 301);
        intent.putExtra("alarmNotification", mNotification);
        intent.putExtra("alarmNotificationDebug", isDebug);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Clamp Hour and Minute
        if (hour < 0) hour = 1;
        if (minute < 0) minute = 0;

        if (hour >= 24) hour = 24;
        if (minute >= 60)
        {
            minute = 0;
            if (hour == 24)
            {
                hour = 1; // Wrap to 1am
            }
            else
            {
                hour++;
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        // Ensure we are not setting it to an older time
        if(calendar.compareTo(now) <= 0){
            // The time has already passed today, set it for tomorrow.
            calendar.add(Calendar.DATE, 1);
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatDelay, sender);

    }

    /**
     * Stopping the service triggers its onDestroy. The scheduled alarm stays registered, and only
     * cancelAlarm removes it.
     */
    public void stopAlarm(){
        Intent intent = new Intent(context, AlarmService.class);
        context.stopService(intent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(301);
    }

}
