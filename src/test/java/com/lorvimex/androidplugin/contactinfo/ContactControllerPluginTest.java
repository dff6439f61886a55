/*
 * Tests ContactControllerPlugin against a fake provider registered under "com.android.contacts".
 * Its query returns the static rows as display_name and data1 columns. The test swaps rows between
 * getContact calls, so each query sees the list current at that moment. Each outcome is appended
 * to got with a ";", and await polls the main looper until the buffer matches. Finally the
 * fragment tagged "contactController" must hold loader 0, and destroyLoader must remove it.
 */
package com.lorvimex.androidplugin.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.lorvimex.androidplugin.TestDevice;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactControllerPluginTest {

	/**
	 * Static, so the provider instance Robolectric creates reads whatever the test last assigned.
	 */
	static Object[][] rows;

	/** The Phone table: display_name, data1. */
	public static class Phones extends TestDevice.Provider {
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1"});
			// With no rows the cursor is empty, which the plugin must report as GetContactFail.
			for (Object[] r : rows) c.addRow(r);
			return c;
		}
	}

	/** init, getContact reports "name_number,..." (GetContactFail when empty), destroyLoader. */
	@Test
	public void getContactReportsContactsAndDestroyLoaderEndsIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		Robolectric.setupContentProvider(Phones.class, "com.android.contacts");
		final StringBuilder got = new StringBuilder();
		new ContactControllerPlugin();
		ContactControllerPlugin.init();
		shadowOf(Looper.getMainLooper()).idle();
		ContactControllerPlugin.setContactCallbackListener(new IContactCallback() {
			public void GetContactComplete(String contacts) { got.append(contacts + ";"); }
			public void GetContactFail() { got.append("fail;"); }
		});
		rows = new Object[][] {{"Ann", "111"}, {"Bob", "222"}};
		ContactControllerPlugin.getContact();
		// Two rows join as "Ann_111,Bob_222": name_number pairs separated by commas.
		await(got, "Ann_111,Bob_222;");
		rows = new Object[0][];
		ContactControllerPlugin.getContact();
		await(got, "Ann_111,Bob_222;fail;");
		Fragment fragment = activity.getFragmentManager().findFragmentByTag("contactController");
		assertNotNull(fragment.getLoaderManager().getLoader(0));
		ContactControllerPlugin.destroyLoader();
		assertNull(fragment.getLoaderManager().getLoader(0));
	}

	static void await(StringBuilder got, String want) throws InterruptedException {
		// Polls up to 500 × 10 ms. The final assert reports a mismatch if it never matches.
		for (int i = 0; i < 500 && !got.toString().equals(want); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(want, got.toString());
	}
}
