package com.lorvimex.androidplugin.battery;

/**
 * Implemented on the game's side. batteryLife is a fraction from 0 to 1.
 */
public interface IBattery {
	public void BatteryLifeChange(float batteryLife);
}
