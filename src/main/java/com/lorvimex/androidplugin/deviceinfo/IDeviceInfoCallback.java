package com.lorvimex.androidplugin.deviceinfo;

/**
 * Implemented on the game's side. Fail receives the name of the exception that stopped the call.
 */
public interface IDeviceInfoCallback {
	public void GetAdvertisingIdComplete(String id);

	public void GetAdvertisingIdFail(String error);
}
