/*
 * Applies the penalty text size found by TitleFitTask to the penalty number and timer views and
 * their back labels, and saves it. The sixteen penalty views are resized in every mode; mode 3
 * adds twelve center, assist, shots and goal views. The stored size seeds TitleFitTask's next
 * search, so each later fit starts from the last applied size rather than from the view's current
 * one.
 */
package com.belvabex.digitimer6;

import android.content.SharedPreferences.Editor;
import android.util.TypedValue;

class ApplyTitleSize implements Runnable {
	final TitleFitTask task;
	final float size;
	ApplyTitleSize(TitleFitTask task,float size) {
		this.task = task;
		this.size = size;
	}
	@Override
	public void run() {
		// Each front view and its matching back view get the same size, because TitleFitTask
		// measured the front and back texts together at one size.
		DigitimerM digitimer = task.digitimer;
		digitimer.leftPenalty1No.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.leftPenalty1TimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.leftPenalty2No.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.leftPenalty2Timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightPenalty1NoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightPenalty1TimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightPenalty2No.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightPenalty2TimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.leftPenalty1NoBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.leftPenalty1TimerBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.leftPenalty2NoBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.leftPenalty2TimerBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightPenalty1NoBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightPenalty1TimerBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightPenalty2NoBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightPenalty2TimerBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		// Mode 3 also resizes the center, assist and goal views, since its fit is measured against
		// centerScorerBackLabel.
		if (task.mode==3) {
			digitimer.centerScorer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.assist1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.assist2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.leftShotsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.rightShotsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.centerScorerBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.centerAssist1Back.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.centerAssist2Back.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.leftShotsBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.rightShotsBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.leftGoalBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.rightGoalBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		// Stored as a string under size_digim_penalty; TitleFitTask parses it with Float.valueOf
		// and treats 0 as no saved size. commit blocks until the value is written.
		Editor editor = DigitimerM.prefs.edit();
		editor.putString("size_digim_penalty",String.valueOf(size));
		editor.commit();
		
	}
}
