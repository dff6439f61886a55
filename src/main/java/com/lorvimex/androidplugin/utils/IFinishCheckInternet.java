package com.lorvimex.androidplugin.utils;

/**
 * Told by InternetChecker whether the device is online.
 */
public interface IFinishCheckInternet {
	public void checkInternetComplete(boolean result);
}
