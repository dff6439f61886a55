/*
 * Static entry points that Unity calls for the flashlight. Constructing one instance captures
 * UnityPlayer.currentActivity and creates the single Flashlight that all static methods share, so
 * that must happen before any static call. Each method posts its work to the UI thread with
 * runOnUiThread and returns at once. While isDebug is set, which it is by default, the posted work
 * also shows a toast.
 */
package com.lorvimex.androidplugin.flashlight;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class FlashlightPlugin 
{
	private static Flashlight flashlight;
	private static Activity activity;
	private static boolean isDebug=true;
	
    public FlashlightPlugin(){
        activity = UnityPlayer.currentActivity;
        flashlight = new Flashlight(activity);
	}
    /**
     * Any nonzero val turns the debug toasts on and 0 turns them off. The change runs on the UI
     * thread, so tasks posted before it still see the old value.
     */
    public static void SetDebug(final int val){
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if (val == 0){
					isDebug = false;
				}
				else{
					isDebug = true;
					Toast.makeText(activity, "[FlashlightPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public static void releaseFlashlight()
	{
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if(isDebug) Toast.makeText(activity, "[FlashlightPlugin] releasing flash light", Toast.LENGTH_SHORT).show();
				flashlight.stopCamera();
			}
		});
	}
	public static void setFlashlightOff()
	{
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if(isDebug) Toast.makeText(activity, "[FlashlightPlugin] turning flash light off", Toast.LENGTH_SHORT).show();
				flashlight.setFlashlightOff();
			}
		});
	}
	public static void setFlashlightOn()
	{
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if(isDebug) Toast.makeText(activity, "[FlashlightPlugin] turning flash light on", Toast.LENGTH_SHORT).show();
				flashlight.setFlashlightOn();
			}
		});
	}
}
