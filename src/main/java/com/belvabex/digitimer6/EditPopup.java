/*
 * A dialog that adjusts the owner's savedValue with plus and minus buttons. A touch-down on plus
 * or minus plays a click and steps the value once. A long press starts a thread that posts one
 * more step every 100 ms to handler, until lifting the finger clears repeating. The owner's color
 * chooses the step size, the wrap rule and the button colors. The save button dismisses the
 * dialog.
 */
package com.belvabex.digitimer6;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class EditPopup extends Dialog implements OnTouchListener, OnLongClickListener {
	/** オーナー */
	final DigitimerM owner;
	/** GUI部品 */
	TextView titleText,valueText,shadowText;
	Button plusButton,minusButton,saveButton;
	Thread repeatThread;
	String text;
	boolean repeating;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the dialog. The repeat threads post their steps here, so increment and decrement
	 * touch the views on that thread. Posted Runnables run directly and do not pass through
	 * handleMessage.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (repeatThread != null) {
				repeatThread.stop();
				repeatThread = null;
			}
		}
	};
	public EditPopup(DigitimerM owner) {
		super(owner);
		this.owner = owner;
	}
	/**
	 * Runs on repeatThread: every 100 ms while repeating is true it posts a click and an
	 * increment. These follow the single step onTouch already made at touch-down.
	 */
	public Runnable incrementTask = new Runnable() {  
		public void run() {
			while(repeating){
				try {
					Thread.sleep(100); 
				} catch (InterruptedException e) {}
				handler.post(new Runnable() {  
					public void run()
					{
						DigitimerM.playClickSound();
						increment();
					}
				});
			}
		}
	};
	/**
	 * Green values step by 1000, since refreshText shows thousands; other colors step by 1.
	 */
	public void increment() {
		if (owner.color=="green") {
			owner.savedValue = owner.savedValue + 1000;
		} else {
			owner.savedValue = owner.savedValue + 1;
		}
		this.refreshText();
	}
	public Runnable decrementTask = new Runnable() {  
		public void run() {
			while(repeating){
				try {
					Thread.sleep(100); 
				} catch (InterruptedException e) {}
				handler.post(new Runnable() {  
					public void run()
					{
						DigitimerM.playClickSound();
						decrement();
					}
				});
			}
		}
	};
	public void decrement() {
		if (owner.color=="green") {
			owner.savedValue = owner.savedValue-1000;
		} else {
			owner.savedValue = owner.savedValue-1;
		}
		this.refreshText();
	}
	public void close() {
		this.dismiss();
	}
	/**
	 * Wraps the value, then shows it as two digits padded with a space. Green: 99500 + 1000 =
	 * 100500 wraps to 500 and shows " 0", since (500/1000)%100 is 0. Going below zero, -1000 wraps
	 * to 99000 and shows 99. Other colors wrap between 0 and maxValue: with maxValue 9, 10 becomes
	 * 0 and -1 becomes 9.
	 */
	public void refreshText() {
		if (owner.color=="green") {
			if (owner.savedValue > 99999) {
				owner.savedValue = owner.savedValue-100000;
			} else if (owner.savedValue < 0) {
				owner.savedValue = owner.savedValue + 100000;
			}
			
			text=String.format("%1$2d", (owner.savedValue / 1000)%100);
		} else {
			if (owner.savedValue > owner.maxValue) {
				owner.savedValue = 0;
			} else if (owner.savedValue < 0) {
				owner.savedValue = owner.maxValue;
			}
			
			text=String.format("%1$2d", owner.savedValue);
		}
		valueText.setText(text);
	}
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_edit);
			
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// Dialog の背景を半透明の黒にする
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
		titleText = findViewById(R.id.view_text);
		valueText = findViewById(R.id.edit_text);
		shadowText = findViewById(R.id.edit_textBack);
		plusButton = findViewById(R.id.edit_plus);
		minusButton = findViewById(R.id.edit_minus);
		saveButton = findViewById(R.id.edit_save);
		plusButton.setOnTouchListener(this);
		minusButton.setOnTouchListener(this);
		saveButton.setOnTouchListener(this);
		plusButton.setOnLongClickListener(this);
		minusButton.setOnLongClickListener(this);
		saveButton.setOnLongClickListener(this);
		this.valueText.setTypeface(DigitimerM.typeface);
		this.shadowText.setTypeface(DigitimerM.typeface);
		// While the dialog is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
	}

	/**
	 * Returning false leaves the press unconsumed; the repeating stops when onTouch sees
	 * ACTION_UP.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v==plusButton){
			repeating=true;
			repeatThread  = new Thread(incrementTask);
			repeatThread.start();
			return false;
		} else if (v==minusButton) {
			repeating=true;
			repeatThread  = new Thread(decrementTask);
			repeatThread.start();
			return false;
		}
		return false;
	}
	/**
	 * refreshText runs on each start, so the value is wrapped and shown as it stands when the
	 * dialog appears. A color matching none of the four names falls through to white.
	 */
	public void onStart(){
		super.onStart();
		refreshText();
		titleText.setText(owner.editorTitle);
		if (owner.color == "red") {
			valueText.setTextColor(DigitimerM.activeColor);
			plusButton.setTextColor(DigitimerM.activeColor);
			minusButton.setTextColor(DigitimerM.activeColor); 
			plusButton.setBackgroundDrawable(owner.redButton1);
			minusButton.setBackgroundDrawable(owner.redButton2);
		} else if (owner.color == "orange") {
			valueText.setTextColor(DigitimerM.accentColor);
			plusButton.setTextColor(DigitimerM.accentColor);
			minusButton.setTextColor(DigitimerM.accentColor);
			plusButton.setBackgroundDrawable(owner.orangeButton1);
			minusButton.setBackgroundDrawable(owner.orangeButton2);
		} else if (owner.color == "green") {
			valueText.setTextColor(DigitimerM.colorGreen);
			plusButton.setTextColor(DigitimerM.colorGreen);
			minusButton.setTextColor(DigitimerM.colorGreen);
			plusButton.setBackgroundDrawable(owner.greenButton1);
			minusButton.setBackgroundDrawable(owner.greenButton2);
		} else if (owner.color == "lightblue") {
			valueText.setTextColor(DigitimerM.colorAqua);
			plusButton.setTextColor(DigitimerM.colorAqua);
			minusButton.setTextColor(DigitimerM.colorAqua);
			plusButton.setBackgroundDrawable(owner.aquaButton1);
			minusButton.setBackgroundDrawable(owner.aquaButton2);
		}  else {
			valueText.setTextColor(DigitimerM.colorWhite);
			plusButton.setTextColor(DigitimerM.colorWhite);
			minusButton.setTextColor(DigitimerM.colorWhite);
			plusButton.setBackgroundDrawable(owner.whiteButton1);
			minusButton.setBackgroundDrawable(owner.whiteButton2);
		}
	}
	/**
	 * Returns false so the buttons' own touch handling still runs, and that handling detects the
	 * long press that starts repetition.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v == plusButton) {
				DigitimerM.playClickSound();
				increment();
			} else if (v == minusButton) {
				DigitimerM.playClickSound();
				decrement();
			} else if (v == saveButton) {
				close();
			}
			break;
		case MotionEvent.ACTION_UP:
			repeating = false;
			break;
		}
		return false;
	}
}
