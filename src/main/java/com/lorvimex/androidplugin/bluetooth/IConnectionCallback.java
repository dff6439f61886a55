package com.lorvimex.androidplugin.bluetooth;

/**
 * Implemented on the game's side; BluetoothController reports the chat's connection events here.
 */
public interface IConnectionCallback {
	public void Connected(String message);

	public void Connecting(String message);

	public void NotConnected(String message);

	public void ConnectToDevice(String device);

	public void ConnectionFailed(String message);

	public void ConnectionLost(String message);
}
