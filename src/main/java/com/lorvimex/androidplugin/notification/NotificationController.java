/*
 * Builds notifications bound to one Activity and either posts them at once or schedules them.
 * Immediate posts go through NotificationManager under notificationId 112, so each one replaces
 * the last. Scheduled ones are packed into a broadcast PendingIntent for NotificationPublisher or
 * AlarmManagerBroadcastReceiver and set on AlarmManager. Every content intent reopens an activity
 * with isOpenByNotification = 1, and GetExtra reads that extra back from the activity's launching
 * intent. A single numMessages counter is shared by all builders on an instance.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.lorvimex.androidplugin.R;
import com.lorvimex.androidplugin.alarm.AlarmManagerBroadcastReceiver;
import com.lorvimex.androidplugin.main.MainActivity;

public class NotificationController {
	/**
	 * Serves as the Context for builders, resources and system services. Its launching intent is
	 * also what GetExtra inspects.
	 */
	private Activity activity;
	public NotificationController(Activity mActivity){
		activity = mActivity;
	}
	
	/**
	 * This is fetched again before each notify, so it needs no setup beforehand.
	 */
	private NotificationManager myNotificationManager;
	/**
	 * Every immediate post uses this id, so a newer notification from this class replaces the one
	 * already shown. Scheduled notifications pass 101 instead.
	 */
	private int notificationId = 112;
	private int numMessages = 0;
	
	/**
	 * Returns 1 only if the launching intent carries the int extra set by the content intents.
	 * Bundle.getInt gives 0 for a missing key, and a null bundle also yields 0.
	 */
	public int GetExtra() {
	    int isOpenByNotification = 0;
	    Bundle extras = activity.getIntent().getExtras();
	    if (extras != null) {
	        System.out.println("[NotificationController] check message: " + extras.getInt("isOpenByNotification"));
	        isOpenByNotification = extras.getInt("isOpenByNotification");
	    } else {
	    	System.out.println("[NotificationController] no extras message!");
	    }
	    return isOpenByNotification;
	}

	
    /**
     * delay is in milliseconds on the elapsedRealtime clock. For example, a delay of 2000 at
     * elapsed time 50000 fires at 52000. Wall-clock changes do not move it, and the WAKEUP type
     * wakes the device.
     */
    public void scheduleNotification(Notification notification, int delay, int debug) {
    	Intent notificationIntent = new Intent(activity, NotificationPublisher.class);    	
    	notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 101);
    	notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
    	notificationIntent.putExtra(NotificationPublisher.IS_DEBUG, debug);
    	// PendingIntents are matched by component, action and data, not extras, and every call
    	// here uses request code 0. So repeated calls share one broadcast PendingIntent:
    	// FLAG_UPDATE_CURRENT swaps in the newest extras and AlarmManager.set
    	// replaces the earlier alarm, leaving only one scheduled notification pending.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	long futureInMillis = SystemClock.elapsedRealtime() + delay;
    	AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
    
    /**
     * This targets a different component from scheduleNotification, so despite the same request
     * code the two keep separate PendingIntents, each with one pending alarm of its own.
     */
    public void scheduleAlarmNotification(Notification notification, int delay, int debug) {
    	Intent notificationIntent = new Intent(activity, AlarmManagerBroadcastReceiver.class);
    	// Uses the alarm receiver's extra keys and id 301, so the fired alarm posts the
    	// notification and rings, as AlarmController's alarms do.
    	notificationIntent.putExtra("alarmNotificationId", 301);
    	notificationIntent.putExtra("alarmNotification", notification);
    	notificationIntent.putExtra("alarmNotificationDebug", debug);
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	long futureInMillis = SystemClock.elapsedRealtime() + delay;
    	AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    	alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
	
    public Notification notificationSimple(String title, String message, String ticker, boolean vibrate, boolean sound) {
    	NotificationCompat.Builder builder = new  NotificationCompat.Builder(activity);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setTicker(ticker);
		
		Resources res = activity.getResources();
		// getIdentifier looks the resource up by name at runtime and returns 0 when it is absent.
		int icon = res.getIdentifier("ic_launcher", "drawable", activity.getPackageName());
		int soundRId = res.getIdentifier("alert", "raw", activity.getPackageName());

		builder.setSmallIcon(icon);
		// numMessages is shared by every builder on this instance and only ever incremented, so
		// the number rises 1, 2, 3 across all notifications built, scheduled ones included. A new
		// instance starts again at 1.
		builder.setNumber(++numMessages);
		builder.setAutoCancel(true);
		if (vibrate) {
			// Notification vibration patterns alternate wait and buzz durations, starting with a
			// wait. So this waits 1 s, buzzes 1 s, waits 1 s, buzzes 1 s and waits 1 s.
			long[] pattern = {1000, 1000, 1000, 1000, 1000};		
			builder.setVibrate(pattern);
		}
		// Red, with the LED on for 3000 ms and off for 3000 ms.
		builder.setLights(Color.RED, 3000, 3000);	
		
		if (sound) {	
			builder.setSound(Uri.parse("android.resource://" + activity.getPackageName() + "/" + soundRId));
		}		
		
		// This targets the activity's own class, whereas the other builders target MainActivity.
		// NEW_TASK with CLEAR_TASK starts a fresh task, so the activity is created again and
		// GetExtra sees the extra.
		Intent notificationIntent = new Intent(activity,activity.getClass());
		notificationIntent.putExtra("isOpenByNotification", 1);
		 notificationIntent.setAction("com.lorvimex.androidplugin.MainActivity");
    	 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		// With request code 0, notifications whose content intents share a class and action share
		// one PendingIntent. FLAG_UPDATE_CURRENT overwrites its extras, which here are always the
		// same.
		PendingIntent intent =
		PendingIntent.getActivity(activity, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(intent);
    	return builder.build();
    }
	
    /**
     * Builds an inbox-style notification with three fixed lines and uses the default notification
     * sound, not the raw resource. It only returns the notification; pass it to
     * dispatchNotification or scheduleNotification.
     */
    public Notification notificationBig(String title, String message, String ticker, boolean vibrate, boolean sound) {
    	NotificationCompat.Builder builder =
    			new NotificationCompat.Builder(activity);
    	
    	 builder.setContentTitle(title);
    	 builder.setContentText(message);
    	 builder.setTicker(ticker);
    	 builder.setSmallIcon(R.drawable.ic_launcher);
    	 
    	 NotificationCompat.InboxStyle inboxStyle =
    	     new NotificationCompat.InboxStyle();

    	 String[] events = new String[3];
    	 events[0] = "1) message1";
    	 events[1] = "2) message2";
    	 events[2] = "3) message3";

    	 inboxStyle.setBigContentTitle("More Details:");

    	 for (int i=0; i < events.length; i++) {    	        
    	     inboxStyle.addLine(events[i]);
    	 }
    	 
    	 builder.setStyle(inboxStyle);
    	 builder.setNumber(++numMessages);
    	 builder.setAutoCancel(true);
    	 if (vibrate) {
    		 long[] pattern = {1000, 1000, 1000, 1000, 1000};
    		 builder.setVibrate(pattern);
    	 }
    	 
    	 builder.setLights(Color.RED, 3000, 3000);
    	 
    	 if (sound) {
    		 Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    		 builder.setSound(uri);
    	 }

    	 Intent intent = new Intent(activity,MainActivity.class);
    	 intent.putExtra("isOpenByNotification", 1);
    	 intent.setAction("com.lorvimex.androidplugin.MainActivity");
    	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	 
    	 PendingIntent notifyIntent = PendingIntent.getActivity(activity,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    	 builder.setContentIntent(notifyIntent);
    	 return builder.build();
    }
	
    
	/**
	 * Same inbox layout with fixed text, but no vibration, sound or lights, and posted immediately
	 * under notificationId.
	 */
	public void showBigNotification(){
		NotificationCompat.Builder builder =
	    			new NotificationCompat.Builder(activity);
		
		String title = "notification title";
		String message = "notification message";
		String ticker = "Notification notifier message";
	    	 builder.setContentTitle(title);
	    	 builder.setContentText(message);
	    	 builder.setTicker(ticker);
	    	 builder.setSmallIcon(R.drawable.ic_launcher);
	    	 
	    	 NotificationCompat.InboxStyle inboxStyle =
	    	     new NotificationCompat.InboxStyle();
	    	 String[] events = new String[3];
	    	 events[0] = "1) message1";
	    	 events[1] = "2) message2";
	    	 events[2] = "3) message3";
	    	 inboxStyle.setBigContentTitle("More Details:");
	    	 for (int i=0; i < events.length; i++) {
	    	     inboxStyle.addLine(events[i]);
	    	 }
	    	 
	    	 builder.setStyle(inboxStyle);
	    	 builder.setNumber(++numMessages);
	    	 builder.setAutoCancel(true);

	    	 Intent intent = new Intent(activity,MainActivity.class);
	    	 intent.putExtra("isOpenByNotification", 1);
	    	 intent.setAction("com.lorvimex.androidplugin.MainActivity");
	    	 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	 
	    	 PendingIntent notifyIntent = PendingIntent.getActivity(activity,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	    	 builder.setContentIntent(notifyIntent);
	    	 myNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	    	 myNotificationManager.notify(notificationId, builder.build());
	}
	 
	/**
	 * Posts a prebuilt notification at once, replacing whatever this class is currently showing
	 * under id 112.
	 */
	public void dispatchNotification(Notification notification) {
		myNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    	myNotificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Builds and posts immediately, using the default sound and no setLights call. Its launch
	 * flags also include FLAG_GRANT_READ_URI_PERMISSION.
	 */
	public void showSimpleNotification(String title, String message, String ticker, boolean vibrate, boolean sound){
		NotificationCompat.Builder builder =
  			new NotificationCompat.Builder(activity);  		 
  		 builder.setContentTitle(title);
  		 builder.setContentText(message);
  		 builder.setTicker(ticker);
  		 
  		 builder.setSmallIcon(R.drawable.ic_launcher);
  		 
  		 builder.setNumber(++numMessages);
  		 builder.setAutoCancel(true);
  		 if (vibrate) {
  			 long[] pattern = {1000, 1000, 1000, 1000, 1000};
  			 builder.setVibrate(pattern);
  		 }
  		 
  		 if (sound) {
  			 Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
  			 builder.setSound(uri);
  		 }

  		 Intent intent = new Intent(activity,MainActivity.class);
  		 intent.putExtra("isOpenByNotification", 1);
  		 intent.setAction("com.lorvimex.androidplugin.MainActivity");
  		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
  		 
  		 PendingIntent notifyIntent = PendingIntent.getActivity(activity,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
  		 builder.setContentIntent(notifyIntent);
  		myNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
  		myNotificationManager.notify(notificationId, builder.build());
  }
	
}
