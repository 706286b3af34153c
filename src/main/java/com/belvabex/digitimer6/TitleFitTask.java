package com.belvabex.digitimer6;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;

/** 表示枠に合わせてペナルティ表示の文字サイズを調整する作業クラス */
class TitleFitTask implements Runnable {
	final DigitimerM digitimer;
	final int mode;
	/**
	 * Measures the action text and the back text side by side and finds the largest size at which
	 * they fit the frame, or centerScorerBackLabel in mode 3. The result is posted to uiHandler for
	 * ApplyTitleSize.
	 */
	TitleFitTask(DigitimerM digitimer,int mode) {
		this.digitimer = digitimer;
		this.mode = mode;
	}
	@Override
	public void run() {
		float oldsize;
		int i;
		float size;
		boolean flag;
		float neededWidth,lineHeight;
		int areaWidth,areaHeight;
		// 対象領域の幅高さテキストを求める
		areaWidth = digitimer.frameView.getWidth();     /* 対象領域の幅 */
		// Here areaWidth holds the width and areaHeight the height.
		areaHeight = digitimer.frameView.getHeight();    /* 対象領域の高さ */
		if (mode==3) {
			areaWidth = digitimer.centerScorerBackLabel.getWidth();
			areaHeight = digitimer.centerScorerBackLabel.getHeight();
		}
		oldsize = digitimer.leftPenalty1No.getTextSize();
		// アクションのテキストを求める
		String s = digitimer.leftPenalty1NoBackLabel.getText().toString();
		String back = digitimer.leftPenalty1TimerBack.getText().toString();
		Paint p = new Paint();
		//影の部分
		Paint backPaint = new Paint();
		p.setTypeface(DigitimerM.typeface);
		backPaint.setTypeface(DigitimerM.typeface);
		// 保存されているオプション部分の大きさを取り出す
		float savedSize = Float.valueOf(DigitimerM.prefs.getString("size_digim_penalty", "0"));
		if (savedSize != 0) size = savedSize; else size = oldsize;
		// 枠からはみ出すまで大きくする
		flag = true; i=0;
		// Grows one pixel per step until width or line height reaches the limit. Line height is
		// |top| + bottom, so top -30 and bottom 8 give 38.
		while (flag) {
			i=i+1; if (i>10000) {flag = false;}
			size = size + 1;
			p.setTextSize(size);
			backPaint.setTextSize(size);
			neededWidth = p.measureText(s)+backPaint.measureText(back);
			FontMetrics fm1 = p.getFontMetrics();
			lineHeight = Math.abs(fm1.top)+fm1.bottom;
			// テキストが領域に収まる最大の大きさを求める
			if (areaWidth<=neededWidth) {flag = false;}
			if (areaHeight<=(int)lineHeight) {flag = false;}
		}
		// 枠に収まるまで小さくする
		flag = true; i=0;
		// Shrinks until both fit, always at least one step below the size where growing stopped.
		while (flag) {
			i=i+1; if (i>10000) {flag=false;}
			size = size - 1;
			p.setTextSize(size);
			backPaint.setTextSize(size);
			neededWidth = p.measureText(s)+backPaint.measureText(back);
			FontMetrics fm1 = p.getFontMetrics();
			lineHeight = Math.abs(fm1.top)+fm1.bottom;
			if (areaWidth>=neededWidth) {
				if (areaHeight>=(int)lineHeight) {
					flag = false;
				}
			}
		}
		digitimer.uiHandler.post(new ApplyTitleSize(this, size));
	}
	
}
