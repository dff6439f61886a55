/*
 * Static bridge that lets Unity callers drive Bluetooth through a BluetoothController fragment.
 * The constructor only captures the Unity activity, so initBlueTooth must create and attach the
 * controller before any call that forwards to it. Each operation is posted to the UI thread, where
 * calls made from another thread run in the order they were posted. The getters wrap their read in
 * a FutureTask, block until it completes and return a default on failure.
 */
package com.lorvimex.androidplugin.bluetooth;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class BlueToothPlugin { 

	private static Activity activity;
	private static BluetoothController bluetoothController ;
	/**
	 * Starts true, so debug toasts show until SetDebug(0); every posted runnable reads it.
	 */
	private static boolean isDebug = true;
	public BlueToothPlugin() {
		activity = UnityPlayer.currentActivity;

	}

	
	/**
	 * 0 turns debug toasts off; any other value turns them on and shows a toast naming the value.
	 */
	public static void SetDebug(final int val){
		
		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(val ==0){
					isDebug=false;
				}
				else{
					isDebug =true;
					Toast.makeText(activity, "enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	public static boolean checkBlueTooth() {

		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] checking BlueTooth...", Toast.LENGTH_SHORT).show();
			}
		});

		FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return bluetoothController.checkIfEnable();
            }
        });
		activity.runOnUiThread(future);

        boolean value = false;
		try {
			// Blocks until the UI thread runs the task; on the UI thread itself runOnUiThread runs
			// it at once. Interruption or an exception from the controller leaves false.
			value = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return value;
	}
	
	public static void connectDevice(final String macAddress,final boolean isSecure) {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				// An empty address skips the connect, but the debug toast still shows.
				if(!macAddress.equals("")){
					bluetoothController.connectDevice(macAddress,isSecure);
				}
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] ConnectDevice macAddress: "+macAddress+" isSecure "+isSecure, Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void disConnect() {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				bluetoothController.disConnect();
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] disConnect ", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ensureDiscoverable() {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				// Asks the user for 300 seconds of discoverability only when the adapter is not
				// already connectable and discoverable; the controller starts the server when the
				// result code equals 300.
				bluetoothController.ensureDiscoverable();
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] ensureDiscoverable", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	public static String getDeviceAddress() {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] getDeviceAddress", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                return bluetoothController.getDeviceAddress();
            }
        });
		activity.runOnUiThread(future);
       // Stays empty if the task is interrupted or the controller throws.
       String value = "";
		try {
			value = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
      
		return value;
	}

	public static String getDeviceName() {

		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] getDeviceName", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                return bluetoothController.getDeviceName();
            }
        });
		activity.runOnUiThread(future);
       String value = "";
		try {
			value = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
      
		return value;
	}
	/**
	 * Returns a comma-separated list of name_address entries, one per bonded device, or an empty
	 * string when none are paired.
	 */
	public static String getPairedDevices() {

		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] get Paired Devices", Toast.LENGTH_SHORT).show();
			}
		});
		FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                return bluetoothController.getPairedDevices();
            }
        });
		activity.runOnUiThread(future);
       String value = "";
		try {
			value = future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
      
		return value;
	}


	public static void initBlueTooth() {
		
		activity.runOnUiThread(new Runnable() {
			public void run(){
				// Replaces any earlier controller; the fragment is added under the tag
				// myBlueTooth, and the commit is applied asynchronously, so its lifecycle
				// callbacks run later.
				bluetoothController=new BluetoothController();
			 
				// add fragment
				activity.getFragmentManager().beginTransaction().add(bluetoothController, "myBlueTooth").commit();
				
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] InitBlueTooth", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void initServer() {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				// The controller creates the chat service and outgoing buffer only once and
				// ignores repeat calls.
				bluetoothController.initServer();
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] initServer", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void notifyUserToEnableBlueTooth() {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				// Opens the system enable prompt; on approval the controller calls initServer,
				// otherwise it reports through the data callback if one is set.
				bluetoothController.notifyUserToEnableBlueTooth();
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] notifyUserToEnableBlueTooth", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void sendMessage(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				// The controller sends only when the chat service reports state 3 and the message
				// is non-empty; when not connected it logs through the data callback.
				bluetoothController.sendMessage(message);
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] sendMessage ", Toast.LENGTH_SHORT).show();
			}
		});
	}

	

	public static void setConnectionCallbackListener(final IConnectionCallback iconnectionCallback) {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				// The controller's handler reports through this listener: connected, connecting,
				// not connected, connection failed or lost, and the device as name_address.
				bluetoothController.setConnectionCallbackListener(iconnectionCallback);
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] setConnectionCallbackListener", Toast.LENGTH_SHORT).show();
			}
		});

	}
	public static void setDataCallbackListener(final IDataCallback idataCallback) {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				bluetoothController.setDataCallbackListener(idataCallback);
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] setDataCallbackListener", Toast.LENGTH_SHORT).show();
			}
		});
	}


	public static void stopServer() {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				bluetoothController.stopServer();
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] StopServer ", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * An instance method, unlike the others, so the caller needs a BlueToothPlugin object.
	 */
	public void testConnect(final IBluetooth ibluetooth) {
		activity.runOnUiThread(new Runnable() {
			public void run(){
				bluetoothController.testConnect(ibluetooth);
				if(isDebug)
				Toast.makeText(activity, "[BlueToothPlugin] testConnect ", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
