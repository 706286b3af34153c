/*
 * Checks the mode M screen as a whole: edit mode, each menu icon, the settings dialog, team names
 * and text fitting, change of ends, display mode, colour and English labels, the wake lock and the
 * background notification. The helpers act on the latest dialog after each tap, and menu always
 * taps menu_button first, so each step must follow the one that opened its dialog. Work done off
 * the main thread, such as held step buttons and the fit threads, is given real sleeps, after
 * which Host.idle runs what it posted. Preferences a test needs at start-up are written before
 * open.
 */
package com.belvabex.digitimer6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belvabex.digitimer6.Host.event;
import static com.belvabex.digitimer6.Host.idle;
import static com.belvabex.digitimer6.Host.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DigitimerMScreenTest {

	private DigitimerM screen;

	/**
	 * The default store of the test application; tests read it back to see what a menu icon or the
	 * settings dialog saved.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void open() {
		screen = (DigitimerM) Host.open("modeM");
	}

	private void tap(int id) {
		touch(screen.findViewById(id));
	}

	private void key(int code) {
		// A down and an up make one key press; idle(0) then runs what the key posted.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(0);
	}

	private TextView view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	private float size(int id) {
		return view(id).getTextSize();
	}

	private boolean fits(int id, String text) {
		// A plain Paint at the view's text size is compared with the laid-out width; the tests
		// calling this run with GraphicsMode NATIVE, so measureText uses real font metrics.
		Paint paint = new Paint();
		paint.setTextSize(size(id));
		return paint.measureText(text) <= view(id).getWidth();
	}

	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails at once if the latest dialog was already dismissed.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(0);
	}

	private void menu(int icon) {
		tap(R.id.menu_button);
		// The cast fails the test if menu_button opened some other dialog.
		touch(((MenuMDialog) shown()).findViewById(icon));
	}

	private void settings(int... boxes) {
		menu(R.id.menu_setting_image);
		Dialog dialog = shown();
		for (int box : boxes) {
			// Each box gets one performClick, and set_save then closes the dialog with the
			// choices.
			dialog.findViewById(box).performClick();
		}
		touch(dialog.findViewById(R.id.set_save));
	}

	private void penalty() {
		tap(R.id.left_add);
		Dialog dialog = shown();
		// Player 7, shown as 07, with a penalty_02 time on the left team.
		for (int id : new int[] {R.id.set_no7, R.id.penalty_02, R.id.penalty_add}) {
			touch(dialog.findViewById(id));
		}
	}

	/** Lets the fit threads finish and runs what they post. */
	private static void settle() {
		// Thirty rounds of a 20 ms idle and a 20 ms real sleep, about 600 ms in all, give the fit
		// threads real time to finish and run what they post; an interrupt becomes a test failure.
		for (int i = 0; i < 30; i++) {
			idle(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void editButtonShowsTheEditRowAndBackLeavesIt() {
		open();
		View row = screen.findViewById(R.id.edit_relative);
		tap(R.id.edit_button);
		assertEquals(View.VISIBLE, row.getVisibility());
		// In edit mode minite_up adds a minute to the 20:00 default, giving 21:00.
		tap(R.id.minite_up);
		assertEquals("21:00", text(R.id.timer));
		tap(R.id.edit_button);
		assertEquals(View.INVISIBLE, row.getVisibility());
		tap(R.id.edit_button);
		// Back in edit mode leaves edit mode without opening any alert dialog.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, row.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuIconsReachTheirJobs() {
		open();
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(shown() instanceof MenuMDialog);
		shown().dismiss();
		tap(R.id.edit_button);
		// The timer is moved to 21:00 first so the reset back to 20:00 can be seen.
		tap(R.id.minite_up);
		tap(R.id.edit_button);
		menu(R.id.menu_reset_timer_image);
		assertEquals("20:00", text(R.id.timer));
		penalty();
		assertEquals("07", text(R.id.left_penalty1_no));
		menu(R.id.menu_reset_penalty_image);
		assertEquals("00", text(R.id.left_penalty1_no));
		tap(R.id.left_score);
		menu(R.id.menu_reset_all_image);
		assertEquals(" 0", text(R.id.left_score));
		// The change score icon swaps the team names, so GUEST moves to the left.
		menu(R.id.menu_change_score_image);
		assertEquals("GUEST", text(R.id.center_left_team));
		menu(R.id.menu_buzzer_image);
		assertTrue(shadowOf(screen.soundPool).wasResourcePlayed(R.raw.horn11));
		shown().dismiss();
		menu(R.id.menu_timeout_image);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", text(R.id.left_timeout));
		menu(R.id.menu_bluetooth_image);
		assertTrue(prefs().getBoolean("pref_bluetooth", false));
		menu(R.id.menu_setting_image);
		assertTrue(shown() instanceof SettingsDialog);
	}

	@Test
	public void settingsAreLoadedSavedAndTakeEffect() {
		// Committed before open, so the screen starts at 15:00 and the settings dialog loads 15.
		prefs().edit().putString("pref_minite8", "15").commit();
		open();
		assertEquals("15:00", text(R.id.timer));
		menu(R.id.menu_setting_image);
		Dialog dialog = shown();
		assertEquals("15", ((TextView) dialog.findViewById(R.id.set_minite)).getText().toString());
		// Keys 1 then 0 replace the minutes with 10, which the save stores; the clock shows 10:00
		// after reset timer.
		touch(dialog.findViewById(R.id.set_timer1));
		touch(dialog.findViewById(R.id.set_timer0));
		// On save, set_english turns the labels to English, such as Shots, and set_center8 shows
		// the centre panel.
		dialog.findViewById(R.id.set_english).performClick();
		dialog.findViewById(R.id.set_center8).performClick();
		touch(dialog.findViewById(R.id.set_save));
		assertEquals("10", prefs().getString("pref_minite8", ""));
		assertEquals("Shots", text(R.id.left_dummy_shots));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.center_relative).getVisibility());
		menu(R.id.menu_reset_timer_image);
		assertEquals("10:00", text(R.id.timer));
	}

	@Test
	public void cancelledSettingsChangeNothing() {
		open();
		menu(R.id.menu_setting_image);
		shown().findViewById(R.id.set_english).performClick();
		// Cancel leaves pref_english_flg8 unset and the label at its default string.
		touch(shown().findViewById(R.id.set_cancel));
		assertFalse(prefs().getBoolean("pref_english_flg8", false));
		assertEquals(screen.getString(R.string.string_penaltyno), text(R.id.left_dummy_no));
	}

	// Counting up, a time typed in again as it was loaded is no change, and another time is one.
	@Test
	public void countUpTimeIsChangedOnlyWhenItDiffers() {
		prefs().edit().putString("pref_countup8", "up").commit();
		open();
		// Keys 2,0 match the 20 minutes loaded, so settingsChanged stays false; 1,5 differ and set
		// it.
		settingsTyped(R.id.set_timer2, R.id.set_timer0);
		assertFalse(DigitimerM.settingsChanged);
		settingsTyped(R.id.set_timer1, R.id.set_timer5);
		assertTrue(DigitimerM.settingsChanged);
	}

	/**
	 * Touches the keys in order on the settings dialog, then saves; settingsChanged is a static of
	 * DigitimerM read right after.
	 */
	private void settingsTyped(int... keys) {
		menu(R.id.menu_setting_image);
		for (int key : keys) {
			touch(shown().findViewById(key));
		}
		touch(shown().findViewById(R.id.set_save));
	}

	// A held step button stops stepping when a scroll takes the touch (ACTION_CANCEL), as on release.
	@Test
	public void settingsHoldEndsWhenTheTouchIsCancelled() throws InterruptedException {
		open();
		menu(R.id.menu_setting_image);
		View plus = shown().findViewById(R.id.set_interval_plus);
		TextView minutes = shown().findViewById(R.id.set_interval_minite);
		// The hold starts with a down and a long click and runs for 300 ms of real time; after the
		// cancel and 150 ms to stop, the minutes must read the same 300 ms later.
		event(plus, MotionEvent.ACTION_DOWN);
		plus.performLongClick();
		Thread.sleep(300);
		event(plus, MotionEvent.ACTION_CANCEL);
		Thread.sleep(150);
		idle(0);
		String held = minutes.getText().toString();
		Thread.sleep(300);
		idle(0);
		assertEquals(held, minutes.getText().toString());
	}

	@Test
	public void menuResetsAreBlockedWhileTheClockRuns() {
		open();
		tap(R.id.left_score);
		// With the clock running, reset all leaves the menu dialog showing and the score at 1.
		tap(R.id.timer);
		menu(R.id.menu_reset_all_image);
		assertTrue(shown() instanceof MenuMDialog);
		assertEquals(" 1", text(R.id.left_score));
	}

	@Test
	public void choosingMode6InSettingsOpensDigitimer6() {
		open();
		// Choosing set_mode_mode6 finishes this screen and starts Digitimer6 as the next activity.
		settings(R.id.set_mode_mode6);
		assertTrue(screen.isFinishing());
		assertEquals(Digitimer6.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tappedTeamNameTakesTheNewNameFitted() {
		open();
		// Both team names use the same dialog, whose view is an EditText; after settle the longer
		// name must be shown at a smaller size than before and fit the view width.
		for (int id : new int[] {R.id.center_left_team, R.id.center_right_team}) {
			float before = size(id);
			tap(id);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("MAPLE LEAFS");
			press(DialogInterface.BUTTON_POSITIVE);
			settle();
			assertEquals("MAPLE LEAFS", text(id));
			assertTrue(size(id) < before && fits(id, "MAPLE LEAFS"));
		}
	}

	@Test
	public void changeEndsSwapsEverySide() {
		// With the centre panel on, a tap on left_score opens the goal dialog, here adding goal 9.
		prefs().edit().putBoolean("pref_center_flg8", true).commit();
		open();
		tap(R.id.left_score);
		Dialog goal = shown();
		touch(goal.findViewById(R.id.set_no9));
		touch(goal.findViewById(R.id.goal_add));
		tap(R.id.left_shots);
		tap(R.id.left_timeout);
		press(DialogInterface.BUTTON_POSITIVE);
		penalty();
		// After change ends every left value appears on the right: score, shots, timeout count,
		// the HOME name and the 07 penalty, and the right goal icon takes ic_goal_focused.
		menu(R.id.menu_change_score_image);
		assertEquals(" 0", text(R.id.left_score));
		assertEquals(" 1", text(R.id.right_score));
		assertEquals(" 1", text(R.id.right_shots));
		assertEquals("1", text(R.id.right_timeout));
		assertEquals("HOME", text(R.id.center_right_team));
		assertEquals("07", text(R.id.right_penalty1_no));
		assertEquals("00", text(R.id.left_penalty1_no));
		ImageView goalIcon = screen.findViewById(R.id.right_goal);
		assertEquals(R.drawable.ic_goal_focused, shadowOf(goalIcon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void displayModeHidesTheControlsAndBack() {
		// Display mode is entered only after bluetooth is turned on from the menu, with the
		// adapter enabled and its permissions granted.
		BluetoothAdapter.getDefaultAdapter().enable();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
				"android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADMIN");
		open();
		menu(R.id.menu_bluetooth_image);
		menu(R.id.menu_display_image);
		assertEquals(View.VISIBLE, view(R.id.display_text).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.menu_button).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.edit_button).getVisibility());
		// With the menu button hidden, touching display_text opens the menu, where the display
		// icon is chosen again to leave.
		touch(view(R.id.display_text));
		touch(((MenuMDialog) shown()).findViewById(R.id.menu_display_image));
		assertEquals(View.INVISIBLE, view(R.id.display_text).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_button).getVisibility());
	}

	@Test
	public void colourThemeAndEnglishLabelsFollowTheirSettings() {
		// Both flags are set before open: the colour theme shows color_text, black team names and
		// green scores, and the English labels read Player and Penalty.
		prefs().edit().putBoolean("pref_color_flg8", true).putBoolean("pref_english_flg8", true).commit();
		open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.color_text).getVisibility());
		assertEquals(screen.getColor(R.color.black), view(R.id.center_left_team).getCurrentTextColor());
		assertEquals(screen.getColor(R.color.green), view(R.id.left_score).getCurrentTextColor());
		assertEquals("Player", text(R.id.left_dummy_no));
		assertEquals("Penalty", text(R.id.left_dummy_timer));
	}

	@Test
	public void backgroundNotificationFollowsTheRunningClock() {
		open();
		// The two texts passed are running clock values just under the 20:00 start.
		Host.checkBackgroundNotification(screen, "19:58", "19:57");
	}

	@Test
	public void screenStaysOnWithTheScreenLockSetting() {
		open();
		// A wake lock is held on start; saving with set_screen releases it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		settings(R.id.set_screen);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fitTasksSizeTheViewsTheyName() {
		open();
		settle();
		// After settle each fit task has sized its views: left_add fits "0lv", and views sized
		// together read the same size, such as left_add and center_period.
		assertTrue(fits(R.id.left_add, "0lv"));
		assertEquals(size(R.id.left_add), size(R.id.center_period), 0f);
		assertEquals(size(R.id.left_dummy_penalty), size(R.id.center_dummy_period), 0f);
		assertEquals(size(R.id.left_penalty1_no), size(R.id.right_penalty2_timerBack), 0f);
		// The centre panel views are compared only after set_center8 turns the panel on and settle
		// runs again.
		settings(R.id.set_center8);
		settle();
		assertEquals(size(R.id.left_dummy_timeout), size(R.id.center_dummy_assist2), 0f);
		assertEquals(size(R.id.left_penalty1_no), size(R.id.center_scorer), 0f);
	}

	@Test
	public void bannerStandInIsAddedOnce() {
		open();
		Host.checkBannerAddedOnce(screen, R.id.left_score);
	}

	@Test
	public void backKeyAsksToQuitAndYesFinishes() {
		open();
		Host.checkBackKeyQuits(screen);
	}
}
