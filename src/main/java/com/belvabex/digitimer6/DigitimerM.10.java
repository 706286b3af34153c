package com.belvabex.digitimer6;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.google.android.gms.ads.i;

public class DigitimerM extends ComponentActivity implements View.OnLongClickListener, View.OnTouchListener {
    // remaining milliseconds of the game timer
    static int phaseIndex;
    static MediaPlayer hornPlayer;
    static MediaPlayer beepPlayer;
    static MediaPlayer buttonPlayer;
    static int colorWhite;
    static int colorAqua;
    static boolean soundEnabled;
    TextView buttonA;
    boolean addDialogOpen;
    TextView buttonB;
    LinearLayout centerGoalLayout;
    boolean penaltyEnabled;
    boolean centerText;
    boolean altIconStyle;
    BeepOneTimer beepOneTimer;
    BeepTwoTimer beepTwoTimer;
    FirstSubTimer firstSubTimerField;
    PenaltyTimerTwo leftTimer;
    boolean editing;
    boolean leftPlayer2Active;
    boolean defaultName2;
    boolean autoStart;
    Toast limitToast;
    String labelString;
    String titleString;
    boolean stoppedByUser;
    int currentPeriod;
    TextView infoView;
    Dialog adjustDialog;
    String actionName;
    TextView statusView;
    String editLabel;
    PollTimer pollTimer;
    String editUnit;
    BuzzerTimer blinkTimer;
    String editValue;
    String nameString;
    TextView captionView;
    ImageView editButton;
    boolean isRunning;
    TextView headerView;
    LinearLayout buttonRow;
    TextView footerView;
    TextView titleView;
    Button primaryButton;
    int firstSetting;
    TextView subtitleView;
    Button secondaryButton;
    int secondSetting;
    String messageString;
    String valueString;
    Drawable iconDrawable;
    i firstAd;
    TextView noteView;
    Drawable activeIcon;
    i secondAd;
    String extraString;
    int entryCount;
    String captionString;
    GameTimer mainTimer;
    c.a.a.b.c_2 adHelper;
    int[] leftTimes;
    GameClockTimer countdownTimer;
    int[] rightTimes;
    boolean bannerHidden;
    TextView buttonU;
    Dialog addDialog;
    boolean intervalOn;
    int clockMs;
    TextView detailView;
    String editMode;
    boolean autoRestart;
    String savedState;
    TextView summaryView;
    boolean blockStarted;
    String addLeft;
    boolean lastPeriod;
    TextView valueView;
    TextView messageView;

    public void toggleEditMode() {
        // isRunning true means edit mode is open. Leaving it restarts mainTimer and reattaches the
        // touch listeners that entering removed, so taps do nothing while editing.
        if (isRunning) {
            isRunning = false;
            if (bannerHidden) mainTimer.start();
            if (centerText) centerGoalLayout.setOnTouchListener(this);
            editButton.setImageResource(altIconStyle ? R.drawable.edit2_button : R.drawable.edit_button);
            buttonU.setOnTouchListener(this);
            fitTimerText();
            buttonRow.setVisibility(View.INVISIBLE);
        } else {
            isRunning = true;
            // CountDownTimer cannot pause, so the timer is cancelled and rebuilt from the
            // remaining phaseIndex; leaving this mode later calls start() on the rebuilt one. For
            // example, 4230 ms left gives GameTimer(4230, 10).
            if (bannerHidden) { mainTimer.cancel(); mainTimer = new GameTimer(phaseIndex, 10); }
            if (centerText) centerGoalLayout.setOnTouchListener(null);
            editButton.setImageResource(altIconStyle ? R.drawable.exit2_button : R.drawable.exit_button);
            // The edit row and the buttonU listener change only when blockStarted is false.
            if (!blockStarted) {
                buttonU.setOnTouchListener(null);
                buttonRow.setVisibility(View.VISIBLE);
                autoSizeEditText();
            }
        }
    }

    public void playStartSound() {
        // The isPlaying check keeps a repeated call from restarting a horn that is already
        // sounding; the other play methods do the same.
        if (soundEnabled && !hornPlayer.isPlaying()) hornPlayer.start();
    }

