/*
 * Static entry points that Unity calls for GPS, forwarding to one shared GPSController. The
 * constructor only captures the activity. initGPS creates the controller in a UI-thread task, so
 * it must be called before the other methods. Void methods post their work and return.
 * Value-returning methods wrap the controller call in a FutureTask, post it to the UI thread and
 * block on get() until it has run. If the wait or the task fails, they fall back to false, 0 or an
 * empty string. runOnUiThread runs tasks immediately when already on the UI thread and otherwise
 * in posting order.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GPSPlugin 
{
	private static GPSController gpsController;
	private static Activity activity;
	private static boolean isDebug = true;
	
    public GPSPlugin()
    {
        activity = UnityPlayer.currentActivity;
	}
    /**
     * Nonzero enables toasts and 0 disables them. The controller copies isDebug only in initGPS,
     * so this does not change its own toasts after that.
     */
    public static void SetDebug(final int val)
	{
		activity.runOnUiThread(new Runnable(){
			public void run(){
				if (val == 0){
					isDebug = false;
				}
				else{
					isDebug = true;
					Toast.makeText(activity, "[GPSPlugin] enable debug "+val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    public static boolean checkGPS() 
    {
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				if(isDebug) Toast.makeText(activity, "checking GPS...", Toast.LENGTH_SHORT).show();
 			}
 		});
    	// Stays false if the wait is interrupted or checkEnable throws.
    	boolean result = false;
    	FutureTask<Boolean> futureTask = new FutureTask<Boolean>( new Callable<Boolean>() 
       	{
           	@Override
            public Boolean call() throws Exception 
           	{
            	return gpsController.checkEnable();
            }
        });
    	// Queued after the toast runnable above, so that toast is shown first.
    	activity.runOnUiThread(futureTask);
    	try 
        {
    		// Blocks the caller until the UI thread has run checkEnable. An exception inside it
    		// comes back as an ExecutionException.
    		result = futureTask.get();
		} catch (InterruptedException e) {
    		e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	return result;
	}
    public static double getLatitude() 
    {
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				if(isDebug) Toast.makeText(activity, "getLatitude", Toast.LENGTH_SHORT).show();
 			}
 		});
    	// Stays 0 if the wait is interrupted or the controller call throws.
    	double result = 0;
    	FutureTask<Double> futureTask = new FutureTask<Double>( new Callable<Double>() 
    	{
        	@Override
         	public Double call() throws Exception 
        	{
         		return gpsController.getLatitude();
         	}
    	});
    	activity.runOnUiThread(futureTask);
    	try 
         {
         	result = futureTask.get();
 		} catch (InterruptedException e) {
         	e.printStackTrace();
 		} catch (ExecutionException e) {
 			e.printStackTrace();
 		}
    	return result;    	
    }
    public static String getLocation() 
    {
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				if(isDebug) Toast.makeText(activity, "getting Location", Toast.LENGTH_SHORT).show();
 			}
 		});
    	// Stays empty if the task fails. For example, when getLocation yields null, reading its
    	// latitude throws and the ExecutionException is caught below.
    	String result = "";
    	FutureTask<String> futureTask = new FutureTask<String>( new Callable<String>() 
    	{
        	@Override
         	public String call() throws Exception 
        	{
         		Location loc = gpsController.getLocation(false);
         		String latitude = Double.toString(loc.getLatitude());
         		String longitude = Double.toString(loc.getLongitude());
         		// Each coordinate is formatted with Double.toString and joined by a comma, so 51.5
         		// and -0.12 give "51.5,-0.12".
         		return latitude+","+longitude;
         	}
    	});
    	activity.runOnUiThread(futureTask);
    	try 
         {
         	result = futureTask.get();
 		} catch (InterruptedException e) {
         	e.printStackTrace();
 		} catch (ExecutionException e) {
 			e.printStackTrace();
 		}
    	
    	return result;
    }
    /**
     * Returns at once, and the result reaches Unity only through GetLocationComplete or
     * GetLocationFail on the listener.
     */
    public static void getLocationWithCallback() 
    {
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				gpsController.getLocation(true);
 				if(isDebug) Toast.makeText(activity, "getLocationWithCallback", Toast.LENGTH_SHORT).show();
 			}
 		});
    }
    public static double getLongitude() 
    {
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				if(isDebug) Toast.makeText(activity, "getLongitude", Toast.LENGTH_SHORT).show();
 			}
 		});
    	double result = 0;
    	FutureTask<Double> futureTask = new FutureTask<Double>( new Callable<Double>() 
    	{
        	@Override
         	public Double call() throws Exception 
        	{
         		return gpsController.getLongitude();
         	}
    	});
    	activity.runOnUiThread(futureTask);
    	try 
         {
         	result = futureTask.get();
 		} catch (InterruptedException e) {
         	e.printStackTrace();
 		} catch (ExecutionException e) {
 			e.printStackTrace();
 		}
    	return result;
    }
    /**
     * Builds a new controller on every call and copies the current isDebug into it through init.
     */
    public static void initGPS( final long updateInterval, final long minimumMeterChangeForUpdate) 
    {
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				gpsController = new GPSController(activity);
 				gpsController.init(isDebug,updateInterval, minimumMeterChangeForUpdate);
 				if(isDebug) Toast.makeText(activity, "initGPS", Toast.LENGTH_SHORT).show();
 			}
 		});
    }
    public static void setLocationChangeListener(final IGPS igps)
    {
    	// Tasks run in posting order, so after initGPS this attaches the listener to the
    	// controller that initGPS created.
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				gpsController.setLocationChangeListener(igps);
 				if(isDebug) Toast.makeText(activity, "[BlueToothPlugin] setLocationChangeListener", Toast.LENGTH_SHORT).show();
 			}
 		});
    }
    public static void showGPSAlert() 
    {
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				gpsController.buildAlertMessageNoGps();
 				if(isDebug) Toast.makeText(activity, "openGPSOption", Toast.LENGTH_SHORT).show();
 			}
 		});
    }
    public static void stopGPS() 
    {
    	activity.runOnUiThread(new Runnable(){
 			public void run(){
 				gpsController.stopUsingGPS();
 				if(isDebug) Toast.makeText(activity, "stopGPS", Toast.LENGTH_SHORT).show();
 			}
 		});
    }
}
