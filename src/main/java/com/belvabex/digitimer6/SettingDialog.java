/*
 * A full-screen settings dialog for the timer. onCreate looks up the views and registers this one
 * object as the touch, long-click and checked-change listener. onStart reloads saved values from
 * Digitimer6.prefs into the views each time the dialog is shown. Presses act on ACTION_DOWN: a
 * keypad types two-digit minutes and seconds, plus and minus buttons step wrapping counters, and
 * title views open one panel at a time. A long press starts a worker thread that loops while
 * repeating is true and posts each step to repeatHandler. Save writes the values back through
 * saveSettings, sets static flags on Digitimer6 and dismisses; cancel only dismisses.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One instance listens for nearly every control. Each callback tells controls apart by comparing
 * the passed view, or the checked id, against the fields below. Those fields are null until
 * onCreate fills them, so the handlers depend on onCreate having run first.
 */
public class SettingDialog extends Dialog
        implements View.OnLongClickListener, View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    // UI要素
    Button saveButton, cancelButton;            // 保存ボタン, キャンセルボタン
    /**
     * The digit buttons 1 to 0 feed inputDigit with their digit. S does nothing on press, and C
     * flips the keypad between the minute and second fields.
     */
    Button timer1Button, timer2Button, timer3Button;
    Button timer4Button, timer5Button, timer6Button;
    Button timer7Button, timer8Button, timer9Button;
    Button timer0Button, timerSButton, timerCButton;
    /**
     * Plus and minus pairs for the steppers. Only the pairs that onLongClick tests start a
     * repeating worker; for the rest, a long press falls through every branch.
     */
    Button intervalPlusButton, intervalMinusButton;
    Button halfPlusButton, halfMinusButton;
    Button clockPlusButton, clockMinusButton;
    Button secondPlusButton, secondMinusButton;
    Button foulPlusButton, foulMinusButton;
    Button timeoutPlusButton, timeoutMinusButton;
    Button overtimePlusButton, overtimeMinusButton;
    Button overtime8PlusButton, overtime8MinusButton;
    Button minorPlusButton, minorMinusButton;
    Button beforeSecondPlusButton, beforeSecondMinusButton;
    Button foul5PlusButton, foul5MinusButton, timeout5PlusButton, timeout5MinusButton;
    Button overtime5PlusButton, overtime5MinusButton;
    /**
     * Title views work as menu entries. showPanel gives the touched one the active border and
     * shows its matching list or scroll panel.
     */
    TextView timerView, intervalView, countupView;                     // ビュー
    TextView clockTitleView, delayTitleView, centerTitleView;
    TextView centerSTitleView, modeTitleView, center8TitleView;
    TextView foulTitleView, timeoutTitleView, periodTitleView;
    TextView bluetoothTitleView, barTitleView, penaltyTitleView;
    TextView soundTitleView, screenTitleView, fontTitleView;
    TextView foul5TitleView, timeout5TitleView, period5TitleView;
    TextView period8TitleView;
    TextView scrollUpView, scrollDownView;
    TextView minuteView, secondView;
    TextView intervalTimeView, halfTimeView, intervalMinuteView;
    TextView intervalSecondView, halfMinuteView, halfSecondView;
    TextView loopText, autoText, secondText;
    TextView clockView, delaySecondView, arrowText, foulView;
    TextView timeoutView, overtimeMinuteView, overtimeSecondView;
    TextView scoreText8, goalText8, overtime8MinuteView, overtime8SecondView;
    TextView minorMinuteView, minorSecondView, backText, zeroText, englishText;
    TextView beforeView, beforeSecondText, beforeMinuteView, beforeSecondView;
    TextView overtime5MinuteView, overtime5SecondView;
    TextView foul5View, timeout5View;
    /**
     * The two foul panels are ScrollViews rather than LinearLayouts, so showPanel hides and shows
     * them through these fields.
     */
    ScrollView scrollView, foulScroll, foul5Scroll;
    LinearLayout timerList, intervalList, countupList, clockList, delayList;
    LinearLayout centerList, centerSList;
    LinearLayout timeoutList, periodList, bluetoothList;
    LinearLayout barList, soundList, screenList, modeList, center8List;
    LinearLayout period8List, penaltyList, fontList, timeout5List;
    LinearLayout period5List;
    LinearLayout intervalLayout, halfLayout, secondLayout, clockLayout;
    LinearLayout overtimeLayout, overtime8Layout, foulLayout, timeoutLayout;
    LinearLayout minorLayout, beforeList, beforeSecondLayout, foul5Layout;
    LinearLayout timeout5Layout;
    /**
     * Seven of these groups register this dialog as their listener in onCreate. Only the mode
     * group and the count-up group change any state in the radio callback.
     */
    RadioGroup countupGroup, arrowGroup, periodGroup, period8Group;
    RadioGroup modeGroup, resetFoulGroup, resetTimeoutGroup;
    CheckBox intervalCheck, loopCheck, autoCheck, clock14Check, separateCheck;
    CheckBox delayCheck, centerCheck, center8Check, score8Check, centerSCheck;
    CheckBox scoreSCheck, endlessCheck, fullscreenCheck, soundCheck, screenCheck;
    CheckBox colorCheck, englishCheck, backCheck, zeroCheck, clockScoreCheck;
    CheckBox bluetoothCheck, beforeCheck;
    /**
     * onCreate sizes this array to 20 but assigns only slots 0 to 15, so slots 16 to 19 stay null.
     * The slot order must match the mode strings in the radio callback: slot 6, for instance, is
     * the mode5 button and yields "mode5".
     */
    RadioButton[] modeButtons;
    CheckBox goal8Check, penaltyTimerCheck, penaltySoundCheck;
    RadioButton checkedRadio, countUpRadio, countDownRadio;
    RadioButton arrow1Radio, arrow2Radio, arrow3Radio;
    RadioButton period2Radio, period4Radio;
    RadioButton period8_2Radio, period8_3Radio, period8_4Radio;
    RadioButton resetFoul1Radio, resetFoul2Radio, resetFoul0Radio;
    RadioButton resetTimeout1Radio, resetTimeout2Radio, resetTimeout0Radio;
    /**
     * Read once, in onCreate, to build the ActivityLauncher; this class never writes it.
     */
    Digitimer6 mainActivity;
    /**
     * True for the whole of onStart. The setChecked and check calls there fire the checked-change
     * callbacks, and this flag keeps those programmatic changes from playing the click sound.
     */
    boolean initializing;
    /**
     * Set to "up" or "down" only when countUpRadio or countDownRadio becomes checked. The save
     * branch of onTouch compares it with initialCountingDirection, and timer and interval edits
     * count as changes only while it is "up".
     */
    String countingDirection, initialCountingDirection;
    /**
     * mode holds the short string of the checked mode button, such as "mode6"; initialMode is the
     * value onStart matched from preferences. Save compares the two to decide whether a mode
     * switch is pending, and saveSettings stores mode under pref_mode.
     */
    String mode, initialMode;
    /**
     * In each minute/second pair one flag is true and the other false; the select methods always
     * set both together. The keypad and the steppers read the minute flag to pick the field.
     * intervalEnabled mirrors the interval checkbox and is saved as pref_interval_flg.
     */
    boolean minuteSelected, secondSelected, intervalEnabled;
    boolean intervalMinuteSelected, intervalSecondSelected;
    boolean halfMinuteSelected, halfSecondSelected;
    boolean overtime5MinuteSelected, overtime5SecondSelected;
    /**
     * Scratch strings for inputDigit and the interval steppers. minute and second hold view text
     * read before a keypad digit is applied. intervalMinute and intervalSecond hold the text a
     * stepper has just written. Save compares these against the initial snapshots.
     */
    String minuteTens, minuteOnes, minute, second, intervalMinute, intervalSecond;
    /**
     * Snapshots taken in onStart right after the preferences are read. Nothing updates them
     * afterwards, so save can compare them against the current values to see whether the timer or
     * interval moved while the dialog was open.
     */
    String initialMinute, initialSecond, initialIntervalMinute, initialIntervalSecond;
    String halfMinuteDigits, halfSecondDigits;
    String overtime5Minute, overtime5Second;
    /**
     * Counts the digits typed into the current keypad field. It is 1 after the first digit and
     * returns to 0 after the second. The other field's count is reset to 0 whenever a digit goes
     * to this one.
     */
    int minuteEntryCount, secondEntryCount;
    String secondTens, secondOnes, timeoutDigits, foul5Digits;
    /**
     * Integers parsed by the steppers. Each stepper re-reads its view text before changing it, so
     * these carry no state from one press to the next.
     */
    int timeout5Value, intervalMinuteValue, intervalSecondValue, foul5Value;
    int halfMinuteValue, halfSecondValue, overtime5MinuteValue, overtime5SecondValue;
    /**
     * Mirror the bluetooth, fullscreen and screen-lock checkboxes: onCheckedChanged updates them
     * and saveSettings writes them to preferences.
     */
    boolean bluetoothEnabled, fullscreenEnabled, screenLock;
    /**
     * Set by a long press and cleared on any ACTION_UP or ACTION_CANCEL. The repeat loops on the
     * worker threads run while it is true.
     */
    boolean repeating;
    /**
     * Only stores the context. The layout, the view lookups and the listener wiring happen later,
     * in onCreate.
     */
    public SettingDialog(Context context) {
        super(context);
    }
    /**
     * Follows the static Digitimer6.fullScreenEnabled, not this dialog's fullscreenEnabled field.
     * Ticking the fullscreen checkbox therefore leaves the window as it is here; onStart calls
     * this once per opening.
     */
    public void applyFullscreen(){
        int flag = android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (Digitimer6.fullScreenEnabled) {
            this.getWindow().addFlags(flag);
        } else {
            this.getWindow().clearFlags(flag);
        }
    }
    /**
     * A tap on the down arrow moves 50 pixels, five times the 10-pixel step that scrollDownTask
     * posts on each cycle of a long press. The target is measured from the current offset, so taps
     * add up: from 120 the target is 170.
     */
    public void scrollDown() {
        int y = this.scrollView.getScrollY();
        scrollView.smoothScrollTo(0, y + 50);
    }
    /**
     * Mirror of scrollDown: from an offset of 120 the target is 70. Near the top the target can go
     * below zero, and the scroll view handles that.
     */
    public void scrollUp() {
        int y = this.scrollView.getScrollY();
        scrollView.smoothScrollTo(0, y - 50);
    }
    /**
     * Writes the keys that onStart reads back, so a key renamed in one place must be renamed in
     * the other. Times and the timeout count come from view text; the flags come from the mirror
     * fields and Digitimer6.soundEnabled. commit writes synchronously on the calling thread, and
     * its result is not checked.
     */
    public void saveSettings() {
        // SharedPreferencesオブジェクトを得る
        SharedPreferences.Editor editor = Digitimer6.prefs.edit();
        // Stored exactly as displayed. A keypad entry of 2 then 5 is saved as the string "25", and
        // onStart puts it straight back into the view.
        String pref_minute = minuteView.getText().toString();
        String pref_second = secondView.getText().toString();
        // The key spelling pref_minite matches the getString call in onStart. Changing only one
        // side would make the dialog fall back to the "25" default.
        editor.putString("pref_minite", pref_minute);
        editor.putString("pref_second", pref_second);
        // インターバル
        editor.putBoolean("pref_interval_flg", intervalEnabled);
        String pref_interval_minute = intervalMinuteView.getText().toString();
        String pref_interval_second = intervalSecondView.getText().toString();
        editor.putString("pref_interval_minite", pref_interval_minute);
        editor.putString("pref_interval_second", pref_interval_second);
        // オーバータイム
        String pref_overtime5Minute5 = overtime5MinuteView.getText().toString();
        // The overtime keys carry the 5 suffix used by the onStart reads, which default to "06"
        // and "00".
        String pref_overtime5Second5 = overtime5SecondView.getText().toString();
        editor.putString("pref_overtime_minite5", pref_overtime5Minute5);
        editor.putString("pref_overtime_second5", pref_overtime5Second5);
        // タイムアウト数
        editor.putString("pref_timeout_max5", timeout5View.getText().toString());
        // 通信・サウンド・フルスクリーン・ロックモード
        editor.putBoolean("pref_bluetooth", bluetoothEnabled);
        // pref_screen_full stores this dialog's checkbox mirror; applyFullscreen reads a
        // different, static flag.
        editor.putBoolean("pref_screen_full", fullscreenEnabled);
        // The sound checkbox writes Digitimer6.soundEnabled directly, so a toggle takes effect
        // before save. onStart reloads the flag from preferences the next time the dialog opens.
        editor.putBoolean("pref_sound", Digitimer6.soundEnabled);
        editor.putBoolean("pref_screen_lock", screenLock);
        // Stored as the normalized string set by the radio callback or by onStart, for example
        // "mod11". onStart matches it with contains on the next opening.
        editor.putString("pref_mode", mode);
        // 保存する
        editor.commit();
    }
    /**
     * One step down with wraparound over 0 to 99: "03" becomes "02", and "00" becomes 99. The view
     * must hold an integer string, or Integer.valueOf throws NumberFormatException.
     */
    public void decreaseTimeout5() {
        timeout5Value = Integer.valueOf(timeout5View.getText().toString());
        timeout5Value -= 1;
        if (timeout5Value < 0) timeout5Value = 99;
        // The %1$02d pattern zero-pads the first argument to two digits, so 7 is shown as "07" and
        // matches the two-character values used elsewhere.
        timeoutDigits = String.format("%1$02d", timeout5Value);
        timeout5View.setText(timeoutDigits);
    }
    /**
     * One step up with wraparound: "98" becomes "99", and "99" goes to 100, which resets to 0 and
     * is shown as "00".
     */
    public void increaseTimeout5() {
        timeout5Value = Integer.valueOf(timeout5View.getText().toString());
        timeout5Value += 1;
        if (timeout5Value > 99) timeout5Value = 0;
        timeoutDigits = String.format("%1$02d", timeout5Value);
        timeout5View.setText(timeoutDigits);
    }
    /**
     * Highlights the half minute field in blue with white text and greys out the seconds.
     * increaseHalf and decreaseHalf then change minutes until selectHalfSecond runs.
     */
    public void selectHalfMinute() {
        halfMinuteView.setBackgroundColor(Digitimer6.blueColor);
        halfMinuteView.setTextColor(Digitimer6.whiteColor);
        halfMinuteSelected = true;
        halfSecondView.setBackgroundColor(Digitimer6.darkGrayColor);
        halfSecondView.setTextColor(Digitimer6.blackColor);
        halfSecondSelected = false;
    }
    /**
     * Two-digit entry that shifts left, first into minutes and then into seconds. In minutes, 2
     * then 5: the first press shows "02", and the second takes the "2" from the view as tens and
     * adds 5, giving "25"; focus then moves to seconds. Minutes may reach 99, but seconds above 59
     * are clamped. A digit typed into one field restarts the other field's count.
     */
    public void inputDigit(int d) {
        // ビューの数字を更新する
        if (minuteSelected) {
            secondEntryCount = 0;
            minuteEntryCount += 1;
            // Read before the new digit is applied, so after this call minute holds the previous
            // display, not the updated one.
            minute = minuteView.getText().toString();
            if (minuteEntryCount == 1) {
                // 1桁めの入力
                minuteTens = "0";
                // The first digit always starts over as a single digit with a zero tens place,
                // whatever the field showed before.
                minuteOnes = String.valueOf(d);
            } else if (minuteEntryCount == 2) {
                // substring(1) of the two-character display is its ones digit, which becomes the
                // new tens digit. Precondition: the view text has at least one character.
                minuteTens = minute.substring(1);
                minuteOnes = String.valueOf(d);
                minuteEntryCount = 0;
                // Switches focus to seconds. The text below still goes to minuteView, because the
                // new digits were built before the switch.
                selectSecond();
            }
            minuteView.setText(minuteTens + minuteOnes);
        } else {
            // Resetting here means that a later return to minutes starts with a fresh first digit
            // instead of finishing an old pair.
            minuteEntryCount = 0;
            secondEntryCount += 1;
            second = secondView.getText().toString();
            if (secondEntryCount == 1) {
                // 1桁めの入力
                secondTens = "0";
                secondOnes = String.valueOf(d);
            } else if (secondEntryCount == 2) {
                secondTens = second.substring(1);
                secondOnes = String.valueOf(d);
                // 59より終了・秒が大きい場合は59秒にフェールセーフ
                int entryInt = Integer.valueOf(secondTens + secondOnes);
                if (entryInt > 59) {
                    secondTens = "5";
                    secondOnes = "9";
                }
                secondEntryCount = 0;
                // After two second digits, focus goes back to minutes, so the keypad cycles
                // minutes, seconds, minutes.
                selectMinute();
            }
            secondView.setText(secondTens + secondOnes);
        }

    }
    /**
     * Radio-style panel switch. All 20 listed titles get the plain border and all 20 panels are
     * hidden. Then only the branch whose title is v is activated. A v that matches no branch
     * leaves every panel hidden. centerSTitleView and fontTitleView are not among these views, so
     * this method leaves them as they are.
     */
    public void showPanel(View v) {
        // ビューの選択をリセットする
        timerView.setBackgroundDrawable(Digitimer6.listBorder);
        intervalView.setBackgroundDrawable(Digitimer6.listBorder);
        countupView.setBackgroundDrawable(Digitimer6.listBorder);
        clockTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        delayTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        centerTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        foul5TitleView.setBackgroundDrawable(Digitimer6.listBorder);
        timeout5TitleView.setBackgroundDrawable(Digitimer6.listBorder);
        period5TitleView.setBackgroundDrawable(Digitimer6.listBorder);
        foulTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        timeoutTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        periodTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        bluetoothTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        barTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        soundTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        screenTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        modeTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        center8TitleView.setBackgroundDrawable(Digitimer6.listBorder);
        period8TitleView.setBackgroundDrawable(Digitimer6.listBorder);
        penaltyTitleView.setBackgroundDrawable(Digitimer6.listBorder);
        // リセットしたらとりあえずすべてのパネルを再び隠す
        timerList.setVisibility(View.GONE);
        intervalList.setVisibility(View.GONE);
        countupList.setVisibility(View.GONE);
        clockList.setVisibility(View.GONE);
        delayList.setVisibility(View.GONE);
        centerList.setVisibility(View.GONE);
        foul5Scroll.setVisibility(View.GONE);
        timeout5List.setVisibility(View.GONE);
        period5List.setVisibility(View.GONE);
        foulScroll.setVisibility(View.GONE);
        timeoutList.setVisibility(View.GONE);
        periodList.setVisibility(View.GONE);
        bluetoothList.setVisibility(View.GONE);
        barList.setVisibility(View.GONE);
        soundList.setVisibility(View.GONE);
        screenList.setVisibility(View.GONE);
        modeList.setVisibility(View.GONE);
        center8List.setVisibility(View.GONE);
        period8List.setVisibility(View.GONE);
        penaltyList.setVisibility(View.GONE);
        // Views are compared by identity, so each branch needs its own title view and panel field.
        if (v == timerView) {
            // ビューの選択状態を「選択」にして、目的のみ表示する
            timerView.setBackgroundDrawable(Digitimer6.listBorderActive);
            timerList.setVisibility(View.VISIBLE);
        } else if (v == intervalView) {
            intervalView.setBackgroundDrawable(Digitimer6.listBorderActive);
            intervalList.setVisibility(View.VISIBLE);
        } else if (v == countupView) {
            countupView.setBackgroundDrawable(Digitimer6.listBorderActive);
            countupList.setVisibility(View.VISIBLE);
        } else if (v == clockTitleView) {
            clockTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            clockList.setVisibility(View.VISIBLE);
        } else if (v == delayTitleView) {
            delayTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            delayList.setVisibility(View.VISIBLE);
        } else if (v == centerTitleView) {
            centerTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            centerList.setVisibility(View.VISIBLE);
        } else if (v == foul5TitleView) {
            foul5TitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            foul5Scroll.setVisibility(View.VISIBLE);
        } else if (v == timeout5TitleView) {
            timeout5TitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            timeout5List.setVisibility(View.VISIBLE);
        } else if (v == period5TitleView) {
            period5TitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            period5List.setVisibility(View.VISIBLE);
        } else if (v == foulTitleView) {
            foulTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            foulScroll.setVisibility(View.VISIBLE);
        } else if (v == timeoutTitleView) {
            timeoutTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            timeoutList.setVisibility(View.VISIBLE);
        } else if (v == periodTitleView) {
            periodTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            periodList.setVisibility(View.VISIBLE);
        } else if (v == bluetoothTitleView) {
            bluetoothTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            bluetoothList.setVisibility(View.VISIBLE);
        } else if (v == barTitleView) {
            barTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            barList.setVisibility(View.VISIBLE);
        } else if (v == soundTitleView) {
            soundTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            soundList.setVisibility(View.VISIBLE);
        } else if (v == screenTitleView) {
            screenTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            screenList.setVisibility(View.VISIBLE);
        } else if (v == modeTitleView) {
            modeTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            modeList.setVisibility(View.VISIBLE);
        } else if (v == center8TitleView) {
            center8TitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            center8List.setVisibility(View.VISIBLE);
        } else if (v == period8TitleView) {
            period8TitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            period8List.setVisibility(View.VISIBLE);
        } else if (v == penaltyTitleView) {
            penaltyTitleView.setBackgroundDrawable(Digitimer6.listBorderActive);
            penaltyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as selectHalfMinute, for the interval pair. increaseInterval and
     * decreaseInterval branch on intervalMinuteSelected.
     */
    public void selectIntervalMinute() {
        intervalMinuteView.setBackgroundColor(Digitimer6.blueColor);
        intervalMinuteView.setTextColor(Digitimer6.whiteColor);
        intervalMinuteSelected = true;
        intervalSecondView.setBackgroundColor(Digitimer6.darkGrayColor);
        intervalSecondView.setTextColor(Digitimer6.blackColor);
        intervalSecondSelected = false;
    }
    /**
     * Overtime pair version: after this, the overtime steppers change minutes, wrapping over 0 to
     * 99.
     */
    public void selectOvertime5Minute() {
        overtime5MinuteView.setBackgroundColor(Digitimer6.blueColor);
        overtime5MinuteView.setTextColor(Digitimer6.whiteColor);
        overtime5MinuteSelected = true;
        overtime5SecondView.setBackgroundColor(Digitimer6.darkGrayColor);
        overtime5SecondView.setTextColor(Digitimer6.blackColor);
        overtime5SecondSelected = false;
    }
    /**
     * After this, inputDigit sends digits to minuteView. onStart sets up the same colours directly
     * rather than calling this method.
     */
    public void selectMinute() {
        minuteView.setBackgroundColor(Digitimer6.blueColor);
        minuteView.setTextColor(Digitimer6.whiteColor);
        minuteSelected = true;
        secondView.setBackgroundColor(Digitimer6.darkGrayColor);
        secondView.setTextColor(Digitimer6.blackColor);
        secondSelected = false;
    }
    /**
     * Moves half-time editing to seconds, so the steppers wrap over 0 to 59 instead of 0 to 99.
     */
    public void selectHalfSecond() {
        halfSecondView.setBackgroundColor(Digitimer6.blueColor);
        halfSecondView.setTextColor(Digitimer6.whiteColor);
        halfSecondSelected = true;
        halfMinuteView.setBackgroundColor(Digitimer6.darkGrayColor);
        halfMinuteView.setTextColor(Digitimer6.blackColor);
        halfMinuteSelected = false;
    }
    /**
     * Shared by every registered checkbox. Only the five ids in the switch change state here;
     * every other checkbox just plays the click outside initialization.
     */
    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        switch (cb.getId()) {
            case R.id.set_interval:
                intervalEnabled = isChecked;
                // INVISIBLE keeps the hidden controls' layout space, unlike GONE, so the panel
                // does not shift when interval is toggled.
                int visibility = View.INVISIBLE;
                if (isChecked) {
                    visibility = View.VISIBLE;
                }
                intervalTimeView.setVisibility(visibility);
                intervalLayout.setVisibility(visibility);
                loopText.setVisibility(visibility);
                loopCheck.setVisibility(visibility);
                break;
            case R.id.set_bluetooth:
                bluetoothEnabled = isChecked;
                break;
            case R.id.set_fullscreen:
                fullscreenEnabled = isChecked;
                break;
            case R.id.set_sound:
                // Writes the static flag at once, so sound follows the checkbox before save.
                // playClick below sees the new value on this same call.
                Digitimer6.soundEnabled = isChecked;
                break;
            case R.id.set_screen:
                screenLock = isChecked;
                break;
        }
        // Suppressed during onStart: setChecked there fires this callback when the loaded value
        // differs from the current state.
        if (! initializing) {
            Digitimer6.playClick();
        }
    }
    /**
     * Shared by all seven registered radio groups. Buttons from the arrow, period, period8 and
     * reset groups match none of the tests below, so they only play the click.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedRadioId) {
        if (! initializing) {
            Digitimer6.playClick();
        }
        // RadioGroup reports -1 when its selection is cleared, and there is no button to look up
        // then.
        if (checkedRadioId != -1) {
            checkedRadio = findViewById(checkedRadioId);
            // Checked against the slots in order; for example, the button in slot 13 sets "mod10",
            // which is five characters like every other mode string here.
            if (checkedRadio == modeButtons[0]) {
                mode = "mode2";
            } else if (checkedRadio == modeButtons[1]) {
                mode = "modeC";
            } else if (checkedRadio == modeButtons[2]) {
                mode = "modeB";
            } else if (checkedRadio == modeButtons[3]) {
                mode = "mode1";
            } else if (checkedRadio == modeButtons[4]) {
                mode = "modeS";
            } else if (checkedRadio == modeButtons[5]) {
                mode = "modeT";
            } else if (checkedRadio == modeButtons[6]) {
                mode = "mode5";
            } else if (checkedRadio == modeButtons[7]) {
                mode = "mode6";
            } else if (checkedRadio == modeButtons[8]) {
                mode = "modeM";
            } else if (checkedRadio == modeButtons[9]) {
                mode = "mode7";
            } else if (checkedRadio == modeButtons[10]) {
                mode = "modeD";
            } else if (checkedRadio == modeButtons[11]) {
                mode = "mode8";
            } else if (checkedRadio == modeButtons[12]) {
                mode = "mode9";
            } else if (checkedRadio == modeButtons[13]) {
                mode = "mod10";
            } else if (checkedRadio == modeButtons[14]) {
                mode = "mod11";
            } else if (checkedRadio == modeButtons[15]) {
                mode = "mod12";
            }
            // This test runs for every group, but only a button from the count-up group can match.
            if (checkedRadio == countUpRadio) {
                countingDirection = "up";
            } else if (checkedRadio == countDownRadio) {
                countingDirection = "down";
            }
        }
    }
    /**
     * Builds the view tree once. onStart then refills values each time the dialog is shown, so
     * anything that must be reloaded per opening belongs there, not here.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // A window feature must be requested before setContentView; requesting it afterwards makes
        // the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_setting);

        // サイズを画面いっぱい、背景を透過にする
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Alpha 200 of 255 over black gives a mostly opaque dark overlay behind the dialog's
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        // 各レイアウトの参照を得る
        timerView = findViewById(R.id.set_timer_view);
        // Every lookup depends on setContentView having run above. A null result here would
        // surface later as a NullPointerException in whichever handler touches the field.
        intervalView = findViewById(R.id.set_interval_view);
        countupView = findViewById(R.id.set_countup_view);
        clockTitleView = findViewById(R.id.set_clock_view);
        delayTitleView = findViewById(R.id.set_delay_view);
        centerTitleView = findViewById(R.id.set_center_view);
        centerSTitleView = findViewById(R.id.set_center_viewS);
        foulTitleView = findViewById(R.id.set_foul_view);
        timeoutTitleView = findViewById(R.id.set_timeout_view);
        periodTitleView = findViewById(R.id.set_period_view);
        bluetoothTitleView = findViewById(R.id.set_bluetooth_view);
        barTitleView = findViewById(R.id.set_bar_view);
        soundTitleView = findViewById(R.id.set_sound_view);
        screenTitleView = findViewById(R.id.set_screen_view);
        modeTitleView = findViewById(R.id.set_mode_view);
        period8TitleView = findViewById(R.id.set_period_view8);
        center8TitleView = findViewById(R.id.set_center_view8);
        penaltyTitleView = findViewById(R.id.set_penalty_view);
        fontTitleView = findViewById(R.id.set_font_view);
        foul5TitleView = findViewById(R.id.set_foul_view5);
        timeout5TitleView = findViewById(R.id.set_timeout_view5);
        period5TitleView = findViewById(R.id.set_period_view5);
        saveButton = findViewById(R.id.set_save);
        cancelButton = findViewById(R.id.set_cancel);
        timerList = findViewById(R.id.set_timer_list);
        intervalList = findViewById(R.id.set_interval_list);
        countupList = findViewById(R.id.set_countup_list);
        clockList = findViewById(R.id.set_clock_list);
        delayList = findViewById(R.id.set_delay_list);
        centerList = findViewById(R.id.set_center_list);
        centerSList = findViewById(R.id.set_center_listS);
        foulScroll = findViewById(R.id.set_foul_list);
        timeoutList = findViewById(R.id.set_timeout_list);
        periodList = findViewById(R.id.set_period_list);
        bluetoothList = findViewById(R.id.set_bluetooth_list);
        barList = findViewById(R.id.set_bar_list);
        soundList = findViewById(R.id.set_sound_list);
        screenList = findViewById(R.id.set_screen_list);
        modeList = findViewById(R.id.set_mode_list);
        center8List = findViewById(R.id.set_center_list8);
        period8List = findViewById(R.id.set_period_list8);
        penaltyList = findViewById(R.id.set_penalty_list);
        fontList = findViewById(R.id.set_font_list);
        foul5Scroll = findViewById(R.id.set_foul_list5);
        timeout5List = findViewById(R.id.set_timeout_list5);
        period5List = findViewById(R.id.set_period_list5);
        scrollView = findViewById(R.id.set_scroll_view);
        scrollUpView = findViewById(R.id.set_scroll_up);
        scrollDownView = findViewById(R.id.set_scroll_down);
        minuteView = findViewById(R.id.set_minite);
        secondView = findViewById(R.id.set_second);
        timer1Button = findViewById(R.id.set_timer1);
        timer2Button = findViewById(R.id.set_timer2);
        timer3Button = findViewById(R.id.set_timer3);
        timer4Button = findViewById(R.id.set_timer4);
        timer5Button = findViewById(R.id.set_timer5);
        timer6Button = findViewById(R.id.set_timer6);
        timer7Button = findViewById(R.id.set_timer7);
        timer8Button = findViewById(R.id.set_timer8);
        timer9Button = findViewById(R.id.set_timer9);
        timerCButton = findViewById(R.id.set_timerC);
        timer0Button = findViewById(R.id.set_timer0);
        timerSButton = findViewById(R.id.set_timerS);
        intervalTimeView = findViewById(R.id.set_interval_time);
        halfTimeView = findViewById(R.id.set_half_time);
        intervalCheck = findViewById(R.id.set_interval);
        intervalLayout = findViewById(R.id.set_interval_linear);
        halfLayout = findViewById(R.id.set_half_linear);
        intervalMinuteView = findViewById(R.id.set_interval_minite);
        intervalSecondView = findViewById(R.id.set_interval_second);
        halfMinuteView = findViewById(R.id.set_half_minite);
        halfSecondView = findViewById(R.id.set_half_second);
        intervalPlusButton = findViewById(R.id.set_interval_plus);
        intervalMinusButton = findViewById(R.id.set_interval_minus);
        halfPlusButton = findViewById(R.id.set_half_plus);
        halfMinusButton = findViewById(R.id.set_half_minus);
        loopText = findViewById(R.id.set_loop_text);
        loopCheck = findViewById(R.id.set_loop);
        autoText = findViewById(R.id.set_auto_text);
        autoCheck = findViewById(R.id.set_auto);
        countupGroup = findViewById(R.id.set_countup_group);
        countUpRadio = findViewById(R.id.set_count_up);
        countDownRadio = findViewById(R.id.set_count_down);
        clockLayout = findViewById(R.id.set_clock_linear);
        clockView = findViewById(R.id.set_clock);
        clockPlusButton = findViewById(R.id.set_clock_plus);
        clockMinusButton = findViewById(R.id.set_clock_minus);
        clock14Check = findViewById(R.id.set_clock14);
        separateCheck = findViewById(R.id.set_separate);
        delayCheck = findViewById(R.id.set_delay);
        secondLayout = findViewById(R.id.set_second_linear);
        secondText = findViewById(R.id.set_second_text);
        delaySecondView = findViewById(R.id.set_delay_second);
        secondPlusButton = findViewById(R.id.set_second_plus);
        secondMinusButton = findViewById(R.id.set_second_minus);
        centerCheck = findViewById(R.id.set_center);
        arrowText = findViewById(R.id.set_arrow_text);
        arrowGroup = findViewById(R.id.set_arrow_group);
        arrow1Radio = findViewById(R.id.set_arrow_1);
        arrow2Radio = findViewById(R.id.set_arrow_2);
        arrow3Radio = findViewById(R.id.set_arrow_3);
        foulLayout = findViewById(R.id.set_foul_linear);
        foulView = findViewById(R.id.set_foul);
        foulPlusButton = findViewById(R.id.set_foul_plus);
        foulMinusButton = findViewById(R.id.set_foul_minus);
        endlessCheck = findViewById(R.id.set_endless);
        timeoutLayout = findViewById(R.id.set_timeout_linear);
        timeoutView = findViewById(R.id.set_timeout);
        timeoutPlusButton = findViewById(R.id.set_timeout_plus);
        timeoutMinusButton = findViewById(R.id.set_timeout_minus);
        periodGroup = findViewById(R.id.set_period_group);
        period2Radio = findViewById(R.id.set_period_2);
        period4Radio = findViewById(R.id.set_period_4);
        overtimeLayout = findViewById(R.id.set_overtime_linear);
        overtimeMinuteView = findViewById(R.id.set_overtime_minite);
        overtimeSecondView = findViewById(R.id.set_overtime_second);
        overtimePlusButton = findViewById(R.id.set_overtime_plus);
        overtimeMinusButton = findViewById(R.id.set_overtime_minus);
        centerSCheck = findViewById(R.id.set_centerS);
        scoreSCheck = findViewById(R.id.set_scoreS);
        center8Check = findViewById(R.id.set_center8);
        score8Check = findViewById(R.id.set_score8);
        scoreText8 = findViewById(R.id.set_sccore_text8);
        goalText8 = findViewById(R.id.set_goal_text8);
        goal8Check = findViewById(R.id.set_goal8);
        period8Group = findViewById(R.id.set_period_group8);
        period8_2Radio = findViewById(R.id.set_period8_2);
        period8_3Radio = findViewById(R.id.set_period8_3);
        period8_4Radio = findViewById(R.id.set_period8_4);
        overtime8Layout = findViewById(R.id.set_overtime_linear8);
        overtime8MinuteView = findViewById(R.id.set_overtime_minite8);
        overtime8SecondView = findViewById(R.id.set_overtime_second8);
        overtime8PlusButton = findViewById(R.id.set_overtime_plus8);
        overtime8MinusButton = findViewById(R.id.set_overtime_minus8);
        penaltyTimerCheck = findViewById(R.id.set_penalty_timer);
        penaltySoundCheck = findViewById(R.id.set_penalty_sound);
        colorCheck = findViewById(R.id.set_color);
        englishCheck = findViewById(R.id.set_english);
        zeroCheck = findViewById(R.id.set_zero);
        minorLayout = findViewById(R.id.set_minor_linear);
        minorMinuteView = findViewById(R.id.set_minor_minite);
        minorSecondView = findViewById(R.id.set_minor_second);
        minorPlusButton = findViewById(R.id.set_minor_plus);
        minorMinusButton = findViewById(R.id.set_minor_minus);
        backText = findViewById(R.id.set_back_text);
        backCheck = findViewById(R.id.set_back);
        resetFoulGroup = findViewById(R.id.set_resetfoul_group);
        resetFoul1Radio = findViewById(R.id.set_resetfoul_1);
        resetFoul2Radio = findViewById(R.id.set_resetfoul_2);
        resetFoul0Radio = findViewById(R.id.set_resetfoul_0);
        resetTimeoutGroup = findViewById(R.id.set_resettimeout_group);
        resetTimeout1Radio = findViewById(R.id.set_resettimeout_1);
        resetTimeout2Radio = findViewById(R.id.set_resettimeout_2);
        resetTimeout0Radio = findViewById(R.id.set_resettimeout_0);
        clockScoreCheck = findViewById(R.id.set_clockscore);
        zeroText = findViewById(R.id.set_zero_text);
        englishText = findViewById(R.id.set_english_text);
        beforeList = findViewById(R.id.set_before_list);
        beforeView = findViewById(R.id.set_before_view);
        beforeSecondText = findViewById(R.id.set_beforesecond_text);
        beforeSecondLayout = findViewById(R.id.set_beforesecond_linear);
        beforeCheck = findViewById(R.id.set_before);
        beforeMinuteView = findViewById(R.id.set_beforeminite);
        beforeSecondView = findViewById(R.id.set_beforesecond);
        beforeSecondPlusButton = findViewById(R.id.set_beforesecond_plus);
        beforeSecondMinusButton = findViewById(R.id.set_beforesecond_minus);
        overtime5MinuteView = findViewById(R.id.set_overtime_minite5);
        overtime5SecondView = findViewById(R.id.set_overtime_second5);
        overtime5PlusButton = findViewById(R.id.set_overtime_plus5);
        overtime5MinusButton = findViewById(R.id.set_overtime_minus5);
        foul5Layout = findViewById(R.id.set_foul_linear5);
        foul5View = findViewById(R.id.set_foul5);
        foul5PlusButton = findViewById(R.id.set_foul_plus5);
        foul5MinusButton = findViewById(R.id.set_foul_minus5);
        timeout5Layout = findViewById(R.id.set_timeout_linear5);
        timeout5View = findViewById(R.id.set_timeout5);
        timeout5PlusButton = findViewById(R.id.set_timeout_plus5);
        timeout5MinusButton = findViewById(R.id.set_timeout_minus5);
        fullscreenCheck = findViewById(R.id.set_fullscreen);
        soundCheck = findViewById(R.id.set_sound);
        screenCheck = findViewById(R.id.set_screen);
        bluetoothCheck = findViewById(R.id.set_bluetooth);

        // 20 slots are allocated and 16 are filled below; the radio callback and onStart use only
        // those 16.
        modeButtons = new RadioButton[20];
        modeGroup = findViewById(R.id.set_mode_group);
        modeButtons[0] = findViewById(R.id.set_mode_mode2);
        modeButtons[1] = findViewById(R.id.set_mode_modeC);
        modeButtons[2] = findViewById(R.id.set_mode_modeB);
        modeButtons[3] = findViewById(R.id.set_mode_mode1);
        modeButtons[4] = findViewById(R.id.set_mode_modeS);
        modeButtons[5] = findViewById(R.id.set_mode_modeT);
        modeButtons[6] = findViewById(R.id.set_mode_mode5);
        modeButtons[7] = findViewById(R.id.set_mode_mode6);
        modeButtons[8] = findViewById(R.id.set_mode_modeM);
        modeButtons[9] = findViewById(R.id.set_mode_mode7);
        modeButtons[10] = findViewById(R.id.set_mode_modeD);
        modeButtons[11] = findViewById(R.id.set_mode_mode8);
        modeButtons[12] = findViewById(R.id.set_mode_mode9);
        modeButtons[13] = findViewById(R.id.set_mode_mod10);
        modeButtons[14] = findViewById(R.id.set_mode_mod11);
        modeButtons[15] = findViewById(R.id.set_mode_mod12);

        // Viewのリスナを登録する（スクロールボタン用）
        scrollUpView.setOnTouchListener(this);
        // The scroll arrows get both listeners: onTouch scrolls 50 pixels on press and stops a
        // repeat on release, while onLongClick starts the repeating worker.
        scrollDownView.setOnTouchListener(this);
        scrollUpView.setOnLongClickListener(this);
        scrollDownView.setOnLongClickListener(this);

        // Viewのリスナを登録する（メニュー項目・入力用）
        timerView.setOnTouchListener(this);
        // Each of these routes its presses to onTouch. Only the titles listed in onTouch's
        // showPanel branch open a panel.
        intervalView.setOnTouchListener(this);
        countupView.setOnTouchListener(this);
        clockTitleView.setOnTouchListener(this);
        delayTitleView.setOnTouchListener(this);
        centerTitleView.setOnTouchListener(this);
        centerSTitleView.setOnTouchListener(this);
        fontTitleView.setOnTouchListener(this);
        foulTitleView.setOnTouchListener(this);
        timeoutTitleView.setOnTouchListener(this);
        periodTitleView.setOnTouchListener(this);
        bluetoothTitleView.setOnTouchListener(this);
        barTitleView.setOnTouchListener(this);
        soundTitleView.setOnTouchListener(this);
        screenTitleView.setOnTouchListener(this);
        modeTitleView.setOnTouchListener(this);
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
        intervalPlusButton.setOnTouchListener(this);
        intervalMinusButton.setOnTouchListener(this);
        halfMinuteView.setOnTouchListener(this);
        halfSecondView.setOnTouchListener(this);
        halfPlusButton.setOnTouchListener(this);
        halfMinusButton.setOnTouchListener(this);
        clockPlusButton.setOnTouchListener(this);
        clockMinusButton.setOnTouchListener(this);
        secondPlusButton.setOnTouchListener(this);
        secondMinusButton.setOnTouchListener(this);
        foulPlusButton.setOnTouchListener(this);
        foulMinusButton.setOnTouchListener(this);
        timeoutPlusButton.setOnTouchListener(this);
        timeoutMinusButton.setOnTouchListener(this);
        overtimeMinuteView.setOnTouchListener(this);
        overtimeSecondView.setOnTouchListener(this);
        overtimePlusButton.setOnTouchListener(this);
        overtimeMinusButton.setOnTouchListener(this);
        center8TitleView.setOnTouchListener(this);
        period8TitleView.setOnTouchListener(this);
        overtime8MinuteView.setOnTouchListener(this);
        overtime8SecondView.setOnTouchListener(this);
        overtime8PlusButton.setOnTouchListener(this);
        overtime8MinusButton.setOnTouchListener(this);
        penaltyTitleView.setOnTouchListener(this);
        fontTitleView.setOnTouchListener(this);

        // 連打関連
        intervalPlusButton.setOnLongClickListener(this);
        // Long-click registration for the steppers. onLongClick starts a worker only for the views
        // it tests; for the others it does nothing and returns false.
        intervalMinusButton.setOnLongClickListener(this);
        halfPlusButton.setOnLongClickListener(this);
        halfMinusButton.setOnLongClickListener(this);
        clockPlusButton.setOnLongClickListener(this);
        clockMinusButton.setOnLongClickListener(this);
        secondPlusButton.setOnLongClickListener(this);
        secondMinusButton.setOnLongClickListener(this);
        foulPlusButton.setOnLongClickListener(this);
        foulMinusButton.setOnLongClickListener(this);
        timeoutPlusButton.setOnLongClickListener(this);
        timeoutMinusButton.setOnLongClickListener(this);
        overtimePlusButton.setOnLongClickListener(this);
        overtimeMinusButton.setOnLongClickListener(this);
        overtime8PlusButton.setOnLongClickListener(this);
        overtime8MinusButton.setOnLongClickListener(this);

        // チェックボックス・ラジオボタンのリスナを登録する
        countupGroup.setOnCheckedChangeListener(this);
        // Checked changes from all of these reach the two onCheckedChanged overloads, which
        // separate them by view or id.
        arrowGroup.setOnCheckedChangeListener(this);
        periodGroup.setOnCheckedChangeListener(this);
        modeGroup.setOnCheckedChangeListener(this);
        period8Group.setOnCheckedChangeListener(this);
        intervalCheck.setOnCheckedChangeListener(this);
        loopCheck.setOnCheckedChangeListener(this);
        autoCheck.setOnCheckedChangeListener(this);
        centerCheck.setOnCheckedChangeListener(this);
        clock14Check.setOnCheckedChangeListener(this);
        separateCheck.setOnCheckedChangeListener(this);
        endlessCheck.setOnCheckedChangeListener(this);
        fullscreenCheck.setOnCheckedChangeListener(this);
        soundCheck.setOnCheckedChangeListener(this);
        screenCheck.setOnCheckedChangeListener(this);
        delayCheck.setOnCheckedChangeListener(this);
        bluetoothCheck.setOnCheckedChangeListener(this);
        centerSCheck.setOnCheckedChangeListener(this);
        scoreSCheck.setOnCheckedChangeListener(this);
        center8Check.setOnCheckedChangeListener(this);
        score8Check.setOnCheckedChangeListener(this);
        goal8Check.setOnCheckedChangeListener(this);
        penaltyTimerCheck.setOnCheckedChangeListener(this);
        penaltySoundCheck.setOnCheckedChangeListener(this);
        colorCheck.setOnCheckedChangeListener(this);
        englishCheck.setOnCheckedChangeListener(this);

        // マイナーのリスナを登録する
        minorMinuteView.setOnTouchListener(this);
        minorSecondView.setOnTouchListener(this);
        minorPlusButton.setOnTouchListener(this);
        minorMinusButton.setOnTouchListener(this);
        minorPlusButton.setOnLongClickListener(this);
        minorMinusButton.setOnLongClickListener(this);
        zeroCheck.setOnCheckedChangeListener(this);

        // マイナーの数字を数字用フォントにする
        minorMinuteView.setTypeface(Digitimer6.digitalTypeface);
        // Digit views use Digitimer6.digitalTypeface, which must already be loaded when onCreate
        // runs.
        minorSecondView.setTypeface(Digitimer6.digitalTypeface);

        // その他の設定のリスナを登録する
        backCheck.setOnCheckedChangeListener(this);
        resetFoulGroup.setOnCheckedChangeListener(this);
        resetTimeoutGroup.setOnCheckedChangeListener(this);
        clockScoreCheck.setOnCheckedChangeListener(this);

        // インターバル前のコントロールを登録する
        beforeView.setOnTouchListener(this);
        beforeCheck.setOnCheckedChangeListener(this);
        beforeSecondPlusButton.setOnTouchListener(this);
        beforeSecondMinusButton.setOnTouchListener(this);
        beforeSecondPlusButton.setOnLongClickListener(this);
        beforeSecondMinusButton.setOnLongClickListener(this);
        beforeMinuteView.setOnTouchListener(this);
        beforeSecondView.setOnTouchListener(this);
        beforeMinuteView.setTypeface(Digitimer6.digitalTypeface);
        beforeSecondView.setTypeface(Digitimer6.digitalTypeface);

        // ファウル5・タイムアウト5・ピリオド5の設定を登録する
        foul5TitleView.setOnTouchListener(this);
        timeout5TitleView.setOnTouchListener(this);
        period5TitleView.setOnTouchListener(this);
        foul5PlusButton.setOnTouchListener(this);
        foul5MinusButton.setOnTouchListener(this);
        timeout5PlusButton.setOnTouchListener(this);
        timeout5MinusButton.setOnTouchListener(this);
        overtime5MinuteView.setOnTouchListener(this);
        overtime5SecondView.setOnTouchListener(this);
        overtime5PlusButton.setOnTouchListener(this);
        overtime5MinusButton.setOnTouchListener(this);
        foul5PlusButton.setOnLongClickListener(this);
        foul5MinusButton.setOnLongClickListener(this);
        timeout5PlusButton.setOnLongClickListener(this);
        timeout5MinusButton.setOnLongClickListener(this);
        overtime5PlusButton.setOnLongClickListener(this);
        overtime5MinusButton.setOnLongClickListener(this);
        // 数字を数字用フォントにする
        foul5View.setTypeface(Digitimer6.digitalTypeface);
        timeout5View.setTypeface(Digitimer6.digitalTypeface);
        overtime5MinuteView.setTypeface(Digitimer6.digitalTypeface);
        overtime5SecondView.setTypeface(Digitimer6.digitalTypeface);

        // 各タイマーを数字用フォントにする
        minuteView.setTypeface(Digitimer6.digitalTypeface);
        secondView.setTypeface(Digitimer6.digitalTypeface);
        intervalMinuteView.setTypeface(Digitimer6.digitalTypeface);
        intervalSecondView.setTypeface(Digitimer6.digitalTypeface);
        halfMinuteView.setTypeface(Digitimer6.digitalTypeface);
        halfSecondView.setTypeface(Digitimer6.digitalTypeface);
        delaySecondView.setTypeface(Digitimer6.digitalTypeface);
        clockView.setTypeface(Digitimer6.digitalTypeface);
        delaySecondView.setTypeface(Digitimer6.digitalTypeface);
        foulView.setTypeface(Digitimer6.digitalTypeface);
        timeoutView.setTypeface(Digitimer6.digitalTypeface);
        overtimeMinuteView.setTypeface(Digitimer6.digitalTypeface);
        overtimeSecondView.setTypeface(Digitimer6.digitalTypeface);
        overtime8MinuteView.setTypeface(Digitimer6.digitalTypeface);
        overtime8SecondView.setTypeface(Digitimer6.digitalTypeface);

        // 音は常にユーザの音量調整ボタンに連動する。
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // とりあえずタイマーのみ表示する
        timerView.setVisibility(View.VISIBLE);

        // Shows the interval title next to the timer title; the other titles keep their layout
        // visibility.
        intervalView.setVisibility(View.VISIBLE);
        // オーバータイム・タイムアウト数も表示する
        period5TitleView.setVisibility(View.VISIBLE);
        timeout5TitleView.setVisibility(View.VISIBLE);

        // Receives the mode title and the whole 20-slot mode array, including its unfilled tail.
        ActivityLauncher launcher = new ActivityLauncher(mainActivity);
        launcher.revealViews(modeTitleView, modeButtons);

        // 表示・非表示設定
        halfTimeView.setVisibility(View.GONE);
        // onStart, which runs after onCreate, sets loopText and loopCheck to VISIBLE or INVISIBLE
        // from the interval flag. Their GONE state here lasts only until then.
        halfLayout.setVisibility(View.GONE);
        autoText.setVisibility(View.GONE);
        autoCheck.setVisibility(View.GONE);
        arrowText.setVisibility(View.GONE);
        arrowGroup.setVisibility(View.GONE);
        loopText.setVisibility(View.GONE);
        loopCheck.setVisibility(View.GONE);
    }

    /**
     * Starts one repeating worker for the pressed stepper or scroll arrow. onTouch clears
     * repeating on ACTION_UP or ACTION_CANCEL, which ends the loop. Returning false leaves the
     * long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        Thread worker;
        if (v == intervalPlusButton) {
            // repeating is set before the thread starts, so the worker's first loop check sees
            // true rather than exiting at once.
            repeating = true;
            worker = new Thread(intervalPlusTask);
            // workerThread keeps only the most recently started worker. An earlier worker still
            // running is reachable only through the shared repeating flag.
            workerThread = worker;
            workerThread.start();
        } else if (v == intervalMinusButton) {
            repeating = true;
            worker = new Thread(intervalMinusTask);
            workerThread = worker;
            workerThread.start();
        } else if (v == halfPlusButton) {
            repeating = true;
            worker = new Thread(halfPlusTask);
            workerThread = worker;
            workerThread.start();
        } else if (v == halfMinusButton) {
            repeating = true;
            worker = new Thread(halfMinusTask);
            workerThread = worker;
            workerThread.start();
        } else if (v == scrollUpView) {
            repeating = true;
            worker = new Thread(scrollUpTask);
            workerThread = worker;
            workerThread.start();
        } else if (v == scrollDownView) {
            repeating = true;
            worker = new Thread(scrollDownTask);
            workerThread = worker;
            workerThread.start();
        }else if (v == overtime5PlusButton) {
            repeating = true;
            // The overtime5 buttons map to overtimePlusTask and overtimeMinusTask, which call the
            // overtime5 steppers.
            worker = new Thread(overtimePlusTask);
            workerThread = worker;
            workerThread.start();
        }else if (v == overtime5MinusButton) {
            repeating = true;
            worker = new Thread(overtimeMinusTask);
            workerThread = worker;
            workerThread.start();
        }else if (v == foul5PlusButton) {
            repeating = true;
            worker = new Thread(foulPlusTask);
            workerThread = worker;
            workerThread.start();
        }else if (v == foul5MinusButton) {
            repeating = true;
            worker = new Thread(foulMinusTask);
            workerThread = worker;
            workerThread.start();
        }else if (v == timeout5PlusButton) {
            repeating = true;
            worker = new Thread(timeoutPlusTask);
            workerThread = worker;
            workerThread.start();
        }else if (v == timeout5MinusButton) {
            repeating = true;
            worker = new Thread(timeoutMinusTask);
            workerThread = worker;
            workerThread.start();
        }
        return false;
    }

    /**
     * Runs on every show. It reloads saved values, which discards any edits from a previous
     * cancelled opening. The restored state is: minute fields selected, keypad counts at zero,
     * timer panel open, scroll at the top.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Raised first so that the setChecked and check calls below stay silent; it is lowered as
        // the last step.
        initializing = true;

        // 初期化
        minuteEntryCount = 0;
        // A new opening starts keypad entry fresh in the minute field.
        secondEntryCount = 0;
        minuteSelected = true;
        secondSelected = false;
        intervalMinuteSelected = true;
        intervalSecondSelected = false;
        halfMinuteSelected = true;
        halfSecondSelected = false;
        overtime5MinuteSelected = true;
        overtime5SecondSelected = false;
        // The Digitimer6 flags start each opening cleared and locked. Only the save branch of
        // onTouch sets modeSwitchPending or settingsChanged and releases settingsLocked.
        Digitimer6.modeSwitchPending = false;
        Digitimer6.settingsChanged = false;
        Digitimer6.settingsLocked = true;

        // メインのタイマーの選択表示を初期化する
        minuteView.setBackgroundColor(Digitimer6.blueColor);
        // Same colours as selectMinute, to match minuteSelected being true above.
        minuteView.setTextColor(Digitimer6.whiteColor);
        secondView.setBackgroundColor(Digitimer6.darkGrayColor);
        secondView.setTextColor(Digitimer6.blackColor);
        // 各パネルのタイマーの選択表示を初期化する
        showPanel(timerView);
        intervalMinuteView.setBackgroundColor(Digitimer6.blueColor);
        intervalMinuteView.setTextColor(Digitimer6.whiteColor);
        intervalSecondView.setBackgroundColor(Digitimer6.darkGrayColor);
        intervalSecondView.setTextColor(Digitimer6.blackColor);
        overtime5MinuteView.setBackgroundColor(Digitimer6.blueColor);
        overtime5MinuteView.setTextColor(Digitimer6.whiteColor);
        overtime5SecondView.setBackgroundColor(Digitimer6.darkGrayColor);
        overtime5SecondView.setTextColor(Digitimer6.blackColor);
        // The foul and timeout counts have no minute/second partner, so they keep the selected
        // colours throughout.
        foul5View.setBackgroundColor(Digitimer6.blueColor);
        foul5View.setTextColor(Digitimer6.whiteColor);
        timeout5View.setBackgroundColor(Digitimer6.blueColor);
        timeout5View.setTextColor(Digitimer6.whiteColor);

        // 保存された設定を読み込む
        minute = Digitimer6.prefs.getString("pref_minite", "25");
        // Defaults apply when a key is absent: a fresh install shows 25:00.
        second = Digitimer6.prefs.getString("pref_second", "00");
        // The snapshot is the loaded string itself; the save branch compares against it.
        initialMinute = minute;
        initialSecond = second;
        minuteView.setText(minute);
        secondView.setText(second);
        // インターバル部分
        intervalEnabled = (boolean)Digitimer6.prefs.getBoolean("pref_interval_flg", false);
        // Interval defaults to 10:00 and to disabled when never saved.
        intervalMinute = Digitimer6.prefs.getString("pref_interval_minite", "10");
        intervalSecond = Digitimer6.prefs.getString("pref_interval_second", "00");
        initialIntervalMinute = intervalMinute;
        initialIntervalSecond = intervalSecond;
        // setChecked fires onCheckedChanged only when the state actually changes. The explicit
        // visibility block below also covers the case where the box already matched.
        intervalCheck.setChecked(intervalEnabled);
        if (intervalEnabled) {
            intervalTimeView.setVisibility(View.VISIBLE);
            intervalLayout.setVisibility(View.VISIBLE);
            loopText.setVisibility(View.VISIBLE);
            loopCheck.setVisibility(View.VISIBLE);
        } else {
            intervalTimeView.setVisibility(View.INVISIBLE);
            intervalLayout.setVisibility(View.INVISIBLE);
            loopText.setVisibility(View.INVISIBLE);
            loopCheck.setVisibility(View.INVISIBLE);
        }
        intervalMinuteView.setText(intervalMinute);
        intervalSecondView.setText(intervalSecond);
        // オーバータイム
        overtime5Minute = Digitimer6.prefs.getString("pref_overtime_minite5", "06");
        // Overtime defaults to 06:00 when never saved.
        overtime5Second = Digitimer6.prefs.getString("pref_overtime_second5", "00");
        overtime5MinuteView.setText(overtime5Minute);
        overtime5SecondView.setText(overtime5Second);
        // タイムアウト数
        timeoutDigits = Digitimer6.prefs.getString("pref_timeout_max5", "02");
        // Timeout count defaults to "02". The timeout steppers parse whatever string this puts in
        // the view.
        timeout5View.setText(timeoutDigits);
        // 通信・サウンド・フルスクリーン・ロックモード
        bluetoothEnabled = (boolean)Digitimer6.prefs.getBoolean("pref_bluetooth", false);
        // Defaults: bluetooth off, fullscreen on, sound on, screen lock on.
        bluetoothCheck.setChecked(bluetoothEnabled);
        fullscreenEnabled = (boolean)Digitimer6.prefs.getBoolean("pref_screen_full", true);
        fullscreenCheck.setChecked(fullscreenEnabled);
        Digitimer6.soundEnabled = (boolean)Digitimer6.prefs.getBoolean("pref_sound", true);
        soundCheck.setChecked(Digitimer6.soundEnabled);
        screenLock = (boolean)Digitimer6.prefs.getBoolean("pref_screen_lock", true);
        screenCheck.setChecked(screenLock);
        // Defaults to "mode6". Each branch below tests contains in a fixed order, and the first
        // string found wins. A stored value that contains none of them leaves mode as stored,
        // leaves initialMode unchanged and checks no button.
        mode = Digitimer6.prefs.getString("pref_mode", "mode6");
        if (mode.contains("mode2")) {
            initialMode = "mode2";
            mode = "mode2";
            // check fires the radio callback, which assigns mode again and, because initializing
            // is true, plays no click.
            modeGroup.check(R.id.set_mode_mode2);
        } else if (mode.contains("modeC")) {
            initialMode = "modeC";
            mode = "modeC";
            modeGroup.check(R.id.set_mode_modeC);
        } else if (mode.contains("modeB")) {
            initialMode = "modeB";
            mode = "modeB";
            modeGroup.check(R.id.set_mode_modeB);
        } else if (mode.contains("mode1")) {
            initialMode = "mode1";
            mode = "mode1";
            modeGroup.check(R.id.set_mode_mode1);
        } else if (mode.contains("modeS")) {
            initialMode = "modeS";
            mode = "modeS";
            modeGroup.check(R.id.set_mode_modeS);
        } else if (mode.contains("modeT")) {
            initialMode = "modeT";
            mode = "modeT";
            modeGroup.check(R.id.set_mode_modeT);
        } else if (mode.contains("mode5")) {
            initialMode = "mode5";
            mode = "mode5";
            modeGroup.check(R.id.set_mode_mode5);
        } else if (mode.contains("mode6")) {
            initialMode = "mode6";
            mode = "mode6";
            modeGroup.check(R.id.set_mode_mode6);
        } else if (mode.contains("modeM")) {
            initialMode = "modeM";
            mode = "modeM";
            modeGroup.check(R.id.set_mode_modeM);
        } else if (mode.contains("mode7")) {
            initialMode = "mode7";
            mode = "mode7";
            modeGroup.check(R.id.set_mode_mode7);
        } else if (mode.contains("modeD")) {
            initialMode = "modeD";
            mode = "modeD";
            modeGroup.check(R.id.set_mode_modeD);
        } else if (mode.contains("mode8")) {
            initialMode = "mode8";
            mode = "mode8";
            modeGroup.check(R.id.set_mode_mode8);
        } else if (mode.contains("mode9")) {
            initialMode = "mode9";
            mode = "mode9";
            modeGroup.check(R.id.set_mode_mode9);
        } else if (mode.contains("mod10")) {
            initialMode = "mod10";
            mode = "mod10";
            modeGroup.check(R.id.set_mode_mod10);
        } else if (mode.contains("mod11")) {
            initialMode = "mod11";
            mode = "mod11";
            modeGroup.check(R.id.set_mode_mod11);
        } else if (mode.contains("mod12")) {
            initialMode = "mod12";
            mode = "mod12";
            modeGroup.check(R.id.set_mode_mod12);
        }
        // scrollTo jumps without animation, so every opening starts at the top of the list.
        scrollView.scrollTo(0, 0);
        applyFullscreen();
        // Cleared last so that every listener fired by the calls above ran silently.
        initializing = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The raw action is compared directly, so only the plain DOWN, UP and CANCEL values reach
        // the cases below.
        int action = event.getAction();
        // Work happens on press, not release. Returning false lets the view go on handling the
        // event, including long-press detection for the steppers and arrows.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (view == minuteView) {
                    Digitimer6.playClick();
                    // Touching the field that is already selected only clicks; it keeps the
                    // typed-digit count.
                    if (secondSelected) {
                        selectMinute();
                    }
                } else if (view == secondView) {
                    Digitimer6.playClick();
                    if (minuteSelected) {
                        selectSecond();
                    }
                } else if (view == timer1Button) {
                    Digitimer6.playClick();
                    inputDigit(1);
                } else if (view == timer2Button) {
                    Digitimer6.playClick();
                    inputDigit(2);
                } else if (view == timer3Button) {
                    Digitimer6.playClick();
                    inputDigit(3);
                } else if (view == timer4Button) {
                    Digitimer6.playClick();
                    inputDigit(4);
                } else if (view == timer5Button) {
                    Digitimer6.playClick();
                    inputDigit(5);
                } else if (view == timer6Button) {
                    Digitimer6.playClick();
                    inputDigit(6);
                } else if (view == timer7Button) {
                    Digitimer6.playClick();
                    inputDigit(7);
                } else if (view == timer8Button) {
                    Digitimer6.playClick();
                    inputDigit(8);
                } else if (view == timer9Button) {
                    Digitimer6.playClick();
                    inputDigit(9);
                } else if (view == timer0Button) {
                    Digitimer6.playClick();
                    inputDigit(0);
                } else if (view == timerSButton) {
                    // 何もしない
                } else if (view == timerCButton) {
                    // C flips focus between minutes and seconds without changing either value or
                    // the digit counts.
                    Digitimer6.playClick();
                    if (! secondSelected) {
                        selectSecond();
                    } else {
                        selectMinute();
                    }
                } else if (view == intervalMinuteView) {
                    Digitimer6.playClick();
                    if (intervalSecondSelected) {
                        selectIntervalMinute();
                    }
                } else if (view == intervalSecondView) {
                    Digitimer6.playClick();
                    if (intervalMinuteSelected) {
                        selectIntervalSecond();
                    }
                } else if (view == halfMinuteView) {
                    Digitimer6.playClick();
                    if (halfSecondSelected) {
                        selectHalfMinute();
                    }
                } else if (view == halfSecondView) {
                    Digitimer6.playClick();
                    if (halfMinuteSelected) {
                        selectHalfSecond();
                    }
                } else if (view == intervalPlusButton) {
                    Digitimer6.playClick();
                    increaseInterval();
                } else if (view == intervalMinusButton) {
                    Digitimer6.playClick();
                    decreaseInterval();
                } else if (view == halfPlusButton) {
                    Digitimer6.playClick();
                    increaseHalf();
                } else if (view == halfMinusButton) {
                    Digitimer6.playClick();
                    decreaseHalf();
                } else if (view == foul5PlusButton) {
                    Digitimer6.playClick();
                    increaseFoul5();
                } else if (view == foul5MinusButton) {
                    Digitimer6.playClick();
                    decreaseFoul5();
                } else if (view == timeout5PlusButton) {
                    Digitimer6.playClick();
                    increaseTimeout5();
                } else if (view == timeout5MinusButton) {
                    Digitimer6.playClick();
                    decreaseTimeout5();
                } else if (view == overtime5MinuteView) {
                    Digitimer6.playClick();
                    if (overtime5SecondSelected) {
                        selectOvertime5Minute();
                    }
                } else if (view == overtime5SecondView) {
                    Digitimer6.playClick();
                    if (overtime5MinuteSelected) {
                        selectOvertime5Second();
                    }
                } else if (view == overtime5PlusButton) {
                    Digitimer6.playClick();
                    increaseOvertime5();
                } else if (view == overtime5MinusButton) {
                    Digitimer6.playClick();
                    decreaseOvertime5();
                } else if (view == timerView || view == foul5TitleView
                        || view == timeout5TitleView
                        || view == period5TitleView
                        || view == intervalView
                        || view == barTitleView
                        || view == soundTitleView || view == screenTitleView
                        || view == bluetoothTitleView || view == modeTitleView) {
                    Digitimer6.playClick();
                    showPanel(view);
                } else if (view == saveButton) {
                    // Cleared before the flags below are set, so anything reading Digitimer6 after
                    // dismiss sees the lock released.
                    Digitimer6.settingsLocked = false;
                    // A mode change takes priority, so the other checks run only when the mode is
                    // unchanged. Timer and interval edits count only while countingDirection is "up".
                    if (initialMode != mode) {
                        Digitimer6.modeSwitchPending = true;
                    } else if (initialCountingDirection != countingDirection ||
                            (initialMinute != minute && countingDirection == "up") ||
                            (initialSecond != second && countingDirection == "up") ||
                            (initialIntervalMinute != intervalMinute && countingDirection == "up") ||
                            (initialIntervalSecond != intervalSecond && countingDirection == "up")) {
                        Digitimer6.settingsChanged = true;
                    }
                    // Saving happens whichever flag was set; cancel skips both saveSettings and
                    // the flags.
                    saveSettings();
                    dismiss();
                } else if (view == cancelButton) {
                    // 何もせずに閉じる
                    dismiss();
                } else if (view == scrollUpView) {
                    Digitimer6.playClick();
                    scrollUp();
                } else if (view == scrollDownView) {
                    Digitimer6.playClick();
                    scrollDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any release, or a cancel when the scroll view takes the touch, ends a running
                // repeat. The worker exits at its next check, after at most one more sleep and one
                // more posted step.
                repeating = false;
                break;
        }
        // Not consuming the touch keeps long-click and click handling alive on the same views.
        return false;
    }

    /**
     * After this, the interval steppers change seconds, wrapping over 0 to 59.
     */
    public void selectIntervalSecond() {
        intervalSecondView.setBackgroundColor(Digitimer6.blueColor);
        intervalSecondView.setTextColor(Digitimer6.whiteColor);
        intervalSecondSelected = true;
        intervalMinuteView.setBackgroundColor(Digitimer6.darkGrayColor);
        intervalMinuteView.setTextColor(Digitimer6.blackColor);
        intervalMinuteSelected = false;
    }
    /**
     * After this, the overtime steppers change seconds, wrapping over 0 to 59.
     */
    public void selectOvertime5Second() {
        overtime5SecondView.setBackgroundColor(Digitimer6.blueColor);
        overtime5SecondView.setTextColor(Digitimer6.whiteColor);
        overtime5SecondSelected = true;
        overtime5MinuteView.setBackgroundColor(Digitimer6.darkGrayColor);
        overtime5MinuteView.setTextColor(Digitimer6.blackColor);
        overtime5MinuteSelected = false;
    }

    /**
     * After this, inputDigit sends digits to secondView. inputDigit calls it itself after the
     * second minute digit.
     */
    public void selectSecond() {
        secondView.setBackgroundColor(Digitimer6.blueColor);
        secondView.setTextColor(Digitimer6.whiteColor);
        secondSelected = true;
        minuteView.setBackgroundColor(Digitimer6.darkGrayColor);
        minuteView.setTextColor(Digitimer6.blackColor);
        minuteSelected = false;
    }

    /**
     * Foul count step down with wraparound over 0 to 99: "00" becomes "99".
     */
    public void decreaseFoul5() {
        foul5Value = Integer.valueOf(foul5View.getText().toString());
        foul5Value -= 1;
        if (foul5Value < 0) foul5Value = 99;
        foul5Digits = String.format("%1$02d", foul5Value);
        foul5View.setText(foul5Digits);
    }

    /**
     * Foul count step up: "99" wraps to "00". This is the step repeated every 100 ms by
     * foulPlusTask.
     */
    public void increaseFoul5() {
        foul5Value = Integer.valueOf(foul5View.getText().toString());
        foul5Value += 1;
        if (foul5Value > 99) foul5Value = 0;
        foul5Digits = String.format("%1$02d", foul5Value);
        foul5View.setText(foul5Digits);
    }

    /**
     * Steps whichever half field is selected. Minutes wrap over 0 to 99 and seconds over 0 to 59.
     * A seconds wrap does not borrow from the minutes: at 05:00, one step down gives 05:59.
     */
    public void decreaseHalf() {
        if (halfMinuteSelected) {
            halfMinuteValue = Integer.valueOf(halfMinuteView.getText().toString());
            halfMinuteValue -= 1;
            if (halfMinuteValue < 0) halfMinuteValue = 99;
            halfMinuteDigits = String.format("%1$02d", halfMinuteValue);
            halfMinuteView.setText(halfMinuteDigits);
        } else {
            halfSecondValue = Integer.valueOf(halfSecondView.getText().toString());
            halfSecondValue -= 1;
            if (halfSecondValue < 0) halfSecondValue = 59;
            halfSecondDigits = String.format("%1$02d", halfSecondValue);
            halfSecondView.setText(halfSecondDigits);
        }
    }

    /**
     * Mirror of decreaseHalf: 05:59 with seconds selected becomes 05:00, and the minutes stay
     * unchanged.
     */
    public void increaseHalf() {
        if (halfMinuteSelected) {
            halfMinuteValue = Integer.valueOf(halfMinuteView.getText().toString());
            halfMinuteValue += 1;
            if (halfMinuteValue > 99) halfMinuteValue = 0;
            halfMinuteDigits = String.format("%1$02d", halfMinuteValue);
            halfMinuteView.setText(halfMinuteDigits);
        } else {
            halfSecondValue = Integer.valueOf(halfSecondView.getText().toString());
            halfSecondValue += 1;
            if (halfSecondValue > 59) halfSecondValue = 0;
            halfSecondDigits = String.format("%1$02d", halfSecondValue);
            halfSecondView.setText(halfSecondDigits);
        }
    }

    /**
     * Like decreaseHalf, but it also stores the new text in intervalMinute or intervalSecond. Save
     * compares those fields against the snapshots taken in onStart.
     */
    public void decreaseInterval() {
        if (intervalMinuteSelected) {
            intervalMinuteValue = Integer.valueOf(intervalMinuteView.getText().toString());
            intervalMinuteValue -= 1;
            if (intervalMinuteValue < 0) intervalMinuteValue = 99;
            intervalMinute = String.format("%1$02d", intervalMinuteValue);
            intervalMinuteView.setText(intervalMinute);
        } else {
            intervalSecondValue = Integer.valueOf(intervalSecondView.getText().toString());
            intervalSecondValue -= 1;
            if (intervalSecondValue < 0) intervalSecondValue = 59;
            intervalSecond = String.format("%1$02d", intervalSecondValue);
            intervalSecondView.setText(intervalSecond);
        }
    }

    /**
     * From 10:59 with seconds selected, the display becomes 10:00, and intervalSecond becomes
     * "00".
     */
    public void increaseInterval() {
        if (intervalMinuteSelected) {
            intervalMinuteValue = Integer.valueOf(intervalMinuteView.getText().toString());
            intervalMinuteValue += 1;
            if (intervalMinuteValue > 99) intervalMinuteValue = 0;
            intervalMinute = String.format("%1$02d", intervalMinuteValue);
            intervalMinuteView.setText(intervalMinute);
        } else {
            intervalSecondValue = Integer.valueOf(intervalSecondView.getText().toString());
            intervalSecondValue += 1;
            if (intervalSecondValue > 59) intervalSecondValue = 0;
            intervalSecond = String.format("%1$02d", intervalSecondValue);
            intervalSecondView.setText(intervalSecond);
        }
    }
    /**
     * Overtime step down. With minutes selected, "00" wraps to "99"; with seconds selected, "00"
     * wraps to "59". The string fields overtime5Minute and overtime5Second are updated as well.
     */
    public void decreaseOvertime5() {
        if (overtime5MinuteSelected) {
            overtime5MinuteValue = Integer.valueOf(overtime5MinuteView.getText().toString());
            overtime5MinuteValue -= 1;
            if (overtime5MinuteValue < 0) overtime5MinuteValue = 99;
            overtime5Minute = String.format("%1$02d", overtime5MinuteValue);
            overtime5MinuteView.setText(overtime5Minute);
        } else {
            overtime5SecondValue = Integer.valueOf(overtime5SecondView.getText().toString());
            overtime5SecondValue -= 1;
            if (overtime5SecondValue < 0) overtime5SecondValue = 59;
            overtime5Second = String.format("%1$02d", overtime5SecondValue);
            overtime5SecondView.setText(overtime5Second);
        }
    }

    /**
     * Overtime step up, the mirror of decreaseOvertime5: "59" seconds wrap to "00", and "99"
     * minutes wrap to "00".
     */
    public void increaseOvertime5() {
        if (overtime5MinuteSelected) {
            overtime5MinuteValue = Integer.valueOf(overtime5MinuteView.getText().toString());
            overtime5MinuteValue += 1;
            if (overtime5MinuteValue > 99) overtime5MinuteValue = 0;
            overtime5Minute = String.format("%1$02d", overtime5MinuteValue);
            overtime5MinuteView.setText(overtime5Minute);
        } else {
            overtime5SecondValue = Integer.valueOf(overtime5SecondView.getText().toString());
            overtime5SecondValue += 1;
            if (overtime5SecondValue > 59) overtime5SecondValue = 0;
            overtime5Second = String.format("%1$02d", overtime5SecondValue);
            overtime5SecondView.setText(overtime5Second);
        }
    }

    /**
     * Repeating scroll: every 10 ms it posts a 10-pixel move through repeatHandler. This keeps
     * the view work on that handler's thread rather than on this worker. The loop stops once
     * repeating is false, and an interrupt only skips to the next check.
     */
    public Runnable scrollUpTask= new Runnable() {
        // Runs on the worker thread started by onLongClick.
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        // The offset is read when each posted step runs, not when it is posted, so
                        // the steps accumulate. Nominally that is 10 pixels per 10 ms, about 1000
                        // pixels per second, before handler delays.
                        int y = scrollView.getScrollY();
                        scrollView.smoothScrollTo(0, y - 10);
                    }
                });
            }
        }
    };

    /**
     * Downward version of scrollUpTask, with the same 10 ms cycle and the same stop rule on
     * repeating.
     */
    public Runnable scrollDownTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        int y = scrollView.getScrollY();
                        // Adds 10 pixels to the offset current when the step runs.
                        scrollView.smoothScrollTo(0, y + 10);
                    }
                });
            }
        }
    };
    /**
     * Repeats increaseFoul5 with a click about ten times a second. Because the sleep comes first,
     * the first repeated step lands about 100 ms after the long press is recognized.
     */
    public Runnable foulPlusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                // The step is posted rather than run here, so the view is changed on the Looper
                // thread repeatHandler is bound to. A Handler built with no arguments binds to the
                // Looper of the thread that constructs this dialog.
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        increaseFoul5();
                    }
                });
            }
        }
    };
    /**
     * Decrement twin of foulPlusTask. A 5-second hold steps about 50 times, wrapping below 00 to
     * 99 as needed.
     */
    public Runnable foulMinusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        decreaseFoul5();
                    }
                });
            }
        }
    };
    /**
     * Repeats increaseTimeout5 every 100 ms while repeating holds; past 99 the count wraps to 00.
     */
    public Runnable timeoutPlusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        increaseTimeout5();
                    }
                });
            }
        }
    };
    /**
     * Repeats decreaseTimeout5 every 100 ms while repeating holds; below 00 the count wraps to 99.
     */
    public Runnable timeoutMinusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        decreaseTimeout5();
                    }
                });
            }
        }
    };
    /**
     * Started by a long press on overtime5PlusButton; it steps whichever overtime field is
     * selected at the time each step runs.
     */
    public Runnable overtimePlusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        increaseOvertime5();
                    }
                });
            }
        }
    };
    /**
     * Started by overtime5MinusButton. Because the selection flag is read on each step, changing
     * the selected field while holding redirects the remaining steps.
     */
    public Runnable overtimeMinusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        decreaseOvertime5();
                    }
                });
            }
        }
    };
    /**
     * Repeats increaseInterval. Each step updates intervalMinute or intervalSecond, which the save
     * check compares against the opening values.
     */
    public Runnable intervalPlusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        increaseInterval();
                    }
                });
            }
        }
    };
    /**
     * Repeats decreaseInterval on the selected interval field, about ten steps a second.
     */
    public Runnable intervalMinusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        decreaseInterval();
                    }
                });
            }
        }
    };
    /**
     * Repeats increaseHalf on the selected half-time field.
     */
    public Runnable halfPlusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        increaseHalf();
                    }
                });
            }
        }
    };
    /**
     * Repeats decreaseHalf on the selected half-time field.
     */
    public Runnable halfMinusTask = new Runnable() {
        public void run() {
            while (repeating) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                repeatHandler.post(new Runnable() {
                    public void run() {
                        Digitimer6.playClick();
                        decreaseHalf();
                    }
                });
            }
        }
    };
    /**
     * Receives the Runnables posted by every repeat task; posted Runnables run directly and never
     * reach handleMessage. handleMessage runs only for a sent Message; it then halts the current
     * workerThread, if any, and clears the reference.
     */
    protected Handler repeatHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (workerThread != null) {
                workerThread.stop();
                workerThread = null;
            }
        }
    };
    /**
     * Set by onLongClick to the latest worker and cleared by repeatHandler's handleMessage.
     */
    Thread workerThread;
}
