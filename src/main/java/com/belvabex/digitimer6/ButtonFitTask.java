/*
 * Searches in one-pixel steps for the largest text size that fits. It grows the size from a
 * starting point until the measured text overflows the width or height, then shrinks it until both
 * fit. The result goes to uiHandler as an ApplyButtonSize. The measured string is the leftAdd text
 * plus two extra characters, so the chosen size leaves room beyond the label text itself.
 */
package com.belvabex.digitimer6;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;

/**
 * Fits the leftAdd label to leftAdd's width and the frame's height, or centerScorerBackLabel's height in mode
 * 3.
 */
class ButtonFitTask implements Runnable {
	final DigitimerM digitimer;
	final int mode;
	ButtonFitTask(DigitimerM digitimer,int mode) {
		this.digitimer = digitimer;
		this.mode = mode;
	}
	
	@Override
	public void run() {
		
		// ボタンのフィットの段取りを始める
		float size;
		int i;
		boolean flag;
		float neededWidth,lineHeight;
		int areaWidth,areaHeight;
		// 対象領域の幅高さテキストを求める
		areaWidth = digitimer.leftAdd.getWidth();     /* 対象領域の幅 */
		areaHeight = digitimer.frameView.getHeight();    /* 対象領域の高さ */
		String s = digitimer.leftAdd.getText().toString()+"lv";			   
		if (mode==3) {
			areaHeight = digitimer.centerScorerBackLabel.getHeight();
			s = digitimer.leftAdd.getText().toString()+"lv";
		}
		// 現在の文字サイズを取得する
		size = digitimer.leftAdd.getTextSize();
		Paint p = new Paint();
		p.setTextSize(size);
		// オプション部分の大きさが存在する場合は、それを取り出す
		float savedSize = Float.valueOf(DigitimerM.prefs.getString("size_digim_button", "0"));
		if (savedSize != 0) size = savedSize;
		// 枠からはみ出すまで大きくする
		flag = true; i=0;
		while (flag) {
			i=i+1; if (i>10000) {flag = false;}
			size = size + 1;
			p.setTextSize(size);
			neededWidth = p.measureText(s);
			FontMetrics fm1 = p.getFontMetrics();
			lineHeight = Math.abs(fm1.top)+fm1.bottom;
			// テキストが領域に収まる最大の大きさを求める
			if (areaWidth<=neededWidth) {flag = false;}
			if (areaHeight<=(int)lineHeight) {flag = false;}
		}
		// 枠に収まるまで小さくする
		flag = true; i=0;
		// Example: the search starts at 20 and the width overflows at 31, so the grow loop stops
		// at 31. This loop first tries 30 and stops there if 30 fits both ways. Measurement uses
		// Paint's default typeface.
		while (flag) {
			i=i+1; if (i>10000) {flag = false;}
			size = size - 1;
			p.setTextSize(size);
			neededWidth = p.measureText(s);
			FontMetrics fm1 = p.getFontMetrics();
			lineHeight = Math.abs(fm1.top)+fm1.bottom;
			if (areaWidth>=neededWidth) {
				if (areaHeight>=(int)lineHeight) {
					flag = false;
				}
			}
		}
		digitimer.uiHandler.post(new ApplyButtonSize(this,size));
	}
}
