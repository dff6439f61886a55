/*
 * Static entry points for a Unity host. The constructor captures UnityPlayer.currentActivity and
 * builds one AccountInfoController, both kept in static fields, so an instance must be created
 * before any static method is called. Each static method queues its work on the activity's UI
 * thread and shows a toast while debug is on.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AccountInfoPlugin {

	private static Activity activity;
    private static AccountInfoController accountInfoController;
 
    /**
     * Starts true, so toasts show until SetDebug(0) is called.
     */
    private static boolean isDebug = true;
    
    public AccountInfoPlugin(){
        activity = UnityPlayer.currentActivity;
        accountInfoController = new AccountInfoController(activity);
    }
    
    /**
     *  show debug toasts
     * @param val 1 turn on debug, 0 turn off debug
     */
    public static void SetDebug(final int val){
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only 0 disables; any other value enables and confirms with a toast.
				if(val==0){
					isDebug=false;
				}else{
					isDebug=true;
					Toast.makeText(activity, "[AccountInfoPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    public static void getAccount(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The account lookup and the callback it reports to both run here on the UI
				// thread.
				accountInfoController.getEmail();
				if(isDebug)
				Toast.makeText(activity, "[DeviceInfoPlugin] getAccount", Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    public static void setAccountCallbackListener(final IAccountCallback iAccountCallback){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Queued on the same UI thread as getAccount, so register the listener before
				// requesting the account.
				accountInfoController.setEmailAccountCallbackListener(iAccountCallback);
				if(isDebug)
					Toast.makeText(activity, "[DeviceInfoPlugin] setAccountCallbackListener", Toast.LENGTH_SHORT).show();
			}
		});
    }

}
