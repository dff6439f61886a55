package com.lorvimex.androidplugin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvimex.androidplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Job 1: onCreate builds everything, every button gets the activity, the menu shows action_settings. */
	@Test
	public void startWiresEveryButtonAndTheMenu() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewGroup holder = (ViewGroup) activity.findViewById(R.id.uiHolder);
		assertEquals(11, holder.getChildCount());
		for (int i = 0; i < holder.getChildCount(); i++) {
			View button = holder.getChildAt(i);
			assertTrue(button instanceof Button);
			assertTrue(button.hasOnClickListeners());
		}
		assertTrue(activity.getFragmentManager().findFragmentByTag("contactController") != null);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}
}
