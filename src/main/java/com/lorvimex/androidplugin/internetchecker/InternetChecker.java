package com.lorvimex.androidplugin.internetchecker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvimex.androidplugin.utils.IFinishCheckInternet;

/**
 * Checks the device's active network once, when created, and tells the activity that created it.
 */
public class InternetChecker {

	public <T extends Activity & IFinishCheckInternet> InternetChecker(T activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		activity.checkInternetComplete(network != null && network.isConnected());
	}
}
