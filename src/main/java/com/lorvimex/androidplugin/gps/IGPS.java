/*
 * Receives GPSController events: provider enable and disable strings, one-shot location results,
 * and continuous location updates.
 */
package com.lorvimex.androidplugin.gps;

public interface IGPS 
{
	public void EnableGPS(String status);
	public void GetLocationComplete(double latitude,double longitude);
	public void GetLocationFail();
	public void LocationChange(double latitude,double longitude);
}
