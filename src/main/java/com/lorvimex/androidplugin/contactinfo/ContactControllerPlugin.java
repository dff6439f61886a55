/*
 * Gives Unity static calls that host one ContactController fragment on the current Unity activity
 * and forward calls to it on the UI thread. The constructor captures the activity and must run
 * first. init must run before destroyLoader, getContact or setContactCallbackListener, whose
 * runnables use the controller it stores. All calls are queued on the UI thread in order, so the
 * reference is set by the time a later queued call runs. isDebug, on by default, adds a toast
 * after each step.
 */
package com.lorvimex.androidplugin.contactinfo;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class ContactControllerPlugin 
{
	private static Activity activity;
	private static ContactController contactController;
	private static boolean isDebug = true;

	public ContactControllerPlugin(){
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * 0 turns debug toasts off; any other value turns them on and shows a toast with the value.
	 */
	public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (val == 0) {
					isDebug = false;
				} else {
					isDebug = true;
					Toast.makeText(activity,"[ContactControllerPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}





    public static void destroyLoader(){
    	activity.runOnUiThread(new Runnable() {

			public void run() {
				contactController.destroyLoader();

				if(isDebug){
					Toast.makeText(activity, "[ContactControllerPlugin] destroyLoader" , Toast.LENGTH_SHORT).show();
				}	          
			}
		});    	
    }
    
    public static void getContact(){
    	activity.runOnUiThread(new Runnable() {

			public void run() {
				contactController.getContact();

				if(isDebug){
					Toast.makeText(activity, "[ContactControllerPlugin] getContact" , Toast.LENGTH_SHORT).show();
				}	          
			}
		});    	
    }
    

    public static void init(){
    	
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
    			// A repeated init adds another fragment with the same tag and replaces the stored
    			// reference.
    			contactController = new ContactController();
    	    	activity.getFragmentManager().beginTransaction()
    	    	.add(contactController, "contactController")
    	    	.commit();

    			if(isDebug){
    				Toast.makeText(activity, "[ContactControllerPlugin] Init" , Toast.LENGTH_SHORT).show();
    			}	          
    		}
    	});    	
    }
  

    public static void setContactCallbackListener(final IContactCallback iCallback){
    	
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
    			contactController.setContactControllerCallbackListener(iCallback);

    			if(isDebug){
    				Toast.makeText(activity, "[ContactControllerPlugin] setContactControllerCallbackListener" , Toast.LENGTH_SHORT).show();
    			}	          
    		}
    	});    	
    }
    
}
