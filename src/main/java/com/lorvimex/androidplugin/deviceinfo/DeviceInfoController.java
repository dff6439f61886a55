/*
 * Reads device identifiers: SIM state, SIM serial, telephony device id and line number from the
 * TelephonyManager, the Android id from secure settings, and the Google Play services advertising
 * id. It also builds a UUID mixed from three of them. The TelephonyManager is fetched once and
 * cached in tm, and every telephony getter calls GetTelephonyService first, so init is optional.
 * All getters except getAdvertisingId return their value directly; that one works on its own
 * thread and answers only through the callback set by setDeviceInfoCallbackListener.
 */
package com.lorvimex.androidplugin.deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class DeviceInfoController
{

	private Activity m_Activity;
	private TelephonyManager tm = null;

	private IDeviceInfoCallback m_iCallback;

	public DeviceInfoController(Activity activity)
	{
		m_Activity = activity;
	}

	public void init(){
		GetTelephonyService();
	}

	private void GetTelephonyService(){
		if(tm == null){
			tm = (TelephonyManager) m_Activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		}
	}

	/**
	 * Concatenating with "" turns a null serial into the text "null" rather than returning null;
	 * the same holds for getTelephonyDeviceId.
	 */
	public String getTelephonySimSerialNumber(){
		GetTelephonyService();

		Log.d("DeviceInfoController", " tm.getSimSerialNumber() " +tm.getSimSerialNumber());

		//Return sim card serial number
		return "" + tm.getSimSerialNumber();
	}

	public String getTelephonyDeviceId(){
		GetTelephonyService();

		Log.d("DeviceInfoController", " tm.getDeviceId() " +tm.getDeviceId());

		return "" + tm.getDeviceId();
	}

	/**
	 * Any state other than SIM_STATE_ABSENT counts as present, including unknown or locked states.
	 */
	public boolean checkSim(){
		boolean presentSim = false;
		GetTelephonyService();

		if(tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT){
			presentSim = true;
		}

		Log.d("DeviceInfoController", " tm.getSimState() " +tm.getSimState());

		return presentSim;
	}

	/**
	 * Returns the secure setting as read, which may be null; unlike the telephony getters it is
	 * not concatenated with "".
	 */
	public String getAndroidId(){

		String android_id = Settings.Secure.getString(m_Activity.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		Log.d("DeviceInfoController", " android_id " +android_id);
		return android_id;
	}

	/**
	 * Returns at once; the id or a failure name arrives later through the callback, on the new
	 * thread.
	 */
	public void getAdvertisingId(){

		new AdvertisingIdLooperThread().start();
	}

	/**
	 * Prepares a looper for the thread and quits it after the lookup; loop() is never entered.
	 */
	class AdvertisingIdLooperThread extends Thread {
		public void run() {

			Looper.prepare(); //Initialize Looper
			extractAdvertisingId();
			Looper.myLooper().quit(); //Stop looper
		}
	}

	/**
	 * getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread. Each caught
	 * exception passes its class name to GetAdvertisingIdFail and leaves adInfo null; any other
	 * exception ends the thread without a report.
	 */
	private void extractAdvertisingId(){
		Context context = m_Activity.getBaseContext();
		
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IllegalStateException e) {
			if(m_iCallback != null){
				m_iCallback.GetAdvertisingIdFail("IllegalStateException");
			}
			
			e.printStackTrace();
			Log.d("DeviceInfoController", "Advertising IllegalStateException ");
		} catch (GooglePlayServicesRepairableException e) {
			if(m_iCallback != null){
				m_iCallback.GetAdvertisingIdFail("GooglePlayServicesRepairableException");
			}
			e.printStackTrace();
			Log.d("DeviceInfoController", "Advertising GooglePlayServicesRepairableException ");
		} catch (IOException e) {
			if(m_iCallback != null){
				m_iCallback.GetAdvertisingIdFail("IOException");
			}
			e.printStackTrace();
			Log.d("DeviceInfoController", "Advertising IOException ");
		} catch (GooglePlayServicesNotAvailableException e) {
			if(m_iCallback != null){
				m_iCallback.GetAdvertisingIdFail("GooglePlayServicesNotAvailableException");
			}
			Log.d("DeviceInfoController", "Advertising GooglePlayServicesNotAvailableException ");
			e.printStackTrace();
		}

		// If any call above failed, its failure is already reported and there is no id to read.
		if(adInfo == null) return;
		try{
			final String id = adInfo.getId();
		
			if(m_iCallback != null){
				m_iCallback.GetAdvertisingIdComplete(id);
			}
			Log.d("DeviceInfoController", "Advertising id " + id);
		} catch (NullPointerException e) {
			if(m_iCallback != null){
				m_iCallback.GetAdvertisingIdFail("NullPointerException");
			}
			e.printStackTrace();
			Log.d("DeviceInfoController", "Advertising NullPointerException ");
		}

	}

	/**
	 * getLine1Number is returned unchanged, so null or an empty string can reach the caller.
	 */
	public String getPhoneNumber(){
		GetTelephonyService();
		String phoneNumber = tm.getLine1Number();
		Log.d("DeviceInfoController", " getPhoneNumber " +phoneNumber);
		return phoneNumber;
	}

	public String generateUniqueId(){
		GetTelephonyService();

		String m_szDeviceId = "" + tm.getDeviceId();

		String m_szSimSerial = "" + tm.getSimSerialNumber();

		String m_szAndroidId = "" + getAndroidId();

		// The Android id hash forms the high 64 bits. The device id hash, shifted left by 32 and
		// ORed with the SIM serial hash's 32 bits, forms the low 64 bits. A missing value hashes
		// the string "null".
		UUID deviceUuid = new UUID(m_szAndroidId.hashCode(), ((long)m_szDeviceId.hashCode() << 32) | (m_szSimSerial.hashCode() & 0xffffffffL) );

		String uniqueId = deviceUuid.toString();

		Log.d("DeviceInfoController", "uniqueId " +uniqueId);

		return uniqueId;
	}

	public void setDeviceInfoCallbackListener(IDeviceInfoCallback iCallback)
	{
		this.m_iCallback = iCallback;
	}

	void showToastMessage(String message){
		Toast.makeText(m_Activity, message, Toast.LENGTH_SHORT).show();	
	}

}
