/*
 * Receives system battery broadcasts, caches the charge as a fraction and passes each update to an
 * optional listener. Registration happens in the constructor, so the cached value stays 0 only
 * until the first broadcast arrives.
 */
package com.lorvimex.androidplugin.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

public class BatteryController extends BroadcastReceiver {

	private Activity activity;
	private float batteryLife;
	private boolean isDebug = false;
	private IBattery ibattery =null;

	public BatteryController(Activity activity) {
		this.activity = activity;
		this.activity.registerReceiver(this, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	public void SetDebug(boolean isDebug){
		this.isDebug = isDebug;
	}
	
	public float getBatteryLife() {
		return batteryLife;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Level 45 with scale 100 gives 0.45; a missing scale defaults to 0, and float division
		// then yields NaN or Infinity rather than an exception.
		batteryLife = (float) level / scale;
		if(ibattery != null){
			if(isDebug){
				Toast.makeText(activity, "onBatteryLifeChange percent: "+batteryLife, Toast.LENGTH_SHORT).show();
			}
			ibattery.BatteryLifeChange(batteryLife);
		}
	}

	public void setBatteryLifeChangeListener(IBattery ibattery){
		this.ibattery = ibattery;
	}
	
	
	
}
