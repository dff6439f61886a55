package com.lorvimex.androidplugin.internetchecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lorvimex.androidplugin.utils.IFinishCheckInternet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetCheckerTest {
	public static class CheckActivity extends Activity implements IFinishCheckInternet {
		Boolean result;

		public void checkInternetComplete(boolean r) { result = r; }
	}

	/** Job 32: online -> true; no active network -> false. */
	@Test
	public void reportsOnlineState() {
		CheckActivity a = Robolectric.buildActivity(CheckActivity.class).setup().get();
		new InternetChecker(a);
		assertEquals(true, a.result);
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new InternetChecker(a);
		assertEquals(false, a.result);
	}
}
