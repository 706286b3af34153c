/*
 * Presents a full-screen settings dialog that copies stored preferences into its widgets, lets the
 * user edit them, and writes them back only when Save is touched. onCreate binds every view and
 * registers the dialog itself as the touch, long-click and checked-change listener. onStart runs
 * after it on each showing and reloads all values with the initializing flag raised, so the
 * listener callbacks that the reload triggers play no click sound. Edits collect in fields and in
 * the views' texts, which savePreferences reads on Save, while the static DigitimerM flags
 * modeChanged, settingsChanged and settingsUnsaved tell the rest of the app what happened. Holding
 * a plus, minus or scroll control starts a worker thread that repeats the step through stopHandler
 * until the touch ends.
 */
package com.belvabex.digitimer6;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The dialog is its own listener for every event kind and finds the source by comparing the view
 * reference or id against its fields. A new control therefore has to be both registered in
 * onCreate and matched in the handler that receives its events, or its events reach a handler with
 * no branch for it.
 */
public class SettingsDialog extends Dialog implements View.OnLongClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
	
	Button saveButton;
	Button cancelButton;
	
	/**
	 * The main timer's two-digit minute and second displays. inputDigit writes them one digit at a
	 * time, and savePreferences stores their text directly under pref_minite8 and pref_second8.
	 */
	TextView minuteView;
	TextView secondView;
	TextView intervalMinuteView;
	TextView intervalSecondView;
	TextView halfMinuteView;
	TextView halfSecondView;
	TextView intervalTimeView;
	TextView halfTimeView;
	TextView loopText;
	TextView autoText;
	TextView clockText;
	TextView secondLabel;
	TextView delaySecondView;
	TextView arrowText;
	TextView foulText;
	TextView timeoutText;
	TextView overtimeMinuteView;
	TextView overtimeSecondView;
	
	/**
	 * Overtime length shown as minutes and seconds, stepped by incrementOvertime and
	 * decrementOvertime and saved under the pref_overtime keys ending in 8.
	 */
	TextView overtimeMinuteView8;
	TextView overtimeSecondView8;
	TextView scoreText8;
	TextView goalText8;
	
	TextView foulText5;
	TextView timeoutText5;
	TextView overtimeMinuteView5;
	TextView overtimeSecondView5;
	
	/**
	 * Displays for the time stored under pref_penalty_minite8 and pref_penalty_second8. onCreate
	 * hides minorLinear, but onStart still loads these views, so Save writes back whatever they
	 * hold.
	 */
	TextView minorText;
	TextView minorMinuteView;
	TextView minorSecondView;
	TextView beforeMinuteView;
	TextView beforeSecondView;
	TextView backText;
	
	
	/**
	 * Each layout or scroll view here is a settings panel that selectPanel shows or hides when its
	 * header TextView, in the group starting at timerView, is touched.
	 */
	LinearLayout timerList;
	LinearLayout intervalList;
	LinearLayout countUpList;
	LinearLayout clockList;
	LinearLayout delayList;
	LinearLayout centerList;
	LinearLayout centerListS;
	ScrollView foulScroll;
	LinearLayout timeoutPanel;
	LinearLayout penaltyList;
	
	LinearLayout periodList;
	LinearLayout bluetoothList;
	LinearLayout barList;
	LinearLayout soundList;
	LinearLayout screenList;
	LinearLayout modeList;
	LinearLayout centerList8;
	LinearLayout periodList8;

	LinearLayout fontList;
	
	ScrollView foulScroll5;
	LinearLayout timeoutList5;
	LinearLayout periodList5;
	
	/**
	 * Touch targets that scroll the settings list: a tap moves 50 pixels, and holding starts a
	 * worker that moves in 10-pixel steps.
	 */
	TextView scrollUpView;
	TextView scrollDownView;

	/**
	 * Keypad: the digit buttons feed inputDigit, C switches entry between minutes and seconds, and
	 * the touch handler gives S no action.
	 */
	Button timer1Button;
	Button timer2Button;
	Button timer3Button;
	Button timer4Button;
	Button timer5Button;
	Button timer6Button;
	Button timer7Button;
	Button timer8Button;
	Button timer9Button;
	Button timer0Button;
	Button timerSButton;
	Button timerCButton;
	
	/**
	 * Panel headers. selectPanel gives the touched one the active border and gives every other
	 * listed header the plain border.
	 */
	TextView timerView;
	TextView intervalView;
	TextView countUpView;
	TextView clockView;
	TextView delayView;
	TextView centerView;
	TextView centerViewS;
	TextView foulView;
	TextView timeoutView;
	TextView periodView;
	TextView bluetoothView;
	TextView barView;
	TextView soundView;
	TextView screenView;
	TextView modeView;
	TextView centerView8;
	TextView periodView8;
	TextView penaltyView;
	TextView fontView;
	
	TextView foulView5;
	TextView timeoutView5;
	TextView periodView5;
	
	CheckBox intervalCheck;
	CheckBox loopCheck;
	CheckBox autoCheck;
	CheckBox penaltyTimerCheck;
	CheckBox penaltySoundCheck;
	CheckBox colorCheck;
	CheckBox englishCheck;
	CheckBox zeroCheck;
	CheckBox backCheck;
	CheckBox clockScoreCheck;
	
	/**
	 * Radio groups share one handler, which identifies the choice by the checked RadioButton, so
	 * each button must stay a field for that comparison.
	 */
	RadioGroup countUpGroup;
	RadioButton countUpButton;
	RadioButton countDownButton;
	RadioGroup periodGroup;
	RadioButton period2Button;
	RadioButton period4Button;
	RadioGroup periodGroup8;
	RadioGroup arrowGroup;
	RadioGroup resetFoulGroup;
	RadioGroup resetTimeoutGroup;
	RadioGroup modeGroup;
	/**
	 * Scratch reference the radio handler sets to the button that just became checked.
	 */
	RadioButton checkedButton;
	/**
	 * The position of a button here matches the key it maps to in the radio handler's chain.
	 * onCreate fills slots 0 to 15 of the 20.
	 */
	RadioButton[] modeButtons;
	
	LinearLayout intervalLinear;
	LinearLayout halfLinear;
	LinearLayout clockLinear;
	LinearLayout secondLinear;
	LinearLayout foulLinear;
	LinearLayout timeoutLinear;
	LinearLayout overtimeLinear;
	LinearLayout minorLinear;
	LinearLayout beforeSecondLinear;
	
	LinearLayout overtimeLinear8;
	LinearLayout foulLinear5;
	LinearLayout timeoutLinear5;
	
	Button intervalPlus;
	Button intervalMinus;
	Button halfPlus;
	Button halfMinus;
	Button clockPlus;
	Button clockMinus;
	Button secondPlus;
	Button secondMinus;
	Button foulPlus;
	Button foulMinus;
	Button timeoutPlus;
	Button timeoutMinus;
	Button overtimePlus;
	Button overtimeMinus;
	
	Button overtimePlus8;
	Button overtimeMinus8;
	
	Button foulPlus5;
	Button foulMinus5;
	Button timeoutPlus5;
	Button timeoutMinus5;
	Button overtimePlus5;
	Button overtimeMinus5;
	
	CheckBox centerCheckS;
	CheckBox scoreCheckS;
	RadioButton arrow1Button;
	RadioButton arrow2Button;
	RadioButton arrow3Button;
	
	CheckBox centerCheck8;
	CheckBox scoreCheck8;
	CheckBox goalCheck8;
	RadioButton period8_2Button;
	RadioButton period8_3Button;
	RadioButton period8_4Button;

	Button minorPlus;
	Button minorMinus;
	
	TextView beforeView;
	TextView beforeSecondText;
	CheckBox beforeCheck;	
	LinearLayout beforeList;
	Button beforeSecondPlus;
	Button beforeSecondMinus;
	
	RadioButton resetFoul1Button;
	RadioButton resetFoul2Button;
	RadioButton resetFoul0Button;
	RadioButton resetTimeout1Button;
	RadioButton resetTimeout2Button;
	RadioButton resetTimeout0Button;
	
	
	CheckBox fullScreenCheck;
	CheckBox soundCheck;
	CheckBox screenCheck;
	CheckBox bluetoothCheck;
	CheckBox clock14Check;
	CheckBox separateCheck;
	CheckBox delayCheck;
	CheckBox centerCheck;
	CheckBox endlessCheck;
	
	TextView zeroText;
	TextView englishText;
	
	/**
	 * Key of the mode currently selected, always set from a string literal such as "mode2" or
	 * "mod12". initialMode keeps the value loaded in onStart so Save can tell whether the mode
	 * changed.
	 */
	String modeKey;
	String initialMode;
    /**
     * Period count as text. It starts as the stored pref_period8 string, the period radio buttons
     * replace it with "2", "3" or "4", and it is saved as is.
     */
    String periodText;
	
	/**
	 * One flag of each pair (main, interval, half, overtime, minor) is true once onStart has run.
	 * The select methods always flip both members of a pair together, and the step methods and
	 * inputDigit use the minute flag to choose which half to change.
	 */
	boolean minuteSelected;
	boolean secondSelected;
	boolean intervalMinuteSelected;
	boolean intervalSecondSelected;
	boolean halfMinuteSelected;
	boolean halfSecondSelected;
	boolean overtimeMinuteSelected;
	boolean overtimeSecondSelected;   
	boolean minorMinuteSelected;
	boolean minorSecondSelected;
	
	/**
	 * Set true on the dialog's thread by onLongClick, cleared by onTouch on ACTION_UP or
	 * ACTION_CANCEL, and polled by the repeat workers on their own threads. Clearing it ends every
	 * running repeat loop, not just the one started last.
	 */
	boolean longPressing;
	
	DigitimerM digitimer;
	
	/**
	 * The most recently started repeat worker. Each long click overwrites it, and stopHandler
	 * stops and clears it when that handler receives a message.
	 */
	Thread longPressThread;
	
	/**
	 * Digits typed into the current main-time entry. Typing into one field resets the other
	 * field's count to 0, and the second digit resets the field's own count to 0, so a count of 1
	 * means a half-entered pair.
	 */
	int minuteDigitCount;
	int secondDigitCount;
	/**
	 * Scratch strings inputDigit uses to read the current text and build the new two-digit value
	 * from separate tens and ones.
	 */
	String minuteText;
	String secondText;
	String minuteTens;
	String minuteOnes;
	String secondTens;
	String secondOnes;
	/**
	 * Snapshot of the main time as loaded in onStart, compared with the views' text at Save.
	 */
	String initialMinute;
	String initialSecond;

	/**
	 * Texts kept in step with the views by the increment and decrement methods. intervalMinuteText
	 * and intervalSecondText also feed the Save comparison and start out as the loaded values.
	 */
	String intervalMinuteText;
	String intervalSecondText;
	String halfMinuteText;
	String halfSecondText;
	boolean intervalEnabled;
	boolean intervalAuto;
	/**
	 * Either "up" or "down" once onStart or the radio handler has set it. Both assign literals, so
	 * the == tests against "up" at Save see the same interned object when the values are equal.
	 */
	String countDirection;
	String initialDirection;
	String initialIntervalMinute;
	String initialIntervalSecond;
	
	String overtimeMinuteText;
	String overtimeSecondText;
	String minorMinuteText;
	String minorSecondText;
	
	/**
	 * Working copies of boolean preferences. The checkbox handler updates them, and only
	 * savePreferences writes them out, so Cancel drops them by not saving.
	 */
	boolean bluetoothFlag;
	boolean fullScreenFlag;
	boolean screenLockFlag;
	
	boolean centerFlag;
	boolean goalFlag;
	boolean penaltyTimerFlag;
	boolean penaltySoundFlag;
	boolean colorFlag;
	boolean englishFlag;
	boolean penaltyZeroFlag;
	
	/**
	 * True only while onStart reloads values. The two checked-change handlers test it to keep the
	 * reload silent.
	 */
	boolean initializing;
	
	/**
	 * Numbers parsed by the step methods. Each call parses the view text again, so these only hold
	 * the last value computed.
	 */
	int intervalMinuteValue;
	int intervalSecondValue;
	int halfMinuteValue;
	int halfSecondValue;

	int overtimeMinuteValue;
	int overtimeSecondValue;
	int minorMinuteValue;
	int minorSecondValue;

	ScrollView scrollView;
		
	/**
	 * Only passes the context on. Views are bound later in onCreate, so no view field is usable
	 * before the dialog has been created.
	 */
	public SettingsDialog(Context context) {
		super(context);
	}	

	/**
	 * Run on a worker thread by onLongClick. Every 100 ms while longPressing stays true, it posts
	 * one click and one interval increment to stopHandler, so the view changes happen on the
	 * dialog's thread at about ten steps a second. The flag is tested before the sleep, so one
	 * more step can still be posted just after release.
	 */
	public Runnable intervalPlusRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(100);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  digitimer.playClickSound();
		        	  incrementIntervalTime();
		          }
		        });
			}
		}
	};
	
	/**
	 * Same 100 ms loop as intervalPlusRunner, but each posted step lowers the interval time,
	 * wrapping below zero as decrementIntervalTime does.
	 */
	public Runnable intervalMinusRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(100);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  digitimer.playClickSound();
		        	  decrementIntervalTime();
		          }
		        });
			}
		}
	};	
	

	/**
	 * Repeats incrementHalfTime every 100 ms while the control is held. The step runs on the
	 * dialog's thread through stopHandler.
	 */
	public Runnable halfPlusRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(100);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  digitimer.playClickSound();
		        	  incrementHalfTime();
		          }
		        });
			}
		}
	};
	
	/**
	 * Repeats decrementHalfTime every 100 ms through stopHandler while longPressing stays true.
	 */
	public Runnable halfMinusRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(100);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  digitimer.playClickSound();
		        	  decrementHalfTime();
		          }
		        });
			}
		}
	};	
	
	/**
	 * Held-button loop for the time stored under the pref_penalty keys: it posts incrementMinor
	 * with a click every 100 ms.
	 */
	public Runnable minorPlusRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(100);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  digitimer.playClickSound();
		        	  incrementMinor();
		          }
		        });
			}
		}
	};
	
	/**
	 * Posts decrementMinor with a click every 100 ms until the touch that started the long click
	 * ends.
	 */
	public Runnable minorMinusRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(100);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  digitimer.playClickSound();
		        	  decrementMinor();
		          }
		        });
			}
		}
	};	
	
	/**
	 * Every 10 ms while held, asks the scroll view to move 10 pixels up from its current offset.
	 * ScrollView's smooth scroll clamps the target to its content, so at the top the offset stays
	 * at 0. No click sound plays here.
	 */
	public Runnable scrollUpRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(10);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  int scrollY = scrollView.getScrollY();
		        	  scrollView.smoothScrollTo(0, scrollY - 10);
		          }
		        });
			}
		}
	};	
	
	/**
	 * Downward counterpart of scrollUpRunner: 10 pixels every 10 ms, clamped by ScrollView at the
	 * bottom of its content.
	 */
	public Runnable scrollDownRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(10);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  int scrollY = scrollView.getScrollY();
		        	  scrollView.smoothScrollTo(0, scrollY + 10);
		          }
		        });
			}
		}
	};	
	
	
	/**
	 * Repeats incrementOvertime with a click every 100 ms while the overtime plus button ending in
	 * 8 is held.
	 */
	public Runnable overtimePlusRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(100);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  digitimer.playClickSound();
		        	  incrementOvertime();
		          }
		        });
			}
		}
	};	
	
	/**
	 * Repeats decrementOvertime every 100 ms. onLongClick starts it for overtimeMinus8.
	 */
	public Runnable overtimeMinusRunner = new Runnable(){
		public void run() {
			while(longPressing == true){
				try {
					Thread.sleep(100);
			    } catch (InterruptedException e) {
			    	
			    }		    	
				stopHandler.post(new Runnable() {
		          public void run() {
		        	  digitimer.playClickSound();
		        	  decrementOvertime();
		          }
		        });
			}
		}
	};	
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the dialog, and the Runnables posted here run there. A message sent to it
	 * stops the current repeat worker with Thread.stop and drops the reference.
	 */
	protected Handler stopHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  if(longPressThread != null){
				  longPressThread.stop();
				  longPressThread = null;
			  }
		  }
	};

	/**
	 * Runs once per dialog instance, before the first onStart, so onStart may rely on every view
	 * field being bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView installs the content, or the
		// window rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_setting);
		// Stretches the dialog window to the whole screen. FILL_PARENT is the older name for
		// MATCH_PARENT.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Alpha 200 of 255 makes the black backdrop about 78 percent opaque behind the settings.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        
		// Header views. Touching one of those listed in onTouch calls selectPanel, which opens the
		// matching panel bound in the next group.
		timerView = (TextView)findViewById(R.id.set_timer_view);
		intervalView = (TextView)findViewById(R.id.set_interval_view);
		countUpView = (TextView)findViewById(R.id.set_countup_view);
		clockView = (TextView)findViewById(R.id.set_clock_view);
		delayView = (TextView)findViewById(R.id.set_delay_view);
		centerView = (TextView)findViewById(R.id.set_center_view);
		centerViewS = (TextView)findViewById(R.id.set_center_viewS);
		foulView = (TextView)findViewById(R.id.set_foul_view);
		timeoutView = (TextView)findViewById(R.id.set_timeout_view);
		periodView = (TextView)findViewById(R.id.set_period_view);
		bluetoothView = (TextView)findViewById(R.id.set_bluetooth_view);
		barView = (TextView)findViewById(R.id.set_bar_view);
		soundView = (TextView)findViewById(R.id.set_sound_view);
		screenView = (TextView)findViewById(R.id.set_screen_view);
		modeView = (TextView)findViewById(R.id.set_mode_view);
		periodView8 = (TextView)findViewById(R.id.set_period_view8);
		centerView8 = (TextView)findViewById(R.id.set_center_view8);
		penaltyView = (TextView)findViewById(R.id.set_penalty_view);
		fontView = (TextView)findViewById(R.id.set_font_view);
		
		foulView5 = (TextView)findViewById(R.id.set_foul_view5);
		timeoutView5 = (TextView)findViewById(R.id.set_timeout_view5);
		periodView5 = (TextView)findViewById(R.id.set_period_view5);
		
		// Save commits and dismisses, and Cancel only dismisses. Both act in onTouch on
		// ACTION_DOWN.
		saveButton = (Button)findViewById(R.id.set_save);
		cancelButton = (Button)findViewById(R.id.set_cancel);

		timerList = (LinearLayout)findViewById(R.id.set_timer_list);
		intervalList = (LinearLayout)findViewById(R.id.set_interval_list);
		countUpList = (LinearLayout)findViewById(R.id.set_countup_list);
		clockList = (LinearLayout)findViewById(R.id.set_clock_list);
		delayList = (LinearLayout)findViewById(R.id.set_delay_list);
		centerList = (LinearLayout)findViewById(R.id.set_center_list);
		centerListS = (LinearLayout)findViewById(R.id.set_center_listS);
		foulScroll = (ScrollView)findViewById(R.id.set_foul_list);
		timeoutPanel = (LinearLayout)findViewById(R.id.set_timeout_list);
		periodList = (LinearLayout)findViewById(R.id.set_period_list);
		bluetoothList = (LinearLayout)findViewById(R.id.set_bluetooth_list);
		barList = (LinearLayout)findViewById(R.id.set_bar_list);
		soundList = (LinearLayout)findViewById(R.id.set_sound_list);
		screenList = (LinearLayout)findViewById(R.id.set_screen_list);
		modeList = (LinearLayout)findViewById(R.id.set_mode_list);
		centerList8 = (LinearLayout)findViewById(R.id.set_center_list8);
		periodList8 = (LinearLayout)findViewById(R.id.set_period_list8);
		penaltyList = (LinearLayout)findViewById(R.id.set_penalty_list);
		fontList = (LinearLayout)findViewById(R.id.set_font_list);

		foulScroll5 = (ScrollView)findViewById(R.id.set_foul_list5);
		timeoutList5 = (LinearLayout)findViewById(R.id.set_timeout_list5);
		periodList5 = (LinearLayout)findViewById(R.id.set_period_list5);
		
		// The outer scroll view that scrollUp, scrollDown and the scroll runners move.
		scrollView = (ScrollView)findViewById(R.id.set_scroll_view);
		scrollUpView= (TextView)findViewById(R.id.set_scroll_up);
		scrollDownView= (TextView)findViewById(R.id.set_scroll_down);
		
		minuteView = (TextView)findViewById(R.id.set_minite);
		secondView = (TextView)findViewById(R.id.set_second);
		timer1Button = (Button)findViewById(R.id.set_timer1);
		timer2Button = (Button)findViewById(R.id.set_timer2);
		timer3Button = (Button)findViewById(R.id.set_timer3);
		timer4Button = (Button)findViewById(R.id.set_timer4);
		timer5Button = (Button)findViewById(R.id.set_timer5);
		timer6Button = (Button)findViewById(R.id.set_timer6);
		timer7Button = (Button)findViewById(R.id.set_timer7);
		timer8Button = (Button)findViewById(R.id.set_timer8);
		timer9Button = (Button)findViewById(R.id.set_timer9);
		timerCButton = (Button)findViewById(R.id.set_timerC);
		timer0Button = (Button)findViewById(R.id.set_timer0);
		timerSButton = (Button)findViewById(R.id.set_timerS);
		
		intervalTimeView = (TextView)findViewById(R.id.set_interval_time);
		halfTimeView = (TextView)findViewById(R.id.set_half_time);
		intervalCheck = (CheckBox)findViewById(R.id.set_interval);
		intervalLinear = (LinearLayout)findViewById(R.id.set_interval_linear);
		halfLinear = (LinearLayout)findViewById(R.id.set_half_linear);
		
		intervalMinuteView = (TextView)findViewById(R.id.set_interval_minite);
		intervalSecondView = (TextView)findViewById(R.id.set_interval_second);
		halfMinuteView = (TextView)findViewById(R.id.set_half_minite);
		halfSecondView = (TextView)findViewById(R.id.set_half_second);
		intervalPlus = (Button)findViewById(R.id.set_interval_plus);
		intervalMinus = (Button)findViewById(R.id.set_interval_minus);
		halfPlus = (Button)findViewById(R.id.set_half_plus);
		halfMinus = (Button)findViewById(R.id.set_half_minus);
		
		loopText = (TextView)findViewById(R.id.set_loop_text);
		loopCheck = (CheckBox)findViewById(R.id.set_loop);
		autoText = (TextView)findViewById(R.id.set_auto_text);
		autoCheck = (CheckBox)findViewById(R.id.set_auto);
		
		countUpGroup = (RadioGroup)findViewById(R.id.set_countup_group);
		countUpButton = (RadioButton)findViewById(R.id.set_count_up);
		countDownButton = (RadioButton)findViewById(R.id.set_count_down);
		
		clockLinear = (LinearLayout)findViewById(R.id.set_clock_linear);
		clockText = (TextView)findViewById(R.id.set_clock);
		clockPlus = (Button)findViewById(R.id.set_clock_plus);
		clockMinus = (Button)findViewById(R.id.set_clock_minus);
		clock14Check = (CheckBox)findViewById(R.id.set_clock14);
		separateCheck = (CheckBox)findViewById(R.id.set_separate);
		
		delayCheck = (CheckBox)findViewById(R.id.set_delay);
		secondLinear = (LinearLayout)findViewById(R.id.set_second_linear);		
		secondLabel = (TextView)findViewById(R.id.set_second_text);
		delaySecondView = (TextView)findViewById(R.id.set_delay_second);
		secondPlus = (Button)findViewById(R.id.set_second_plus);
		secondMinus = (Button)findViewById(R.id.set_second_minus);
		
		centerCheck = (CheckBox)findViewById(R.id.set_center);
		arrowText = (TextView)findViewById(R.id.set_arrow_text);
		arrowGroup = (RadioGroup)findViewById(R.id.set_arrow_group);
		arrow1Button = (RadioButton)findViewById(R.id.set_arrow_1);
		arrow2Button = (RadioButton)findViewById(R.id.set_arrow_2);
		arrow3Button = (RadioButton)findViewById(R.id.set_arrow_3);
		
		foulLinear = (LinearLayout)findViewById(R.id.set_foul_linear);
		foulText = (TextView)findViewById(R.id.set_foul);
		foulPlus = (Button)findViewById(R.id.set_foul_plus);
		foulMinus = (Button)findViewById(R.id.set_foul_minus);
		endlessCheck = (CheckBox)findViewById(R.id.set_endless);
		
		timeoutLinear = (LinearLayout)findViewById(R.id.set_timeout_linear);
		timeoutText = (TextView)findViewById(R.id.set_timeout);
		timeoutPlus = (Button)findViewById(R.id.set_timeout_plus);
		timeoutMinus = (Button)findViewById(R.id.set_timeout_minus);
		
		periodGroup = (RadioGroup)findViewById(R.id.set_period_group);
		period2Button = (RadioButton)findViewById(R.id.set_period_2);
		period4Button = (RadioButton)findViewById(R.id.set_period_4);
		overtimeLinear = (LinearLayout)findViewById(R.id.set_overtime_linear);
		overtimeMinuteView = (TextView)findViewById(R.id.set_overtime_minite);
		overtimeSecondView = (TextView)findViewById(R.id.set_overtime_second);
		overtimePlus = (Button)findViewById(R.id.set_overtime_plus);
		overtimeMinus = (Button)findViewById(R.id.set_overtime_minus);
		centerCheckS = (CheckBox)findViewById(R.id.set_centerS);
		scoreCheckS = (CheckBox)findViewById(R.id.set_scoreS);
		
		centerCheck8 = (CheckBox)findViewById(R.id.set_center8);
		scoreCheck8 = (CheckBox)findViewById(R.id.set_score8);
		scoreText8 = (TextView)findViewById(R.id.set_sccore_text8);
		goalText8 = (TextView)findViewById(R.id.set_goal_text8);
		goalCheck8 = (CheckBox)findViewById(R.id.set_goal8);
		
		periodGroup8 = (RadioGroup)findViewById(R.id.set_period_group8);
		period8_2Button = (RadioButton)findViewById(R.id.set_period8_2);
		period8_3Button = (RadioButton)findViewById(R.id.set_period8_3);
		period8_4Button = (RadioButton)findViewById(R.id.set_period8_4);

		overtimeLinear8 = (LinearLayout)findViewById(R.id.set_overtime_linear8);
		overtimeMinuteView8 = (TextView)findViewById(R.id.set_overtime_minite8);
		overtimeSecondView8 = (TextView)findViewById(R.id.set_overtime_second8);
		overtimePlus8 = (Button)findViewById(R.id.set_overtime_plus8);
		overtimeMinus8 = (Button)findViewById(R.id.set_overtime_minus8);
		
		penaltyTimerCheck = (CheckBox)findViewById(R.id.set_penalty_timer);
		penaltySoundCheck = (CheckBox)findViewById(R.id.set_penalty_sound);
		colorCheck = (CheckBox)findViewById(R.id.set_color);
		englishCheck = (CheckBox)findViewById(R.id.set_english);
		
		zeroCheck = (CheckBox)findViewById(R.id.set_zero);
		
		minorText = (TextView)findViewById(R.id.set_minor_text);
		minorLinear = (LinearLayout)findViewById(R.id.set_minor_linear);
		minorMinuteView = (TextView)findViewById(R.id.set_minor_minite);
		minorSecondView = (TextView)findViewById(R.id.set_minor_second);
		minorPlus = (Button)findViewById(R.id.set_minor_plus);
		minorMinus = (Button)findViewById(R.id.set_minor_minus);
		
		backText = (TextView)findViewById(R.id.set_back_text);
		backCheck = (CheckBox)findViewById(R.id.set_back);
	
		resetFoulGroup = (RadioGroup)findViewById(R.id.set_resetfoul_group);
		resetFoul1Button = (RadioButton)findViewById(R.id.set_resetfoul_1);
		resetFoul2Button = (RadioButton)findViewById(R.id.set_resetfoul_2);
		resetFoul0Button = (RadioButton)findViewById(R.id.set_resetfoul_0);
		resetTimeoutGroup = (RadioGroup)findViewById(R.id.set_resettimeout_group);
		resetTimeout1Button = (RadioButton)findViewById(R.id.set_resettimeout_1);
		resetTimeout2Button = (RadioButton)findViewById(R.id.set_resettimeout_2);
		resetTimeout0Button = (RadioButton)findViewById(R.id.set_resettimeout_0);
		
		clockScoreCheck = (CheckBox)findViewById(R.id.set_clockscore);
		zeroText = (TextView)findViewById(R.id.set_zero_text);
		englishText = (TextView)findViewById(R.id.set_english_text);
		
		beforeList = (LinearLayout)findViewById(R.id.set_before_list);
		beforeView = (TextView)findViewById(R.id.set_before_view);
		beforeSecondText = (TextView)findViewById(R.id.set_beforesecond_text);
		beforeSecondLinear = (LinearLayout)findViewById(R.id.set_beforesecond_linear);
		beforeCheck = (CheckBox)findViewById(R.id.set_before);
		beforeMinuteView = (TextView)findViewById(R.id.set_beforeminite);
		beforeSecondView = (TextView)findViewById(R.id.set_beforesecond);
		beforeSecondPlus = (Button)findViewById(R.id.set_beforesecond_plus);
		beforeSecondMinus = (Button)findViewById(R.id.set_beforesecond_minus);
		
		overtimeMinuteView5 = (TextView)findViewById(R.id.set_overtime_minite5);
		overtimeSecondView5 = (TextView)findViewById(R.id.set_overtime_second5);
		overtimePlus5 = (Button)findViewById(R.id.set_overtime_plus5);
		overtimeMinus5 = (Button)findViewById(R.id.set_overtime_minus5);
		
		foulLinear5 = (LinearLayout)findViewById(R.id.set_foul_linear5);
		foulText5 = (TextView)findViewById(R.id.set_foul5);
		foulPlus5 = (Button)findViewById(R.id.set_foul_plus5);
		foulMinus5 = (Button)findViewById(R.id.set_foul_minus5);

		timeoutLinear5 = (LinearLayout)findViewById(R.id.set_timeout_linear5);
		timeoutText5 = (TextView)findViewById(R.id.set_timeout5);
		timeoutPlus5 = (Button)findViewById(R.id.set_timeout_plus5);
		timeoutMinus5 = (Button)findViewById(R.id.set_timeout_minus5);
		
		
	
		fullScreenCheck = (CheckBox)findViewById(R.id.set_fullscreen);
		soundCheck = (CheckBox)findViewById(R.id.set_sound);
		screenCheck = (CheckBox)findViewById(R.id.set_screen);
		bluetoothCheck = (CheckBox)findViewById(R.id.set_bluetooth);
		
		// Sixteen mode buttons fill indices 0 to 15, in the order the radio handler maps them to
		// keys. Reordering here changes which key each button saves.
		modeButtons = new RadioButton[20];
		modeGroup = (RadioGroup)findViewById(R.id.set_mode_group);
		modeButtons[0] = (RadioButton)findViewById(R.id.set_mode_mode2);
		modeButtons[1] = (RadioButton)findViewById(R.id.set_mode_modeC);
		modeButtons[2] = (RadioButton)findViewById(R.id.set_mode_modeB);
		modeButtons[3] = (RadioButton)findViewById(R.id.set_mode_mode1);
		modeButtons[4] = (RadioButton)findViewById(R.id.set_mode_modeS);
		modeButtons[5] = (RadioButton)findViewById(R.id.set_mode_modeT);
		modeButtons[6] = (RadioButton)findViewById(R.id.set_mode_mode5);
		modeButtons[7] = (RadioButton)findViewById(R.id.set_mode_mode6);
		modeButtons[8] = (RadioButton)findViewById(R.id.set_mode_modeM);
		modeButtons[9] = (RadioButton)findViewById(R.id.set_mode_mode7);
		modeButtons[10] = (RadioButton)findViewById(R.id.set_mode_modeD);
		modeButtons[11] = (RadioButton)findViewById(R.id.set_mode_mode8);
		modeButtons[12] = (RadioButton)findViewById(R.id.set_mode_mode9);
		modeButtons[13] = (RadioButton)findViewById(R.id.set_mode_mod10);
		modeButtons[14] = (RadioButton)findViewById(R.id.set_mode_mod11);
		modeButtons[15] = (RadioButton)findViewById(R.id.set_mode_mod12);
        
		// Every digit display uses the shared DigitimerM.typeface so the settings match the
		// timer's look.
		minuteView.setTypeface(DigitimerM.typeface);
		secondView.setTypeface(DigitimerM.typeface);
		
		intervalMinuteView.setTypeface(DigitimerM.typeface);
		intervalSecondView.setTypeface(DigitimerM.typeface);
		halfMinuteView.setTypeface(DigitimerM.typeface);
		halfSecondView.setTypeface(DigitimerM.typeface);
		
		delaySecondView.setTypeface(DigitimerM.typeface);
		
		minorMinuteView.setTypeface(DigitimerM.typeface);
		minorSecondView.setTypeface(DigitimerM.typeface);
		beforeMinuteView.setTypeface(DigitimerM.typeface);
		beforeSecondView.setTypeface(DigitimerM.typeface);

		clockText.setTypeface(DigitimerM.typeface);
		delaySecondView.setTypeface(DigitimerM.typeface);
		foulText.setTypeface(DigitimerM.typeface);
		timeoutText.setTypeface(DigitimerM.typeface);
		overtimeMinuteView.setTypeface(DigitimerM.typeface);
		overtimeSecondView.setTypeface(DigitimerM.typeface);
		foulText5.setTypeface(DigitimerM.typeface);
		timeoutText5.setTypeface(DigitimerM.typeface);
		overtimeMinuteView5.setTypeface(DigitimerM.typeface);
		overtimeSecondView5.setTypeface(DigitimerM.typeface);
		overtimeMinuteView8.setTypeface(DigitimerM.typeface);
		overtimeSecondView8.setTypeface(DigitimerM.typeface);
		
		// A tap gives one 50-pixel step, and a long click starts the 10-pixel repeat. onTouch
		// returns false, so the view still sees the touch and can detect the long press.
		scrollUpView.setOnTouchListener(this);
		scrollDownView.setOnTouchListener(this);
		scrollUpView.setOnLongClickListener(this);
		scrollDownView.setOnLongClickListener(this);
		
		// Headers, keypad, time fields and the Save and Cancel buttons all route ACTION_DOWN to
		// onTouch, which picks the action by comparing the view reference.
		timerView.setOnTouchListener(this);
		intervalView.setOnTouchListener(this);
		countUpView.setOnTouchListener(this);
		clockView.setOnTouchListener(this);
		delayView.setOnTouchListener(this);
		centerView.setOnTouchListener(this);
		centerViewS.setOnTouchListener(this);
		fontView.setOnTouchListener(this);
		foulView.setOnTouchListener(this);
		timeoutView.setOnTouchListener(this);
		periodView.setOnTouchListener(this);
		bluetoothView.setOnTouchListener(this);
		barView.setOnTouchListener(this);
		soundView.setOnTouchListener(this);
		screenView.setOnTouchListener(this);
		modeView.setOnTouchListener(this);
		saveButton.setOnTouchListener(this);
		cancelButton.setOnTouchListener(this);
        minuteView.setOnTouchListener(this);
		secondView.setOnTouchListener(this);
		timer1Button.setOnTouchListener(this);
		timer2Button.setOnTouchListener(this);
		timer3Button.setOnTouchListener(this);
		timer4Button.setOnTouchListener(this);
		timer5Button.setOnTouchListener(this);
		timer6Button.setOnTouchListener(this);
		timer7Button.setOnTouchListener(this);
		timer8Button.setOnTouchListener(this);
		timer9Button.setOnTouchListener(this);
		timer0Button.setOnTouchListener(this);
		timerSButton.setOnTouchListener(this);
		timerCButton.setOnTouchListener(this);
		
		intervalMinuteView.setOnTouchListener(this);
		intervalSecondView.setOnTouchListener(this);
		intervalPlus.setOnTouchListener(this);
		intervalMinus.setOnTouchListener(this);
		halfMinuteView.setOnTouchListener(this);
		halfSecondView.setOnTouchListener(this);
		halfPlus.setOnTouchListener(this);
		halfMinus.setOnTouchListener(this);
		clockPlus.setOnTouchListener(this);		
		clockMinus.setOnTouchListener(this);		
		secondPlus.setOnTouchListener(this);
		secondMinus.setOnTouchListener(this);
		foulPlus.setOnTouchListener(this);
		foulMinus.setOnTouchListener(this);
		timeoutPlus.setOnTouchListener(this);
		timeoutMinus.setOnTouchListener(this);
		overtimeMinuteView.setOnTouchListener(this);
		overtimeSecondView.setOnTouchListener(this);
		overtimePlus.setOnTouchListener(this);
		overtimeMinus.setOnTouchListener(this);
		centerView8.setOnTouchListener(this);
		periodView8.setOnTouchListener(this);
		overtimeMinuteView8.setOnTouchListener(this);
		overtimeSecondView8.setOnTouchListener(this);
		overtimePlus8.setOnTouchListener(this);
		overtimeMinus8.setOnTouchListener(this);
		penaltyView.setOnTouchListener(this);
	    fontView.setOnTouchListener(this);
	    
	    // A long click on these reaches onLongClick, which starts a repeat worker for the controls
	    // it has a branch for.
	    intervalPlus.setOnLongClickListener(this);
	    intervalMinus.setOnLongClickListener(this);
	    halfPlus.setOnLongClickListener(this);
	    halfMinus.setOnLongClickListener(this);
	    clockPlus.setOnLongClickListener(this);		
	    clockMinus.setOnLongClickListener(this);		
	    secondPlus.setOnLongClickListener(this);
	    secondMinus.setOnLongClickListener(this);
	    foulPlus.setOnLongClickListener(this);
	    foulMinus.setOnLongClickListener(this);
	    timeoutPlus.setOnLongClickListener(this);
	    timeoutMinus.setOnLongClickListener(this);
	    overtimePlus.setOnLongClickListener(this);
	    overtimeMinus.setOnLongClickListener(this);
	    overtimePlus8.setOnLongClickListener(this);
	    overtimeMinus8.setOnLongClickListener(this);
	    
		// All groups share one handler. It maps the checked button rather than the group, so
		// adding a group needs only a new button comparison.
		countUpGroup.setOnCheckedChangeListener(this);
		arrowGroup.setOnCheckedChangeListener(this);
		periodGroup.setOnCheckedChangeListener(this);
		modeGroup.setOnCheckedChangeListener(this);
		periodGroup8.setOnCheckedChangeListener(this);
		// Checkbox changes arrive in the CompoundButton handler, which switches on the view id.
		intervalCheck.setOnCheckedChangeListener(this);
		loopCheck.setOnCheckedChangeListener(this);
		autoCheck.setOnCheckedChangeListener(this);
		centerCheck.setOnCheckedChangeListener(this);
		clock14Check.setOnCheckedChangeListener(this);
		separateCheck.setOnCheckedChangeListener(this);
		endlessCheck.setOnCheckedChangeListener(this);
		fullScreenCheck.setOnCheckedChangeListener(this);
		soundCheck.setOnCheckedChangeListener(this);
		screenCheck.setOnCheckedChangeListener(this);
		delayCheck.setOnCheckedChangeListener(this);
		bluetoothCheck.setOnCheckedChangeListener(this);
		
		centerCheckS.setOnCheckedChangeListener(this);
		scoreCheckS.setOnCheckedChangeListener(this);
		centerCheck8.setOnCheckedChangeListener(this);
		scoreCheck8.setOnCheckedChangeListener(this);
		goalCheck8.setOnCheckedChangeListener(this);
		
		penaltyTimerCheck.setOnCheckedChangeListener(this);
		penaltySoundCheck.setOnCheckedChangeListener(this);
		colorCheck.setOnCheckedChangeListener(this);
		englishCheck.setOnCheckedChangeListener(this);
		
		minorMinuteView.setOnTouchListener(this);
		minorSecondView.setOnTouchListener(this);
		minorPlus.setOnTouchListener(this);
		minorMinus.setOnTouchListener(this);
	    minorPlus.setOnLongClickListener(this);
	    minorMinus.setOnLongClickListener(this);
		zeroCheck.setOnCheckedChangeListener(this);
		
	    minorMinuteView.setTypeface(DigitimerM.typeface);
		minorSecondView.setTypeface(DigitimerM.typeface);
		
		backCheck.setOnCheckedChangeListener(this);
		resetFoulGroup.setOnCheckedChangeListener(this);
		resetTimeoutGroup.setOnCheckedChangeListener(this);
		
		clockScoreCheck.setOnCheckedChangeListener(this);
		
		beforeView.setOnTouchListener(this);
		beforeCheck.setOnCheckedChangeListener(this);
		beforeSecondPlus.setOnTouchListener(this);
		beforeSecondMinus.setOnTouchListener(this);
	    beforeSecondPlus.setOnLongClickListener(this);
	    beforeSecondMinus.setOnLongClickListener(this);
	    beforeMinuteView.setOnTouchListener(this);
		beforeSecondView.setOnTouchListener(this);
	    beforeMinuteView.setTypeface(DigitimerM.typeface);
		beforeSecondView.setTypeface(DigitimerM.typeface);
	    
		foulView5.setOnTouchListener(this);
		timeoutView5.setOnTouchListener(this);
		periodView5.setOnTouchListener(this);
		foulPlus5.setOnTouchListener(this);
		foulMinus5.setOnTouchListener(this);
		timeoutPlus5.setOnTouchListener(this);
		timeoutMinus5.setOnTouchListener(this);
		overtimeMinuteView5.setOnTouchListener(this);
		overtimeSecondView5.setOnTouchListener(this);
		overtimePlus5.setOnTouchListener(this);
		overtimeMinus5.setOnTouchListener(this);
	    foulPlus5.setOnLongClickListener(this);
	    foulMinus5.setOnLongClickListener(this);
	    timeoutPlus5.setOnLongClickListener(this);
	    timeoutMinus5.setOnLongClickListener(this);
	    overtimePlus5.setOnLongClickListener(this);
	    overtimeMinus5.setOnLongClickListener(this);
	    foulText5.setTypeface(DigitimerM.typeface);
		timeoutText5.setTypeface(DigitimerM.typeface);
		overtimeMinuteView5.setTypeface(DigitimerM.typeface);
		overtimeSecondView5.setTypeface(DigitimerM.typeface);
		
		// While the dialog has focus, the volume keys adjust the media stream instead of the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Headers shown whatever state the layout file gives them.
		timerView.setVisibility(View.VISIBLE);
		intervalView.setVisibility(View.VISIBLE);
		penaltyView.setVisibility(View.VISIBLE);
		centerView8.setVisibility(View.VISIBLE);
		fontView.setVisibility(View.VISIBLE);
		periodView8.setVisibility(View.VISIBLE);
		new ActivityLauncher(digitimer).revealViews(modeView, modeButtons);
		
		// GONE removes these rows from the layout so they take no space, unlike the INVISIBLE used
		// for the interval rows, which keeps the row height.
		halfTimeView.setVisibility(View.GONE);
		halfLinear.setVisibility(View.GONE);
		loopText.setVisibility(View.GONE);
		loopCheck.setVisibility(View.GONE);
		backText.setVisibility(View.GONE);
		backCheck.setVisibility(View.GONE);
		scoreCheck8.setVisibility(View.GONE);
		scoreText8.setVisibility(View.GONE);
		minorText.setVisibility(View.GONE);
		minorLinear.setVisibility(View.GONE);
	}
	
	/**
	 * Starts a worker for the held control, setting longPressing first so the worker's loop runs
	 * at all. A second long click before release starts another worker and overwrites
	 * longPressThread, and both run until the flag drops. Returning false leaves the long click
	 * unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {

		Thread thread;
		if(v == intervalPlus){
			longPressing = true;
			thread = new Thread(intervalPlusRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == intervalMinus){
			longPressing = true;
			thread = new Thread(intervalMinusRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == halfPlus){
			longPressing = true;
			thread = new Thread(halfPlusRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == halfMinus){
			longPressing = true;
			thread = new Thread(halfMinusRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == scrollUpView){
			longPressing = true;
			thread = new Thread(scrollUpRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == scrollDownView){
			longPressing = true;
			thread = new Thread(scrollDownRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == overtimePlus8){
			longPressing = true;
			thread = new Thread(overtimePlusRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == overtimeMinus8){
			longPressing = true;
			thread = new Thread(overtimeMinusRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == minorPlus){
			longPressing = true;
			thread = new Thread(minorPlusRunner);
			longPressThread = thread;
			longPressThread.start();
		} else if(v == minorMinus){
			longPressing = true;
			thread = new Thread(minorMinusRunner);
			longPressThread = thread;
			longPressThread.start();
		} 
	
		return false;
	}
	
	/**
	 * Runs each time the dialog is shown: it resets the entry state, reloads every preference into
	 * its field and widget, then clears initializing. Because reopening always reloads from prefs,
	 * edits left by Cancel are discarded here.
	 */
	@Override
	public void onStart(){
		super.onStart();
		// Raised before any setChecked or check call below, because those calls fire the listeners
		// and would otherwise play a click for each loaded value.
		initializing = true;
		minuteDigitCount = 0;
		secondDigitCount = 0;
		// Each pair starts on its minute half with no digits typed, so the first keypad digit
		// shows as "0d", for example "07".
		minuteSelected = true;
		secondSelected = false;
		intervalMinuteSelected = true;
		intervalSecondSelected = false;
		halfMinuteSelected = true;
		halfSecondSelected = false;
		overtimeMinuteSelected = true;
		overtimeSecondSelected = false;
		minorMinuteSelected = true;
		minorSecondSelected = false;
		// The dialog resets modeChanged and settingsChanged and marks the app busy. Save sets the
		// two flags again from the edits.
		DigitimerM.modeChanged = false;
		DigitimerM.settingsChanged = false;
		DigitimerM.settingsUnsaved = true;
		
		// The colors match the selection flags set above: blue with white marks the selected half.
		// The timer panel is opened first on every opening.
		minuteView.setBackgroundColor(DigitimerM.colorBlue);
		minuteView.setTextColor(DigitimerM.colorWhite);
		secondView.setBackgroundColor(DigitimerM.colorDarkGray);
		secondView.setTextColor(DigitimerM.colorBlack);		
		selectPanel(timerView);
		
		intervalMinuteView.setBackgroundColor(DigitimerM.colorBlue);
		intervalMinuteView.setTextColor(DigitimerM.colorWhite);
		intervalSecondView.setBackgroundColor(DigitimerM.colorDarkGray);
		intervalSecondView.setTextColor(DigitimerM.colorBlack);
		
		overtimeMinuteView8.setBackgroundColor(DigitimerM.colorBlue);
		overtimeMinuteView8.setTextColor(DigitimerM.colorWhite);
		overtimeSecondView8.setBackgroundColor(DigitimerM.colorDarkGray);
		overtimeSecondView8.setTextColor(DigitimerM.colorBlack);
		
		minorMinuteView.setBackgroundColor(DigitimerM.colorBlue);
		minorMinuteView.setTextColor(DigitimerM.colorWhite);
		minorSecondView.setBackgroundColor(DigitimerM.colorDarkGray);
		minorSecondView.setTextColor(DigitimerM.colorBlack);
		
		// The defaults apply only when a key was never saved: 20:00 for the main time.
		minuteText = DigitimerM.prefs.getString("pref_minite8", "20");
		secondText = DigitimerM.prefs.getString("pref_second8", "00");
		// The initial strings are the same objects as the loaded text, so Save compares them with
		// the views' current text to detect edits.
		initialMinute = minuteText;
		initialSecond = secondText;
		minuteView.setText(initialMinute);
		secondView.setText(secondText);
		
		// Visibility is set here as well as in the checkbox handler because setChecked only
		// notifies listeners when the state changes, and the box may already hold the loaded
		// value. INVISIBLE keeps the rows' space, so the layout does not jump.
		intervalEnabled = DigitimerM.prefs.getBoolean("pref_interval_flg8", false);
		intervalCheck.setChecked(intervalEnabled);
		if(intervalEnabled){
			intervalTimeView.setVisibility(View.VISIBLE);
			intervalLinear.setVisibility(View.VISIBLE);
			autoText.setVisibility(View.VISIBLE);
			autoCheck.setVisibility(View.VISIBLE);
		} else {
			intervalTimeView.setVisibility(View.INVISIBLE);
			intervalLinear.setVisibility(View.INVISIBLE);
			autoText.setVisibility(View.INVISIBLE);
			autoCheck.setVisibility(View.INVISIBLE);
		}

		// Default interval is 02:00. The text fields start equal to the initial values, so an
		// untouched interval compares equal at Save.
		intervalMinuteText = DigitimerM.prefs.getString("pref_interval_minite8", "02");
		intervalSecondText = DigitimerM.prefs.getString("pref_interval_second8", "00");
		initialIntervalMinute = intervalMinuteText;
		initialIntervalSecond = intervalSecondText;
		intervalMinuteView.setText(initialIntervalMinute);
		intervalSecondView.setText(intervalSecondText);

		intervalAuto = DigitimerM.prefs.getBoolean("pref_interval_auto8", true);		
		autoCheck.setChecked(intervalAuto);
		
		
		// The stored text is matched with contains and rewritten to a literal, so the later ==
		// tests see identical objects. check() can fire the radio handler, which sets the same
		// literal again. A stored value containing neither word leaves the group and the initial
		// direction unchanged.
		countDirection = DigitimerM.prefs.getString("pref_countup8", "down");
		if(countDirection.contains("up")){
			countDirection = "up";
			initialDirection = "up";
			countUpGroup.check(R.id.set_count_up);
		} else if(countDirection.contains("down")){
			countDirection = "down";
			initialDirection = "down";
			countUpGroup.check(R.id.set_count_down);
		}
		
		
		// Goal visibility is set here for the same reason as the interval rows: setChecked stays
		// silent when the box already holds this state.
		boolean centerPref = DigitimerM.prefs.getBoolean("pref_center_flg8", false);
        centerFlag = centerPref;
        centerCheck8.setChecked(centerPref);
		if(centerFlag){
			goalText8.setVisibility(View.VISIBLE);
			goalCheck8.setVisibility(View.VISIBLE);
		} else {
			goalText8.setVisibility(View.INVISIBLE);
			goalCheck8.setVisibility(View.INVISIBLE);
		} 
		
		boolean goalPref = DigitimerM.prefs.getBoolean("pref_goal_flg8", true);
        goalFlag = goalPref;
        goalCheck8.setChecked(goalPref);
        
        
        
		// Tested in the order 2, 3, 4, with "4" as the default. periodText keeps the stored string
		// until a period button's check event replaces it with a literal.
		periodText = DigitimerM.prefs.getString("pref_period8", "4");
		if(periodText.contains("2")){
			periodGroup8.check(R.id.set_period8_2);
		} else if(periodText.contains("3")){
			periodGroup8.check(R.id.set_period8_3);
		} else if(periodText.contains("4")){
			periodGroup8.check(R.id.set_period8_4);
		}
		
		// Defaults are 05:00 for overtime and 99:00 for the time under the pref_penalty keys. The
		// texts and views start out equal.
		overtimeMinuteText = DigitimerM.prefs.getString("pref_overtime_minite8", "05");		
		overtimeSecondText = DigitimerM.prefs.getString("pref_overtime_second8", "00");
		overtimeMinuteView8.setText(overtimeMinuteText);
		overtimeSecondView8.setText(overtimeSecondText);
		minorMinuteText = DigitimerM.prefs.getString("pref_penalty_minite8", "99");
		minorSecondText = DigitimerM.prefs.getString("pref_penalty_second8", "00");
		minorMinuteView.setText(minorMinuteText);
		minorSecondView.setText(minorSecondText);
        
        
		
        // Each flag and its checkbox are set from the same value, so the handler's later copy from
        // the box keeps them in agreement.
        boolean penaltyTimerPref = DigitimerM.prefs.getBoolean("pref_penalty_timer8", true);
        penaltyTimerFlag = penaltyTimerPref;
        penaltyTimerCheck.setChecked(penaltyTimerPref);
        boolean penaltySoundPref = DigitimerM.prefs.getBoolean("pref_penalty_sound8", true);
        penaltySoundFlag = penaltySoundPref;
        penaltySoundCheck.setChecked(penaltySoundPref);
        
		boolean colorPref = DigitimerM.prefs.getBoolean("pref_color_flg8", false);
        colorFlag = colorPref;
        colorCheck.setChecked(colorPref);
        boolean englishPref = DigitimerM.prefs.getBoolean("pref_english_flg8", false);
        englishFlag = englishPref;
        englishCheck.setChecked(englishPref);
        boolean zeroPref = DigitimerM.prefs.getBoolean("pref_penalty_zero8", false);
        penaltyZeroFlag = zeroPref;
        zeroCheck.setChecked(zeroPref);
         
        // These keys have no 8 suffix, which marks them as settings shared beyond the groups saved
        // under the keys ending in 8.
        boolean bluetoothPref = DigitimerM.prefs.getBoolean("pref_bluetooth", false);
        bluetoothFlag = bluetoothPref;
        bluetoothCheck.setChecked(bluetoothPref);
        
        boolean fullScreenPref = DigitimerM.prefs.getBoolean("pref_screen_full", true);
        fullScreenFlag = fullScreenPref;
        fullScreenCheck.setChecked(fullScreenPref);
        
        // Written straight into the shared DigitimerM.soundEnabled, and the sound checkbox handler
        // does the same, so click sounds follow the box at once instead of waiting for Save.
        boolean soundPref = DigitimerM.prefs.getBoolean("pref_sound", true);
        DigitimerM.soundEnabled = soundPref;
        soundCheck.setChecked(soundPref);
        
        boolean screenLockPref = DigitimerM.prefs.getBoolean("pref_screen_lock", true);
        screenLockFlag = screenLockPref;
        screenCheck.setChecked(screenLockPref);
        
		// The stored key is tested against each mode in turn, and both modeKey and initialMode are
		// set to the same literal. That makes the reference comparison at Save act as a value
		// test, because Java interns identical literals. "mode6" is the default.
		modeKey = DigitimerM.prefs.getString("pref_mode", "mode6");
		if(modeKey.contains("mode2")){
			initialMode = "mode2";
			modeKey = "mode2";
			modeGroup.check(R.id.set_mode_mode2);
		} else if(modeKey.contains("modeC")){
			initialMode = "modeC";
			modeKey = "modeC";
			modeGroup.check(R.id.set_mode_modeC);
		} else if(modeKey.contains("modeB")){
			initialMode = "modeB";
			modeKey = "modeB";
			modeGroup.check(R.id.set_mode_modeB);
		} else if(modeKey.contains("mode1")){
			initialMode = "mode1";
			modeKey = "mode1";
			modeGroup.check(R.id.set_mode_mode1);
		} else if(modeKey.contains("modeS")){
			initialMode = "modeS";
			modeKey = "modeS";
			modeGroup.check(R.id.set_mode_modeS);
		} else if(modeKey.contains("modeT")){
			initialMode = "modeT";
			modeKey = "modeT";
			modeGroup.check(R.id.set_mode_modeT);
		} else if(modeKey.contains("mode5")){
			initialMode = "mode5";
			modeKey = "mode5";
			modeGroup.check(R.id.set_mode_mode5);
		} else if(modeKey.contains("mode6")){
			initialMode = "mode6";
			modeKey = "mode6";
			modeGroup.check(R.id.set_mode_mode6);
		} else if(modeKey.contains("modeM")){
			initialMode = "modeM";
			modeKey = "modeM";
			modeGroup.check(R.id.set_mode_modeM);
		} else if(modeKey.contains("mode7")){
			initialMode = "mode7";
			modeKey = "mode7";
			modeGroup.check(R.id.set_mode_mode7);
		} else if(modeKey.contains("modeD")){
			initialMode = "modeD";
			modeKey = "modeD";
			modeGroup.check(R.id.set_mode_modeD);
		} else if(modeKey.contains("mode8")){
			initialMode = "mode8";
			modeKey = "mode8";
			modeGroup.check(R.id.set_mode_mode8);
		} else if(modeKey.contains("mode9")){
			initialMode = "mode9";
			modeKey = "mode9";
			modeGroup.check(R.id.set_mode_mode9);
		} else if(modeKey.contains("mod10")){
			initialMode = "mod10";
			modeKey = "mod10";
			modeGroup.check(R.id.set_mode_mod10);
		} else if(modeKey.contains("mod11")){
			initialMode = "mod11";
			modeKey = "mod11";
			modeGroup.check(R.id.set_mode_mod11);
		} else if(modeKey.contains("mod12")){
			initialMode = "mod12";
			modeKey = "mod12";
			modeGroup.check(R.id.set_mode_mod12);
		}		
		

		// Every opening starts at the top of the list, whatever offset the previous session left.
		scrollView.scrollTo(0, 0);
        
		// Matches the dialog window to the app's current full-screen state.
		applyWindowFlags();
  
		// From here on, checked-change callbacks come from the user and play the click sound.
		initializing = false;
	}

	/**
	 * Acts on ACTION_DOWN, so the sound and the change happen as soon as the finger lands. Every
	 * path returns false, so the view keeps its own pressed state and long-press detection, which
	 * onLongClick depends on.
	 */
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Selection moves only when the other half was selected. A tap leaves the digit counts
			// as they are.
			if(v == minuteView){
                DigitimerM.playClickSound();
				if(secondSelected){
					selectMinute();
				}
			} else if(v == secondView){
                DigitimerM.playClickSound();
				if(minuteSelected){
					selectSecond();
				}
			} else if(v == timer1Button){
                DigitimerM.playClickSound();
				inputDigit(1);
			} else if(v == timer2Button){
                DigitimerM.playClickSound();
				inputDigit(2);
			} else if(v == timer3Button){
                DigitimerM.playClickSound();
				inputDigit(3);
			} else if(v == timer4Button){
                DigitimerM.playClickSound();
				inputDigit(4);
			} else if(v == timer5Button){
                DigitimerM.playClickSound();
				inputDigit(5);
			} else if(v == timer6Button){
                DigitimerM.playClickSound();
				inputDigit(6);
			} else if(v == timer7Button){
                DigitimerM.playClickSound();
				inputDigit(7);
			} else if(v == timer8Button){
                DigitimerM.playClickSound();
				inputDigit(8);
			} else if(v == timer9Button){
                DigitimerM.playClickSound();
				inputDigit(9);
			} else if(v == timer0Button){
                DigitimerM.playClickSound();
				inputDigit(0);
			} else if(v == timerSButton){
				// no action
			} else if(v == timerCButton){
                DigitimerM.playClickSound();
				if(!secondSelected){
					selectSecond();
				} else {
					selectMinute();
				}
				
			} else if(v == intervalMinuteView){
                DigitimerM.playClickSound();
				if(intervalSecondSelected){
					selectIntervalMinute();
				}
			} else if(v == intervalSecondView){
                DigitimerM.playClickSound();
				if(intervalMinuteSelected){
					selectIntervalSecond();
				}
			} else if(v == halfMinuteView){
                DigitimerM.playClickSound();
				if(halfSecondSelected){
					selectHalfMinute();
				}
			} else if(v == halfSecondView){
                DigitimerM.playClickSound();
				if(halfMinuteSelected){
					selectHalfSecond();
				}
			} else if(v == intervalPlus){
                DigitimerM.playClickSound();
				incrementIntervalTime();
			} else if(v == intervalMinus){
                DigitimerM.playClickSound();
				decrementIntervalTime();
			} else if(v == halfPlus){
                DigitimerM.playClickSound();
				incrementHalfTime();
			} else if(v == halfMinus){
                DigitimerM.playClickSound();
				decrementHalfTime();
			} else if(v == timerView || v == intervalView || v == countUpView || v == centerView 
					|| v == barView || v == soundView || v == screenView || v == bluetoothView || v == modeView
					|| v == centerView8 || v == periodView8
					|| v == penaltyView || v == fontView){

                DigitimerM.playClickSound();
				selectPanel(v);
			} else if(v == overtimeMinuteView8){
                DigitimerM.playClickSound();
				if(overtimeSecondSelected == true){
					selectOvertimeMinute();
				}
			} else if(v == overtimeSecondView8){
                DigitimerM.playClickSound();
				if(overtimeMinuteSelected == true){
					selectOvertimeSecond();
				}
			} else if(v == overtimePlus8){
                DigitimerM.playClickSound();
				incrementOvertime();
			} else if(v == overtimeMinus8){
                DigitimerM.playClickSound();
				decrementOvertime();
			} else if(v == minorMinuteView){
                DigitimerM.playClickSound();
				if(minorSecondSelected == true){
					selectMinorMinute();
				}
			} else if(v == minorSecondView){
                DigitimerM.playClickSound();
				if(minorMinuteSelected == true){
					selectMinorSecond();
				}
			} else if(v == minorPlus){
                DigitimerM.playClickSound();
				incrementMinor();
			} else if(v == minorMinus){
                DigitimerM.playClickSound();
				decrementMinor();
			} else if(v == saveButton){
				// Save clears DigitimerM.settingsUnsaved, which onStart set when the dialog opened.
				DigitimerM.settingsUnsaved = false;
				// A mode change raises modeChanged and skips the settingsChanged check. Otherwise
				// settingsChanged is raised when the count direction changed, or, while counting
				// up, when the main or interval minutes or seconds differ from those loaded in
				// onStart.
				if(initialMode != modeKey){
					DigitimerM.modeChanged = true;
				} else {
					// Example: counting down before and after Save, changing 20:00 to 15:00 sets
					// no settingsChanged, because every time test also requires countDirection to
					// be "up". Switching from down to up sets it whatever the times. The main time
					// is compared through the views, the interval through its text fields.
					if(initialDirection != countDirection || (!initialMinute.equals(minuteView.getText().toString()) && countDirection == "up")
							|| (!initialSecond.equals(secondView.getText().toString()) && countDirection == "up")
						|| (!initialIntervalMinute.equals(intervalMinuteText) && countDirection == "up")
					    || (!initialIntervalSecond.equals(intervalSecondText) && countDirection == "up")){
						DigitimerM.settingsChanged = true;
					}
				}
				// Commits before dismiss, so any handling of the dialog closing already sees the
				// stored values and the flags set above.
				savePreferences();
				dismiss();
			} else if(v == cancelButton){
				// Cancel only dismisses: settingsUnsaved stays true and the working fields are
				// dropped. DigitimerM.soundEnabled, already written by the sound box, keeps its
				// value until onStart reloads it.
				dismiss();
			} else if(v == scrollUpView){
                DigitimerM.playClickSound();
				scrollUp();
			} else if(v == scrollDownView){
                DigitimerM.playClickSound();
				scrollDown(); 
			}
        	
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        	// Any ACTION_UP or ACTION_CANCEL (a scroll taking the touch) on a view handled here ends
        	// a running long-press loop, whichever view started it.
        	longPressing = false;
    	}

		// Not consuming the event lets the view go on to detect long clicks and draw its pressed
		// state.
		return false;
    }
	
    /**
     * Moves keypad input to the seconds. Blue with white marks the selected half and dark gray
     * with black the other, and both flags change together so exactly one is true.
     */
    public void selectSecond(){
    	secondView.setBackgroundColor(DigitimerM.colorBlue);
        secondView.setTextColor(DigitimerM.colorWhite);
		secondSelected = true;
		minuteView.setBackgroundColor(DigitimerM.colorDarkGray);
		minuteView.setTextColor(DigitimerM.colorBlack);
		minuteSelected = false;
    }
    
    /**
     * Mirror of selectSecond. inputDigit calls it after the second seconds digit so entry cycles
     * back to the minutes.
     */
    public void selectMinute(){
    	minuteView.setBackgroundColor(DigitimerM.colorBlue);
        minuteView.setTextColor(DigitimerM.colorWhite);
		minuteSelected = true;
		secondView.setBackgroundColor(DigitimerM.colorDarkGray);
		secondView.setTextColor(DigitimerM.colorBlack);
		secondSelected = false;
   }
    
    /**
     * Makes the interval steppers act on seconds. The increment and decrement methods test only
     * the minute flag, so clearing it here is what redirects them.
     */
    public void selectIntervalSecond(){
    	intervalSecondView.setBackgroundColor(DigitimerM.colorBlue);
        intervalSecondView.setTextColor(DigitimerM.colorWhite);
		intervalSecondSelected = true;
		intervalMinuteView.setBackgroundColor(DigitimerM.colorDarkGray);
		intervalMinuteView.setTextColor(DigitimerM.colorBlack);
		intervalMinuteSelected = false;
    }
    
    /**
     * Returns the interval steppers to minutes, the state onStart sets up.
     */
    public void selectIntervalMinute(){
    	intervalMinuteView.setBackgroundColor(DigitimerM.colorBlue);
    	intervalMinuteView.setTextColor(DigitimerM.colorWhite);
		intervalMinuteSelected = true;
		intervalSecondView.setBackgroundColor(DigitimerM.colorDarkGray);
		intervalSecondView.setTextColor(DigitimerM.colorBlack);
		intervalSecondSelected = false;
    }
    
    /**
     * Selects the half-time seconds. halfMinuteSelected false sends incrementHalfTime and
     * decrementHalfTime to the seconds branch.
     */
    public void selectHalfSecond(){
    	halfSecondView.setBackgroundColor(DigitimerM.colorBlue);
    	halfSecondView.setTextColor(DigitimerM.colorWhite);
		halfSecondSelected = true;
		halfMinuteView.setBackgroundColor(DigitimerM.colorDarkGray);
		halfMinuteView.setTextColor(DigitimerM.colorBlack);
		halfMinuteSelected = false;
    }
    
    /**
     * Selects the half-time minutes.
     */
    public void selectHalfMinute(){
    	halfMinuteView.setBackgroundColor(DigitimerM.colorBlue);
    	halfMinuteView.setTextColor(DigitimerM.colorWhite);
		halfMinuteSelected = true;
		halfSecondView.setBackgroundColor(DigitimerM.colorDarkGray);
		halfSecondView.setTextColor(DigitimerM.colorBlack);
		halfSecondSelected = false;
    }
    
    /**
     * Points the overtime steppers at minutes and highlights overtimeMinuteView8.
     */
    public void selectOvertimeMinute(){
    	overtimeMinuteView8.setBackgroundColor(DigitimerM.colorBlue);
    	overtimeMinuteView8.setTextColor(DigitimerM.colorWhite);
		overtimeMinuteSelected = true;
		overtimeSecondView8.setBackgroundColor(DigitimerM.colorDarkGray);
		overtimeSecondView8.setTextColor(DigitimerM.colorBlack);
		overtimeSecondSelected = false;
    }
    
    /**
     * Points the overtime steppers at seconds.
     */
    public void selectOvertimeSecond(){
    	overtimeSecondView8.setBackgroundColor(DigitimerM.colorBlue);
    	overtimeSecondView8.setTextColor(DigitimerM.colorWhite);
		overtimeSecondSelected = true;
		overtimeMinuteView8.setBackgroundColor(DigitimerM.colorDarkGray);
		overtimeMinuteView8.setTextColor(DigitimerM.colorBlack);
		overtimeMinuteSelected = false;
    }
    
    /**
     * Points incrementMinor and decrementMinor at the minute view.
     */
    public void selectMinorMinute(){
    	minorMinuteView.setBackgroundColor(DigitimerM.colorBlue);
    	minorMinuteView.setTextColor(DigitimerM.colorWhite);
		minorMinuteSelected = true;
		minorSecondView.setBackgroundColor(DigitimerM.colorDarkGray);
		minorSecondView.setTextColor(DigitimerM.colorBlack);
		minorSecondSelected = false;
    }
    
    /**
     * Points the minor steppers at the seconds.
     */
    public void selectMinorSecond(){
    	minorSecondView.setBackgroundColor(DigitimerM.colorBlue);
    	minorSecondView.setTextColor(DigitimerM.colorWhite);
		minorSecondSelected = true;
		minorMinuteView.setBackgroundColor(DigitimerM.colorDarkGray);
		minorMinuteView.setTextColor(DigitimerM.colorBlack);
		minorMinuteSelected = false;
    }
    
	/**
	 * Builds a two-digit value by shifting digits in from the right. In minutes, 3 then 7 gives
	 * "03" then "37". In seconds, 0 then 6 gives "06", and 6 then 5 gives 65, which is clamped to
	 * "59". Minutes are not clamped, so any value up to 99 is accepted.
	 */
	public void inputDigit(int digit){
		if(minuteSelected == true){
			// Typing into the minutes ends any half-entered seconds, so the next seconds entry
			// starts fresh.
			secondDigitCount = 0;
			minuteDigitCount++;
			minuteText = minuteView.getText().toString();

			// First digit: it goes to the ones place with a leading 0, so the view shows a
			// complete value after each key.
			if(minuteDigitCount == 1){
				minuteTens = "0";
				minuteOnes = String.valueOf(digit);
			} else if(minuteDigitCount == 2){
				// Second digit: substring(1) takes the ones digit already shown and moves it to
				// tens, so "03" followed by 7 becomes "37".
				minuteTens = minuteText.substring(1);
				minuteOnes = String.valueOf(digit);
				// The pair is complete: the count resets and entry moves to the seconds, while the
				// text is still written to minuteView below.
				minuteDigitCount = 0;
				selectSecond();
			}
			minuteView.setText(minuteTens + minuteOnes);
		} else {
			minuteDigitCount = 0;
			secondDigitCount++;
			secondText = secondView.getText().toString();
			
			if(secondDigitCount == 1){
				secondTens = "0";
				secondOnes = String.valueOf(digit);
			} else if(secondDigitCount == 2){
				secondTens = secondText.substring(1);
				secondOnes = String.valueOf(digit);
				// Values over 59 are replaced by 59: "06" followed by 5 would give 65 and becomes
				// "59" instead.
				if(Integer.valueOf(secondTens + secondOnes) > 59){
					secondTens = "5";
					secondOnes = "9";
				}
				// After the second seconds digit, entry returns to the minutes, so typing four
				// digits gives a full mm:ss.
				secondDigitCount = 0;
				selectMinute();
			}
			secondView.setText(secondTens + secondOnes);
		}
	}

	/**
	 * Writes every working value under its key in one editor. The time values come from the views'
	 * text, so what is shown is what gets stored, including fields whose rows are hidden.
	 */
	public void savePreferences(){
		SharedPreferences.Editor editor = DigitimerM.prefs.edit();
		editor.putString("pref_minite8", minuteView.getText().toString());
		editor.putString("pref_second8", secondView.getText().toString());
		editor.putBoolean("pref_interval_flg8", intervalEnabled);
		editor.putBoolean("pref_interval_auto8", intervalAuto);
		editor.putString("pref_interval_minite8", intervalMinuteView.getText().toString());
		editor.putString("pref_interval_second8", intervalSecondView.getText().toString());
		
		editor.putBoolean("pref_penalty_timer8", penaltyTimerFlag);
		editor.putBoolean("pref_penalty_sound8", penaltySoundFlag);
		editor.putBoolean("pref_center_flg8", centerFlag);
		editor.putBoolean("pref_goal_flg8", goalFlag);
		editor.putBoolean("pref_color_flg8", colorFlag);
		editor.putBoolean("pref_english_flg8", englishFlag);
		editor.putBoolean("pref_penalty_zero8", penaltyZeroFlag);
    
		// Stored as periodText holds it: the loaded string, or "2", "3" or "4" after a period
		// button's check event.
		editor.putString("pref_period8", periodText);
		editor.putString("pref_overtime_minite8", overtimeMinuteView8.getText().toString());
		editor.putString("pref_overtime_second8", overtimeSecondView8.getText().toString());
		editor.putString("pref_penalty_minite8", minorMinuteView.getText().toString());
		editor.putString("pref_penalty_second8", minorSecondView.getText().toString());
		editor.putString("pref_countup8", countDirection);
		
		// The shared settings without the 8 suffix. The sound value is read back from
		// DigitimerM.soundEnabled, which the sound box updated directly.
		editor.putBoolean("pref_bluetooth", bluetoothFlag);
		editor.putBoolean("pref_screen_full", fullScreenFlag);
		editor.putBoolean("pref_screen_lock", screenLockFlag);
		editor.putBoolean("pref_sound", DigitimerM.soundEnabled);
		editor.putString("pref_mode", modeKey);
		// commit writes synchronously and returns only when the write is done, unlike apply, so
		// the values are stored before dismiss runs.
		editor.commit();
	}
	
	/**
	 * Resets every listed header to the plain border and hides every listed panel, then highlights
	 * the chosen one. At most one of them is therefore open, and a view that matches no branch
	 * leaves them all closed.
	 */
	public void selectPanel(View panel){
		timerView.setBackgroundDrawable(DigitimerM.borderDrawable);
		intervalView.setBackgroundDrawable(DigitimerM.borderDrawable);
		countUpView.setBackgroundDrawable(DigitimerM.borderDrawable);
		clockView.setBackgroundDrawable(DigitimerM.borderDrawable);
		delayView.setBackgroundDrawable(DigitimerM.borderDrawable);
		centerView.setBackgroundDrawable(DigitimerM.borderDrawable);
		foulView.setBackgroundDrawable(DigitimerM.borderDrawable);
		timeoutView.setBackgroundDrawable(DigitimerM.borderDrawable);
		periodView.setBackgroundDrawable(DigitimerM.borderDrawable);
		bluetoothView.setBackgroundDrawable(DigitimerM.borderDrawable);
		barView.setBackgroundDrawable(DigitimerM.borderDrawable);
		soundView.setBackgroundDrawable(DigitimerM.borderDrawable);
		screenView.setBackgroundDrawable(DigitimerM.borderDrawable);
		modeView.setBackgroundDrawable(DigitimerM.borderDrawable);
		
		centerView8.setBackgroundDrawable(DigitimerM.borderDrawable);
		periodView8.setBackgroundDrawable(DigitimerM.borderDrawable);
		penaltyView.setBackgroundDrawable(DigitimerM.borderDrawable);
		fontView.setBackgroundDrawable(DigitimerM.borderDrawable);

		// GONE lets the list collapse, so the open panel sits right under the headers.
		timerList.setVisibility(View.GONE);
		intervalList.setVisibility(View.GONE);
		countUpList.setVisibility(View.GONE);
		clockList.setVisibility(View.GONE);
		delayList.setVisibility(View.GONE);
		centerList.setVisibility(View.GONE);
		
		foulScroll.setVisibility(View.GONE);
		timeoutPanel.setVisibility(View.GONE);
		periodList.setVisibility(View.GONE);
		bluetoothList.setVisibility(View.GONE);
		barList.setVisibility(View.GONE);
		soundList.setVisibility(View.GONE);
		screenList.setVisibility(View.GONE);
		modeList.setVisibility(View.GONE);

		centerList8.setVisibility(View.GONE);
		periodList8.setVisibility(View.GONE);
		penaltyList.setVisibility(View.GONE);
		fontList.setVisibility(View.GONE);
		
		if(panel == timerView){
			timerView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			timerList.setVisibility(View.VISIBLE);				
		} else if(panel == intervalView){
			intervalView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			intervalList.setVisibility(View.VISIBLE);
		} else if(panel == countUpView){
			countUpView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			countUpList.setVisibility(View.VISIBLE);
		} else if(panel == clockView){
			clockView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			clockList.setVisibility(View.VISIBLE);
		} else if(panel == delayView){
			delayView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			delayList.setVisibility(View.VISIBLE);
		} else if(panel == centerView){
			centerView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			centerList.setVisibility(View.VISIBLE);
		} else if(panel == foulView){
			foulView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			foulScroll.setVisibility(View.VISIBLE);
			
		}  else if(panel == timeoutView){
			timeoutView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			// timeoutPanel is the layout bound to set_timeout_list, so the timeout header shows it.
			timeoutPanel.setVisibility(View.VISIBLE);
			
		} else if(panel == periodView){
			periodView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			periodList.setVisibility(View.VISIBLE);
		} else if(panel == bluetoothView){
			bluetoothView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			bluetoothList.setVisibility(View.VISIBLE);
		} else if(panel == barView){
			barView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			barList.setVisibility(View.VISIBLE);
		} else if(panel == soundView){
			soundView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			soundList.setVisibility(View.VISIBLE);
		} else if(panel == screenView){
			screenView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			screenList.setVisibility(View.VISIBLE);
		} else if(panel == modeView){
			modeView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			modeList.setVisibility(View.VISIBLE);
		} else if(panel == centerView8){
			centerView8.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			centerList8.setVisibility(View.VISIBLE);
		} else if(panel == periodView8){
			periodView8.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			periodList8.setVisibility(View.VISIBLE);
		} else if(panel == penaltyView){
			penaltyView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			penaltyList.setVisibility(View.VISIBLE);
		} else if(panel == fontView){
			fontView.setBackgroundDrawable(DigitimerM.activeBorderDrawable);
			fontList.setVisibility(View.VISIBLE);
		} 
}

	/**
	 * Copies a checkbox's new state into the working flag for its id. The reload in onStart also
	 * comes through here, which is why the click sound waits on initializing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
			// Sets intervalAuto to the checkbox state.
			case R.id.set_auto:
				if(isChecked){
					intervalAuto = true;
				} else {
					intervalAuto = false;
				}
				break;
			// Same visibility rule as in onStart, so toggling the box and reopening the dialog
			// show the same rows.
			case R.id.set_interval:
				intervalEnabled = isChecked;
				if(isChecked){
					intervalTimeView.setVisibility(View.VISIBLE);
					intervalLinear.setVisibility(View.VISIBLE);
					autoText.setVisibility(View.VISIBLE);
					autoCheck.setVisibility(View.VISIBLE);
				} else {
					intervalTimeView.setVisibility(View.INVISIBLE);
					intervalLinear.setVisibility(View.INVISIBLE);
					autoText.setVisibility(View.INVISIBLE);
					autoCheck.setVisibility(View.INVISIBLE);
				}
				break;
				
			case R.id.set_penalty_timer:
				penaltyTimerFlag = isChecked;
				break;
				
			case R.id.set_penalty_sound:
				penaltySoundFlag = isChecked;
				break;
				
			// The goal option appears only while the center option is on, but goalFlag keeps its
			// value while hidden and is saved either way.
			case R.id.set_center8:
				centerFlag = isChecked;
				if(isChecked){
					goalText8.setVisibility(View.VISIBLE);
					goalCheck8.setVisibility(View.VISIBLE);
				} else {
					goalText8.setVisibility(View.INVISIBLE);
					goalCheck8.setVisibility(View.INVISIBLE);
				}
				break;

			case R.id.set_goal8:
				goalFlag = isChecked;
				break;
				
			case R.id.set_fullscreen:
				fullScreenFlag = isChecked;
				break;
				
			case R.id.set_screen:
				screenLockFlag = isChecked;
				break;
				
			// Changes the shared sound flag right away, so the click that follows this switch
			// already obeys the new state.
			case R.id.set_sound:
				DigitimerM.soundEnabled = isChecked;
				break;
				
			case R.id.set_bluetooth:
				bluetoothFlag = isChecked;
				break;
				
			case R.id.set_color:
				colorFlag = isChecked;
				break;
				
			case R.id.set_english:
				englishFlag = isChecked;
				break;
				
			case R.id.set_zero:
				penaltyZeroFlag = isChecked;
				break;
		}
		// The sound plays after the state change, so switching sound off is silent and switching
		// it on plays a click.
		if(!initializing){
			DigitimerM.playClickSound();
		}
	}
	
	/**
	 * Steps whichever overtime half is selected by one, wrapping minutes from 99 to 00 and seconds
	 * from 59 to 00 on their own. So 04:59 plus one second gives 04:00, not 05:00. Parsing relies
	 * on the view holding digits only, which the loaded values and this formatting provide.
	 */
	public void incrementOvertime(){
		if(overtimeMinuteSelected == true){
			overtimeMinuteValue = Integer.valueOf(overtimeMinuteView8.getText().toString());
			overtimeMinuteValue = overtimeMinuteValue + 1;
			if(overtimeMinuteValue > 99){
				overtimeMinuteValue = 0;
			}
			// %1$02d zero-pads to two digits, so 5 becomes "05" and matches the two-digit form
			// inputDigit and savePreferences use.
			overtimeMinuteText = (String.format("%1$02d", overtimeMinuteValue));			
			overtimeMinuteView8.setText(overtimeMinuteText);
		} else {
			overtimeSecondValue = Integer.valueOf(overtimeSecondView8.getText().toString());
			overtimeSecondValue = overtimeSecondValue + 1;
			if(overtimeSecondValue > 59){
				overtimeSecondValue = 0;
			}
			overtimeSecondText = (String.format("%1$02d", overtimeSecondValue));			
			overtimeSecondView8.setText(overtimeSecondText);
		}
	}
	
	/**
	 * Counts down with wraparound: minutes 00 go to 99, and seconds 00 go to 59 without borrowing
	 * a minute.
	 */
	public void decrementOvertime(){
		if(overtimeMinuteSelected == true){
			overtimeMinuteValue = Integer.valueOf(overtimeMinuteView8.getText().toString());
			overtimeMinuteValue = overtimeMinuteValue - 1;
			if(overtimeMinuteValue < 0){
				overtimeMinuteValue = 99;
			}
			overtimeMinuteText = (String.format("%1$02d", overtimeMinuteValue));			
			overtimeMinuteView8.setText(overtimeMinuteText);
		} else {
			overtimeSecondValue = Integer.valueOf(overtimeSecondView8.getText().toString());
			overtimeSecondValue = overtimeSecondValue - 1;
			if(overtimeSecondValue < 0){
				overtimeSecondValue = 59;
			}
			overtimeSecondText = (String.format("%1$02d", overtimeSecondValue));			
			overtimeSecondView8.setText(overtimeSecondText);
		}
	}
	
	/**
	 * Same stepping as incrementOvertime for the interval time. It also updates the interval text
	 * fields that Save compares.
	 */
	public void incrementIntervalTime(){
		if(intervalMinuteSelected == true){
			intervalMinuteValue = Integer.valueOf(intervalMinuteView.getText().toString());
			intervalMinuteValue = intervalMinuteValue + 1;
			if(intervalMinuteValue > 99){
				intervalMinuteValue = 0;
			}
			intervalMinuteText = (String.format("%1$02d", intervalMinuteValue));			
			intervalMinuteView.setText(intervalMinuteText);
		} else {
			intervalSecondValue = Integer.valueOf(intervalSecondView.getText().toString());
			intervalSecondValue = intervalSecondValue + 1;
			if(intervalSecondValue > 59){
				intervalSecondValue = 0;
			}
			intervalSecondText = (String.format("%1$02d", intervalSecondValue));			
			intervalSecondView.setText(intervalSecondText);
		}
	}
	
	/**
	 * Interval step down. 00 wraps to 99 for minutes and to 59 for seconds.
	 */
	public void decrementIntervalTime(){
		if(intervalMinuteSelected == true){
			intervalMinuteValue = Integer.valueOf(intervalMinuteView.getText().toString());
			intervalMinuteValue = intervalMinuteValue - 1;
			if(intervalMinuteValue < 0){
				intervalMinuteValue = 99;
			}
			intervalMinuteText = (String.format("%1$02d", intervalMinuteValue));			
			intervalMinuteView.setText(intervalMinuteText);
		} else {
			intervalSecondValue = Integer.valueOf(intervalSecondView.getText().toString());
			intervalSecondValue = intervalSecondValue - 1;
			if(intervalSecondValue < 0){
				intervalSecondValue = 59;
			}
			intervalSecondText = (String.format("%1$02d", intervalSecondValue));			
			intervalSecondView.setText(intervalSecondText);
		}
	}
    
	/**
	 * Half-time step up on whichever half halfMinuteSelected picks. Minutes wrap at 99 and seconds
	 * at 59.
	 */
	public void incrementHalfTime(){
		if(halfMinuteSelected == true){
			halfMinuteValue = Integer.valueOf(halfMinuteView.getText().toString());
			halfMinuteValue = halfMinuteValue + 1;
			if(halfMinuteValue > 99){
				halfMinuteValue = 0;
			}
			halfMinuteText = (String.format("%1$02d", halfMinuteValue));			
			halfMinuteView.setText(halfMinuteText);
		} else {
			halfSecondValue = Integer.valueOf(halfSecondView.getText().toString());
			halfSecondValue = halfSecondValue + 1;
			if(halfSecondValue > 59){
				halfSecondValue = 0;
			}
			halfSecondText = (String.format("%1$02d", halfSecondValue));			
			halfSecondView.setText(halfSecondText);
		}
	}
	
	/**
	 * Half-time step down, wrapping below zero to 99 or 59.
	 */
	public void decrementHalfTime(){
		if(halfMinuteSelected == true){
			halfMinuteValue = Integer.valueOf(halfMinuteView.getText().toString());
			halfMinuteValue = halfMinuteValue - 1;
			if(halfMinuteValue < 0){
				halfMinuteValue = 99;
			}
			halfMinuteText = (String.format("%1$02d", halfMinuteValue));			
			halfMinuteView.setText(halfMinuteText);
		} else {
			halfSecondValue = Integer.valueOf(halfSecondView.getText().toString());
			halfSecondValue = halfSecondValue - 1;
			if(halfSecondValue < 0){
				halfSecondValue = 59;
			}
			halfSecondText = (String.format("%1$02d", halfSecondValue));			
			halfSecondView.setText(halfSecondText);
		}
	}
    
    /**
     * Steps the minor time up. The minute ceiling of 99 wraps to 00, so the loaded default of 99
     * goes to 00 on its first increment.
     */
    public void incrementMinor(){
    	if(minorMinuteSelected == true){
			minorMinuteValue = Integer.valueOf(minorMinuteView.getText().toString());
			minorMinuteValue = minorMinuteValue + 1;
			if(minorMinuteValue > 99){
				minorMinuteValue = 0;
			}
			minorMinuteText = (String.format("%1$02d", minorMinuteValue));			
			minorMinuteView.setText(minorMinuteText);
		} else {
			minorSecondValue = Integer.valueOf(minorSecondView.getText().toString());
			minorSecondValue = minorSecondValue + 1;
			if(minorSecondValue > 59){
				minorSecondValue = 0;
			}
			minorSecondText = (String.format("%1$02d", minorSecondValue));			
			minorSecondView.setText(minorSecondText);
		}
}
	
	/**
	 * Steps the minor time down. 00 minutes wraps to 99 and 00 seconds to 59.
	 */
	public void decrementMinor(){
		if(minorMinuteSelected == true){
			minorMinuteValue = Integer.valueOf(minorMinuteView.getText().toString());
			minorMinuteValue = minorMinuteValue - 1;
			if(minorMinuteValue < 0){
				minorMinuteValue = 99;
			}
			minorMinuteText = (String.format("%1$02d", minorMinuteValue));			
			minorMinuteView.setText(minorMinuteText);
		} else {
			minorSecondValue = Integer.valueOf(minorSecondView.getText().toString());
			minorSecondValue = minorSecondValue - 1;
			if(minorSecondValue < 0){
				minorSecondValue = 59;
			}
			minorSecondText = (String.format("%1$02d", minorSecondValue));			
			minorSecondView.setText(minorSecondText);
		}
	}

	/**
	 * Follows DigitimerM.fullScreen, the app's current state, not the unsaved fullScreenFlag, so
	 * toggling the box does not change this window.
	 */
	public void applyWindowFlags(){
		if(DigitimerM.fullScreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * One tap moves 50 pixels. ScrollView clamps the target, so at the bottom the request has no
	 * effect.
	 */
	public void scrollDown(){
		int scrollY = scrollView.getScrollY();
		scrollView.smoothScrollTo(0, scrollY + 50);
	}
	
	/**
	 * Moves 50 pixels toward the top. A negative target is clamped to 0.
	 */
	public void scrollUp(){
		int scrollY = scrollView.getScrollY();
		scrollView.smoothScrollTo(0, scrollY - 50);
	}

	
	/**
	 * Shared by every radio group. The click comes first, kept silent during the reload, and the
	 * checked button is then compared against the mode, direction and period buttons in turn.
	 * Buttons that match none of them, such as the arrow or reset choices, produce only the sound.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(!initializing){
			DigitimerM.playClickSound();
		}
		// A checkedId of -1 means the group was cleared, so there is no button to look up.
		if (checkedId != -1){
			// The button is found by its id, and its reference is compared with the fields, which
			// works because each id maps to one view in this layout.
			checkedButton = (RadioButton)findViewById(checkedId);
			if(checkedButton == modeButtons[0]){
				modeKey = "mode2";
			} else if(checkedButton == modeButtons[1]){
				modeKey = "modeC";
			} else if(checkedButton == modeButtons[2]){
				modeKey = "modeB";
			} else if(checkedButton == modeButtons[3]){
				modeKey = "mode1";
			} else if(checkedButton == modeButtons[4]){
				modeKey = "modeS";
			} else if(checkedButton == modeButtons[5]){
				modeKey = "modeT";
			} else if(checkedButton == modeButtons[6]){
				modeKey = "mode5";
			} else if(checkedButton == modeButtons[7]){
				modeKey = "mode6";
			} else if(checkedButton == modeButtons[8]){
				modeKey = "modeM";
			} else if(checkedButton == modeButtons[9]){
				modeKey = "mode7";
			} else if(checkedButton == modeButtons[10]){
				modeKey = "modeD";
			} else if(checkedButton == modeButtons[11]){
				modeKey = "mode8";
			} else if(checkedButton == modeButtons[12]){
				modeKey = "mode9";
			}  else if(checkedButton == modeButtons[13]){
				modeKey = "mod10";
			}  else if(checkedButton == modeButtons[14]){
				modeKey = "mod11";
			} else if(checkedButton == modeButtons[15]){
				modeKey = "mod12";
			} 

			
			// Literal assignment keeps countDirection comparable by reference with the "up" tests
			// at Save.
			if(checkedButton == countUpButton){
				countDirection = "up";
			} else if(checkedButton == countDownButton){
				countDirection = "down";
			}
		
			// Replaces any loaded string with a single-digit literal, which savePreferences stores
			// under pref_period8.
			if(checkedButton == period8_2Button){
				periodText = "2";
			} else if(checkedButton == period8_3Button){
				periodText = "3";
			} else if(checkedButton == period8_4Button){
				periodText = "4";
			}
		}
	}
}
