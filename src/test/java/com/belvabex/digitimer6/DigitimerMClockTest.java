/*
 * Drives the mode M screen through Robolectric to check the game clock, the interval after a
 * period, period changes, team timeouts, the edit buttons and the horn. Each test first writes
 * preferences through open, which commits them before Host.open starts the screen, so they are
 * read at start-up. Input is sent as raw touch events through Host.event, and time moves only
 * through Host.idle, so a clock reading after clockAfter reflects exactly the milliseconds idled.
 * The dialog helpers always act on the latest dialog, so each call must follow the step that
 * opened that dialog.
 */
package com.belvabex.digitimer6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belvabex.digitimer6.Host.event;
import static com.belvabex.digitimer6.Host.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The qualifiers fix an 800 by 480 dp landscape configuration, so every test sees the same layout
 * and resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DigitimerMClockTest {

	/**
	 * Screen under test, set by open; every helper below needs open to have run first.
	 */
	private DigitimerM screen;

	/** Opens mode M with the given settings as key, value pairs. */
	private void open(Object... settings) {
		// Settings come as key, value pairs: a Boolean value goes in with putBoolean and anything
		// else is cast to String, so a value of another type throws ClassCastException and an odd
		// number of arguments overruns the array.
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < settings.length; i += 2) {
			if (settings[i + 1] instanceof Boolean) {
				editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
			} else {
				editor.putString((String) settings[i], (String) settings[i + 1]);
			}
		}
		// commit writes synchronously, so the values are stored before the screen reads them on
		// start.
		editor.commit();
		screen = (DigitimerM) Host.open("modeM");
	}

	private static void tap(View view) {
		// A down followed by an up on the same view, both sent through Host.event.
		event(view, MotionEvent.ACTION_DOWN);
		event(view, MotionEvent.ACTION_UP);
	}

	private void tap(int id) {
		tap(screen.findViewById(id));
	}

	/**
	 * findViewById is generic, so TextView is inferred here; a view of another class fails with
	 * ClassCastException.
	 */
	private TextView view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	/** Lets the given time pass and checks what the clock then shows. */
	private void clockAfter(long ms, String shown) {
		// The check follows the idle so that the screen's scheduled updates for that span have
		// run.
		idle(ms);
		assertEquals(shown, text(R.id.timer));
	}

	private int overlay() {
		// The timeout tests read this as the timeout overlay being shown (VISIBLE) or gone
		// (INVISIBLE).
		return screen.findViewById(R.id.timeout_relative).getVisibility();
	}

	/** Clicks a button of the latest alert dialog. */
	private static void press(int which) {
		// The latest alert dialog is the last one created, so press must follow the tap that
		// opened it; idle(0) then runs what the click posted without moving time.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(0);
	}

	/** Opens the menu from its button and touches one of its icons. */
	private void menu(int icon) {
		tap(R.id.menu_button);
		// Only ACTION_DOWN is sent to the icon; the tests rely on that press alone to start the
		// icon's job.
		event(ShadowDialog.getLatestDialog().findViewById(icon), MotionEvent.ACTION_DOWN);
		idle(0);
	}

	/** Adds a penalty for the left team through its dialog, from one of its time options. */
	private void addLeftPenalty(int option) {
		tap(R.id.left_add);
		// The dialog is fetched once, so the time option and penalty_add are both tapped on the
		// same dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(option));
		tap(dialog.findViewById(R.id.penalty_add));
		idle(0);
	}

	@Test
	public void gameClockStartsPausesAndResumes() {
		open("pref_minite8", "01", "pref_second8", "00");
		// From 1:00, two running seconds show 58.0, five paused seconds leave 58.0 and three more
		// running seconds give 55.0; below a minute the display shows seconds with tenths.
		assertEquals(" 1:00", text(R.id.timer));
		tap(R.id.timer);
		clockAfter(2000, "58.0 ");
		tap(R.id.timer);
		clockAfter(5000, "58.0 ");
		tap(R.id.timer);
		clockAfter(3000, "55.0 ");
	}

	@Test
	public void clockEndPlaysHornAndCountsTheIntervalInWhite() {
		// A 2-second period followed by a 30-second interval with pref_interval_auto8 on.
		open("pref_minite8", "00", "pref_second8", "02", "pref_interval_flg8", true,
				"pref_interval_minite8", "00", "pref_interval_second8", "30", "pref_interval_auto8", true);
		// A penalty_02 penalty added before the start reads 1:58 after the two running seconds,
		// showing it ran with the clock.
		addLeftPenalty(R.id.penalty_02);
		tap(R.id.timer);
		idle(2000);
		assertTrue(DigitimerM.hornPlayer.isPlaying());
		assertEquals("1:58", text(R.id.left_penalty1_timer));
		// During the interval the clock text is white; 30 seconds later it reads 0.0 in red, and
		// the penalty still reads 1:58, so it did not run during the interval.
		assertEquals(screen.getColor(R.color.white), view(R.id.timer).getCurrentTextColor());
		clockAfter(1000, "29.0 ");
		clockAfter(29000, " 0.0 ");
		assertEquals("1:58", text(R.id.left_penalty1_timer));
		assertEquals(screen.getColor(R.color.red), view(R.id.timer).getCurrentTextColor());
	}

	@Test
	public void editModeButtonsAdjustTheClockByTapAndHold() throws InterruptedException {
		open("pref_minite8", "01", "pref_second8", "00");
		addLeftPenalty(R.id.penalty_02);
		tap(R.id.edit_button);
		// In edit mode minite_up then second_down move 1:00 to 1:59, and the penalty moves by the
		// same +59 s, from 2:00 to 2:59.
		tap(R.id.minite_up);
		tap(R.id.second_down);
		assertEquals(" 1:59", text(R.id.timer));
		assertEquals("2:59", text(R.id.left_penalty1_timer));
		tap(R.id.minite_down);
		tap(R.id.second_up);
		assertEquals(" 1:00", text(R.id.timer));
		// Holding second_up needs a long click and a real one-second sleep, since the repeat is
		// timed on real time rather than the idled looper; the assert asks only for at least 3
		// seconds because the number of repeats depends on thread timing.
		View up = screen.findViewById(R.id.second_up);
		event(up, MotionEvent.ACTION_DOWN);
		up.performLongClick();
		Thread.sleep(1000);
		event(up, MotionEvent.ACTION_UP);
		Thread.sleep(150);
		idle(0);
		// substring(3) keeps the seconds digits of a text such as " 1:03".
		int seconds = Integer.parseInt(text(R.id.timer).substring(3));
		assertTrue(text(R.id.timer), seconds >= 3);
	}

	@Test
	public void menuResetTimerSetsThePeriodLengthInRed() {
		// Same 2-second period and 30-second interval, but with pref_interval_auto8 off.
		open("pref_minite8", "00", "pref_second8", "02", "pref_interval_flg8", true,
				"pref_interval_minite8", "00", "pref_interval_second8", "30", "pref_interval_auto8", false);
		tap(R.id.timer);
		// At zero the clock shows the interval length 30.0; reset timer then puts back the
		// 2-second period length as 2.0 in red.
		clockAfter(2000, "30.0 ");
		menu(R.id.menu_reset_timer_image);
		assertEquals(" 2.0 ", text(R.id.timer));
		assertEquals(screen.getColor(R.color.red), view(R.id.timer).getCurrentTextColor());
	}

	@Test
	public void teamTimeoutCountsDownFromItsLengthUpToTheMaximum() {
		// A timeout length of 20 seconds.
		open("pref_timeout8", "20");
		tap(R.id.left_timeout);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, overlay());
		assertEquals("1", text(R.id.left_timeout));
		// After 4.5 s the timeout timer shows 15; after 20 s in all the overlay hides and the beep
		// plays.
		idle(4500);
		assertEquals("15", text(R.id.timeouttimer));
		idle(15500);
		assertEquals(View.INVISIBLE, overlay());
		assertTrue(DigitimerM.beepPlayer.isPlaying());
		// With the left count at 1, a second request opens a dialog whose positive button is
		// disabled, so 1 is the limit in this set-up.
		tap(R.id.left_timeout);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void menuTimeoutEndsByTheFinishDialogAndEditDialogsChangeTheCount() {
		open();
		// From the menu the neutral button starts a timeout counted for the right team; a tap on
		// the timeout timer opens a finish dialog whose positive button ends it.
		menu(R.id.menu_timeout_image);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(View.VISIBLE, overlay());
		assertEquals("1", text(R.id.right_timeout));
		tap(R.id.timeouttimer);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.INVISIBLE, overlay());
		// In edit mode the count dialog's positive button lowers right from 1 to 0 and its
		// negative button raises left from 0 to 1.
		tap(R.id.edit_button);
		tap(R.id.right_timeout);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", text(R.id.right_timeout));
		tap(R.id.left_timeout);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", text(R.id.left_timeout));
	}

	@Test
	public void periodDialogStepsThroughRegularPeriodsIntoOvertime() {
		// With pref_period8 at 2, two negative presses from period 1 leave the number at 1 but set
		// the label to the overtime string; a positive press then shows 2 with the string_3period
		// label, so the number and the label are separate views.
		open("pref_period8", "2");
		assertEquals("1", text(R.id.center_period));
		tap(R.id.edit_button);
		for (int i = 0; i < 2; i++) {
			tap(R.id.center_period);
			press(DialogInterface.BUTTON_NEGATIVE);
		}
		assertEquals("1", text(R.id.center_period));
		assertEquals(screen.getString(R.string.string_overtimeperod), text(R.id.center_dummy_period));
		tap(R.id.center_period);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2", text(R.id.center_period));
		assertEquals(screen.getString(R.string.string_3period), text(R.id.center_dummy_period));
	}

	@Test
	public void periodPastTheRegularCountStartsFromTheOvertimeLength() {
		open("pref_minite8", "00", "pref_second8", "02", "pref_period8", "2");
		tap(R.id.menu_button);
		event(ShadowDialog.getLatestDialog().findViewById(R.id.menu_setting_image), MotionEvent.ACTION_DOWN);
		Dialog settings = ShadowDialog.getLatestDialog();
		// One set_overtime_plus8 step is saved; the 6:00 shown after both regular periods is the
		// overtime length taken from that setting, and reset all brings back the 2-second regular
		// length.
		tap(settings.findViewById(R.id.set_overtime_plus8));
		tap(settings.findViewById(R.id.set_save));
		// Each pass starts the clock, lets the 2-second period run out and taps at zero to move
		// on.
		for (int period = 1; period <= 2; period++) {
			tap(R.id.timer);
			idle(2000);
			tap(R.id.timer);
		}
		assertEquals(" 6:00", text(R.id.timer));
		menu(R.id.menu_reset_all_image);
		assertEquals(" 2.0 ", text(R.id.timer));
	}

	@Test
	public void tapAtZeroGoesToTheNextPeriodAndMenuResetsAll() {
		open("pref_minite8", "00", "pref_second8", "02");
		// A tap at zero moves to period 2 and reloads 2.0; reset all then returns the period, the
		// score and the timeout count to their start values.
		tap(R.id.timer);
		idle(2000);
		tap(R.id.timer);
		assertEquals(" 2.0 ", text(R.id.timer));
		assertEquals("2", text(R.id.center_period));
		tap(R.id.left_score);
		tap(R.id.left_timeout);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(" 1", text(R.id.left_score));
		assertEquals("1", text(R.id.left_timeout));
		menu(R.id.menu_reset_all_image);
		assertEquals("1", text(R.id.center_period));
		assertEquals(" 0", text(R.id.left_score));
		assertEquals("0", text(R.id.left_timeout));
	}

	@Test
	public void menuHornPlaysWhileHeldAndPenaltyEndSounds() {
		open();
		// The menu helper leaves the horn icon pressed; the up then down that follow are what the
		// stream count below checks.
		menu(R.id.menu_buzzer_image);
		View horn = ShadowDialog.getLatestDialog().findViewById(R.id.menu_buzzer_image);
		event(horn, MotionEvent.ACTION_UP);
		event(horn, MotionEvent.ACTION_DOWN);
		// The second press resumes the paused stream instead of starting another one.
		assertEquals(1, shadowOf(DigitimerM.soundPool).getResourcePlaybacks(R.raw.horn11).size());
		event(horn, MotionEvent.ACTION_UP);
		// penalty_00 ends within 30 seconds of running clock, and penaltyEndPlayer is then
		// playing.
		addLeftPenalty(R.id.penalty_00);
		tap(R.id.timer);
		idle(30000);
		assertTrue(DigitimerM.penaltyEndPlayer.isPlaying());
	}
}