    public void showEndDialog() {
        // The button labels come from the current text of buttonA and buttonB. Every choice,
        // cancel included, plays the click sound.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_endpenalty2))
                .setMessage(getString(R.string.string_endhelp2))
                .setPositiveButton(buttonA.getText().toString(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DigitimerM.playClickSound();
                                adjustActiveTimer();
                            }
                        })
                .setNeutralButton(buttonB.getText().toString(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DigitimerM.playClickSound();
                                adjustTimers();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        DigitimerM.playClickSound();
                    }
                })
                .show();
    }

    public void playEndSound() {
        if (soundEnabled && !beepPlayer.isPlaying()) beepPlayer.start();
    }

    public void showLeftAddDialog() {
        // Refuses when slot entryCount + 1 would fall outside leftTimes. With a length of 4, an
        // entryCount of 3 already shows the toast.
        if (entryCount + 1 >= leftTimes.length) {
            limitToast.show();
            return;
        }
        // Each add starts from "00" rather than the previous value.
        addLeft = "00";
        addDialogOpen = true;
        editMode = "leftAdd";
        addDialog.show();
    }

    public void playPenaltySound() {
        // Besides sound, penalty sounds also need penaltyEnabled.
        if (penaltyEnabled && soundEnabled && !buttonPlayer.isPlaying()) buttonPlayer.start();
    }

    public void showEntryDialog() {
        // Every entry field is reset on each open, so an earlier entry is not carried into this
        // one.
        editLabel = "00";
        editUnit = "";
        editValue = "";
        actionName = "leftAdd";
        adjustDialog.show();
    }

    public void decreaseLevel() {
        // currentPeriod never goes below 1; at 1 the call does nothing.
        if (currentPeriod > 1) {
            currentPeriod--;
            updatePeriodDisplay();
        }
    }

    protected class GameTimer extends CountDownTimer {
        public GameTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast cannot overflow because the timer is always built from the int phaseIndex.
            phaseIndex = (int) millisUntilFinished;
            updateSeconds();
        }

        @Override
        public void onFinish() {
            setOverlayVisible(false);
            phaseIndex = 0;
            updateSeconds();
            playEndSound();
        }
    }

    private class BeepOneTimer extends CountDownTimer {
        public BeepOneTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The slot is deactivated, zeroed and redrawn before removeLeftTime(1) and
            // restartTimers(); the sound plays last. The other penalty timers keep this order for
            // their own slot.
            setLeftPlayer1Active(false);
            leftTimes[1] = 0;
            updateTimeDisplay();
            removeLeftTime(1);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            leftTimes[1] = (int) millisUntilFinished;
            updateTimeDisplay();
        }
    }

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
            leftTimes[2] = (int) millisUntilFinished;
            updateLeftTimer2Display();
        }
    }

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
            rightTimes[2] = (int) millisUntilFinished;
            updateRightTimer2Display();
        }
    }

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
            rightTimes[1] = (int) millisUntilFinished;
            updateRightTimer1Display();
        }
    }

    private class GameClockTimer extends CountDownTimer {
        public GameClockTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            clockMs = (int) millisUntilFinished;
            updateClock();
            // The notification is refreshed every tick, but only while stoppedByUser is set.
            if (stoppedByUser) showNotification(savedState);
        }

        @Override
        public void onFinish() {
            clockMs = 0;
            updateClock();

            if (stoppedByUser) showNotification(savedState);
            playStartSound();
            setRunning(false);

            // pause the running penalty timers by recreating them with their remaining time
            if (!lastPeriod) {
                if (editing) {
                    beepOneTimer.cancel();
                    beepOneTimer = new BeepOneTimer(leftTimes[1], 10L);
                }

                if (leftPlayer2Active) {
                    beepTwoTimer.cancel();
                    beepTwoTimer = new BeepTwoTimer(leftTimes[2], 10L);
                }
                if (defaultName2) {
                    firstSubTimerField.cancel();
                    firstSubTimerField = new FirstSubTimer(rightTimes[1], 10L);
                }
                if (autoStart) {
                    leftTimer.cancel();
                    leftTimer = new PenaltyTimerTwo(rightTimes[2], 10L);
                }
            }
            // Only in interval mode: the last period just turns the highlight off; any other
            // period is reset and, with autoRestart, countdownTimer restarts from its full
            // original duration, since start() on a CountDownTimer begins again from
            // millisInFuture.
            if (intervalOn) {
                if (lastPeriod) setHighlight(false);
                else {
                    resetPeriod();
                    if (autoRestart) {
                        setRunning(true);
                        countdownTimer.start();
                    }
                }
            }
        }
    }

    protected class BuzzerTimer extends CountDownTimer {
        public BuzzerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            // A fresh 10 ms one-shot replaces this finished instance before startCycle runs, so
            // the next start() fires once more after about 10 ms with no useful ticks.
            blinkTimer = new BuzzerTimer(10, 10);
            startCycle((centerText) ? 3 : 2);
        }
    }

    protected class PollTimer extends CountDownTimer {
        public PollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            // Same one-shot pattern as BuzzerTimer: replace, then act with 3 when centerText is
            // set, otherwise 2.
            pollTimer = new PollTimer(10, 10);
            int _staus = 0;_staus = (centerText) ? 3 : 2;

            playSoundAsync(_staus);
            fitTextSize(_staus);
        }
    }

}
