/*
 * Supplies device location to an IGPS listener, built on LocationManager. init must run first. It
 * stores the update thresholds, picks the best provider for a coarse, no-cost Criteria, reports
 * that provider's last known location through onLocationChanged, and registers this object for
 * updates. checkEnable sets the provider flags that getLocation reads. getLatitude and
 * getLongitude call getLocation only while no location is cached. Although the class extends
 * Service, it is built directly from an Activity and used as a plain LocationListener.
 */
package com.lorvimex.androidplugin.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class GPSController extends Service implements LocationListener {

	private final Activity activity;
	private boolean isDebug;
	private Criteria criteria;
	/**
	 * Minimum distance in meters between updates. init overwrites it.
	 */
	private long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
	/**
	 * 1000 * 60 * 1 = 60,000 ms by default. init overwrites it.
	 */
	private long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
	private double latitude;
	private double longitude;
	/**
	 * Last status code received in onStatusChanged. It stays 0 until one arrives.
	 */
	private int gpsStatus=0;
	private Location location;
	private String provider;
	
	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for whether a location can be obtained
	boolean canGetLocation = false;

	// Declaring a Location Manager
	protected LocationManager locationManager;
	
	/**
	 * Null until setLocationChangeListener is called. Every callback site checks for null, so
	 * events before then are dropped.
	 */
	private IGPS igps = null;
	
	public GPSController(Activity activity) {
		this.activity = activity;	
	}
	
	/**
	 * Function to show settings alert dialog
	 **/
	public void buildAlertMessageNoGps() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
	    builder.setTitle("Alert");
	    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?");
	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, final int id) {
	        	// Only opens the system location settings screen. Nothing here checks the
	        	// providers again afterwards, so the caller needs checkEnable to see the user's
	        	// choice.
	        	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        	activity.startActivity(intent);
	        }
	    });
	    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(final DialogInterface dialog, final int id) {
	             dialog.cancel();
	        }
	    });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	

	public boolean canGetLocation() {
		return this.canGetLocation;
	}
	
	/**
	 * Check GPS and Network are enabled or not
	 * */
	public boolean checkEnable(){
		//gps enabled
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// One enabled provider is enough: GPS off with network on still gives true. The result is
		// also stored in canGetLocation, which the getters consult to decide whether to check
		// again. This needs locationManager, which init sets.
		if (isGPSEnabled || isNetworkEnabled) {
			this.canGetLocation = true;
			if (isDebug)showToastMessage("[GPS Controller] enable: true");
			return true;
		}
		else{
			this.canGetLocation = false;
			if (isDebug)showToastMessage("[GPS Controller] enable: false");
			return false;
		}
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude() {
		// Providers are queried only when nothing is cached. Once a location exists, this returns
		// it as kept current by onLocationChanged.
		if(this.location == null)
		{
			if(!canGetLocation)
			{
				checkEnable();
			}
			// if no location was found try updating once
			this.getLocation(false);
		}
		// If there is still no location, the last stored latitude is returned, which is 0.0 until
		// any fix has arrived.
		if (location != null) {
			latitude = location.getLatitude();
		}
		if (isDebug)showToastMessage("[GPS Controller] getLatitude: "+latitude);
		return latitude;
	}

	/**
	 * Function to get location
	 * */
	public Location getLocation(boolean isWithCallback) {
		// The provider flags are refreshed only while canGetLocation is false. Once it is true,
		// the flags from the last checkEnable are used as they stand.
		if(!canGetLocation)
		{
			checkEnable();
		}
		try {
	
			// Network is tried first. GPS is queried below when network is off or found no fix, so
			// at most one GetLocationComplete fires per call.
			if (isNetworkEnabled) 
			{
				// Registering here also means later network fixes arrive through
				// onLocationChanged, which calls LocationChange rather than GetLocationComplete.
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER,
						MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				Log.d("Network", "Network");
				if (locationManager != null) {
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						if(igps != null && isWithCallback)
						{
							//send location changed to unity callback
							igps.GetLocationComplete(latitude, longitude);
						}
					}
				}
			}
			// if GPS Enabled get lat/long using GPS Services
			if (isGPSEnabled) 
			{
				// Example: network enabled but its last known location is null, so this branch
				// still asks GPS.
				if (!isNetworkEnabled || location == null) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER,
							MIN_TIME_BW_UPDATES,
							MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Log.d("GPS Enabled", "GPS Enabled");
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							if(igps != null && isWithCallback)
							{
								//send location changed to unity callback
								igps.GetLocationComplete(latitude, longitude);
							}
						}
					}
				}
			}
			if (isDebug)showToastMessage("[GPS Controller] getLocation");
		} catch (Exception e) {
			// Any exception, such as a SecurityException when location permission is missing,
			// reports failure only when isWithCallback is true.
			if(igps != null && isWithCallback)
			{
				//send location failure to unity callback
				igps.GetLocationFail();
			}
			if (isDebug)showToastMessage("[GPS Controller] getLocation failed");
			e.printStackTrace();
		}
		// This can be null when neither provider had a last known fix. In that case neither
		// GetLocationComplete nor GetLocationFail is fired.
		return location;
	}
	/**
	 * Function to get longitude
	 * */
	public double getLongitude() {
		// Mirrors getLatitude and returns 0.0 until any fix has arrived.
		if(this.location == null)
		{
			if(!canGetLocation)
			{
				checkEnable();
			}
			// if no location was found try updating once
			this.getLocation(false);
		}
		if (location != null) {
			longitude = location.getLongitude();
		}
	
		if (isDebug)showToastMessage("[GPS Controller] getLongitude: "+longitude);
		return longitude;
	}

	public String getProvider(){
		return this.provider;
	}
	public int getStatus(){
		return this.gpsStatus;
	}
	
	public void init(boolean isDebug, long minTime, long minDistance){
		this.isDebug = isDebug;
		this.MIN_TIME_BW_UPDATES = minTime;
		this.MIN_DISTANCE_CHANGE_FOR_UPDATES = minDistance;
		if (this.isDebug){
			showToastMessage("[GPS Controller] init: MIN_TIME_BW_UPDATES "+this.MIN_TIME_BW_UPDATES+" MIN_DISTANCE_CHANGE_FOR_UPDATES "+this.MIN_DISTANCE_CHANGE_FOR_UPDATES);
		}
		// Everything that uses locationManager depends on this assignment, so init must precede
		// checkEnable, getLocation and the getters.
		locationManager = (LocationManager) this.activity.getSystemService(Service.LOCATION_SERVICE);
		criteria = new Criteria();
		setCoarseLocation();
		criteria.setCostAllowed(false);
		// With enabledOnly set to false, the chosen provider may be one that is currently switched
		// off. The choice is made once and kept in provider.
		this.provider = locationManager.getBestProvider(criteria, false);
		// This returns null when the provider has no stored fix. Then nothing is reported until
		// the first update arrives.
		location = locationManager.getLastKnownLocation(this.provider);
		// report the last known location right away
		if(location!=null){
			onLocationChanged(this.location);
		}
		// keep receiving updates from the selected provider
		locationManager.requestLocationUpdates(this.provider, this.MIN_TIME_BW_UPDATES, this.MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Refreshes the cache the getters read. It runs both for updates from LocationManager and
		// for the last known location that init passes in.
		this.location = location;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		System.out.println("Latitude: " + latitude);
		System.out.println("Longitude: " + longitude);
		System.out.println(provider + " provider has been selected.");
		if(igps != null)
		{
			//send location changed to unity callback
			igps.LocationChange(latitude, longitude);
		}
		if (isDebug)showToastMessage("[GPS Controller] Location changed Latitude: "+latitude+" longitude: "+longitude);
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		// The listener receives exactly "Disable" or "Enable". These fire for any provider this
		// object is registered on, which can be the init provider, network or GPS.
		if(igps != null)
		{
			igps.EnableGPS("Disable");
		}
		if (isDebug)Toast.makeText(this.activity, "Provider " + provider + " disabled!", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onProviderEnabled(String provider) {
		if(igps != null)
		{
			igps.EnableGPS("Enable");
		}
		if (isDebug)Toast.makeText(this.activity, "Provider " + provider + " enabled!", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Raw provider status code, kept for getStatus.
		this.gpsStatus = status;
		if (isDebug)Toast.makeText(this.activity, provider + "'s status changed to " + status +"!", Toast.LENGTH_SHORT).show();
	}
	
	public void setCoarseLocation()
	{
		// criteria is read only by init's getBestProvider, so changing accuracy after init does
		// not switch the chosen provider. The call also needs criteria, which init creates.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}
	
	public void setFineLocation()
	{
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
	}
	
	public void setLocationChangeListener(IGPS igps)
	{
		this.igps = igps;
	}
	
	void showToastMessage(String msg) 
	{
		Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
    }
   
	/**
	 * Stop using GPS listener
	 * Calling this function will stop using GPS in your app
	 * */
	public void stopUsingGPS(){
		if(locationManager != null){
			// removeUpdates with this listener drops every registration it holds, covering init's
			// provider and the network and GPS requests added by getLocation.
			locationManager.removeUpdates(GPSController.this);
		}	
		if (isDebug) showToastMessage("[GPS Controller] stoping GPS...");
	}
}
