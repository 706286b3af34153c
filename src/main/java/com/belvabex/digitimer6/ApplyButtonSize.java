package com.belvabex.digitimer6;

import android.content.SharedPreferences.Editor;
import android.util.TypedValue;

/**
 * Applies the button size in pixels on the UI thread. Mode 3 also resizes leftTimeoutCountLabel and
 * rightTimeout, and the size is stored for ButtonFitTask's next start.
 */
class ApplyButtonSize implements Runnable {
	final ButtonFitTask task;
	final float size;
	ApplyButtonSize(ButtonFitTask task,float size) {
			this.task = task;
			this.size = size;
	}
	@Override
	public void run() {
		DigitimerM digitimer = task.digitimer;
		digitimer.leftAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.rightAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		digitimer.centerPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		if (task.mode==3) {
			digitimer.leftTimeoutCountLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			digitimer.rightTimeout.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		} 
		Editor editor = DigitimerM.prefs.edit();
		editor.putString("size_digim_button",String.valueOf(size));
		editor.commit();
		
	}
}
