/*
 * A static bridge that Unity scripts call into for notifications. The constructor stores
 * UnityPlayer.currentActivity and a new NotificationController in static fields. An instance must
 * therefore be constructed before any static method is used. Each static method runs its work on
 * the activity's UI thread, and isDebug controls the debug toasts and the debug flag passed to
 * scheduling.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotificationPlugin {
	private static NotificationController notificationController;
	private static Activity activity;
	/**
	 * Starts as true, so debug toasts appear until SetDebug(0) runs.
	 */
	private static boolean isDebug = true;
	
	public NotificationPlugin() {
		activity = UnityPlayer.currentActivity;		
		notificationController = new NotificationController(activity);		
	}
	
	/**
	 * 0 turns debug off, and any other value turns it on and toasts that value. The flag changes
	 * when the UI thread runs the task, not when this returns.
	 */
	public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity,"[NotificationPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();	
				}  				
			}			
		});
	}
	
	public static int isOpenUsingNotification() {
		int result = 0;
		
		 // GetExtra reads the activity's intent, so it is run on the UI thread through a
		 // FutureTask.
		 FutureTask<Integer> getExtraTask = new FutureTask<Integer>(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					return notificationController.GetExtra();
				}			 
			 });
			 
		 activity.runOnUiThread(getExtraTask);
		 
		 try {
			// This blocks the caller until the UI thread has run the task. It returns 0 if the
			// wait is interrupted or GetExtra throws. Called from the UI thread itself,
			// runOnUiThread runs the task at once, so get returns without waiting.
			result = getExtraTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static void scheduleNotification(final String notificationTitle, final String notificationMessage, final String notificationTickerMessage, final int delay, final boolean enableVibrate, final boolean enableSound) {
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // isDebug is forwarded to the scheduled notification as 1 or 0.
               if (isDebug) {
					notificationController.scheduleNotification(notificationController.notificationSimple(notificationTitle, notificationMessage, notificationTickerMessage, enableVibrate, enableSound), delay, 1);
				} else {
					notificationController.scheduleNotification(notificationController.notificationSimple(notificationTitle, notificationMessage, notificationTickerMessage, enableVibrate, enableSound), delay, 0);
				}  
				
				if (isDebug) {
					Toast.makeText(activity,"start scheduleNotification intent notificationTitle" + notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage + " delay " + delay, Toast.LENGTH_SHORT).show();	
				}          	
            }
		});
	}
	
	public static void showSimpleNotification(final String notificationTitle, final String notificationMessage, final String notificationTickerMessage) {
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {         	
            	notificationController.showSimpleNotification(notificationTitle, notificationMessage, notificationTickerMessage, true, true);
				if (isDebug) {
					Toast.makeText(activity,"start sharing image intent notificationTitle" + notificationTitle + " notificationMessage  " + notificationMessage + " notificationTickerMessage " + notificationTickerMessage, Toast.LENGTH_SHORT).show();	
				}          	
            }
		});
	}
	
}
