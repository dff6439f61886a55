/*
 * Drives the device torch through the old android.hardware.Camera API. The constructor opens the
 * default camera. onOffFlashLight checks that the device has a flash, then flips between
 * setFlashlightOn and setFlashlightOff based on isFlashlightOn. Turning on selects torch mode and
 * starts a preview into an off-screen texture. Turning off stops the preview but keeps the camera
 * held until stopCamera releases it. The fields camera, params and isFlashlightOn are shared by
 * every method, and a failed open leaves camera null, which each later call checks.
 */
package com.lorvimex.androidplugin.flashlight;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import com.lorvimex.androidplugin.utils.Utils;

import java.io.IOException;

public class Flashlight {
	
	private Activity activity;
    private Camera camera;
    private Parameters params;
    /**
     * Records what this class last asked for, not what the hardware reports. Only a completed
     * turn-on, turn-off or stopCamera changes it.
     */
    private boolean isFlashlightOn = false;
	private Utils utils;
    
	public Flashlight(Activity activity)
	{
		this.activity = activity;
		utils = new Utils(this.activity);
		// first check the camera
		getCamera();
	}
	/**
	 * Does nothing while a camera is held, so it can be called before every operation. If
	 * Camera.open throws a RuntimeException, camera stays null and params keeps its earlier value.
	 */
	private void getCamera() 
	{
        if (camera == null) 
        {
            try 
            {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) 
            {
	            Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }
    }
	
	public void onOffFlashLight()
	{        
        // Without the flash feature, no camera call is made and only the popup appears.
        if (activity.getApplicationContext().getPackageManager().hasSystemFeature(
        		PackageManager.FEATURE_CAMERA_FLASH)==true) 
        {
        	// make sure the camera is open
        	getCamera();
            if(isFlashlightOn)
            {
            	setFlashlightOff();
            }
            else
            {
            	setFlashlightOn();
            }
        }
        else
        {
        	utils.showNativePopup("Error:", "Flash light is not available in this android device");
        }
	}
    public void setFlashlightOff()
    {
    	// This is a no-op if the camera never opened or the torch is already off. The camera stays
    	// open afterwards.
    	if(camera != null && params != null && isFlashlightOn)
    	{
    		params.setFlashMode(Parameters.FLASH_MODE_OFF);
        	camera.setParameters(params);
        	camera.stopPreview();
        	isFlashlightOn = false;
        	System.out.println("turn off flashlight!");
    	}
    }
    public void setFlashlightOn()
    {
    	// if no camera object nor the parameter open the camera for it
    	if(camera == null || params == null)
    	{
    		getCamera();
    	}
    	if(camera != null && !isFlashlightOn)
    	{
    		// The parameters are fetched again rather than reusing the field, because getCamera
    		// may have just opened a new camera object.
    		params = camera.getParameters();
	        params.setFlashMode(Parameters.FLASH_MODE_TORCH);
	        // Takes the first entry of the supported preview sizes list. The order of that list is
	        // up to the device.
	        Size size= params.getSupportedPreviewSizes().get(0);
	        params.setPreviewSize(size.width, size.height);
	        camera.setParameters(params);
	        try 
	        {
	        	// startPreview needs a target, so a SurfaceTexture built with texture name 0
	        	// serves as one with no visible view. If an IOException occurs, the flag stays
	        	// false and the next toggle tries to turn on again.
	        	camera.setPreviewTexture(new SurfaceTexture(0));
	        	camera.startPreview();
	        	isFlashlightOn = true;
	        	System.out.println("turn on flashlight!");
			} 
	        catch (IOException e) 
	        {
				e.printStackTrace();
			}
    	}
    }
    /**
     * After release, the next toggle reopens the camera through getCamera. Releasing the camera
     * puts the torch out, so isFlashlightOn is cleared.
     */
    public void stopCamera()
    {
    	if (camera != null)
    	{
    		camera.release();
    	    // params is not cleared here. setFlashlightOn fetches fresh parameters once the camera
    	    // has been reopened.
    	    camera = null;
    	    isFlashlightOn = false;
    	}
    }
}
