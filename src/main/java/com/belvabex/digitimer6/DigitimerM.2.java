package com.belvabex.digitimer6;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import b.d.b.a_2;

public class DigitimerM extends ComponentActivity implements View.OnTouchListener, View.OnLongClickListener {

    Context context = this;

    private ActivityResultLauncher<String[]> permissionLauncher;

    static int accentColor;
    static int activeColor;
    static int colorGreen;
    static int activeColor2;
    static int colorWhite;
    static int colorDarkGray;
    static SharedPreferences prefs;

    TextView buttonA;
    TextView buttonB;
    TextView leftScore;
    TextView actionLabel;
    TextView frameLabel;
    TextView clipLabel;
    TextView hintLabel;
    TextView infoLabel;
    TextView headerView;
    TextView noticeLabel;
    TextView captionView;
    TextView actionView;
    TextView noteLabel;
    TextView valueView;
    TextView detailLabel;
    TextView leftPenalty1TimerBack;
    TextView counterView;
    TextView footerLabel;
    TextView footerValueLabel;
    TextView centerScorerBack;
    TextView leftPenaltyTimerBack;
    TextView centerAssist1Back;
    TextView subLabel;
    TextView sideLabel;
    TextView statusLabel;
    TextView statusValueLabel;
    TextView firstAccentLabel;
    TextView secondAccentLabel;
    TextView extraLabel;
    TextView extraValueLabel;
    TextView colorText;

    TextView hourView;
    TextView rightPenaltyAddLabel;
    TextView bottomCountLabel;
    TextView rightPlayerLabel;
    TextView hundredthView;
    TextView rightPenaltyTimeLabel;
    TextView leftTimeoutLabel;
    TextView rightTimeoutLabel;
    TextView elapsedView;
    TextView bottomLabelView;
    TextView centerDummyScorer;
    TextView assist1Label;
    TextView assist2Label;
    TextView goalLabel;
    TextView goalsLabel;

    ImageView iconOn;
    ImageView editButton;
    ImageView bannerIcon;
    LinearLayout buttonRow;
    LinearLayout bottomRow;
    Button actionButton;
    Drawable activeIcon;
    Drawable inactiveIcon;

    String dialogTitle;
    String currentLabel;
    String noticeText;
    String primaryText;
    String secondaryText;
    String emptyLabel;
    String defaultLabel;
    String cancelLabel;
    String startNextText;
    String resetText;
    String finishTimeoutText;
    String extraText;
    String modeName;

    GameClockTimer countdownTimer;
    BeepOneTimer beepOneTimer;
    BeepTwoTimer beepTwoTimer;
    FirstSubTimer firstSubTimerField;
    PenaltyTimerTwo leftTimer;

    BluetoothController bluetoothHelper;

    boolean englishMode;
    boolean centerText;
    boolean goalEnabled;
    boolean altIconStyle;
    boolean bluetoothOn;
    boolean isConnectedMode;
    boolean dirty;
    boolean modeSwitching;
    boolean finishRequested;
    boolean blockStarted;
    boolean skipPenaltyTimers;
    boolean extraEnabled;
    boolean editing;
    boolean leftPlayer2Active;
    boolean defaultName2;
    boolean autoStart;

    int leftCount;
    int rightCount;
    int maxTime;
    int cursorIndex;
    int cursorOffset;
    int savedTime;
    int counterValue;
    int counterLimit;
    int clockMs;
    int periodTime;

    /**
     * Indexes 1 and 2 hold the remaining milliseconds of the two left penalty timers, and zero
     * means the slot is empty.
     */
    int[] leftTimes;
    /**
     * Indexes 1 and 2 hold the remaining milliseconds of the two right penalty timers, and zero
     * means the slot is empty.
     */
    int[] rightTimes;
    boolean[] boolEnabledArr;

    String[] goalLog;
    String[] leftNames;
    String[] leftDetails;
    String[] enabledArr;
    String[] leftLines;
    String[] assistNames;
    String[] rightNames;
    String[] penaltyTimes;
    String[] penaltyCategories;
    String[] assistLog;
    String[] penaltyCodes;

    private String[] bluetoothPermissions = {
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADMIN",
    };

    /**
     * Drives rightTimes[2]. On finish the slot is zeroed and the display updated before the entry
     * is cleared and the timers restart, so the restart sees an empty slot.
     */
    private class PenaltyTimerTwo extends CountDownTimer {
        public PenaltyTimerTwo(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            setRightTimer2Enabled(false);
            rightTimes[2] = 0;
            updateRightTimer2Display();
            clearRightTimer(2);
            restartTimers();
            playPenaltySound();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The duration came from an int millisecond value, so the remaining time fits back
            // into an int.
            rightTimes[2] = (int)millisUntilFinished;
            updateRightTimer2Display();
        }
    }

