/*
 * These tests drive the mode 6 screen end to end under Robolectric. Taps, holds and keys go
 * through the Host helpers, and idle(ms) moves the main looper's clock so the game, penalty, shot
 * and timeout clocks tick. Dialogs are answered through the latest AlertDialog's buttons or list
 * items. Real sleeps are added where a repeat or a sound needs wall-clock time as well. Bluetooth
 * cases connect clients to the helper's two server sockets, and the @After method interrupts
 * BluetoothHub's threads so they do not outlive the test.
 */
package com.belvabex.digitimer6;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belvabex.digitimer6.Host.event;
import static com.belvabex.digitimer6.Host.idle;
import static com.belvabex.digitimer6.Host.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class Digitimer6Test {

	private Digitimer6 screen;

	@After
	public void endListeners() {
		// The shadow's server socket does not wake a waiting accept(), so the listeners are ended here.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is nested in BluetoothHub are interrupted.
			if (thread.getClass().getEnclosingClass() == BluetoothHub.class) {
				thread.interrupt();
			}
		}
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens mode 6 as the app does with no mode set, past the first-start question. */
	private void open() {
		prefs().edit().putBoolean("pref_start", false).commit();
		screen = (Digitimer6) Host.open(null);
	}

	/** Opens mode 6 with the adapter on, the Bluetooth permissions granted and the setting as given. */
	private void openWithBluetooth(boolean setting) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
				"android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADMIN");
		// The setting is committed before open(), so the screen reads it at start.
		prefs().edit().putBoolean("pref_bluetooth", setting).commit();
		open();
	}

	/** A remote client connects to the listener; returns once the app has greeted it. */
	private static BluetoothSocket connect(BluetoothServerSocket listener) throws IOException {
		BluetoothSocket client = shadowOf(listener).deviceConnected(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		// Polls up to 1000 rounds of 2 ms sleep plus idle(0) until the greeting reaches the sink.
		for (int i = 0; i < 1000 && shadowOf(client).getOutputStreamSink().available() == 0; i++) {
			sleep(2);
			idle(0);
		}
		return client;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt is turned into a failure rather than swallowed.
			throw new AssertionError(e);
		}
	}

	private void tap(int id) {
		touch(screen.findViewById(id));
	}

	/** Holds the button past the long press, lets its repeater step for a while, then lets go. */
	private void hold(int id) {
		View view = screen.findViewById(id);
		event(view, MotionEvent.ACTION_DOWN);
		// Both the looper's clock and real time are moved. Because the number of repeat steps
		// depends on timing, the callers only bound the result.
		idle(1000);
		sleep(1000);
		idle(0);
		event(view, MotionEvent.ACTION_UP);
		// The short sleep and idle after release let any step already posted run before the caller
		// checks the value.
		sleep(150);
		idle(0);
	}

	private void key(int code) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(0);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int number(int id) {
		// Takes the part before any ':' and trims it, so "22:59" gives 22 and " 4" gives 4.
		return Integer.parseInt(text(id).split(":")[0].trim());
	}

	private int colour(int id) {
		return ((TextView) screen.findViewById(id)).getCurrentTextColor();
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must still be showing, so a dialog that has already closed is never read by
		// mistake.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String shown(int id) {
		return ((TextView) shown().findViewById(id)).getText().toString();
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int which) {
		alert().getButton(which).performClick();
		idle(0);
	}

	private static void item(int which) {
		shadowOf(alert()).clickOnItem(which);
		idle(0);
	}

	/** Taps the view that opens a dialog and presses one of its buttons. */
	private void answer(int id, int which) {
		tap(id);
		press(which);
	}

	/** Opens the menu with the MENU key and taps one of its icons. */
	private void menu(int icon) {
		key(KeyEvent.KEYCODE_MENU);
		touch(shown().findViewById(icon));
	}

	private boolean played(int sound) {
		// Gives the play call 50 ms of real time before the shadow's record is checked.
		sleep(50);
		return shadowOf(Digitimer6.soundPool).wasResourcePlayed(sound);
	}

	private String started() {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void timerRunsDownThroughTheIntervalToTheNextPeriod() {
		// One minute of game time and a five-second interval keep the run short.
		prefs().edit().putString("pref_minite", "01").putBoolean("pref_interval_flg", true)
				.putString("pref_interval_minite", "00").putString("pref_interval_second", "05").commit();
		open();
		// A penalty is given first, so the end can show that it counted game time only.
		answer(R.id.center_left_penalty, BUTTON_POSITIVE);
		assertEquals(" 1:00", text(R.id.timer));
		tap(R.id.timer);
		idle(1000);
		tap(R.id.timer);
		idle(1000);
		// The clock ran for one second and was stopped, so the second idle does not move it. Under
		// a minute it shows tenths, "59.0 ".
		assertEquals("59.0 ", text(R.id.timer));
		tap(R.id.timer);
		// With 59.0 s left, 59.5 s ends the game and runs 0.5 s of the 5 s interval, giving " 4.5
		// " and the buzzer.
		idle(59500);
		assertTrue(played(R.raw.buzzer10));
		assertEquals(" 4.5 ", text(R.id.timer));
		assertEquals(Digitimer6.whiteColor, colour(R.id.timer));
		idle(5000);
		assertEquals(" 0.0 ", text(R.id.timer));
		// The penalty counted the minute of game time only.
		assertEquals("120", text(R.id.left_penalty));
		// After the interval, a tap brings the next half with the full minute.
		tap(R.id.timer);
		assertEquals(" 1:00", text(R.id.timer));
		assertEquals("2nd half", text(R.id.center_period));
	}

	@Test
	public void adjustButtonsStepTheStoppedClockAndRepeatWhileHeld() {
		open();
		tap(R.id.minite_up);
		tap(R.id.second_down);
		// Traced: 25:00 plus one minute is 26:00, and minus one second is 25:59.
		assertEquals("25:59", text(R.id.timer));
		hold(R.id.minite_down);
		// From 25 minutes, 22 or less needs the first step plus at least two repeats.
		assertTrue(text(R.id.timer), number(R.id.timer) <= 22);
		tap(R.id.timer);
		// A running clock hides the adjust buttons.
		assertEquals(View.INVISIBLE, visibility(R.id.minite_up));
	}

	@Test
	public void scoreButtonsStepAndRepeatWhileHeld() {
		open();
		tap(R.id.left_up);
		tap(R.id.left_up);
		tap(R.id.left_down);
		tap(R.id.right_down);
		assertEquals(" 1", text(R.id.left_score));
		// Stepping down from 0 wraps the score to 99.
		assertEquals("99", text(R.id.right_score));
		hold(R.id.left_up);
		// From 1, reaching 4 or more needs at least three steps while held.
		assertTrue(text(R.id.left_score), number(R.id.left_score) >= 4);
	}

	@Test
	public void timeoutRunsThenGameTimeComesBackAndTheCountResets() {
		open();
		answer(R.id.center_left_timeout, BUTTON_POSITIVE);
		idle(500);
		assertEquals("1", text(R.id.center_left_timeout));
		// Half a second into the two-minute timeout, the clock shows 1:59 in orange.
		assertEquals(" 1:59", text(R.id.timer));
		assertEquals(Digitimer6.orangeColor, colour(R.id.timer));
		idle(120000);
		assertEquals("25:00", text(R.id.timer));
		// When the timeout ends, the game time returns stopped at 25:00 in red.
		assertEquals(Digitimer6.redColor, colour(R.id.timer));
		answer(R.id.center_left_timeout, BUTTON_POSITIVE);
		idle(120500);
		assertEquals("2", text(R.id.center_left_timeout));
		// After the second timeout, the counter turns black.
		assertEquals(Digitimer6.blackColor, colour(R.id.center_left_timeout));
		tap(R.id.center_left_timeout);
		// With two timeouts used, the dialog no longer allows another. The neutral button clears
		// the count.
		assertFalse(alert().getButton(BUTTON_POSITIVE).isEnabled());
		press(BUTTON_NEUTRAL);
		assertEquals("Timeout", text(R.id.center_left_timeout));
	}

	@Test
	public void penaltiesRunWithTheGameClockFollowItsAdjustAndEndEarly() {
		open();
		answer(R.id.center_left_penalty, BUTTON_POSITIVE);
		// The positive answer gives a yellow card of 180 s and the neutral one a red card of 360
		// s.
		answer(R.id.center_right_penalty, BUTTON_NEUTRAL);
		assertEquals("180", text(R.id.left_penalty));
		assertEquals("360", text(R.id.right_penalty));
		assertEquals(Digitimer6.yellowColor, colour(R.id.left_penalty));
		assertEquals(Digitimer6.redColor, colour(R.id.right_penalty));
		assertEquals("1", text(R.id.center_left_penalty));
		// The stopped clock's adjust buttons move them too, up to their card's time.
		tap(R.id.minite_down);
		assertEquals("120", text(R.id.left_penalty));
		assertEquals("300", text(R.id.right_penalty));
		tap(R.id.minite_up);
		tap(R.id.second_up);
		// The extra second would give 181 and 361, but each stays at its card's full time.
		assertEquals("180", text(R.id.left_penalty));
		assertEquals("360", text(R.id.right_penalty));
		// Five seconds with the clock stopped changes nothing, and one running second gives 179
		// and 359.
		idle(5000);
		tap(R.id.timer);
		idle(1000);
		assertEquals("179", text(R.id.left_penalty));
		assertEquals("359", text(R.id.right_penalty));
		answer(R.id.left_timer2, BUTTON_POSITIVE);
		// Ending the left penalty early hides it and frees the left counter.
		assertEquals(View.INVISIBLE, visibility(R.id.left_penalty));
		assertEquals("Penalty", text(R.id.center_left_penalty));
		answer(R.id.center_left_penalty, BUTTON_NEGATIVE);
		assertEquals(Digitimer6.greenColor, colour(R.id.left_penalty));
		idle(1500);
		assertEquals("178", text(R.id.left_penalty));
	}

	@Test
	public void shotClockStartsResetsAndAtZeroStopsGameClockAndPenalties() {
		open();
		tap(R.id.clocktimer);
		idle(1000);
		assertEquals("29", text(R.id.clocktimer));
		// Running, the shot clock turns yellow. A tap while running puts it back to 30.
		assertEquals(Digitimer6.yellowColor, colour(R.id.clocktimer));
		tap(R.id.clocktimer);
		assertEquals("30", text(R.id.clocktimer));
		answer(R.id.center_left_penalty, BUTTON_POSITIVE);
		tap(R.id.timer);
		tap(R.id.clocktimer);
		// Game clock, penalty and shot clock all run for 30 s until the shot clock hits zero and
		// sounds the buzzer.
		idle(30000);
		assertEquals(" 0", text(R.id.clocktimer));
		assertTrue(played(R.raw.buzzer10));
		idle(5000);
		// The next five seconds change nothing, so both stopped at zero: 25:00 − 30 s = 24:30 and
		// 180 − 30 = 150.
		assertEquals("24:30", text(R.id.timer));
		assertEquals("150", text(R.id.left_penalty));
	}

	@Test
	public void resetAllLeavesOneStoppedShotClockAtFullTime() {
		open();
		tap(R.id.clocktimer);
		idle(2000);
		menu(R.id.menu_reset_all_image);
		assertEquals("30", text(R.id.clocktimer));
		assertEquals(Digitimer6.whiteColor, colour(R.id.clocktimer));
		// 31 s later it still reads 30 with no buzzer, so reset-all left no shot clock running.
		idle(31000);
		assertEquals("30", text(R.id.clocktimer));
		assertFalse(played(R.raw.buzzer10));
	}

	@Test
	public void centreButtonCyclesAndTheCoinFlipsUntilTappedAgain() {
		open();
		assertEquals(View.VISIBLE, visibility(R.id.clock_relative));
		tap(R.id.center_button);
		assertEquals(View.VISIBLE, visibility(R.id.coin_frame));
		assertEquals(View.INVISIBLE, visibility(R.id.clock_relative));
		View coin = screen.findViewById(R.id.coin_frame);
		event(coin, MotionEvent.ACTION_DOWN);
		// Each half-turn starts the next at once, so the looper is stepped rather than idled.
		for (int i = 0; i < 50 && !text(R.id.center_button).equals("Tails"); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// A second touch stops the flip on the side it shows.
		event(coin, MotionEvent.ACTION_DOWN);
		idle(1000);
		assertEquals("Tails", text(R.id.center_button));
		assertEquals(View.VISIBLE, visibility(R.id.coin_tails));
		assertEquals(View.INVISIBLE, visibility(R.id.coin_heads));
		// The centre button cycles from the coin to the menu button, then back to the clock.
		tap(R.id.center_button);
		assertEquals(View.VISIBLE, visibility(R.id.menu_button));
		assertEquals(View.INVISIBLE, visibility(R.id.coin_frame));
		tap(R.id.center_button);
		assertEquals(View.VISIBLE, visibility(R.id.clock_relative));
		assertEquals(View.INVISIBLE, visibility(R.id.menu_button));
	}

	@Test
	public void periodDialogGoesToTheNextHalfOvertimeOrInterval() {
		open();
		answer(R.id.center_period, BUTTON_POSITIVE);
		assertEquals("2nd half", text(R.id.center_period));
		// From the second half, the positive answer goes to overtime 1 with six minutes.
		answer(R.id.center_period, BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.string_center_overtime) + "1", text(R.id.center_period));
		assertEquals(" 6:00", text(R.id.timer));
		answer(R.id.center_period, BUTTON_NEUTRAL);
		idle(1500);
		// The interval started by the neutral answer shows whole seconds: 1.5 s off 10:00 reads
		// 9:58.
		assertEquals(" 9:58", text(R.id.timer));
		assertEquals(Digitimer6.whiteColor, colour(R.id.timer));
	}

	@Test
	public void teamDialogsRenameAndRecolour() {
		open();
		// Renaming to "LIONS" and then to "" leaves "HOME", so an empty name gives back the
		// default.
		for (String name : new String[] {"LIONS", ""}) {
			tap(R.id.center_left_team);
			item(0);
			((TextView) shadowOf(alert()).getView()).setText(name);
			press(BUTTON_POSITIVE);
		}
		assertEquals("HOME", text(R.id.center_left_team));
		tap(R.id.center_right_team);
		item(1);
		// Row 1 opens the colour list and row 6 picks green, which colours the right score and
		// team name.
		item(6);
		assertEquals(Digitimer6.greenColor, colour(R.id.right_score));
		assertEquals(Digitimer6.greenColor, colour(R.id.center_right_team));
		assertEquals(Digitimer6.orangeColor, colour(R.id.left_score));
	}

	@Test
	public void menuFromKeyAndButtonRunsItsJobs() {
		openWithBluetooth(true);
		tap(R.id.minite_up);
		menu(R.id.menu_reset_timer_image);
		assertEquals("25:00", text(R.id.timer));
		tap(R.id.left_up);
		menu(R.id.menu_reset_score_image);
		assertEquals(" 0", text(R.id.left_score));
		tap(R.id.left_up);
		menu(R.id.menu_change_score_image);
		// change_score moved the left score of 1 to the right and swapped the team names.
		assertEquals(" 1", text(R.id.right_score));
		assertEquals("HOME", text(R.id.center_right_team));
		answer(R.id.center_period, BUTTON_POSITIVE);
		menu(R.id.menu_reset_all_image);
		// Reset-all clears the score and also takes the period back after it was moved on.
		assertEquals(" 0", text(R.id.right_score));
		assertEquals("1st half", text(R.id.center_period));
		key(KeyEvent.KEYCODE_MENU);
		// The buzzer icon sounds on ACTION_DOWN, so a full tap is not needed.
		event(shown().findViewById(R.id.menu_buzzer_image), MotionEvent.ACTION_DOWN);
		assertTrue(played(R.raw.beep3));
		touch(shown().findViewById(R.id.menu_display_image));
		// Display mode shows the text view and hides the buttons. The second display touch brings
		// the buttons back.
		assertEquals(View.VISIBLE, visibility(R.id.display_text));
		assertEquals(View.INVISIBLE, visibility(R.id.left_button));
		tap(R.id.display_text);
		touch(shown().findViewById(R.id.menu_display_image));
		assertEquals(View.VISIBLE, visibility(R.id.left_button));
		tap(R.id.center_button);
		// Two taps take the centre view from the clock past the coin to the menu button.
		tap(R.id.center_button);
		tap(R.id.menu_button);
		touch(shown().findViewById(R.id.menu_setting_image));
		assertTrue(shown() instanceof SettingDialog);
	}

	@Test
	public void disconnectDialogClosesThePickedClientsOwnSlot() throws IOException {
		openWithBluetooth(true);
		BluetoothSocket first = connect(screen.bluetoothHelper.serverThread1.serverSocket);
		BluetoothSocket second = connect(screen.bluetoothHelper.serverThread2.serverSocket);
		menu(R.id.menu_disconnect_image);
		// Row 0 is the first client.
		item(0);
		assertFalse(first.isConnected());
		// Only client 2 is left, as the first row.
		menu(R.id.menu_disconnect_image);
		// With slot 1 closed, the list holds one row, and row 0 now stands for slot 2, as the
		// toast shows.
		assertEquals(1, alert().getListView().getCount());
		item(0);
		assertEquals(screen.getString(R.string.message_disconnect2), ShadowToast.getTextOfLatestToast());
		assertFalse(second.isConnected());
	}

	@Test
	public void settingsAreLoadedSavedAndTakeEffectOnClose() {
		prefs().edit().putString("pref_minite", "20").commit();
		openWithBluetooth(false);
		// The saved 20 minutes is read at start.
		assertEquals("20:00", text(R.id.timer));
		menu(R.id.menu_setting_image);
		assertEquals("20", shown(R.id.set_minite));
		for (int id : new int[] {R.id.set_timer1, R.id.set_timer5, R.id.set_timeout_view5, R.id.set_timeout_minus5,
				R.id.set_period_view5, R.id.set_overtime_plus5}) {
			assertEquals(View.VISIBLE, shown().findViewById(id).getVisibility());
			// Each section must be visible before it is touched. The later checks (15:00, "01" and
			// "07") are what these touches saved.
			touch(shown().findViewById(id));
		}
		for (int id : new int[] {R.id.set_screen, R.id.set_fullscreen, R.id.set_bluetooth}) {
			// Each click flips its option: keep-screen-on and fullscreen off, and Bluetooth on,
			// since the screen opened with it off.
			shown().findViewById(id).performClick();
		}
		touch(shown().findViewById(R.id.set_save));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		key(KeyEvent.KEYCODE_MENU);
		ImageView bluetooth = shown().findViewById(R.id.menu_bluetooth_image);
		assertEquals(R.drawable.ic_bluetooth_on, shadowOf(bluetooth.getDrawable()).getCreatedFromResId());
		shown().dismiss();
		menu(R.id.menu_reset_timer_image);
		assertEquals("15:00", text(R.id.timer));
		answer(R.id.center_left_timeout, BUTTON_POSITIVE);
		// With the saved limit of one timeout, a single timeout already turns the counter black.
		assertEquals(Digitimer6.blackColor, colour(R.id.center_left_timeout));
		menu(R.id.menu_setting_image);
		assertEquals("01", shown(R.id.set_timeout5));
		assertEquals("07", shown(R.id.set_overtime_minite5));
	}

	@Test
	public void settingsRepeatStopsWhenTheScrollTakesTheTouch() {
		open();
		menu(R.id.menu_setting_image);
		touch(shown().findViewById(R.id.set_timeout_view5));
		View plus = shown().findViewById(R.id.set_timeout_plus5);
		event(plus, MotionEvent.ACTION_DOWN);
		idle(1000);
		sleep(300);
		// The scroll view takes the moving finger: the button gets a cancel, not a release.
		event(plus, MotionEvent.ACTION_CANCEL);
		sleep(150);
		idle(0);
		String stopped = shown(R.id.set_timeout5);
		// More than 3 shows that the repeat stepped while held.
		assertTrue(stopped, Integer.parseInt(stopped) > 3);
		sleep(500);
		idle(0);
		// The value is unchanged 500 ms later, so the cancel stopped the repeat.
		assertEquals(stopped, shown(R.id.set_timeout5));
	}

	@Test
	public void choosingModeMInSettingsOpensDigitimerM() {
		open();
		menu(R.id.menu_setting_image);
		touch(shown().findViewById(R.id.set_mode_view));
		shown().findViewById(R.id.set_mode_modeM).performClick();
		touch(shown().findViewById(R.id.set_save));
		assertTrue(screen.isFinishing());
		// Saving mode M finishes this screen and starts DigitimerM.
		assertEquals(DigitimerM.class.getName(), started());
	}

	@Test
	public void firstStartAsksTheModeAndOpensTheAnswer() {
		// With pref_start unset, the mode question opens.
		screen = (Digitimer6) Host.open(null);
		assertEquals(screen.getString(R.string.string_whichlacrosse), shadowOf(alert()).getTitle().toString());
		press(BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(Digitimer6.class.getName(), started());
		// Removing pref_start again brings the question back for the second answer.
		prefs().edit().remove("pref_start").commit();
		screen = (Digitimer6) Host.open(null);
		press(BUTTON_NEUTRAL);
		assertEquals(DigitimerM.class.getName(), started());
	}

	@Test
	public void backgroundNotificationFollowsTheRunningClock() {
		open();
		Host.checkBackgroundNotification(screen, "24:58", "24:57");
	}

	@Test
	public void backKeyAsksToQuitAndYesFinishes() {
		open();
		Host.checkBackKeyQuits(screen);
	}

	@Test
	public void bannerStandInIsAddedOnce() {
		open();
		Host.checkBannerAddedOnce(screen, R.id.left_up);
	}
}
