/*
 * Checks that InternetChecker reports connectivity as a toast. It reports true when the demo
 * activity starts under Robolectric's connected default, and false for a checker built after the
 * active network is removed.
 */
package com.lorvimex.androidplugin.internetchecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lorvimex.androidplugin.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InternetCheckerTest {

	/** the demo app, started online, shows true; a new check with no active network shows false. */
	@Test
	public void reportsOnlineState() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("[internet]: true", ShadowToast.getTextOfLatestToast());
		// Setting null active network info on the shadow ConnectivityManager is what makes the
		// next checker see no connection; the earlier toast is unaffected.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new InternetChecker(a);
		assertEquals("[internet]: false", ShadowToast.getTextOfLatestToast());
	}
}
