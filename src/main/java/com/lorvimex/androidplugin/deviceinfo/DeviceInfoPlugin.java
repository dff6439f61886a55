/*
 * Gives Unity static calls that reach a DeviceInfoController created on the UI thread. Each
 * synchronous getter first queues a debug toast runnable. It then wraps the controller call in a
 * FutureTask, queues that on the UI thread too, and blocks the caller in get() until it has run.
 * The constructor must run first to capture the activity, and init must run before any getter.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class DeviceInfoPlugin 
{
	private static Activity activity;
	private static DeviceInfoController deviceInfoController;
	private static boolean isDebug = true;

	public DeviceInfoPlugin(){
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
					Toast.makeText(activity,"[DeviceInfoPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static boolean checkSim(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] checking Sim if present..." , Toast.LENGTH_SHORT).show();
				}	          
			}
		});

		boolean result = false;
		FutureTask<Boolean> mFutureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return deviceInfoController.checkSim();
			}});

		// On the UI thread itself, runOnUiThread runs the task at once, so get() returns without
		// waiting; from another thread, get() waits until the UI queue reaches the task.
		activity.runOnUiThread(mFutureTask);
		// Any failure yields the default. If init has not run, the Callable throws a
		// NullPointerException, get() wraps it in ExecutionException, and false is returned.
		try {
			result = mFutureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A failed wait gives ""; a missing identifier inside the id still shows up as the hashed text
	 * "null" rather than as an error.
	 */
	public static String generateUniqueId(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] generating Unique Id..." , Toast.LENGTH_SHORT).show();
				}	          
			}
		});

		String result = "";
		FutureTask<String> mFutureTask = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return deviceInfoController.generateUniqueId();
			}});

		activity.runOnUiThread(mFutureTask);
		try {
			result = mFutureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only starts the lookup; the id or failure name arrives through the listener from
	 * setDeviceInfoCallbackListener, and a result arriving while none is set is not reported.
	 */
	public static void getAdvertisingId(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				deviceInfoController.getAdvertisingId();

				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Advertising Id..." , Toast.LENGTH_SHORT).show();
				}	          
			}
		});    	

	}

	public static String getAndroidId(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Android id..." , Toast.LENGTH_SHORT).show();
				}	          
			}
		});

		// The controller may return null, and that null is returned as is; "" stands only for a
		// failed or interrupted wait.
		String result = "";
		FutureTask<String> mFutureTask = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return deviceInfoController.getAndroidId();
			}});

		activity.runOnUiThread(mFutureTask);
		try {
			result = mFutureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the line number unchanged, null included; only a failed wait gives "".
	 */
	public static String getPhoneNumber(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Phone Number..." , Toast.LENGTH_SHORT).show();
				}	          
			}
		});

		String result = "";
		FutureTask<String> mFutureTask = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return deviceInfoController.getPhoneNumber();
			}});

		activity.runOnUiThread(mFutureTask);
		try {
			result = mFutureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getTelephonyDeviceId(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Telephony Device id..." , Toast.LENGTH_SHORT).show();
				}	          
			}
		});

		String result = "";
		FutureTask<String> mFutureTask = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return deviceInfoController.getTelephonyDeviceId();
			}});

		activity.runOnUiThread(mFutureTask);
		try {
			result = mFutureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getTelephonySimSerialNumber(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] getting Telephony Sim Serial Number..." , Toast.LENGTH_SHORT).show();
				}	          
			}
		});

		String result = "";
		FutureTask<String> mFutureTask = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return deviceInfoController.getTelephonySimSerialNumber();
			}});

		activity.runOnUiThread(mFutureTask);
		try {
			result = mFutureTask.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the controller and caches its TelephonyManager on the UI thread; tasks queued after
	 * this one run after it.
	 */
	public static void init(){

		activity.runOnUiThread(new Runnable() {
			public void run() {
				deviceInfoController = new DeviceInfoController(activity);
				deviceInfoController.init();

				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] init" , Toast.LENGTH_SHORT).show();
				}	          
			}
		});


	}

	/**
	 * Sets the controller's listener on the UI thread; without a prior init the runnable throws on
	 * the null controller.
	 */
	public static void setDeviceInfoCallbackListener(final IDeviceInfoCallback ideviceInfoCallback){

		activity.runOnUiThread(new Runnable() {
			public void run() {
				deviceInfoController.setDeviceInfoCallbackListener(ideviceInfoCallback);

				if(isDebug){
					Toast.makeText(activity, "[DeviceInfoPlugin] setDeviceInfoCallbackListener" , Toast.LENGTH_SHORT).show();
				}	          
			}
		});


	}

}
