/*
 * Checks the mode M game records: score and shots taps and their edit dialogs, goals with scorer
 * and assists in the centre panel, the two penalty slots with their queue, and the end dialog for
 * power plays. open stores pref_center_flg8 before Host.open, so the centre panel setting is read
 * at start-up. Taps go through Host.touch, and the dialog helpers always reach the latest dialog,
 * so each call must follow the one that opened it. Time runs only through the main looper in run,
 * so penalty timers move by exactly the seconds given.
 */
package com.belvabex.digitimer6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belvabex.digitimer6.Host.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class DigitimerMGameTest {

	private Activity activity;

	/**
	 * edit() hands back a new editor on each call, so every use must commit on its own.
	 */
	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** Opens mode M with the centre goal panel on or off (pref_center_flg8). */
	private void open(boolean centre) {
		prefs().putBoolean("pref_center_flg8", centre).commit();
		activity = Host.open("modeM");
	}

	/**
	 * Ids are touched in order, so one call can enter edit mode and then tap a field, as in
	 * tap(R.id.edit_button, R.id.right_score).
	 */
	private void tap(int... ids) {
		for (int id : ids) {
			touch(activity.findViewById(id));
		}
	}

	/** Taps the views of the dialog shown last. */
	private void inDialog(int... ids) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test at once if the latest dialog was already closed, rather than tapping
		// views of a hidden dialog.
		assertTrue(dialog.isShowing());
		for (int id : ids) {
			touch(dialog.findViewById(id));
		}
	}

	private AlertDialog list() {
		// Callers use this only after a step that opens an AlertDialog such as the goal or penalty
		// list; any other dialog fails the cast.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void button(int which) {
		list().getButton(which).performClick();
		// Idling runs what the click posted, so a dialog it opens is there for the next inDialog
		// call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void run(int seconds) {
		// idleFor moves the looper clock forward and runs every task due within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void tapsAndEditorSetTheScores() {
		open(false);
		// Each tap adds one: left 1 and right 2; in edit mode plus, plus, minus from 2 saves 3.
		tap(R.id.left_score, R.id.right_score, R.id.right_score);
		assertEquals(" 1", text(R.id.left_score));
		assertEquals(" 2", text(R.id.right_score));
		tap(R.id.edit_button, R.id.right_score);
		inDialog(R.id.edit_plus, R.id.edit_plus, R.id.edit_minus, R.id.edit_save);
		assertEquals(" 3", text(R.id.right_score));
	}

	@Test
	public void tapsAndEditorSetTheShots() {
		open(false);
		// Two minus steps from 1 give 99, so the shots value wraps from 0 to 99.
		tap(R.id.left_shots, R.id.right_shots, R.id.right_shots);
		assertEquals(" 1", text(R.id.left_shots));
		assertEquals(" 2", text(R.id.right_shots));
		tap(R.id.edit_button, R.id.left_shots);
		inDialog(R.id.edit_minus, R.id.edit_minus, R.id.edit_save);
		assertEquals("99", text(R.id.left_shots));
	}

	@Test
	public void goalWithScorerAndAssistsShowsInTheCentre() {
		open(true);
		tap(R.id.right_goal);
		// Six number keys fill scorer and two assists two digits each: 1,2 give 12, 3,4 give 34
		// and 5,6 give 56.
		inDialog(R.id.set_no1, R.id.set_no2, R.id.set_no3, R.id.set_no4, R.id.set_no5, R.id.set_no6, R.id.goal_add);
		assertEquals(" 1", text(R.id.right_score));
		assertEquals("12", text(R.id.center_scorer));
		assertEquals("34", text(R.id.center_assist1));
		assertEquals("56", text(R.id.center_assist2));
	}

	@Test
	public void goalListEditsAndDeletesAGoal() {
		open(true);
		tap(R.id.right_goal);
		inDialog(R.id.set_no1, R.id.set_no2, R.id.goal_add);
		// In edit mode the score tap opens the goal list; positive opens the goal for editing,
		// where 9,9 make 99, and negative deletes it so the score falls back to 0.
		tap(R.id.edit_button, R.id.right_score);
		button(AlertDialog.BUTTON_POSITIVE);
		inDialog(R.id.set_no9, R.id.set_no9, R.id.goal_update);
		assertEquals("99", text(R.id.center_scorer));
		tap(R.id.right_score);
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(" 0", text(R.id.right_score));
	}

	@Test
	public void centrePanelTapTogglesTheScorer() {
		open(true);
		tap(R.id.left_goal);
		inDialog(R.id.set_no7, R.id.goal_add);
		TextView scorer = activity.findViewById(R.id.center_scorer);
		assertEquals(DigitimerM.accentColor, scorer.getCurrentTextColor());
		// Each tap on the centre panel switches the scorer colour between accentColor and
		// colorDarkGray.
		tap(R.id.center_goal_linear);
		assertEquals(DigitimerM.colorDarkGray, scorer.getCurrentTextColor());
		tap(R.id.center_goal_linear);
		assertEquals(DigitimerM.accentColor, scorer.getCurrentTextColor());
	}

	/** Adds a penalty from the left_add or right_add view: player number digit twice, then the time option and type taps. */
	private void penalty(int view, int digit, int... options) {
		// The digit is tapped twice for a two-digit number, so set_no1 gives 11; the options then
		// pick the time and, when given, technical_button.
		tap(view);
		inDialog(digit, digit);
		inDialog(options);
		inDialog(R.id.penalty_add);
	}

	@Test
	public void penaltiesRunInTwoSlotsAndQueue() {
		open(false);
		// The third penalty waits in the queue: the count shows 3 but only the two slots show
		// numbers, 11 and 22.
		penalty(R.id.left_add, R.id.set_no1, R.id.penalty_00);
		penalty(R.id.left_add, R.id.set_no2, R.id.penalty_01);
		penalty(R.id.left_add, R.id.set_no3, R.id.penalty_00);
		assertEquals("3", text(R.id.left_add));
		assertEquals("11", text(R.id.left_penalty1_no));
		assertEquals("22", text(R.id.left_penalty2_no));
		assertEquals("1:00", text(R.id.left_penalty2_timer));
		tap(R.id.timer);
		// penalty_00 is 0:30 here, so 10 s later slot 1 shows 0:20 and after 30 s it ends: 22
		// moves to slot 1, 33 enters slot 2 at 0:30 and the count drops to 2.
		run(10);
		assertEquals("0:20", text(R.id.left_penalty1_timer));
		run(20);
		assertTrue(DigitimerM.penaltyEndPlayer.isPlaying());
		assertEquals("2", text(R.id.left_add));
		assertEquals("22", text(R.id.left_penalty1_no));
		assertEquals("33", text(R.id.left_penalty2_no));
		assertEquals("0:30", text(R.id.left_penalty2_timer));
		// With the clock stopped, five more seconds leave slot 2 at 0:30.
		tap(R.id.timer);
		run(5);
		assertEquals("0:30", text(R.id.left_penalty2_timer));
	}

	@Test
	public void penaltyListEditsAndDeletesAPenalty() {
		open(false);
		penalty(R.id.right_add, R.id.set_no1, R.id.penalty_02);
		tap(R.id.edit_button, R.id.right_add);
		// Positive in the list opens the penalty for editing; 7,7 set 77 and the 2:00 time is
		// kept.
		button(AlertDialog.BUTTON_POSITIVE);
		inDialog(R.id.set_no7, R.id.set_no7, R.id.penalty_update);
		assertEquals("77", text(R.id.right_penalty1_no));
		assertEquals("2:00", text(R.id.right_penalty1_timer));
		tap(R.id.right_add);
		String row = list().getListView().getAdapter().getItem(0).toString();
		// The row of this penalty, added with no type button, must not end with the
		// string_penalty_minor label.
		assertFalse(row, row.endsWith(activity.getString(R.string.string_penalty_minor)));
		// Negative deletes the penalty, so the count is 0 and the slot number is back to 00.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0", text(R.id.right_add));
		assertEquals("00", text(R.id.right_penalty1_no));
	}

	// Only a technical penalty, as ticked in the dialog, is shortened or ended; a personal one runs on.
	@Test
	public void powerPlayGoalShortensOrEndsTheMinor() {
		// Written before open, so this length is read at start-up.
		prefs().putString("pref_penalty_minite8", "02").commit();
		open(false);
		penalty(R.id.left_add, R.id.set_no1, R.id.penalty_03);
		penalty(R.id.left_add, R.id.set_no2, R.id.penalty_03, R.id.technical_button);
		penalty(R.id.right_add, R.id.set_no3, R.id.penalty_02, R.id.technical_button);
		// The positive choice of the end dialog leaves the left slots at 3:00 and 2:00; the
		// neutral choice ends the right team's technical penalty, clearing its slot to 00 and its
		// count to 0.
		tap(R.id.end_button);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("3:00 2:00", text(R.id.left_penalty1_timer) + " " + text(R.id.left_penalty2_timer));
		tap(R.id.end_button);
		button(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("00", text(R.id.right_penalty1_no));
		assertEquals("0", text(R.id.right_add));
	}

	@Test
	public void menuClearsEveryPenalty() {
		open(false);
		// Reset penalty from the menu empties both teams' slots and counts.
		penalty(R.id.left_add, R.id.set_no1, R.id.penalty_02);
		penalty(R.id.right_add, R.id.set_no3, R.id.penalty_02);
		tap(R.id.menu_button);
		inDialog(R.id.menu_reset_penalty_image);
		assertEquals("00", text(R.id.left_penalty1_no));
		assertEquals("00", text(R.id.right_penalty1_no));
		assertEquals("0 0", text(R.id.left_add) + " " + text(R.id.right_add));
	}

	@Test
	public void deletingAGoalRenumbersTheList() {
		open(true);
		tap(R.id.left_goal);
		inDialog(R.id.set_no1, R.id.set_no2, R.id.goal_add);
		tap(R.id.left_goal);
		inDialog(R.id.set_no3, R.id.set_no4, R.id.goal_add);
		tap(R.id.edit_button, R.id.left_goal);
		// Deleting item 0, goal 12, leaves score 1, and the remaining goal 34 is renumbered to
		// start with "1- ".
		shadowOf(list()).clickOnItem(0);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(" 1", text(R.id.left_score));
		tap(R.id.left_goal);
		String row = list().getListView().getAdapter().getItem(0).toString();
		assertTrue(row, row.startsWith("1- ") && row.contains("34"));
	}

	@Test
	public void theQueueTakesNinePenalties() {
		open(false);
		// Nine penalties fill the queue; a tenth tap shows the message_penaltymax toast and the
		// count stays at 9.
		for (int i = 0; i < 9; i++) {
			penalty(R.id.right_add, R.id.set_no1, R.id.penalty_02);
		}
		tap(R.id.right_add);
		assertEquals(activity.getString(R.string.message_penaltymax), ShadowToast.getTextOfLatestToast());
		assertEquals("9", text(R.id.right_add));
	}
}
