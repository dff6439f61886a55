/*
 * Gives Unity static calls that drive one CameraController fragment on the current Unity activity,
 * posting each call to the UI thread. The constructor must run first to capture the activity. init
 * must run before openCamera or setCameraCallbackListener, which use the controller it stores.
 */
package com.lorvimex.androidplugin.camera;

import android.app.Activity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class CameraPlugin 
{
	private static Activity activity;
	private static CameraController cameraController;
	private static boolean isDebug = true;

	public CameraPlugin(){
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
					Toast.makeText(activity,"[CameraPlugin] enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	public static void init(final String folderName){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Each call adds a new fragment under the same tag and replaces the stored
				// reference.
				cameraController = new CameraController();
				cameraController.folderName = folderName;
				activity.getFragmentManager().beginTransaction()
				.add(cameraController,"cameraController")
				.commit();

				if(isDebug){
					Toast.makeText(activity, "[CameraPlugin] Init" , Toast.LENGTH_SHORT).show();
				}	          
			}
		});    	
	}

	public static void openCamera(){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				cameraController.OpenCamera();

				if(isDebug){
					Toast.makeText(activity, "[CameraPlugin] openCamera" , Toast.LENGTH_SHORT).show();
				}	          
			}
		});    	
	}


	public static void setCameraCallbackListener(final ICameraCallback iCameraCallback){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				cameraController.setCameraCallbackListener(iCameraCallback);

				if(isDebug){
					Toast.makeText(activity, "[CameraPlugin] setCameraCallbackListener" , Toast.LENGTH_SHORT).show();
				}  	          
			}
		});    	
	}
}
