/*
 * Test helpers that drive the app under Robolectric. open sets the mode preference, runs
 * StartActivity to learn which screen it starts, builds that screen from the same intent and
 * drains the main looper. The check methods take a screen that open returned and drive it through
 * touch, key and idle. The main looper is paused, so posted and delayed work runs only when idle
 * advances its simulated clock: idle(1500) moves the clock 1.5 s without any real wait.
 */
package com.belvabex.digitimer6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app on Robolectric, the host it runs on here, as a launcher tap would. */
final class Host {

	private Host() {
	}

	/** Sets pref_mode (when mode is not null), starts StartActivity and builds the screen it opens, focused. */
	static Activity open(String mode) {
		// The host's media player plays every sound file of the app.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// With a null mode, whatever pref_mode already holds is used; StartActivityTest shows that
		// an unset preference leads to Digitimer6.
		if (mode != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putString("pref_mode", mode).commit();
		}
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// This takes the intent StartActivity started; if it started none, next is null and the
		// next line throws NullPointerException.
		Intent next = shadowOf(start).getNextStartedActivity();
		try {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// The screen is built from the same intent, so it gets whatever StartActivity put in
			// it, and is then told it has window focus, as a shown screen would be.
			Activity activity = Robolectric.buildActivity(screen, next).setup().windowFocusChanged(true).get();
			// Runs the work that setup posted before the screen is handed back.
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// Jobs both screens have alike, checked the same way on either.

	/** With the clock running, onStop posts its text as an ongoing notification, each tick updates it, and coming back removes it. */
	static void checkBackgroundNotification(Activity screen, String shown, String secondLater) {
		// A tap on the timer view starts the clock here.
		touch(screen.findViewById(R.id.timer));
		idle(1500);
		NotificationManager manager = screen.getSystemService(NotificationManager.class);
		// Only onStop runs; onPause is not called first.
		new Instrumentation().callActivityOnStop(screen);
		// The check expects the app to post under notification id 0.
		Notification notification = shadowOf(manager).getNotification(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(shown, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// One more simulated second must change the text to secondLater while the screen stays
		// stopped.
		idle(1000);
		assertEquals(secondLater, shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Only onRestart runs, not onStart or onResume, so onRestart alone must cancel the
		// notification.
		new Instrumentation().callActivityOnRestart(screen);
		assertNull(shadowOf(manager).getNotification(0));
	}

	/** The Back key asks the exit question, and yes finishes the screen. */
	static void checkBackKeyQuits(Activity screen) {
		key(screen, KeyEvent.KEYCODE_BACK);
		assertFalse(screen.isFinishing());
		// getLatestAlertDialog gives null if no dialog was shown, so the check then fails with
		// NullPointerException.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Zero time only runs the work the click posted.
		idle(0);
		assertTrue(screen.isFinishing());
	}

	/** After a touch on the given view and a key, the ad layout holds one banner. */
	static void checkBannerAddedOnce(Activity screen, int touched) {
		touch(screen.findViewById(touched));
		key(screen, KeyEvent.KEYCODE_VOLUME_UP);
		ViewGroup ad = screen.findViewById(R.id.ad);
		// The count is read after both the touch and the key, so a banner added by each would show
		// here as two children.
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	/** A tap: down and up at the same time, then the posted work runs. */
	static void touch(View view) {
		event(view, MotionEvent.ACTION_DOWN);
		event(view, MotionEvent.ACTION_UP);
		idle(0);
	}

	/** One touch event of the given action, without running posted work. */
	static void event(View view, int action) {
		// SystemClock follows the looper's simulated clock here, so idle moves this time forward.
		long now = SystemClock.uptimeMillis();
		// The event lands at (1, 1) with no meta state and is not recycled after dispatch.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	private static void key(Activity screen, int code) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(0);
	}

	/**
	 * An argument of 0 runs only the tasks already due, without moving the clock.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
