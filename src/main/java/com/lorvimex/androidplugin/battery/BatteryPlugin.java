/*
 * Static bridge that lets Unity callers reach the battery receiver. Building one instance stores
 * the current Unity activity and creates the shared BatteryController, and every static method
 * dereferences those fields, so the constructor must run first. Work that touches the controller
 * is posted to the UI thread, and getBatteryLife blocks its caller until that posted read
 * finishes.
 */
package com.lorvimex.androidplugin.battery;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BatteryPlugin {

	private static Activity activity;
	private static BatteryController batteryController;
	/**
	 * Kept apart from the controller's own flag; the controller gets this value only when
	 * setBatteryLifeChangeListener runs.
	 */
	private static boolean isDebug = true;
	
	public BatteryPlugin(){
		activity  = UnityPlayer.currentActivity;
		batteryController = new BatteryController(activity);
	}
	
	public static void SetDebug(final int val){
		
		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(val ==0){
					isDebug=false;
				}
				else{
					isDebug =true;
					Toast.makeText(activity, "[BatteryPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	public static float getBatteryLife(){

		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(isDebug)
					Toast.makeText(activity, "getting BatteryLife...", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<Float> future = new FutureTask<Float>(new Callable<Float>() {
            public Float call() throws Exception {
                return batteryController.getBatteryLife();
            }
        });
		activity.runOnUiThread(future);

        float value = 0.0f;
		try {
			// Blocks until the UI thread runs the task; called on the UI thread itself,
			// runOnUiThread runs it at once. Interruption or a failed call leaves 0.0f.
			value = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return value;
	}
	
	public static void setBatteryLifeChangeListener(final IBattery ibattery){
		activity.runOnUiThread(new Runnable() {
			public void run(){
				batteryController.setBatteryLifeChangeListener(ibattery);
				batteryController.SetDebug(isDebug);
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] setBatteryLifeChangeListener", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
