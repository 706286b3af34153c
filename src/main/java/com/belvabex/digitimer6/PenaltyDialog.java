/*
 * Lets the user enter or change one penalty for the left or right side of a DigitimerM screen: a
 * player number typed on a digit pad, a time picked from presets or step buttons, and a personal
 * or technical type. The parent fills penaltyDialogAction, selectedPenaltyRow and its three preset
 * fields, and onStart copies them in each time the dialog shows. onTouch routes every button
 * press, and the add or update label passes the result back through the parent's queue or set
 * methods, then dismisses. Holding a time step button starts a worker thread that posts a step to
 * threadHandler every 100 ms until a touch-up or cancel clears repeating.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class PenaltyDialog extends Dialog implements View.OnTouchListener, View.OnLongClickListener{
	
	/**
	 * Receives the finished entry and supplies the presets read in onStart; it is also the Context
	 * the dialog is built on.
	 */
	final DigitimerM parent;
	
	/**
	 * Copy of the preset read in onStart; confirm and confirmUpdate read
	 * technicalButton.isChecked() instead, so the radio buttons hold the live choice.
	 */
	boolean technical;
	
	/**
	 * Penalty time in milliseconds; the four step methods keep it within 0 to 5999999, which
	 * refreshTimer shows as 00:00 to 99:59.
	 */
	int timeMillis;
	/**
	 * Copied from parent.penaltyDialogAction and only tested for the substrings "left" (otherwise
	 * right side) and "Add" (otherwise update).
	 */
	String mode;
	int entryIndex;
	String playerText;
	
	TextView timerText;
	TextView penaltyPlayer;
	
	TextView penaltyOption0;
	TextView penaltyOption1;
	TextView penaltyOption2;
	TextView penaltyOption3;
	
	Button digit0;
	Button digit1;
	Button digit2;
	Button digit3;
	Button digit4;
	Button digit5;
	Button digit6;
	Button digit7;
	Button digit8;
	Button digit9;
	
	Button spaceButton;
	Button clearButton;
	
	RadioButton personalButton;
	RadioButton technicalButton;
	
	LinearLayout personalLayout;
	LinearLayout technicalLayout;
	
	Button minuteUpButton;
	Button minuteDownButton;
	Button secondUpButton;
	Button secondDownButton;
	
	LinearLayout upLayout;
	LinearLayout downLayout;
	
	/**
	 * True while the time step rows are showing in place of the personal and technical rows.
	 */
	boolean editMode;
	
	ImageView editButton;
	
	TextView playerLabel;
	TextView penaltyAddText;
	TextView penaltyUpdateText;
	TextView leftColorText;
	TextView rightColorText;
	
	Thread repeatThread;
	/**
	 * Loop condition of the worker: set by onLongClick, cleared on touch-up, cancel or onStart.
	 */
	boolean repeating;
	
	/**
	 * Runs on repeatThread, and every 100 ms posts one click and one minuteUp to threadHandler, so
	 * the step itself runs on the handler's thread and not on the worker. The flag is checked only
	 * before the sleep, so a release during a sleep still lets one more step through.
	 */
	public Runnable minuteUpTask = new Runnable() {
		public void run() {
			while(repeating){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
			}
			threadHandler.post(new Runnable(){
 
				public void run() { 
					DigitimerM.playClickSound();
					minuteUp();
	                }
				   });
			}
		}
	};
	/**
	 * Same loop as minuteUpTask, stepping minuteDown.
	 */
	public Runnable minuteDownTask = new Runnable() {
		public void run() {
			while(repeating){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
			}
			threadHandler.post(new Runnable(){
 
				public void run() { 
					DigitimerM.playClickSound();
					minuteDown();
	                }
				   });
			}
		}
	};
	
	
	
	/**
	 * Same loop as minuteUpTask, stepping secondUp.
	 */
	public Runnable secondUpTask = new Runnable() {
		public void run() {
			while(repeating){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
			}
			threadHandler.post(new Runnable(){
 
				public void run() { 
					DigitimerM.playClickSound();
					secondUp();
	                }
				   });
			}
		}
	};
		
	/**
	 * Same loop as minuteUpTask, stepping secondDown.
	 */
	public Runnable secondDownTask = new Runnable() {
		public void run() {
			while(repeating){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
			}
			threadHandler.post(new Runnable(){
 
				public void run() { 
					DigitimerM.playClickSound();
					secondDown();
	                }
				   });
			}
		}
	};
	
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the dialog.
	 * Runnables given to post run there and never reach handleMessage, which reacts only to sent
	 * messages, by stopping and clearing repeatThread.
	 */
	private Handler threadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (repeatThread != null){
				repeatThread.stop();
				repeatThread = null;
			}
		}
	};
	
	public PenaltyDialog(final DigitimerM parent)
	{
		
		super(parent);
		
		this.parent = parent;
		
		
	}
	
	/**
	 * Adds a new entry through the parent's queue method for the side named in mode; any mode
	 * without "left" goes to the right side.
	 */
	public void confirm(){
		String playerString = penaltyPlayer.getText().toString();
		int timeMillisInt = timeMillis;
		if (mode.contains("left")){
			parent.queueLeftPenalty(playerString, timeMillisInt, technicalButton.isChecked());
		}else{
			parent.queueRightPenalty(playerString, timeMillisInt, technicalButton.isChecked());
		}
		dismiss();
		
	}
	
	public void appendDigit(int num){
		// Shifts left by one character, so the field keeps its length: "00" then 7 gives "07",
		// then 3 gives "73". The text must be non-empty, since substring(1) on "" throws
		// StringIndexOutOfBoundsException.
		penaltyPlayer.setText(penaltyPlayer.getText().toString().substring(1) + String.valueOf(num));
	}
	
	/**
	 * Swaps between the type rows and the time step rows, and sets the icon to match the state it
	 * switches into.
	 */
	public void toggleEditMode(){
		if (editMode){
			editMode = false;
			editButton.setImageResource(R.drawable.edit_button);
			personalLayout.setVisibility(View.VISIBLE);
			technicalLayout.setVisibility(View.VISIBLE);
			upLayout.setVisibility(View.GONE);
			downLayout.setVisibility(View.GONE);
		}else{
			editMode = true;
			editButton.setImageResource(R.drawable.exit_button);
			personalLayout.setVisibility(View.GONE);
			technicalLayout.setVisibility(View.GONE);
			upLayout.setVisibility(View.VISIBLE);
			downLayout.setVisibility(View.VISIBLE);
			
		}
	}
	
	public void setMinutes(int minutes){
		// Zero stands for the 30-second preset; any other value is whole minutes, so 2 gives
		// 120000 ms.
		if (minutes == 0){
			timeMillis = 30000;
		}else{
			timeMillis = minutes * 60000;
		}
		refreshTimer();
	}
	public void refreshTimer(){
		String timeString;
		// Whole seconds only, so 90500 ms becomes 90 s and shows as 01:30. Minutes are not capped
		// at 59, so 5999999 ms shows as 99:59.
		int timeSec = timeMillis / 1000;
		int min = timeSec /60;
		int sec = timeSec % 60;
		timeString = String.format("%1$02d", min) + ":" + String.format("%1$02d", sec);
		
		timerText.setText(timeString);
	}
	
	public void minuteDown(){
		timeMillis = timeMillis - 60000;
		// Wraps below zero to the top of the range: 30000 - 60000 = -30000, plus 6000000 gives
		// 5970000, shown as 99:30.
		if (timeMillis < 0){
			timeMillis = timeMillis + 5999999 + 1;
		}
		refreshTimer();
	}
	
	public void minuteUp(){
		timeMillis = timeMillis + 60000;
		// Wraps past 5999999 to the bottom: 5970000 + 60000 = 6030000, minus 6000000 gives 30000,
		// shown as 00:30.
		if (timeMillis >5999999){
			timeMillis = timeMillis - 5999999 - 1;
		}
		refreshTimer();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests after
		// content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.popup_penaltym);
		// Fills the screen so the translucent black background covers the activity behind the
		// dialog.
		getWindow().setLayout(   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200,0,0,0))); // 透明度0〜255で背景を黒く
		
		playerLabel = findViewById(R.id.player_text);
		penaltyPlayer = findViewById(R.id.penalty_player);
		digit1 = findViewById(R.id.set_no1);
		digit2 = findViewById(R.id.set_no2);
		digit3 = findViewById(R.id.set_no3);
		digit4 = findViewById(R.id.set_no4);
		digit5 = findViewById(R.id.set_no5);
		digit6 = findViewById(R.id.set_no6);
		digit7 = findViewById(R.id.set_no7);
		digit8 = findViewById(R.id.set_no8);
		digit9 = findViewById(R.id.set_no9);
		clearButton = findViewById(R.id.set_noC);
		digit0 = findViewById(R.id.set_no0);
		spaceButton= findViewById(R.id.set_noS);
		
		personalLayout = findViewById(R.id.personal_linear);
		technicalLayout = findViewById(R.id.technical_linear);
		
		
		timerText = findViewById(R.id.penalty_timer);
		penaltyOption0 = findViewById(R.id.penalty_00);
		penaltyOption1 = findViewById(R.id.penalty_01);
		penaltyOption2 = findViewById(R.id.penalty_02);
		penaltyOption3 = findViewById(R.id.penalty_03);
		
		
		
		personalButton = findViewById(R.id.personal_button);
		technicalButton = findViewById(R.id.technical_button);
		
		editButton = findViewById(R.id.edit_button);
		upLayout = findViewById(R.id.up_linear);
		downLayout = findViewById(R.id.down_linear);
		
		minuteUpButton = findViewById(R.id.minite_up);
		minuteDownButton = findViewById(R.id.minite_down);
		secondUpButton = findViewById(R.id.second_up);
		secondDownButton = findViewById(R.id.second_down);
		
		penaltyAddText = findViewById(R.id.penalty_add);
		penaltyUpdateText = findViewById(R.id.penalty_update);
		
		leftColorText = findViewById(R.id.left_color);
		rightColorText = findViewById(R.id.right_color);
		
		
		// One listener serves every control, and onTouch tells them apart by object identity.
		digit1.setOnTouchListener(this);
		digit2.setOnTouchListener(this);
		digit3.setOnTouchListener(this);
		digit4.setOnTouchListener(this);
		digit5.setOnTouchListener(this);
		digit6.setOnTouchListener(this);
		digit7.setOnTouchListener(this);
		digit8.setOnTouchListener(this);
		digit9.setOnTouchListener(this);
		digit0.setOnTouchListener(this);
		spaceButton.setOnTouchListener(this);
		clearButton.setOnTouchListener(this);
		
		penaltyOption0.setOnTouchListener(this);
		penaltyOption1.setOnTouchListener(this);
		penaltyOption2.setOnTouchListener(this);
		penaltyOption3.setOnTouchListener(this);
		
		penaltyAddText.setOnTouchListener(this);
		penaltyUpdateText.setOnTouchListener(this);
		
		personalButton.setOnTouchListener(this);
		technicalButton.setOnTouchListener(this);
		
		editButton.setOnTouchListener(this);
		
		minuteUpButton.setOnTouchListener(this);
		minuteDownButton.setOnTouchListener(this);
		secondUpButton.setOnTouchListener(this);
		secondDownButton.setOnTouchListener(this);
		// Only the four step buttons repeat while held.
		minuteUpButton.setOnLongClickListener(this);
		minuteDownButton.setOnLongClickListener(this);
		secondUpButton.setOnLongClickListener(this);
		secondDownButton.setOnLongClickListener(this);
		
		penaltyPlayer.setTypeface(DigitimerM.typeface);
		timerText.setTypeface(DigitimerM.typeface);
		
		// Hardware volume keys adjust the music stream while the dialog has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onLongClick(View v) {
		// The ACTION_DOWN in onTouch has already made one step; this starts the repeating worker
		// for the held button.
		if(v == minuteUpButton ) {
			repeating = true;
			repeatThread = new Thread(minuteUpTask);
			repeatThread.start();
			return false;
		}
		if(v == minuteDownButton ) {
			repeating = true;
			repeatThread = new Thread(minuteDownTask);
			repeatThread.start();
			return false;
		}
		if(v == secondUpButton ) {
			repeating = true;
			repeatThread = new Thread(secondUpTask);
			repeatThread.start();
			return false;
		}
		if(v == secondDownButton ) {
			repeating = true;
			repeatThread = new Thread(secondDownTask);
			repeatThread.start();
			return false;
		}
		return false;
	}
	
	public void onStart(){
		
		super.onStart();
	    applyFullscreenFlag();
	    
	    
		// entryIndex and mode are read on every show, so the same dialog instance is reused for each
		// edit.
		entryIndex = parent.selectedPenaltyRow;
	
		mode = parent.penaltyDialogAction;
		// Highlights the colour bar of the side being edited and blanks the other.
		if (mode.contains("left")){
			leftColorText.setBackgroundColor(DigitimerM.activeColor2);
			rightColorText.setBackgroundColor(DigitimerM.colorBlack);
		}
		else{
			leftColorText.setBackgroundColor(DigitimerM.colorBlack);
			rightColorText.setBackgroundColor(DigitimerM.activeColor2);
		}
		
		if (mode.contains("Add")){
			penaltyAddText.setVisibility(View.VISIBLE);
			penaltyUpdateText.setVisibility(View.GONE);
		}
		else{
			penaltyAddText.setVisibility(View.GONE);
			penaltyUpdateText.setVisibility(View.VISIBLE);
		}
		
		// An add starts from a 30 s penalty, whatever was set last time; an edit from the time
		// of the entry that the list left in penaltyTimePreset.
		timeMillis = 30000;
		if (!mode.contains("Add")) timeMillis = parent.penaltyTimePreset;
		refreshTimer();
		// Taken as given; appendDigit relies on it being non-empty.
		playerText = parent.penaltyPlayerPreset;
		penaltyPlayer.setText(playerText);
		
		technical =parent.penaltyTechnicalPreset;
		if (technical){
			technicalButton.setChecked(true);
		}else{
			personalButton.setChecked(true);
		}
		// Set true so the toggle below lands in the non-edit state, showing the type rows whatever
		// state the last show ended in.
		editMode = true;
		toggleEditMode();
		
		// Ends a worker loop that may still be running from the last show.
		repeating = false;
		applyFullscreenFlag();
		
	}
	
	public boolean onTouch(View v, MotionEvent event) { 
		// Acts on ACTION_DOWN, so each button responds as soon as it is pressed; releasing a step
		// button ends a repeat.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v == digit1) {
				DigitimerM.playClickSound();
				appendDigit(1);
			}
			else if (v == digit2) {
				DigitimerM.playClickSound();
				appendDigit(2);
			}
			else if (v == digit3) {
				DigitimerM.playClickSound();
				appendDigit(3);
			}
			else if (v == digit4) {
				DigitimerM.playClickSound();
				appendDigit(4);
			}
			else if (v == digit5) {
				DigitimerM.playClickSound();
				appendDigit(5);
			}
			else if (v == digit6) {
				DigitimerM.playClickSound();
				appendDigit(6);
			}
			else if (v == digit7) {
				DigitimerM.playClickSound();
				appendDigit(7);
			}
			else if (v == digit8) {
				DigitimerM.playClickSound();
				appendDigit(8);
			}
			else if (v == digit9) {
				DigitimerM.playClickSound();
				appendDigit(9);
			}
			else if (v == digit0) {
				DigitimerM.playClickSound();
				appendDigit(0);
			}
			
			else if (v == spaceButton) {
				// Plays a click only and leaves the player text unchanged.
				DigitimerM.playClickSound();
			}
			else if (v == clearButton) {
				DigitimerM.playClickSound();
				clearPlayer();
			}
			else if (v == penaltyOption0) {
				DigitimerM.playClickSound();
				// The 30-second preset also switches the type to technical, while the minute
				// presets switch it to personal.
				setMinutes(0);
				technicalButton.setChecked(true);
			}
			
			else if (v == penaltyOption1) {
				DigitimerM.playClickSound();
				setMinutes(1);
				personalButton.setChecked(true);
			}
			else if (v == penaltyOption2) {
				DigitimerM.playClickSound();
				setMinutes(2);
				personalButton.setChecked(true);
			}
			else if (v == penaltyOption3) {
				DigitimerM.playClickSound();
				setMinutes(3);
				personalButton.setChecked(true);
			}
			
			else if (v == penaltyAddText) {
				// The add and update labels play no click and close the dialog.
				confirm();
			}
			else if (v == penaltyUpdateText) {
				confirmUpdate();
			}
			
			else if (v == personalButton) {
				DigitimerM.playClickSound();
			}
			else if (v == technicalButton) {
				DigitimerM.playClickSound();
			}
			else if (v == editButton) {
				DigitimerM.playClickSound();
				toggleEditMode();
			}
			else if (v == minuteUpButton) {
				DigitimerM.playClickSound();
				minuteUp();
			}
			else if (v == minuteDownButton) {
				DigitimerM.playClickSound();
				minuteDown();
			}
			else if (v == secondUpButton) {
				DigitimerM.playClickSound();
				secondUp();
			}
			else if (v == secondDownButton) {
				DigitimerM.playClickSound();
				secondDown();
			}
			
			
			
			break; 
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: // when a scroll takes the touch
			
			// Clears the flag the worker loop tests; the worker exits at its next check.
			if (v == minuteUpButton) {
				repeating = false;
			}
			else if (v == minuteDownButton) {
				repeating = false;
			}
			else if (v == secondUpButton) {
				repeating = false;
			}
			else if (v == secondDownButton) {
				repeating = false;
			}
			
			
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		// Returning false leaves the event to the view as well, which lets the step buttons detect
		// a long press and the radio buttons check themselves.
		return false;
	}
	
	/**
	 * Follows the app-wide DigitimerM.fullScreen setting each time it is called.
	 */
	public void applyFullscreenFlag() {
	    
	    if (DigitimerM.fullScreen){
	    	getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	    else{
	    	getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	    
	}
	
	public void clearPlayer(){
		// Resets to two zeros, which appendDigit then shifts into.
		penaltyPlayer.setText("00");
	}
	
	public void secondDown(){
		timeMillis = timeMillis - 1000;
		// Same wrap as minuteDown: 0 - 1000 gives 5999000, shown as 99:59.
		if (timeMillis < 0){
			timeMillis = timeMillis + 5999999 + 1;
		}
		refreshTimer();
	}
	
	public void secondUp(){
		timeMillis = timeMillis + 1000;
		// At the top, 5999000 + 1000 = 6000000 wraps to 0.
		if (timeMillis > 5999999){
			timeMillis = timeMillis - 5999999 - 1;
		}
		refreshTimer();
	}
	
	/**
	 * Replaces the entry at entryIndex read in onStart, rather than adding a new one.
	 */
	public void confirmUpdate(){
		String playerString = penaltyPlayer.getText().toString();
		int timeMillisInt = timeMillis;
		// Same side rule as confirm: any mode without "left" updates the right list.
		if (mode.contains("left")){
			parent.setLeftPenalty(playerString, timeMillisInt, technicalButton.isChecked(), entryIndex);
		}else{
			parent.setRightPenalty(playerString, timeMillisInt, technicalButton.isChecked(), entryIndex);
		}
		dismiss();
		
	}

}
