package com.belvabex.digitimer6;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.gms.ads.i;

public class DigitimerM extends ComponentActivity implements View.OnLongClickListener, View.OnTouchListener {
    static int accentColor;
    static int activeColor;
    static int inactiveColor;
    static int defaultClockTime;
    TextView promptView;
    boolean penaltyTimerOn;
    TextView timeoutPromptView;
    boolean tripleMode;
    TextView leftScoreView;
    TextView rightScoreView;
    boolean englishMode;
    LeftPenalty1Timer leftPenalty1Timer;
    LeftPenalty2Timer leftPenalty2Timer;
    int leftScore;
    RightPenalty1Timer rightPenalty1Timer;
    int regularPeriods;
    int rightScore;
    RightPenalty2Timer rightPenalty2Timer;
    String leftScoreText;
    boolean leftPenalty1Active;
    String rightScoreText;
    boolean leftPenalty2Active;
    TextView periodView;
    boolean rightPenalty1Active;
    boolean rightPenalty2Active;
    String leftPenalty1TimeText;
    String[] assistNames;
    String leftPenalty2TimeText;
    String[] namesQueue;
    String rightPenalty1TimeText;
    String[] penaltyTimes;
    String rightPenalty2TimeText;
    String[] penaltyCodes;
    String periodLabel;
    TextView leftPenalty1NoView;
    String overtimeLabel;
    TextView leftPenalty2NoView;
    String[] penaltyCategories;
    int currentPeriod;
    TextView leftPenalty1TimeView;
    String[] assistLog;
    TextView leftPenalty2TimeView;
    boolean adEnabled;
    PollTimer pollTimer;
    String leftTeamName;
    TextView rightPenalty1NoView;
    TextView rightPenalty2NoView;
    String rightTeamName;
    ImageView logoView;
    TextView leftShidoView;
    boolean soundEnabled;
    TextView rightPenalty1TimeView;
    TextView rightShidoView;
    LinearLayout penaltyPanel;
    TextView rightPenalty2TimeView;
    TextView shidoLabelView;
    Button startButton;
    TextView timeoutTimeView;
    Button resetButton;
    int leftShido;
    int rightShido;
    Button settingsButton;
    Button penaltyToggleButton;
    String leftShidoText;
    TextView messageView;
    String rightShidoText;
    i ad;
    ImageView timeoutIcon;
    int leftPenaltyCount;
    String statusText;
    int rightPenaltyCount;
    boolean initialized;
    String[] leftPenaltyNumbers;
    RelativeLayout timeoutLayout;
    String[] rightPenaltyNumbers;
    int[] leftPenaltyTimes;
    MainTimer countdownTimer;
    int[] rightPenaltyTimes;
    Drawable buttonBackground;
    boolean[] leftPenaltyFlags;
    boolean timeoutVisible;
    boolean[] rightPenaltyFlags;
    int clockMs;
    TextView periodLabelView;
    boolean running;
    boolean paused;
    Context context = this;

