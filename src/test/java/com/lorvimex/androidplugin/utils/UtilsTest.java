/*
 * Checks Utils.showRatePopup: the dialog carries the given title, its negative button starts
 * nothing, and its positive button opens the store details page for the given package through a
 * market-scheme URI.
 */
package com.lorvimex.androidplugin.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** rate popup; its rate button opens the store page, the other starts nothing. */
	@Test
	public void ratePopupOpensStorePage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Utils utils = new Utils(a);
		utils.showRatePopup("Rate me", "Please", "com.example.game");
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Rate me", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs any click handling posted to the looper before the test checks that no
		// activity was started.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getNextStartedActivity());
		// A new popup is shown for the positive case, whose button starts ACTION_VIEW with the
		// package name as the id query value.
		utils.showRatePopup("Rate me", "Please", "com.example.game");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.example.game", i.getDataString());
	}
}
