/*
 * Static bridge for a Unity host. The constructor stores UnityPlayer.currentActivity and one
 * AlarmController in static fields, so an instance must exist before any static method runs. Each
 * static method copies its arguments into a Runnable that calls the matching controller method on
 * the UI thread, then toasts if debug is on. init has to be forwarded before any scheduling call,
 * because the controller's context and alarm manager are set there. This class never calls the
 * controller's SetDebug, so the debug extra sent with alarms stays false.
 */
package com.lorvimex.androidplugin.alarm;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AlarmPlugin {

    /**
     * Shared by every static method and replaced whenever a new AlarmPlugin is constructed.
     */
    private static AlarmController alarmController;

    private static Activity activity;

    /**
     * Controls only this class's toasts and starts true.
     */
    private static boolean isDebug = true;

    public AlarmPlugin(){
        activity = UnityPlayer.currentActivity;
        alarmController = new AlarmController(activity);
    }

    /**
     *  show debug toasts
     * @param val 1 turn on debug, 0 turn off debug
     */
    public static void SetDebug(final int val){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 0 disables; any other value enables and shows a confirming toast.
                if(val==0){
                    isDebug=false;
                }else{
                    isDebug=true;
                    Toast.makeText(activity, "[AlarmPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Removes the scheduled alarm but neither stops AlarmService nor clears the ongoing
     * notification.
     */
    public static void cancelAlarm(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmController.cancelAlarm();

                if(isDebug)
                    Toast.makeText(activity, "[AlarmPlugin] cancelAlarm ", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must be called before any scheduling, cancel, play or stop call, since those use the
     * controller's context.
     */
    public static void init(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmController.init();

                if(isDebug)
                    Toast.makeText(activity, "[AlarmPlugin] init ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void playAlarm(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmController.playAlarm();

                if(isDebug)
                    Toast.makeText(activity, "[AlarmPlugin] playAlarm ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Parameters are final because the anonymous Runnable captures them; hour and minute are
     * clamped inside the controller.
     */
    public static void setOneTimeAlarm(final int hour, final int minute, final String title, final String message,final String tickerMessage){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmController.setOneTimeAlarm(hour, minute, title, message,tickerMessage);

                if(isDebug)
                    Toast.makeText(activity, "[AlarmPlugin] oneTimeTimer ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * second is the first delay in seconds, capped to 0–60; repeatDelay is in milliseconds.
     */
    public static void setQuickRepeatingAlarmWithInterval(final int second,final int repeatDelay, final String title, final String message,final String tickerMessage){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmController.setQuickRepeatingAlarmWithInterval(second, repeatDelay,title, message,tickerMessage);

                if(isDebug)
                    Toast.makeText(activity, "[AlarmPlugin] setQuickRepeatingAlarmWithInterval ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fires daily at the given time, or tomorrow if that time has already passed today.
     */
    public static void setRepeatingAlarm(final int hour, final int minute, final String title, final String message,final String tickerMessage){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmController.setRepeatingAlarm(hour, minute, title, message,tickerMessage);

                if(isDebug)
                    Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarm ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * repeatDelay is the exact repeat period in milliseconds, starting at the given clock time.
     */
    public static void setRepeatingAlarmWithInterval(final int hour, final int minute, final int repeatDelay, final String title, final String message,final String tickerMessage){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmController.setRepeatingAlarmWithInterval(hour, minute, repeatDelay, title, message,tickerMessage);

                if(isDebug)
                    Toast.makeText(activity, "[AlarmPlugin] setRepeatingAlarmWithInterval ", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Stops AlarmService and clears notification 301, while any scheduled alarm keeps firing.
     */
    public static void stopAlarm(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmController.stopAlarm();

                if(isDebug)
                    Toast.makeText(activity, "[AlarmPlugin] stopAlarm ", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