    /**
     * Counts down right display slot 2. Each tick stores the remaining ms in rightPenaltyTimes[2],
     * so restartTimers and the minute buttons can rebuild the timer from it.
     */
    private class RightPenalty2Timer extends CountDownTimer {
        public RightPenalty2Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The slot is zeroed and removed, which decrements the count, before restartTimers
            // runs. That method reads the count and the zero times to move the next queued penalty
            // into this slot.
            setRightPenalty2Active(false);
            rightPenaltyTimes[2] = 0;
            updateRightPenalty2Time();
            removeRightPenalty(2);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long ms) {
            rightPenaltyTimes[2] = (int) ms;
            updateRightPenalty2Time();
        }
    }

    private class RightPenalty1Timer extends CountDownTimer {
        public RightPenalty1Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setRightPenalty1Active(false);
            rightPenaltyTimes[1] = 0;
            updateRightPenalty1Time();
            removeRightPenalty(1);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long ms) {
            rightPenaltyTimes[1] = (int) ms;
            updateRightPenalty1Time();
        }
    }

    private class LeftPenalty2Timer extends CountDownTimer {
        public LeftPenalty2Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Same order as the other penalty timers: clear and remove first, then restartTimers
            // promotes the next queued penalty.
            setLeftPenalty2Active(false);
            leftPenaltyTimes[2] = 0;
            updateLeftPenalty2Time();
            removeLeftPenalty(2);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long ms) {
            leftPenaltyTimes[2] = (int) ms;
            updateLeftPenalty2Time();
        }
    }

    private class LeftPenalty1Timer extends CountDownTimer {
        public LeftPenalty1Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setLeftPenalty1Active(false);
            leftPenaltyTimes[1] = 0;
            updateLeftPenalty1Time();
            removeLeftPenalty(1);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long ms) {
            leftPenaltyTimes[1] = (int) ms;
            updateLeftPenalty1Time();
        }
    }

    protected class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setTimeoutVisible(false);
            // timeoutMs is static, so the remaining timeout time is shared by every instance of
            // this activity.
            DigitimerM.timeoutMs = 0;
            updateTimeoutDisplay();
            playEndSound();
        }

        @Override
        public void onTick(long ms) {
            DigitimerM.timeoutMs = (int) ms;
            updateTimeoutDisplay();
        }
    }

    protected class PollTimer extends CountDownTimer {
        public PollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // A fresh 10 ms poll timer is kept but not started here, and startPolling starts it.
            // The size is 3 in triple mode, otherwise 2.
            pollTimer = new PollTimer(10L, 10L);
            int size = tripleMode ? 3 : 2;
            playSoundAsync(size);
            fitTextSize(size);
        }

        @Override
        public void onTick(long millisUntilFinished) {}
    }

    public void minusMinute(int n) {
        // With n == 1 the change is refused and logged while the clock runs. Other values skip
        // this check, but nothing changes while running anyway.
        if (n == 1 && running) {
            logEvent(",blockstarted");
            return;
        }
        if (!running) {
            clockMs = clockMs - 60000;
            // The clock wraps within 0 to 99:59.999. For example, 30000 ms minus a minute is
            // -30000, and adding 6000000 gives 5970000 (99:30).
            if (clockMs < 0) clockMs += 6000000;
            updateClock();
            // A CountDownTimer's duration is fixed at construction, so a new timer is built for
            // the changed time. It is not started here.
            countdownTimer = new MainTimer(clockMs, 10L);

            // Running penalties follow the clock adjustment
            if (penaltyTimerOn && !paused) {
                if (leftPenalty1Active) {
                    leftPenaltyTimes[1] -= 60000;
                    // Penalty times stop at 0 here instead of wrapping like the clock.
                    if (leftPenaltyTimes[1] < 0) leftPenaltyTimes[1] = 0;
                    updateLeftPenalty1Time();
                    leftPenalty1Timer = new LeftPenalty1Timer(leftPenaltyTimes[1], 10L);
                }
                if (leftPenalty2Active) {
                    leftPenaltyTimes[2] -= 60000;
                    if (leftPenaltyTimes[2] < 0) leftPenaltyTimes[2] = 0;
                    updateLeftPenalty2Time();
                    leftPenalty2Timer = new LeftPenalty2Timer(leftPenaltyTimes[2], 10L);
                }
                if (rightPenalty1Active) {
                    rightPenaltyTimes[1] -= 60000;
                    if (rightPenaltyTimes[1] < 0) rightPenaltyTimes[1] = 0;
                    updateRightPenalty1Time();
                    rightPenalty1Timer = new RightPenalty1Timer(rightPenaltyTimes[1], 10L);
                }
                if (rightPenalty2Active) {
                    rightPenaltyTimes[2] -= 60000;
                    if (rightPenaltyTimes[2] < 0) rightPenaltyTimes[2] = 0;
                    updateRightPenalty2Time();
                    rightPenalty2Timer = new RightPenalty2Timer(rightPenaltyTimes[2], 10L);
                }
            }
        }
    }

    public void setRightPenalty2Active(boolean active) {
        rightPenalty2Active = active;
        if (active) {
            // Activation logs the number shown in the view and the last formatted time, while
            // deactivation logs fixed empty placeholders.
            logEvent(",rp2no" + rightPenalty2NoView.getText().toString());
            logEvent(",rp2ti" + rightPenalty2TimeText);
        } else {
            logEvent(",rp2noinvino");
            logEvent(",rp2ti0:00");
        }
    }

    public void updateLeftPenalty2Time() {
        // At 10 minutes or more the colon is dropped to keep four characters, so 754000 ms gives
        // "1234" while 125000 ms gives "2:05". Minutes and seconds are truncated, not rounded.
        leftPenalty2TimeText = leftPenaltyTimes[2] >= 600000
                ? String.format("%1$2d", leftPenaltyTimes[2] / 1000 / 60) + String.format("%1$02d", leftPenaltyTimes[2] / 1000 % 60)
                : String.format("%1$1d", leftPenaltyTimes[2] / 1000 / 60) + ":" + String.format("%1$02d", leftPenaltyTimes[2] / 1000 % 60);
        logEvent(",lp2ti" + leftPenalty2TimeText);
        leftPenalty2TimeView.setText(leftPenalty2TimeText);
    }

    public void plusMinute(int n) {
        if (n == 1 && running) {
            logEvent(",blockstarted");
            return;
        }
        if (!running) {
            clockMs = clockMs + 60000;
            // The clock wraps past 99:59.999 back toward 0, so 5970000 + 60000 = 6030000 becomes
            // 30000.
            if (clockMs > 5999999) clockMs -= 6000000;
            updateClock();
            countdownTimer = new MainTimer(clockMs, 10L);

            // Running penalties follow the clock adjustment
            if (penaltyTimerOn && !paused) {
                if (leftPenalty1Active) {
                    leftPenaltyTimes[1] += 60000;
                    // Penalty times wrap the same way as the clock here, unlike in minusMinute,
                    // which stops them at 0.
                    if (leftPenaltyTimes[1] > 5999999) leftPenaltyTimes[1] -= 6000000;
                    updateLeftPenalty1Time();
                    leftPenalty1Timer = new LeftPenalty1Timer(leftPenaltyTimes[1], 10L);
                }
                if (leftPenalty2Active) {
                    leftPenaltyTimes[2] += 60000;
                    if (leftPenaltyTimes[2] > 5999999) leftPenaltyTimes[2] -= 6000000;
                    updateLeftPenalty2Time();
                    leftPenalty2Timer = new LeftPenalty2Timer(leftPenaltyTimes[2], 10L);
                }
                if (rightPenalty1Active) {
                    rightPenaltyTimes[1] += 60000;
                    if (rightPenaltyTimes[1] > 5999999) rightPenaltyTimes[1] -= 6000000;
                    updateRightPenalty1Time();
                    rightPenalty1Timer = new RightPenalty1Timer(rightPenaltyTimes[1], 10L);
                }
                if (rightPenalty2Active) {
                    rightPenaltyTimes[2] += 60000;
                    if (rightPenaltyTimes[2] > 5999999) rightPenaltyTimes[2] -= 6000000;
                    updateRightPenalty2Time();
                    rightPenalty2Timer = new RightPenalty2Timer(rightPenaltyTimes[2], 10L);
                }
            }
        }
    }

    public void setTimeoutVisible(boolean timeoutVisible) {
        this.timeoutVisible = timeoutVisible;
        if (timeoutVisible) {
            logEvent(",timvivisiti");
            timeoutIcon.setVisibility(View.INVISIBLE);
            timeoutLayout.setVisibility(View.VISIBLE);
        } else {
            logEvent(",timviinviti");
            timeoutIcon.setVisibility(View.VISIBLE);
            timeoutLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds both penalty displays from the queues after a penalty ends or is cleared. Callers
     * must first update leftPenaltyCount or rightPenaltyCount and zero the freed slot, because the
     * packing below and the branch taken both depend on them.
     */
    public void restartTimers() {
        // A CountDownTimer keeps the duration it was built with, so a running one is cancelled and
        // rebuilt from the time last stored by onTick. Without this it would restart from its
        // original length.
        if (leftPenalty1Active && running && !paused) {
            leftPenalty1Timer.cancel();
            leftPenalty1Timer = new LeftPenalty1Timer(leftPenaltyTimes[1], 10L);
        }
        if (leftPenalty2Active && running && !paused) {
            leftPenalty2Timer.cancel();
            leftPenalty2Timer = new LeftPenalty2Timer(leftPenaltyTimes[2], 10L);
        }
        if (leftPenaltyCount > 0) {
            // Move the remaining left penalties to the front of the queue
            int k = 0;
            // Nonzero times are packed toward slot 1 in order. For example, times {_, 0, 120000,
            // 60000} become {_, 120000, 60000, 0}, so the queued penalty moves into display slot
            // 2.
            for (int i = 1; i < leftPenaltyTimes.length; i++) {
                if (leftPenaltyTimes[i] != 0) {
                    k++;
                    leftPenaltyTimes[k] = leftPenaltyTimes[i];
                    leftPenaltyNumbers[k] = leftPenaltyNumbers[i];
                    leftPenaltyFlags[k] = leftPenaltyFlags[i];
                }
            }
            // Slots past the packed ones still hold entries that were copied forward, and these
            // copies are reset to the empty state.
            for (int i = k + 1; i < leftPenaltyTimes.length; i++) {
                if (leftPenaltyTimes[i] != 0) {
                    leftPenaltyTimes[i] = 0;
                    leftPenaltyNumbers[i] = "";
                    leftPenaltyFlags[i] = true;
                }
            }
        }

        if (leftPenaltyCount == 0) {
            if (leftPenalty1Active) {
                setLeftPenalty1Active(false);
                leftPenaltyTimes[1] = 0;
                updateLeftPenalty1Time();
            }
            if (leftPenalty2Active) {
                setLeftPenalty2Active(false);
                leftPenaltyTimes[2] = 0;
                updateLeftPenalty2Time();
            }
        } else if (leftPenaltyCount == 1) {
            // With one penalty left, slot 1 is shown and its timer rebuilt, and slot 2 is emptied.
            // The new timer starts only while the clock runs unpaused; otherwise it waits to be
            // started later.
            setLeftPenalty1Active(true);
            updateLeftPenalty1Time();
            leftPenalty1Timer = new LeftPenalty1Timer(leftPenaltyTimes[1], 10L);
            if (leftPenalty2Active) {
                setLeftPenalty2Active(false);
                leftPenaltyTimes[2] = 0;
                updateLeftPenalty2Time();
            }
            if (running && !paused) {
                leftPenalty1Timer.start();
            }
        } else if (leftPenaltyCount >= 2) {
            // With two or more, the first two queued penalties are shown. Further entries stay
            // queued until one of these finishes.
            setLeftPenalty1Active(true);
            updateLeftPenalty1Time();
            leftPenalty1Timer = new LeftPenalty1Timer(leftPenaltyTimes[1], 10L);
            setLeftPenalty2Active(true);
            updateLeftPenalty2Time();
            leftPenalty2Timer = new LeftPenalty2Timer(leftPenaltyTimes[2], 10L);
            if (running && !paused) {
                leftPenalty1Timer.start();
                leftPenalty2Timer.start();
            }
        }

        if (rightPenalty1Active && running && !paused) {
            rightPenalty1Timer.cancel();
            rightPenalty1Timer = new RightPenalty1Timer(rightPenaltyTimes[1], 10L);
        }
        if (rightPenalty2Active && running && !paused) {
            rightPenalty2Timer.cancel();
            rightPenalty2Timer = new RightPenalty2Timer(rightPenaltyTimes[2], 10L);
        }
        if (rightPenaltyCount > 0) {
            // Move the remaining right penalties to the front of the queue
            int k = 0;
            for (int i = 1; i < rightPenaltyTimes.length; i++) {
                if (rightPenaltyTimes[i] != 0) {
                    k++;
                    rightPenaltyTimes[k] = rightPenaltyTimes[i];
                    rightPenaltyNumbers[k] = rightPenaltyNumbers[i];
                    rightPenaltyFlags[k] = rightPenaltyFlags[i];
                }
            }
            for (int i = k + 1; i < rightPenaltyTimes.length; i++) {
                if (rightPenaltyTimes[i] != 0) {
                    rightPenaltyTimes[i] = 0;
                    rightPenaltyNumbers[i] = "";
                    rightPenaltyFlags[i] = true;
                }
            }
        }

        if (rightPenaltyCount == 0) {
            if (rightPenalty1Active) {
                setRightPenalty1Active(false);
                rightPenaltyTimes[1] = 0;
                updateRightPenalty1Time();
            }
            if (rightPenalty2Active) {
                setRightPenalty2Active(false);
                rightPenaltyTimes[2] = 0;
                updateRightPenalty2Time();
            }
        } else if (rightPenaltyCount == 1) {
            setRightPenalty1Active(true);
            updateRightPenalty1Time();
            rightPenalty1Timer = new RightPenalty1Timer(rightPenaltyTimes[1], 10L);
            if (rightPenalty2Active) {
                setRightPenalty2Active(false);
                rightPenaltyTimes[2] = 0;
                updateRightPenalty2Time();
            }
            if (running && !paused) {
                rightPenalty1Timer.start();
            }
        } else if (rightPenaltyCount >= 2) {
            setRightPenalty1Active(true);
            updateRightPenalty1Time();
            rightPenalty1Timer = new RightPenalty1Timer(rightPenaltyTimes[1], 10L);
            setRightPenalty2Active(true);
            updateRightPenalty2Time();
            rightPenalty2Timer = new RightPenalty2Timer(rightPenaltyTimes[2], 10L);
            if (running && !paused) {
                rightPenalty1Timer.start();
                rightPenalty2Timer.start();
            }
        }

        refreshPenaltyViews();
        updatePenaltyNumbers();
        updateDigitVisibility();
    }

    public void resetModeAndClock(int n) {
        if (n == 1 && running) {
            logEvent(",blockstarted");
            return;
        }
        resetModeToOne();
        // Passing 0 skips the running guard inside resetClock.
        resetClock(0);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void updatePeriodDisplay() {
        // Periods beyond the regular count are numbered as overtime, so with regularPeriods 3,
        // currentPeriod 5 shows "2". English mode uses fixed labels, while the log records the
        // stored label.
        if (currentPeriod > regularPeriods) {
            String periodText = String.valueOf(currentPeriod - regularPeriods);
            logEvent(",perio" + periodText);
            periodView.setText(periodText);
            logEvent(",perte" + overtimeLabel);
            periodLabelView.setText(englishMode ? "Overtime" : overtimeLabel);
        } else {
            String periodText = String.valueOf(currentPeriod);
            logEvent(",perio" + periodText);
            periodView.setText(periodText);
            logEvent(",perte" + periodLabel);
            periodLabelView.setText(englishMode ? "Period" : periodLabel);
        }
        if (adEnabled) {
            startWorker(tripleMode ? 3 : 2);
        }
    }

    /**
     * Position 0 clears only the first code and leaves the count alone. Any other position counts
     * "right" codes from index 1, clears the position-th match and shifts later codes one place
     * left.
     */
    public void removePenalty(int position) {
        int index = 0;
        if (position != 0) {
            decrementPenaltyCount();
            // Find the position-th "right" entry, clear it and shift the rest forward
            int k = 1;
            int found = 0;
            while (k < penaltyCodes.length) {
                if (penaltyCodes[k] == "right" && ++found == position) {
                    penaltyCodes[k] = "";
                    index = k;
                    break;
                }
                k++;
            }
            while (index < penaltyCodes.length && index != penaltyCodes.length - 1) {
                penaltyCodes[index] = penaltyCodes[index + 1];
                index++;
            }
        } else {
            penaltyCodes[0] = "";
        }
        penaltyCategories[position] = "";
        assistNames[position] = "";
        namesQueue[position] = "";
        penaltyTimes[position] = "";
        // This runs after the category is cleared, so assistLog[position] is set to the empty
        // string.
        assistLog[position] = penaltyCategories[position];
    }

    public void updatePenaltyNumbers() {
        // An empty slot (time 0) shows "00" in the inactive colour instead of a player number.
        if (leftPenaltyTimes[1] == 0) {
            logEvent(",lp1noinvino");
            leftPenalty1NoView.setText("00");
            leftPenalty1NoView.setTextColor(inactiveColor);
        } else {
            logEvent(",lp1no" + leftPenaltyNumbers[1]);
            leftPenalty1NoView.setText(leftPenaltyNumbers[1]);
            leftPenalty1NoView.setTextColor(activeColor);
        }
        if (leftPenaltyTimes[2] == 0) {
            logEvent(",lp2noinvino");
            leftPenalty2NoView.setText("00");
            leftPenalty2NoView.setTextColor(inactiveColor);
        } else {
            logEvent(",lp2no" + leftPenaltyNumbers[2]);
            leftPenalty2NoView.setText(leftPenaltyNumbers[2]);
            leftPenalty2NoView.setTextColor(activeColor);
        }
        if (rightPenaltyTimes[1] == 0) {
            logEvent(",rp1noinvino");
            rightPenalty1NoView.setText("00");
            rightPenalty1NoView.setTextColor(inactiveColor);
        } else {
            logEvent(",rp1no" + rightPenaltyNumbers[1]);
            rightPenalty1NoView.setText(rightPenaltyNumbers[1]);
            rightPenalty1NoView.setTextColor(activeColor);
        }
        if (rightPenaltyTimes[2] == 0) {
            logEvent(",rp2noinvino");
            rightPenalty2NoView.setText("00");
            rightPenalty2NoView.setTextColor(inactiveColor);
        } else {
            logEvent(",rp2no" + rightPenaltyNumbers[2]);
            rightPenalty2NoView.setText(rightPenaltyNumbers[2]);
            rightPenalty2NoView.setTextColor(activeColor);
        }
    }

    /**
     * This only updates the queue. restartTimers packs the queue and refreshes the views
     * afterwards.
     */
    public void removeRightPenalty(int n) {
        rightPenaltyCount--;
        rightPenaltyNumbers[n] = "";
        rightPenaltyTimes[n] = 0;
        rightPenaltyFlags[n] = true;
    }

    public void updateRightPenalty1Time() {
        rightPenalty1TimeText = rightPenaltyTimes[1] >= 600000
                ? String.format("%1$2d", rightPenaltyTimes[1] / 1000 / 60) + String.format("%1$02d", rightPenaltyTimes[1] / 1000 % 60)
                : String.format("%1$1d", rightPenaltyTimes[1] / 1000 / 60) + ":" + String.format("%1$02d", rightPenaltyTimes[1] / 1000 % 60);
        logEvent(",rp1ti" + rightPenalty1TimeText);
        rightPenalty1TimeView.setText(rightPenalty1TimeText);
    }

    public void resetGame(int n) {
        if (n == 1 && running) {
            logEvent(",blockstarted");
            return;
        }
        // Each reset here is called with 0 so its own running guard does not apply again.
        resetClock(0);
        resetTimeout();
        resetPeriods();
        clearAllPenalties(0);
        resetScores();
        resetShidos();
        resetOptions();
    }

    public void updateRightPenalty2Time() {
        rightPenalty2TimeText = rightPenaltyTimes[2] >= 600000
                ? String.format("%1$2d", rightPenaltyTimes[2] / 1000 / 60) + String.format("%1$02d", rightPenaltyTimes[2] / 1000 % 60)
                : String.format("%1$1d", rightPenaltyTimes[2] / 1000 / 60) + ":" + String.format("%1$02d", rightPenaltyTimes[2] / 1000 % 60);
        logEvent(",rp2ti" + rightPenalty2TimeText);
        rightPenalty2TimeView.setText(rightPenalty2TimeText);
    }

    /**
     * Every slot is emptied, including slot 0. restartTimers then sees a count of 0 and
     * deactivates both display slots of each team.
     */
    public void clearAllPenalties(int n) {
        if (n == 1 && running) {
            logEvent(",blockstarted");
            return;
        }
        leftPenaltyCount = 0;
        for (int i = 0; i < leftPenaltyTimes.length; i++) {
            leftPenaltyNumbers[i] = "";
            leftPenaltyTimes[i] = 0;
            leftPenaltyFlags[i] = true;
        }
        rightPenaltyCount = 0;
        for (int i = 0; i < rightPenaltyTimes.length; i++) {
            rightPenaltyNumbers[i] = "";
            rightPenaltyTimes[i] = 0;
            rightPenaltyFlags[i] = true;
        }
        restartTimers();
    }

    public void updateScores() {
        // scores wrap around within 0..99
        if (leftScore > 99) {
            leftScore = 0;
        } else if (leftScore < 0) {
            leftScore = 99;
        }
        // "%1$2d" pads to width two, so 7 becomes " 7".
        leftScoreText = String.format("%1$2d", leftScore);
        logEvent(",lefsc" + leftScoreText);
        leftScoreView.setText(leftScoreText);

        if (rightScore > 99) {
            rightScore = 0;
        } else if (rightScore < 0) {
            rightScore = 99;
        }
        rightScoreText = String.format("%1$2d", rightScore);
        logEvent(",rigsc" + rightScoreText);
        rightScoreView.setText(rightScoreText);
    }

    public void resetClock(int n) {
        if (n == 1 && running) {
            logEvent(",blockstarted");
            return;
        }
        setHighlight(false);
        // The main timer is rebuilt for the default time but not started.
        clockMs = defaultClockTime;
        updateClock();
        countdownTimer = new MainTimer(clockMs, 10L);
    }

    public void updateShidos() {
        if (leftShido > 99) {
            leftShido = 0;
        } else if (leftShido < 0) {
            leftShido = 99;
        }
        leftShidoText = String.format("%1$2d", leftShido);
        logEvent(",lefsh" + leftShidoText);
        leftShidoView.setText(leftShidoText);

        if (rightShido > 99) {
            rightShido = 0;
        } else if (rightShido < 0) {
            rightShido = 99;
        }
        rightShidoText = String.format("%1$2d", rightShido);
        logEvent(",rigsh" + rightShidoText);
        rightShidoView.setText(rightShidoText);
    }

    public void startPolling(int size) {
        preparePolling(size);
        startWorker(size);
        pollTimer.start();
    }
}
