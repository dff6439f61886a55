/*
 * Tests DeviceInfoPlugin's getters against Settings.Secure and the shadow TelephonyManager. Before
 * each test, start constructs and initialises the plugin on a new activity. deviceInfo waits about
 * 5 s at most for the advertising-id callback and requires whatever arrives to parse as a UUID.
 * uniqueIdRule rebuilds the expected id with uuid() and compares the strings.
 */
package com.lorvimex.androidplugin.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {

	Activity activity;
	ShadowTelephonyManager tm;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The telephony manager is taken from the application context, and the tests configure its
		// shadow.
		tm = shadowOf((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
		new DeviceInfoPlugin();
		DeviceInfoPlugin.init();
	}

	/** checkSim, the ids, the phone number, the unique id and the advertising id. */
	@Test
	public void deviceInfo() throws Exception {
		tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(DeviceInfoPlugin.checkSim());
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(DeviceInfoPlugin.checkSim());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		tm.setDeviceId("d1");
		tm.setSimSerialNumber("s1");
		tm.setLine1Number("+15550001");
		assertEquals("a1", DeviceInfoPlugin.getAndroidId());
		assertEquals("d1", DeviceInfoPlugin.getTelephonyDeviceId());
		assertEquals("s1", DeviceInfoPlugin.getTelephonySimSerialNumber());
		assertEquals("+15550001", DeviceInfoPlugin.getPhoneNumber());
		final String[] got = {null};
		DeviceInfoPlugin.setDeviceInfoCallbackListener(new IDeviceInfoCallback() {
			public void GetAdvertisingIdComplete(String id) { got[0] = id; }
			public void GetAdvertisingIdFail(String error) { got[0] = "fail " + error; }
		});
		DeviceInfoPlugin.getAdvertisingId();
		for (int i = 0; i < 500 && got[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// UUID.fromString throws on anything else, so a "fail ..." string or a missing answer
		// fails the test here.
		UUID.fromString(got[0]);
	}

	/** Rule: unique id = UUID(hash(androidId), hash(deviceId) << 32 | hash(simSerial)'s 32 bits); missing hashes "null". */
	@Test
	public void uniqueIdRule() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		tm.setDeviceId("d1");
		tm.setSimSerialNumber("89014103211118510720");
		assertEquals(uuid("a1", "d1", "89014103211118510720"), DeviceInfoPlugin.generateUniqueId());
		// With the ids cleared, the expected value hashes the text "null" in their place.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		tm.setDeviceId(null);
		tm.setSimSerialNumber("s2");
		assertEquals(uuid("null", "null", "s2"), DeviceInfoPlugin.generateUniqueId());
	}

	static String uuid(String a, String d, String s) {
		// The high half is the android id's hash, sign-extended to a long. The low half puts the
		// device hash in the top 32 bits and the sim hash in the bottom 32. The 0xffffffffL mask
		// matters: without it a sim hash of -1 would become 64 one-bits and wipe out the device
		// hash.
		return new UUID(a.hashCode(), ((long) d.hashCode() << 32) | (s.hashCode() & 0xffffffffL)).toString();
	}
}
