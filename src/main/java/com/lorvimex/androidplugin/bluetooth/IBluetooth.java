package com.lorvimex.androidplugin.bluetooth;

/**
 * Implemented on the game's side and handed to testConnect.
 */
public interface IBluetooth {
	public void onConnect(String message);
}
