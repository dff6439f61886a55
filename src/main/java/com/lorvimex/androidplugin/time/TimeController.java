/*
 * Reads the device's current local time through Calendar and returns parts of it as strings: the
 * hour in 24-hour form, the minute, the second, or a combined 12-hour text. Each call takes a
 * fresh Calendar, so separate calls can straddle a second or minute boundary.
 */
package com.lorvimex.androidplugin.time;

import android.app.Activity;

import java.util.Calendar;

public class TimeController {
	private Activity activity;

	public TimeController(Activity activity) {
		this.activity = activity;
	}

	public String getHour() {
		Calendar cal = Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23 with no padding, so 9 PM gives "21" and 9 AM gives "9".
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		return Integer.toString(hour);
	}

	public String getMinute() {
		Calendar cal = Calendar.getInstance();
		int minute = cal.get(Calendar.MINUTE);

		return Integer.toString(minute);
	}

	public String getSecond() {
		Calendar cal = Calendar.getInstance();
		int second = cal.get(Calendar.SECOND);

		return Integer.toString(second);
	}

	/**
	 * Builds a 12-hour string without zero padding. For example, 15:07:09 gives "3:7:9 PM", and
	 * 12:30:00 gives "12:30:0 PM", and 00:05:00 gives "12:5:0 AM".
	 */
	public String getTime() {

		Calendar cal = Calendar.getInstance();

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (hour > 12) {
			hour -= 12;
		} else if (hour == 0) {
			hour = 12;
		}
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		String retVal = "";

		// AM_PM comes from the same Calendar as the hour, so the suffix matches the hour read
		// above.
		if (cal.get(Calendar.AM_PM) == Calendar.AM) {
			retVal = hour + ":" + minute + ":" + second + " AM";
		} else {
			retVal = hour + ":" + minute + ":" + second + " PM";
		}

		return retVal;
	}

}
