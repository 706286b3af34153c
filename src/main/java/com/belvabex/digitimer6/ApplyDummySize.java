package com.belvabex.digitimer6;

import android.content.SharedPreferences.Editor;
import android.util.TypedValue;

/**
 * Applies DummyFitTask's result in pixels on the UI thread. Mode 3 resizes only the large-layout
 * views, other modes only the standard ones.
 */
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
			task.digitimer.largeHourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.elapsedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.centerDummyScorer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.assist1Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.assist2Label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.bottomLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.goalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.goalsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		} else {
			task.digitimer.centerDummyPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.hourView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// The back views are not measured. They simply take the same size as their front
			// views.
			task.digitimer.hourBackView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.bottomCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.bottomCountBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.hundredthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			task.digitimer.hundredthBackView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		// Saved so the next DummyFitTask run starts from this size.
		Editor editor = DigitimerM.prefs.edit();
		editor.putString("size_digim_dummy",String.valueOf(size));
		editor.commit();
		
	}
}
