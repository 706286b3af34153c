/*
 * Computes one text size shared by four caption views and posts it to uiHandler as an
 * ApplyDummySize. In mode 3 the captions are leftTimeoutCaption, leftShotsCaption,
 * centerDummyScorer and assist2Label; otherwise they are leftPenaltyCaption, leftPlayerCaption,
 * leftPenaltyTimeCaption and centerDummyPeriod. The first caption gets a full grow-then-shrink
 * fit. Each later caption only lowers the size further, until its own text fits its own width.
 */
package com.belvabex.digitimer6;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;

class DummyFitTask implements Runnable{
	
	final DigitimerM digitimer;
	final int mode;
	DummyFitTask(DigitimerM digitimer,int mode){
		this.digitimer = digitimer;
		this.mode = mode;
	}
	@Override
	public void run() {
		float oldsize,size;
		int i;
		boolean flag;
		float neededWidth,lineHeight;
		FontMetrics fm;
		int areaWidth,areaHeight;
		// すべてのフィットを一度に行う
		// 1つ目の表示に収まる文字サイズを求める
		String s = digitimer.leftPenaltyCaption.getText().toString();			   //  対象領域テキスト
		if (mode==3) {
			s = digitimer.leftTimeoutCaption.getText().toString();
		}
		areaWidth = digitimer.leftPenaltyCaption.getWidth();                            //　対象領域の幅
		areaHeight = digitimer.leftPenaltyCaption.getHeight();                           //　対象領域の高さ
		if (mode==3) {
			areaWidth = digitimer.leftTimeoutCaption.getWidth();
			areaHeight = digitimer.leftTimeoutCaption.getHeight();
		}
		oldsize = digitimer.leftPenaltyCaption.getTextSize();
		if (mode==3) {
			oldsize = digitimer.leftTimeoutCaption.getTextSize();
		}
		Paint p = new Paint();
		// 保存されているオプション部分の大きさを取り出す
		float savedSize = Float.valueOf(DigitimerM.prefs.getString("size_digim_dummy", "0"));
		if (savedSize != 0) size = savedSize; else size = oldsize;
		// 枠からはみ出すまで大きくする
		flag = true; i=0;
		// Grows one pixel per step until the text reaches the width or the line height reaches the
		// height; a cap of 10000 steps ends the loop in any case.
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
		// Shrinks from the overflow size until both width and height fit. The decrement comes
		// before the check, so the size at which the text overflowed is never accepted.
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
		// 2つ目の表示に収まるまで小さくする
		String s2 = digitimer.leftPlayerCaption.getText().toString();
		if (mode==3) {
			s2 = digitimer.leftShotsCaption.getText().toString();
		}
		
		// Only the width changes here. areaHeight still holds the first caption's height, so that
		// one height bounds all four fits.
		areaWidth = digitimer.leftPlayerCaption.getWidth();
		if (mode==3) {
			areaWidth = digitimer.leftShotsCaption.getWidth();
		}
		p = new Paint();
		p.setTextSize(size);
		neededWidth = p.measureText(s2);
		fm = p.getFontMetrics();
		lineHeight = Math.abs(fm.top)+fm.bottom;
		flag = true;
		// Checked before the loop so a size that already fits is kept; without this test the loop
		// would lower it by at least one. Example: at size 18, a second text that fits at 18 stays
		// at 18.
		if (areaWidth>=neededWidth) {
			if (areaHeight>=(int)lineHeight) {
				flag = false;
			}
		}
		i = 0;
		while (flag) {
			i=i+1; if (i>10000) {flag = false;}
			size = size - 1;
			p.setTextSize(size);
			neededWidth = p.measureText(s2);
			fm = p.getFontMetrics();
			lineHeight = Math.abs(fm.top)+fm.bottom;
			if (areaWidth>=neededWidth) {
				if (areaHeight>=(int)lineHeight) {
					flag = false;
				}
			}
		}
		// 3つ目の表示に収まるまで小さくする
		String s3 = digitimer.leftPenaltyTimeCaption.getText().toString();
		if (mode==3) {
			s3 = digitimer.centerDummyScorer.getText().toString();
		}
		areaWidth = digitimer.leftPenaltyTimeCaption.getWidth();
		if (mode==3) {
			areaWidth = digitimer.centerDummyScorer.getWidth();
		}
		p = new Paint();
		p.setTextSize(size);
		neededWidth = p.measureText(s3);
		fm = p.getFontMetrics();
		lineHeight = Math.abs(fm.top)+fm.bottom;
		flag = true;
		if (areaWidth>=neededWidth) {
			if (areaHeight>=(int)lineHeight) {
				flag = false;
			}
		}
		i = 0;
		while (flag) {
			i=i+1; if (i>10000) {flag = false;}
			size = size - 1;
			p.setTextSize(size);
			neededWidth = p.measureText(s3);
			fm = p.getFontMetrics();
			lineHeight = Math.abs(fm.top)+fm.bottom;
			if (areaWidth>=neededWidth) {
				if (areaHeight>=(int)lineHeight) {
					flag = false;
				}
			}
		}
		// 4つ目の表示に収まるまで小さくする
		String s4 = digitimer.centerDummyPeriod.getText().toString();
		if (mode==3) {
			s4 = digitimer.assist2Label.getText().toString();
		}
		areaWidth = digitimer.centerDummyPeriod.getWidth();
		if (mode==3) {
			areaWidth = digitimer.assist2Label.getWidth();
		}
		p = new Paint();
		p.setTextSize(size);
		neededWidth = p.measureText(s4);
		fm = p.getFontMetrics();
		lineHeight = Math.abs(fm.top)+fm.bottom;
		flag = true;
		if (areaWidth>=neededWidth) {
			if (areaHeight>=(int)lineHeight) {
				flag = false;
			}
		}
		i = 0;
		while (flag) {
			i=i+1; if (i>10000) {flag = false;}
			size = size - 1;
			p.setTextSize(size);
			neededWidth = p.measureText(s4);
			fm = p.getFontMetrics();
			lineHeight = Math.abs(fm.top)+fm.bottom;
			if (areaWidth>=neededWidth) {
				if (areaHeight>=(int)lineHeight) {
					flag = false;
				}
			}
		}
		// After the first pass the size only goes down, so the posted value is no larger than any
		// single pass allowed.
		digitimer.uiHandler.post(new ApplyDummySize(this,size));
	}

}
