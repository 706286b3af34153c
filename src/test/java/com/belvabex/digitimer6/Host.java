package com.belvabex.digitimer6;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app on Robolectric, the host it runs on here, as a launcher tap would. */
final class Host {

	private Host() {
	}

	/** Sets pref_mode (when mode is not null), starts StartActivity and builds the screen it opens, focused. */
	static Activity open(String mode) {
		// The host's media player plays every sound file of the app.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		if (mode != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putString("pref_mode", mode).commit();
		}
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		try {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, next).setup().windowFocusChanged(true).get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