    /**
     * Drives rightTimes[1], with the same finish order as PenaltyTimerTwo.
     */
    private class FirstSubTimer extends CountDownTimer {
        public FirstSubTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            setRightPlayer1Active(false);
            rightTimes[1] = 0;
            updateRightTimer1Display();
            clearRightTimer(1);
            restartTimers();
            playPenaltySound();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            rightTimes[1] = (int)millisUntilFinished;
            updateRightTimer1Display();
        }
    }

    /**
     * Drives leftTimes[2], and on finish removes the left entry in slot 2.
     */
    private class BeepTwoTimer extends CountDownTimer {
        public BeepTwoTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            setLeftPlayer2Active(false);
            leftTimes[2] = 0;
            updateLeftTimer2Display();
            removeLeftTime(2);
            restartTimers();
            playPenaltySound();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            leftTimes[2] = (int)millisUntilFinished;
            updateLeftTimer2Display();
        }
    }

    /**
     * Drives leftTimes[1], and on finish removes the left entry in slot 1.
     */
    private class BeepOneTimer extends CountDownTimer {
        public BeepOneTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            setLeftPlayer1Active(false);
            leftTimes[1] = 0;
            updateTimeDisplay();
            removeLeftTime(1);
            restartTimers();
            playPenaltySound();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            leftTimes[1] = (int)millisUntilFinished;
            updateTimeDisplay();
        }
    }

    public void showNameDialog() {
        final EditText input = new EditText(DigitimerM.this);
        // This is true unless the text is exactly "GUEST", so the default name leaves the field
        // empty for typing.
        if (buttonB.getText().toString().contains("GUEST") == false || buttonB.getText().length() != 5) {
            input.setText(buttonB.getText().toString());
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        final AlertDialog nameDialog = new AlertDialog.Builder(this).setTitle(dialogTitle).setView(input).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                buttonB.setText(input.getText().toString());
                // An empty name falls back to "GUEST" before it is logged.
                if (buttonB.getText().length()<=0) { buttonB.setText("GUEST"); }
                updateTeamName();
                logEvent(",rigna" + buttonB.getText());
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DigitimerM.playClickSound();
            }
        }).create();

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    input.setSelection(input.getText().length());
                    // The keyboard is forced open once the field gains focus, since the dialog
                    // window would otherwise leave it hidden.
                    nameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press applies the name once. Returning
                // true consumes the key, and the steps repeat the OK button's steps.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    DigitimerM.playClickSound();
                    buttonB.setText(input.getText().toString());
                    if (buttonB.getText().length()<=0) {
                        buttonB.setText("GUEST");
                    }
                    updateTeamName();
                    logEvent(",rigna" + buttonB.getText());
                    nameDialog.dismiss();
                    return true;
                } else { return false; }
            }
        });

        nameDialog.show();
    }

    /**
     * The flags are set before finish() so they are already in place when the activity's teardown
     * callbacks run. Finishing does not stop the new mode from launching.
     */
    public void restartWithMode() {
        // This falls back to "mode2" when no mode is stored.
        modeName = prefs.getString("pref_mode", "mode2");
        modeSwitching = true;
        finishRequested = true;
        finish();
        new ActivityLauncher(this).launchMode(modeName);
    }

    public void showConfirmDialog2() {
        // getButton only returns a button after show(), so the call is chained onto show().
        Button b = new AlertDialog.Builder(this).setTitle(startNextText).setPositiveButton(startNextText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                advanceCounter();
                startTimer(0);
            }
        }).setNeutralButton(resetText, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                clearResetValue();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DigitimerM.playClickSound();
            }
        }).show().getButton(AlertDialog.BUTTON_POSITIVE);
        // Starting the next period is blocked once the counter reaches its limit or while the
        // clock runs. Reset stays available.
        if (counterValue>=counterLimit) b.setEnabled(false);
        if (blockStarted) b.setEnabled(false);
    }

    public void requestBluetoothPermissions() {
        if (bluetoothOn == true && isConnectedMode == false) {
            // From API 31 the Bluetooth permissions are granted at runtime. If any is missing, the
            // controller is not created here and the request is launched instead.
            if (Build.VERSION.SDK_INT >= 31) {
                boolean allgranted = true;
                for (String p : bluetoothPermissions) {
                    if (a_2.a(this.context, p) != PackageManager.PERMISSION_GRANTED) {
                        allgranted = false;
                    }
                }
                if (allgranted == false) {
                    permissionLauncher.launch(bluetoothPermissions);
                } else {
                    bluetoothHelper = new BluetoothController(this);
                }
            } else {
                bluetoothHelper = new BluetoothController(this);
            }
        }
        // Turning Bluetooth off while connected stops and resets the existing controller.
        if (bluetoothOn == false && isConnectedMode == true) {
            bluetoothHelper.stopAndReset();
        }
    }

    public void toggleMirrorMode() {
        if (dirty == false) { dirty = true; }
        else { dirty = false; }
        refreshDisplay();
    }

    /**
     * The colour fields are static, so the chosen theme is shared by every instance of this
     * activity.
     */
    public void applyColorTheme() {

        if (altIconStyle) {
            colorText.setVisibility(View.VISIBLE);
            colorWhite = getResources().getColor(R.color.black);
            activeColor2 = getResources().getColor(R.color.blue);
            accentColor = getResources().getColor(R.color.green);
            colorGreen = getResources().getColor(R.color.black);
            colorDarkGray = getResources().getColor(R.color.gray);
            getResources().getDrawable(R.drawable.green_button3);
            getResources().getDrawable(R.drawable.green_button4);
            getResources().getDrawable(R.drawable.green_button5);
            getResources().getDrawable(R.drawable.green_button6);
            editButton.setImageResource(R.drawable.edit2_button);
            bannerIcon.setImageResource(R.drawable.end2_button);
            iconOn.setImageResource(R.drawable.menu_button2);

        } else {
            colorText.setVisibility(View.INVISIBLE);
            colorWhite = getResources().getColor(R.color.white);
            activeColor2 = getResources().getColor(R.color.yellow);
            accentColor = getResources().getColor(R.color.orange);
            colorGreen = getResources().getColor(R.color.green);
            colorDarkGray = getResources().getColor(R.color.darkgray);
            getResources().getDrawable(R.drawable.orange_button3);
            getResources().getDrawable(R.drawable.orange_button4);
            getResources().getDrawable(R.drawable.orange_button5);
            getResources().getDrawable(R.drawable.orange_button6);
            editButton.setImageResource(R.drawable.edit_button);
            bannerIcon.setImageResource(R.drawable.end3_button);
            iconOn.setImageResource(R.drawable.menu_button);
        }

        // The text colours are applied only after both branches have set the static colours.
        leftScore.setTextColor(accentColor);
        actionLabel.setTextColor(accentColor);
        buttonA.setTextColor(colorWhite);
        buttonB.setTextColor(colorWhite);
        frameLabel.setTextColor(colorDarkGray); clipLabel.setTextColor(colorDarkGray);
        subLabel.setTextColor(colorDarkGray); sideLabel.setTextColor(colorDarkGray);
        captionView.setTextColor(colorDarkGray); actionView.setTextColor(colorDarkGray);
        noteLabel.setTextColor(colorDarkGray); valueView.setTextColor(colorDarkGray);
        detailLabel.setTextColor(colorDarkGray); leftPenalty1TimerBack.setTextColor(colorDarkGray);
        counterView.setTextColor(colorDarkGray); footerLabel.setTextColor(colorDarkGray);
        footerValueLabel.setTextColor(colorDarkGray); centerScorerBack.setTextColor(colorDarkGray);
        leftPenaltyTimerBack.setTextColor(colorDarkGray); centerAssist1Back.setTextColor(colorDarkGray);
        statusLabel.setTextColor(colorGreen);
        statusValueLabel.setTextColor(colorDarkGray);

        updateCountLabels();
        updateTimerColors();

        // The notice label takes the theme's foreground colour only when penalty timers are
        // skipped.
        if (skipPenaltyTimers) {
            noticeLabel.setTextColor(colorWhite);
        }

        if (centerText) {
            centerDummyScorer.setTextColor(accentColor);
            assist1Label.setTextColor(accentColor); assist2Label.setTextColor(accentColor);
            goalLabel.setTextColor(accentColor); goalsLabel.setTextColor(accentColor);
            elapsedView.setTextColor(accentColor); bottomLabelView.setTextColor(accentColor);
            firstAccentLabel.setTextColor(accentColor); secondAccentLabel.setTextColor(accentColor);
            refreshDisplay(); updateTimeouts();
        } else {
            bottomCountLabel.setTextColor(activeColor2); rightPlayerLabel.setTextColor(activeColor2);
        }

        // English labels are literals, and every other language uses string resources. The
        // centerText layout gets scorer, assist and shots labels, and the other layout gets
        // penalty labels.
        if (englishMode) {
            if (centerText) {
                leftTimeoutLabel.setText("Timeout"); elapsedView.setText("Shots");
                centerDummyScorer.setText("Scorer"); assist1Label.setText("Assist1");
                assist2Label.setText("Assist2"); rightTimeoutLabel.setText("Timeout");
                bottomLabelView.setText("Shots"); goalLabel.setText("Goal"); goalsLabel.setText("Goal");
            } else {
                hourView.setText("Add"); rightPenaltyAddLabel.setText("Add");
                bottomCountLabel.setText("Player"); rightPlayerLabel.setText("Player");
                hundredthView.setText("Penalty"); rightPenaltyTimeLabel.setText("Penalty");
            }
        } else {
            if (centerText) {
                leftTimeoutLabel.setText(R.string.string_dummytimeout); elapsedView.setText(R.string.string_shots);
                centerDummyScorer.setText(R.string.string_scorer); assist1Label.setText(R.string.string_assist1);
                assist2Label.setText(R.string.string_assist2); rightTimeoutLabel.setText(R.string.string_dummytimeout);
                bottomLabelView.setText(R.string.string_shots); goalLabel.setText(R.string.string_goal); goalsLabel.setText(R.string.string_goal);
            } else {
                hourView.setText(R.string.string_penalty); rightPenaltyAddLabel.setText(R.string.string_penalty);
                bottomCountLabel.setText(R.string.string_penaltyno); rightPlayerLabel.setText(R.string.string_penaltyno);
                hundredthView.setText(R.string.string_penaltytime); rightPenaltyTimeLabel.setText(R.string.string_penaltytime);
            }
        }

        updatePeriodDisplay();
    }

    public void showResetDialog2() {
        new AlertDialog.Builder(this).setTitle(finishTimeoutText).setPositiveButton(finishTimeoutText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                cancelRound(0);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DigitimerM.playClickSound();
            }
        }).show();
    }

    /**
     * Each left entry line is reset to its own index as text, for example "3". leftNames,
     * leftDetails, enabledArr and leftLines must be at least as long as goalLog. rightNames,
     * penaltyTimes, penaltyCategories and assistLog must be at least as long as assistNames.
     */
    public void resetLists() {
        for (int i=0; i<goalLog.length; i++) {
            enabledArr[i] = String.valueOf(i);
            goalLog[i] = ""; leftNames[i] = ""; leftDetails[i] = "";
            leftLines[i] = enabledArr[i];
        }
        for (int i=0; i<assistNames.length; i++) {
            penaltyCategories[i] = String.valueOf(i);
            assistNames[i] = ""; rightNames[i] = ""; penaltyTimes[i] = "";
            assistLog[i] = penaltyCategories[i];
        }
        for (int i=0; i<penaltyCodes.length; i++) {
            penaltyCodes[i] = "";
        }
        refreshDisplay();
    }

    /**
     * CountDownTimer cannot pause, so pausing cancels each running timer and rebuilds it from the
     * remaining milliseconds, and the next start resumes from there. For example, clockMs 83450
     * gives a fresh 83.45 s timer. The rebuilt timers are only created here, not started.
     */
    public void toggleTimers() {
        if (blockStarted) {
            countdownTimer.cancel();
            countdownTimer = new GameClockTimer(clockMs, 10);
            setRunning(false);
            updateClock();
            if (!skipPenaltyTimers) {
                if (editing) {
                    beepOneTimer.cancel();
                    beepOneTimer = new BeepOneTimer(leftTimes[1], 10);
                }
                if (leftPlayer2Active) {
                    beepTwoTimer.cancel();
                    beepTwoTimer = new BeepTwoTimer(leftTimes[2], 10);
                }
                if (defaultName2) {
                    firstSubTimerField.cancel();
                    firstSubTimerField = new FirstSubTimer(rightTimes[1], 10);
                }
                if (autoStart) {
                    leftTimer.cancel();
                    leftTimer = new PenaltyTimerTwo(rightTimes[2], 10);
                }
            }
        } else {
            // A clock already at zero is never started; the game is reset instead.
            if (clockMs==0) {
                resetGame(0);
            } else {
                setRunning(true);
                countdownTimer.start();
                // When skipPenaltyTimers is set, only the game clock runs. Otherwise editing,
                // leftPlayer2Active, defaultName2 and autoStart decide which of the four penalty
                // timers start with it.
                if (!skipPenaltyTimers) {
                    if (editing) {
                        beepOneTimer.start();
                    }
                    if (leftPlayer2Active) {
                        beepTwoTimer.start();
                    }
                    if (defaultName2) {
                        firstSubTimerField.start();
                    }
                    if (autoStart) {
                        leftTimer.start();
                    }
                }
            }
        }
    }

    /**
     * A new timer is needed because the old one keeps its original length. It is created but not
     * started.
     */
    public void resetPeriod(){
        setHighlight(true);
        clockMs = periodTime;
        updateClock();
        countdownTimer = new GameClockTimer(clockMs,10);
    }

    public void showPlayerSelectDialog() {
        final boolean[] selected;
        final String[] labels;
        // Dialog row i shows leftLines[i + 1], so OK removes entry i + 1. With no entries, a
        // single placeholder row is shown and OK is disabled.
        if (goalEnabled) {
            if (leftCount==0) {
                selected = new boolean[1];
                labels = new String[1];
                labels[0] = emptyLabel;
            } else {
                selected = new boolean[leftCount];
                labels = new String[leftCount];
                for (int i=0; i<leftCount; i++) {
                    labels[i] = leftLines[i+1];
                    selected[i] = false;
                }
            }
        } else {
            selected = new boolean[1];
            labels = new String[1];
            labels[0] = leftLines[0];
            selected[0] = false;
            if (penaltyCodes[0]!="left") {
                labels[0] = emptyLabel;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(buttonA.getText().toString()).setMultiChoiceItems(labels, selected, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                DigitimerM.playClickSound();
                selected[which] = isChecked;
            }
        }).setPositiveButton(cancelLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                if (goalEnabled) {
                    for (int i=0; i<labels.length; i++) {
                        if (selected[i]) {
                            removeLeftEntry(i+1);
                        }
                    }
                } else {
                        if (selected[0]) {
                            removeLeftEntry(0);
                        }
                }
                refreshDisplay();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DigitimerM.playClickSound();
            }
        }).show();
        // The positive button exists only after show(), so it is disabled after the dialog opens.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (goalEnabled) {
            if (leftCount==0) b.setEnabled(false);
        } else {
            if (penaltyCodes[0]!="left") b.setEnabled(false);
        }
    }

    // Picks the left penalty timer to shorten, then trims it to one or two penalty lengths or ends it.
    public void adjustActiveTimer() {
        // Zero means no timer was picked. Both slots running and enabled picks the one with less
        // time left. If only one slot is enabled, that one is picked. Slot 2 is never picked while
        // slot 1 is at zero.
        int tTimer = 0;
        if (leftTimes[1] != 0 && leftTimes[2] != 0) {
            if (boolEnabledArr[1] && boolEnabledArr[2]) {
                if (leftTimes[1] <= leftTimes[2]) {
                    tTimer = 1;
                } else {
                    tTimer = 2;
                }
            } else if (boolEnabledArr[1] && !boolEnabledArr[2]) {
                tTimer = 1;
            } else if (!boolEnabledArr[1] && boolEnabledArr[2]) {
                tTimer = 2;
            }
        } else if (leftTimes[1] != 0 && leftTimes[2] == 0 && boolEnabledArr[1]) {
            tTimer = 1;
        }
        if (tTimer != 0) {
            // Only a running clock has live penalty timers, so cancel only then. The timer is
            // cancelled before the slot changes, or its next tick would overwrite the trimmed
            // value.
            if (blockStarted && !skipPenaltyTimers) {
                if(tTimer == 1){
                    beepOneTimer.cancel();
                } else if (tTimer == 2){
                    beepTwoTimer.cancel();
                }
            }
            // With maxTime 120000, 300000 left becomes 240000, 90000 removes the entry, and 180000
            // becomes 120000. A value of exactly 240000 falls to the last branch and becomes
            // 120000.
            if (leftTimes[tTimer] > maxTime*2) {
                leftTimes[tTimer] = maxTime*2;
                if(tTimer == 1){
                    // The timer is rebuilt because a CountDownTimer's length is fixed when it is
                    // created.
                    beepOneTimer = new BeepOneTimer(leftTimes[1], 10);
                } else if (tTimer == 2){
                    beepTwoTimer = new BeepTwoTimer(leftTimes[2], 10);
                }
            } else if (leftTimes[tTimer] <= maxTime) {
                removeLeftTime(tTimer);
            } else {
                leftTimes[tTimer] = maxTime;
                if(tTimer == 1){
                    beepOneTimer = new BeepOneTimer(leftTimes[1], 10);
                } else if (tTimer == 2){
                    beepTwoTimer = new BeepTwoTimer(leftTimes[2], 10);
                }
            }
            // This runs after the slot change, so restarting sees the trimmed or removed entry.
            restartTimers();
        }
    }

}
