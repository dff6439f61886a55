package com.lorvimex.androidplugin.bluetooth;

/**
 * Implemented on the game's side; BluetoothController reports the data sent and received here.
 */
public interface IDataCallback {
	public void LogMessage(String message);

	public void SentData(String data);

	public void RecievedData(String data);
}
