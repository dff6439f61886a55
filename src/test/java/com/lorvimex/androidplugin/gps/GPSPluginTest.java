/*
 * Drives GPSPlugin through ShadowLocationManager, with both providers enabled and location
 * permissions granted. Each IGPS callback appends a tagged string to got, so the single expected
 * string pins the order of all events. The test covers fixes, live updates, provider switch-offs,
 * the settings alert and stopGPS. at() builds a network-labelled Location stamped with the current
 * time.
 */
package com.lorvimex.androidplugin.gps;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSPluginTest {
	private static Location at(double lat, double lon) {
		// The provider name is only a label; setLastKnownLocation decides which provider reports
		// the fix.
		Location l = new Location(NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** no fix yet gives "" and 0; fixes (from GPS when network is off), IGPS events, settings alert, stopGPS. */
	@Test
	public void locationEventsAlertStop() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(GPS_PROVIDER, true);
		lm.setProviderEnabled(NETWORK_PROVIDER, true);
		UnityPlayer.currentActivity = a;
		new GPSPlugin();
		GPSPlugin.initGPS(1000, 5);
		final StringBuilder got = new StringBuilder();
		GPSPlugin.setLocationChangeListener(new IGPS() {
			public void EnableGPS(String s) { got.append(s + " "); }
			public void GetLocationComplete(double la, double lo) { got.append("got " + la + "," + lo + " "); }
			public void GetLocationFail() { got.append("fail "); }
			public void LocationChange(double la, double lo) { got.append("change " + la + "," + lo + " "); }
		});
		// Before any fix the plugin gives an empty string and 0.
		assertEquals("", GPSPlugin.getLocation());
		assertEquals(0, GPSPlugin.getLatitude(), 0);
		lm.setLastKnownLocation(NETWORK_PROVIDER, at(51.5, -0.12));
		assertTrue(GPSPlugin.checkGPS());
		GPSPlugin.getLocationWithCallback();
		assertEquals("51.5,-0.12", GPSPlugin.getLocation());
		assertEquals(51.5, GPSPlugin.getLatitude(), 0);
		assertEquals(-0.12, GPSPlugin.getLongitude(), 0);
		// simulateLocation reaches the registered listeners and shows up as "change".
		lm.simulateLocation(at(48.85, 2.35));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(48.85, GPSPlugin.getLatitude(), 0);
		lm.setProviderEnabled(NETWORK_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		// With network off, checkGPS still holds because GPS is on.
		assertTrue(GPSPlugin.checkGPS());
		lm.setLastKnownLocation(GPS_PROVIDER, at(40.4, -3.7));
		GPSPlugin.getLocationWithCallback();
		lm.setProviderEnabled(GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GPSPlugin.checkGPS());
		// Both "Disable" entries come from EnableGPS, one after each provider is switched off.
		// Between them, "got 40.4,-3.7" shows the fix came from GPS.
		assertEquals("got 51.5,-0.12 change 48.85,2.35 Disable got 40.4,-3.7 Disable ", got.toString());
		GPSPlugin.showGPSAlert();
		// Tapping the dialog's positive button must open the location source settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		GPSPlugin.stopGPS();
		// stopGPS must unregister every location listener.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}
}
