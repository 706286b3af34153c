/*
 * Applies a text size computed by DummyFitTask to the caption views and saves it. Mode 3 resizes
 * the nine timeout, shots, scorer, assist and goal captions. Any other mode resizes the seven
 * period, penalty, player and penalty-time captions. DummyFitTask reads the stored value back as
 * the starting size of its next search.
 */
package com.belvabex.digitimer6;

import android.content.SharedPreferences.Editor;
import android.util.TypedValue;

class ApplyDummySize implements Runnable {
	final DummyFitTask task;
	final float size;
	ApplyDummySize(DummyFitTask task,float size) {
		this.task = task;
		this.size = size;
	}
	@Override
	public void run() {
		if (task.mode==3) {
			task.digitimer.leftTimeoutCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.leftShotsCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.centerDummyScorer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.assist1Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.assist2Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.rightTimeoutCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.rightShotsCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.leftGoalCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.rightGoalCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		} else {
			task.digitimer.centerDummyPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.leftPenaltyCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.rightPenaltyCaptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.leftPlayerCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.rightPlayerCaptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.leftPenaltyTimeCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.rightPenaltyTimeCaptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		// The size is written as a string under size_digim_dummy, which DummyFitTask parses with
		// Float.valueOf; commit writes it synchronously on the calling thread.
		Editor editor = DigitimerM.prefs.edit();
		editor.putString("size_digim_dummy",String.valueOf(size));
		editor.commit();
		
	}
}
