/*
 * Checks that StartActivity opens the screen that the pref_mode preference names.
 */
package com.belvabex.digitimer6;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * Each call builds a new StartActivity, so the second call sees the preference written in
	 * between.
	 */
	private String opened() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void opensTheChosenMode() {
		// With pref_mode unset, the first screen is Digitimer6.
		assertEquals(Digitimer6.class.getName(), opened());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("pref_mode", "modeM").commit();
		assertEquals(DigitimerM.class.getName(), opened());
	}
}
