package com.belvabex.digitimer6;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.gms.ads.i;

public class DigitimerM extends ComponentActivity
        implements View.OnLongClickListener, View.OnTouchListener {
    static int phaseIndex;
    static MediaPlayer hornLoopPlayer;
    static SoundPool soundPool;
    static int[] soundIds;
    static int streamId;
    static boolean soundLoaded;
    static Typeface typeface;
    static int activeColor;
    static SharedPreferences prefs;
    static boolean soundEnabled;
    TextView leftNameView;
    boolean linkPenaltyTimers;
    TextView rightNameView;
    LinearLayout centerPanel;
    TextView periodView;
    PowerManager.WakeLock wakeLock;
    boolean extraMode;
    TextView leftScoreView;
    TextView periodLabelView;
    boolean extraModeEnabled;
    TextView rightScoreView;
    TextView leftTeamView;
    TextView rightTeamView;
    TextView leftFlagView;
    BeepOneTimer leftPenaltyTimer1;
    TextView rightFlagView;
    BeepTwoTimer leftPenaltyTimer2;
    ImageView leftIcon;
    boolean mediaPlayerMode;
    int leftCount;
    FirstSubTimer rightPenaltyTimer1;
    ImageView rightIcon;
    Thread activeThread;
    int rightCount;
    PenaltyTimerTwo rightPenaltyTimer2;
    boolean holdingFirst;
    String leftTeamName;
    boolean leftPenalty1Running;
    boolean holdingSecond;
    String rightTeamName;
    boolean leftPenalty2Running;
    boolean holdingThird;
    TextView leftWarningView;
    boolean rightPenalty1Running;
    boolean holdingFourth;
    Dialog menuDialog;
    String leftSavedText;
    boolean rightPenalty2Running;
    String rightSavedText;
    NotificationManager notificationManager;
    String periodText;
    String savedPeriodText;
    String leftPenaltyText;
    String rightPenaltyText;
    TextView messageView;
    String noticeText;
    boolean notificationShown;
    int selectedIndex;
    BluetoothHelper bluetoothHelper;
    ImageView menuButton;
    boolean isConnectedMode;
    Dialog infoDialog;
    int layoutMode;
    TextView menuLabel;
    boolean bannerHidden;
    TextView leftPenaltyView;
    String defaultTitle;
    TextView rightPenaltyView;
    ImageView optionsIcon;
    TextView leftShidoView;
    boolean alternateMode;
    TextView rightShidoView;
    LinearLayout bottomPanel;
    TextView leftPenaltyTimeView;
    Button minuteUpButton;
    TextView rightPenaltyTimeView;
    TextView timeoutFrameView;
    Button minuteDownButton;
    int leftShido;
    TextView wideTimeoutFrameView;
    Button secondUpButton;
    int rightShido;
    Button secondDownButton;
    TextView statusView;
    TextView leftPointsView;
    i interstitialAd;
    ImageView infoIcon;
    TextView rightPointsView;
    TextView rightWarningView;
    i adView;
    TextView rightMarkView;
    i exitAd;
    String leftScoreText;
    boolean firstLaunch;
    String rightScoreText;
    c.a.a.b.c_2 adHelper;
    TextView leftNumberView;
    TextView leftTimeoutView;
    boolean backgroundMode;
    TextView rightNumberView;
    int[] leftTimes;
    TextView rightTimeoutView;
    GameClockTimer countdownTimer;
    TextView centerNumberView;
    int[] rightTimes;
    int savedScore;
    TextView clockView;
    int leftTimeoutIndex;
    int clockMs;
    String clockText;
    boolean blockStarted;
    boolean autoResume;
    int maxTimeoutIndex;
    public Handler uiHandler = new Handler();

    private class PenaltyTimerTwo extends CountDownTimer {
        public PenaltyTimerTwo(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Every penalty onFinish uses the same order: mark the slot inactive, zero its time,
            // redraw, clear the slot, then restart timers and play the sound.
            setRightTimer2Enabled(false);
            rightTimes[2] = 0;
            updateRightTimer2Display();
            clearRightTimer(2);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Slot 2 of rightTimes holds this timer's remaining milliseconds.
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
            leftTimes[1] = (int) millisUntilFinished;
            updateTimeDisplay();
        }
    }

    protected class BuzzerTimer extends CountDownTimer {
        public BuzzerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // A 10 ms timer replaces blinkTimer before the next cycle. The cycle is 3 in extra
            // mode, otherwise 2.
            blinkTimer = new BuzzerTimer(10L, 10L);
            startCycle(extraMode ? 3 : 2);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    @Override
    public void onDestroy() {
        // Sound, ads, timers, the notification and the wake lock are all torn down here. Each
        // countdown is cancelled only when its running flag is set.
        super.onDestroy();
        // The SoundPool is released only outside mediaPlayerMode.
        if (!mediaPlayerMode) {
            soundPool.release();
        }
        // A throwaway WebView is used to clear the WebView cache, including the files on disk.
        new WebView(this).clearCache(true);
        if (isConnectedMode) {
            bluetoothHelper.close();
        }
        com.google.android.gms.ads.k firstAd = interstitialAd;
        if (firstAd != null) {
            firstAd.a();
        }
        com.google.android.gms.ads.k secondAd = adView;
        if (secondAd != null) {
            secondAd.a();
        }
        com.google.android.gms.ads.k thirdAd = exitAd;
        if (thirdAd != null) {
            thirdAd.a();
        }
        if (blockStarted) {
            countdownTimer.cancel();
        }
        if (leftPenalty1Running) {
            leftPenaltyTimer1.cancel();
        }
        if (leftPenalty2Running) {
            leftPenaltyTimer2.cancel();
        }
        if (rightPenalty1Running) {
            rightPenaltyTimer1.cancel();
        }
        if (rightPenalty2Running) {
            rightPenaltyTimer2.cancel();
        }
        // Id 0 is also cancelled in onRestart.
        notificationManager.cancel(0);
        // The wake lock is released only while held, here and in onStop.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Thread thread;
        if (view == minuteUpButton) {
            holdingFirst = true;
            thread = new Thread(minuteUpRepeater);
        } else if (view == minuteDownButton) {
            holdingSecond = true;
            thread = new Thread(minuteDownRepeater);
        } else if (view == secondUpButton) {
            holdingThird = true;
            thread = new Thread(secondUpRepeater);
        } else {
            if (view != secondDownButton) {
                // Any other view is left unhandled.
                return false;
            }
            holdingFourth = true;
            thread = new Thread(secondDownRepeater);
        }
        activeThread = thread;
        thread.start();
        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Clears the notification from onStop before restoring the display.
        notificationManager.cancel(0);
        notificationShown = false;
        restoreDisplay();
    }

    @Override
    public void onStop() {
        super.onStop();
        // In backgroundMode, stopping changes nothing: the wake lock stays held and no
        // notification is shown.
        if (!backgroundMode) {
            if (blockStarted) {
                // A running clock is shown as a notification while the activity is stopped, and
                // onRestart cancels it.
                showNotification(clockText);
                notificationShown = true;
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // While the banner is shown, every touch-down reapplies the landscape layout before
            // the touch is handled.
            if (!bannerHidden) {
                applyLandscapeLayout();
            }
            if (view == clockView) {
                resetIdleTimer();
                onClockTouch();
            } else if (view == menuButton || view == menuLabel) {
                resetIdleTimer();
                if (!menuDialog.isShowing()) {
                    menuDialog.show();
                }
            } else if (view == optionsIcon) {
                resetIdleTimer();
                onOptionsIconTouch();
            } else if (view == minuteUpButton) {
                resetIdleTimer();
                increaseMinutes(0);
            } else if (view == minuteDownButton) {
                resetIdleTimer();
                decreaseMinutes(0);
            } else if (view == secondUpButton) {
                resetIdleTimer();
                increaseTime(0);
            } else if (view == leftScoreView) {
                resetIdleTimer();
                // The extra-mode handlers apply only when both extraMode and extraModeEnabled are
                // set.
                if (!extraMode || !extraModeEnabled) {
                    if (alternateMode) {
                        onLeftScoreAltTouch();
                    } else {
                        incrementLeftScore();
                    }
                } else if (alternateMode) {
                    onLeftScoreExtraAltTouch();
                } else {
                    onLeftIconTouch();
                }
            } else if (view == rightScoreView) {
                resetIdleTimer();
                if (!extraMode || !extraModeEnabled) {
                    if (alternateMode) {
                        onRightScoreAltTouch();
                    } else {
                        onRightScoreTouch();
                    }
                } else if (alternateMode) {
                    onRightScoreExtraAltTouch();
                } else {
                    onRightIconTouch();
                }
            } else if (view == leftNameView) {
                resetIdleTimer();
                onLeftNameTouch();
            } else if (view == rightNameView) {
                resetIdleTimer();
                onRightNameTouch();
            } else if (view == secondDownButton) {
                resetIdleTimer();
                decreaseTime(0);
            } else if (view == leftPointsView) {
                resetIdleTimer();
                if (alternateMode) {
                    onLeftPointsAltTouch();
                } else {
                    onLeftPointsTouch();
                }
            } else if (view == rightPointsView) {
                resetIdleTimer();
                if (alternateMode) {
                    onRightPointsAltTouch();
                } else {
                    onRightPointsTouch();
                }
            } else if (view == leftWarningView) {
                resetIdleTimer();
                if (alternateMode) {
                    onLeftWarningAltTouch();
                } else {
                    onLeftWarningTouch();
                }
            } else if (view == infoIcon) {
                resetIdleTimer();
                onInfoIconTouch();
            } else if (view == leftTimeoutView) {
                resetIdleTimer();
                if (alternateMode) {
                    onLeftTimeoutAltTouch();
                } else {
                    onLeftTimeoutTouch();
                }
            } else if (view == rightWarningView) {
                resetIdleTimer();
                if (alternateMode) {
                    onRightWarningAltTouch();
                } else {
                    onRightWarningTouch();
                }
            } else if (view == rightMarkView) {
                resetIdleTimer();
                if (alternateMode) {
                    onRightMarkAltTouch();
                } else {
                    onRightMarkTouch();
                }
            } else if (view == leftShidoView) {
                resetIdleTimer();
                if (alternateMode) {
                    onLeftShidoAltTouch();
                } else {
                    incrementLeftShido();
                }
            } else if (view == rightShidoView) {
                resetIdleTimer();
                if (alternateMode) {
                    onRightShidoAltTouch();
                } else {
                    onRightShidoTouch();
                }
            } else if (view == centerPanel) {
                resetIdleTimer();
                onCenterPanelTouch();
            } else if (view == leftIcon) {
                resetIdleTimer();
                if (alternateMode) {
                    onLeftIconAltTouch();
                } else {
                    onLeftIconTouch();
                }
            } else if (view == rightIcon) {
                resetIdleTimer();
                if (alternateMode) {
                    onRightIconAltTouch();
                } else {
                    onRightIconTouch();
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Lifting a finger from the menu button stops the horn. On the four adjust buttons it
            // clears the holding flag that onLongClick set.
            if (view == menuButton) {
                stopHorn();
            } else if (view == minuteUpButton) {
                holdingFirst = false;
            } else if (view == minuteDownButton) {
                holdingSecond = false;
            } else if (view == secondUpButton) {
                holdingThird = false;
            } else if (view == secondDownButton) {
                holdingFourth = false;
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!bannerHidden) {
            applyLandscapeLayout();
        }
    }

    public void startBackgroundTask(int value) {
        // Each call starts a new thread.
        new Thread(new BackgroundTask(this, value)).start();
    }

    public void decrementLeftScore() {
        // There is no floor, so the count can go below zero.
        leftCount--;
        updateScores();
    }

    public void fitTimeoutTextSize(final int variant) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread, and the size it finds is applied back on the UI
                // thread through uiHandler.
                int width = DigitimerM.this.leftPointsView.getWidth();
                int height = DigitimerM.this.timeoutFrameView.getHeight();
                // Variant 3 fits against the wide timeout frame's height. The width always comes
                // from leftPointsView.
                if (variant == 3) {
                    height = DigitimerM.this.wideTimeoutFrameView.getHeight();
                }
                float textSize = DigitimerM.this.rightTimeoutView.getTextSize();
                String text = DigitimerM.this.rightTimeoutView.getText().toString();
                Paint paint = new Paint();
                paint.setTypeface(DigitimerM.typeface);
                // A stored "0" means no size was saved. A stored size becomes the starting point,
                // so the search begins near the last fit. A non-numeric stored string makes
                // Float.valueOf throw.
                float savedSize = Float.valueOf(DigitimerM.prefs.getString("size_digim_timeout", "0"));
                if (savedSize != 0.0F) {
                    textSize = savedSize;
                }
                // Grow the text until it no longer fits the width or the height
                boolean growing = true;
                int growSteps = 0;
                while (growing) {
                    // The step cap ends each loop after about 10,000 one-point steps.
                    if (++growSteps > 10000) {
                        growing = false;
                    }
                    textSize += 1.0F;
                    paint.setTextSize(textSize);
                    float measured = paint.measureText(text);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    if (width <= measured) {
                        growing = false;
                    }
                    // Text height is taken as |top| + bottom of the font metrics, truncated to an
                    // int.
                    if (height <= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) {
                        growing = false;
                    }
                }
                // Then shrink it until it fits both again
                boolean shrinking = true;
                int shrinkSteps = 0;
                while (shrinking) {
                    if (++shrinkSteps > 10000) {
                        shrinking = false;
                    }
                    textSize -= 1.0F;
                    paint.setTextSize(textSize);
                    float measured = paint.measureText(text);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    // The first whole step that fits both width and height ends the loop. For
                    // example, if growth stopped at 58 px, 57 px is tried first and kept if it
                    // fits.
                    if (width >= measured && height >= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) {
                        shrinking = false;
                    }
                }
                final float finalSize = textSize;
                DigitimerM.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in pixels, matching
                        // Paint's measurements. Both sides get the same size, and it is stored as
                        // the next starting point.
                        DigitimerM.this.leftTimeoutView.setTextSize(0, finalSize);
                        DigitimerM.this.rightTimeoutView.setTextSize(0, finalSize);
                        SharedPreferences.Editor editor = DigitimerM.prefs.edit();
                        editor.putString("size_digim_timeout", String.valueOf(finalSize));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    public void incrementLeftScore() {
        leftCount++;
        updateScores();
    }

    public void startHorn() {
        if (soundEnabled) {
            // API level 18 uses the looping MediaPlayer instead of the SoundPool stream, and
            // stopHorn makes the same split.
            if (Build.VERSION.SDK_INT == 18) {
                if (!hornLoopPlayer.isPlaying()) {
                    hornLoopPlayer.start();
                }
            } else if (soundLoaded) {
                soundPool.resume(streamId);
            } else {
                soundLoaded = true;
                // A loop count of -1 repeats the sample until it is paused. soundLoaded makes
                // later calls resume this one stream rather than start a second one.
                streamId = soundPool.play(soundIds[1], 1.0f, 1.0f, 1, -1, 1.01f);
            }
        }
    }

    public void decreaseTime(int source) {
        // From source 1, a running clock logs the refusal. Any other source with the clock running
        // simply does nothing.
        if (source == 1 && blockStarted) {
            logEvent(",blockstarted");
            return;
        }
        if (!blockStarted) {
            // While the clock is stopped the value wraps within 0..5,999,999 ms, just under 100
            // minutes. For example, 0 minus 1000 gives -1000 + 6,000,000 = 5,999,000 ms.
            clockMs -= 1000;
            if (clockMs < 0) {
                clockMs += 6000000;
            }
            updateClock();
            // A CountDownTimer's duration is fixed when it is built, so a new one is made for the
            // new value. It is not started here.
            countdownTimer = new GameClockTimer(clockMs, 10L);
            // Penalty times follow the clock only when linking is on and autoResume is off.
            if (linkPenaltyTimers && !autoResume) {
                if (leftPenalty1Running) {
                    // Penalty times stop at zero on the way down instead of wrapping like the main
                    // clock. For example, 600 ms minus 1000 gives 0.
                    leftTimes[1] -= 1000;
                    if (leftTimes[1] < 0) {
                        leftTimes[1] = 0;
                    }
                    updateTimeDisplay();
                    leftPenaltyTimer1 = new BeepOneTimer(leftTimes[1], 10L);
                }
                if (leftPenalty2Running) {
                    leftTimes[2] -= 1000;
                    if (leftTimes[2] < 0) {
                        leftTimes[2] = 0;
                    }
                    updateLeftTimer2Display();
                    leftPenaltyTimer2 = new BeepTwoTimer(leftTimes[2], 10L);
                }
                if (rightPenalty1Running) {
                    rightTimes[1] -= 1000;
                    if (rightTimes[1] < 0) {
                        rightTimes[1] = 0;
                    }
                    updateRightTimer1Display();
                    rightPenaltyTimer1 = new FirstSubTimer(rightTimes[1], 10L);
                }
                if (rightPenalty2Running) {
                    rightTimes[2] -= 1000;
                    if (rightTimes[2] < 0) {
                        rightTimes[2] = 0;
                    }
                    updateRightTimer2Display();
                    rightPenaltyTimer2 = new PenaltyTimerTwo(rightTimes[2], 10L);
                }
            }
        }
    }

    public void incrementLeftShido() {
        leftShido++;
        updateShidoDisplay();
    }

    public void stopHorn() {
        // On API 18 the player is paused even when sound is off. The SoundPool stream is paused,
        // not stopped, so startHorn can resume it.
        if (Build.VERSION.SDK_INT == 18) {
            if (hornLoopPlayer.isPlaying()) {
                hornLoopPlayer.pause();
            }
        } else if (soundEnabled) {
            soundPool.pause(streamId);
        }
    }

    public void increaseTime(int source) {
        if (source == 1 && blockStarted) {
            logEvent(",blockstarted");
            return;
        }
        if (!blockStarted) {
            clockMs += 1000;
            // The clock wraps past the top. For example, 5,999,500 + 1000 = 6,000,500, and minus
            // 6,000,000 that leaves 500 ms.
            if (clockMs > 5999999) {
                clockMs -= 6000000;
            }
            updateClock();
            countdownTimer = new GameClockTimer(clockMs, 10L);
            if (linkPenaltyTimers && !autoResume) {
                if (leftPenalty1Running) {
                    // Unlike the decrease path, penalty times here wrap at 6,000,000 ms instead of
                    // stopping at a bound.
                    leftTimes[1] += 1000;
                    if (leftTimes[1] > 5999999) {
                        leftTimes[1] -= 6000000;
                    }
                    updateTimeDisplay();
                    leftPenaltyTimer1 = new BeepOneTimer(leftTimes[1], 10L);
                }
                if (leftPenalty2Running) {
                    leftTimes[2] += 1000;
                    if (leftTimes[2] > 5999999) {
                        leftTimes[2] -= 6000000;
                    }
                    updateLeftTimer2Display();
                    leftPenaltyTimer2 = new BeepTwoTimer(leftTimes[2], 10L);
                }
                if (rightPenalty1Running) {
                    rightTimes[1] += 1000;
                    if (rightTimes[1] > 5999999) {
                        rightTimes[1] -= 6000000;
                    }
                    updateRightTimer1Display();
                    rightPenaltyTimer1 = new FirstSubTimer(rightTimes[1], 10L);
                }
                if (rightPenalty2Running) {
                    rightTimes[2] += 1000;
                    if (rightTimes[2] > 5999999) {
                        rightTimes[2] -= 6000000;
                    }
                    updateRightTimer2Display();
                    rightPenaltyTimer2 = new PenaltyTimerTwo(rightTimes[2], 10L);
                }
            }
        }
    }

    public void previousLeftTimeout() {
        // The index wraps within 0..maxTimeoutIndex, so from 0 it goes to maxTimeoutIndex.
        if (--leftTimeoutIndex < 0) {
            leftTimeoutIndex = maxTimeoutIndex;
        }
        updateTimeouts();
    }

    public void startPhaseTimer(int duration) {
        if (blockStarted) {
            logEvent(",blockstarted");
            return;
        }
        if (!phaseTimerEnabled) {
            return;
        }
        // The running timer is cancelled before its replacement starts, so only one runs.
        mainTimer.cancel();
        phaseIndex = duration;
        updateSeconds();
        (mainTimer = new GameTimer(phaseIndex, 10L)).start();
    }

    public boolean isDigitimer2Absent() {
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            // contains matches any package whose name includes this one. The method returns true
            // only when none matches.
            if (app.packageName.contains("com.belvabex.digitimer2")) {
                return false;
            }
        }
        return true;
    }

    public void nextLeftTimeout() {
        // Past maxTimeoutIndex the index wraps back to 0.
        if (++leftTimeoutIndex > maxTimeoutIndex) {
            leftTimeoutIndex = 0;
        }
        updateTimeouts();
    }

    // Exchanges every left-side value with its right-side counterpart
    public void swapSides() {
        // The temporaries set a limit: penalty arrays hold at most 10 entries and log arrays at
        // most 100. Each right array must be at least as long as its left counterpart.
        String[] tempNames = new String[10];
        int[] tempTimes = new int[10];
        boolean[] tempFlags = new boolean[10];
        String[] tempRecords = new String[100];
        int tempCount = leftCount;
        leftCount = rightCount;
        rightCount = tempCount;
        updateScores();
        int tempShido = leftShido;
        leftShido = rightShido;
        rightShido = tempShido;
        updateShidoDisplay();
        int tempTimeout = leftTimeoutIndex;
        leftTimeoutIndex = rightTimeoutIndex;
        rightTimeoutIndex = tempTimeout;
        updateTimeouts();
        String leftName = leftNameView.getText().toString();
        leftNameView.setText(rightNameView.getText().toString());
        rightNameView.setText(leftName);
        // Names are logged after the swap, so each entry shows the side's new name.
        logEvent(",lefna" + leftNameView.getText());
        logEvent(",rigna" + rightNameView.getText());
        if (bannerHidden) {
            refreshHiddenLayout();
        }
        int tempPenaltyCount = leftPenaltyCount;
        leftPenaltyCount = rightPenaltyCount;
        rightPenaltyCount = tempPenaltyCount;
        for (int i = 0; i < leftPenaltyNames.length; i++) {
            tempNames[i] = leftPenaltyNames[i];
            leftPenaltyNames[i] = rightPenaltyNames[i];
            rightPenaltyNames[i] = tempNames[i];
            tempTimes[i] = leftTimes[i];
            leftTimes[i] = rightTimes[i];
            rightTimes[i] = tempTimes[i];
            tempFlags[i] = leftPenaltyFlags[i];
            leftPenaltyFlags[i] = rightPenaltyFlags[i];
            rightPenaltyFlags[i] = tempFlags[i];
        }
        // This runs after the times are swapped, so running penalty timers are rebuilt from their
        // new sides.
        restartTimers();
        for (int i = 0; i < logSides.length; i++) {
            if (logSides[i] == "left") {
                logSides[i] = "right";
            } else if (logSides[i] == "right") {
                logSides[i] = "left";
            }
        }
        for (int i = 0; i < leftLogTimes.length; i++) {
            tempRecords[i] = leftLogTimes[i];
            leftLogTimes[i] = rightLogTimes[i];
            rightLogTimes[i] = tempRecords[i];
            tempRecords[i] = leftLogNumbers[i];
            leftLogNumbers[i] = rightLogNumbers[i];
            rightLogNumbers[i] = tempRecords[i];
            tempRecords[i] = leftLogTypes[i];
            leftLogTypes[i] = rightLogTypes[i];
            rightLogTypes[i] = tempRecords[i];
            tempRecords[i] = leftLogNotes[i];
            leftLogNotes[i] = rightLogNotes[i];
            rightLogNotes[i] = tempRecords[i];
        }
        refreshLog();
    }

    public void beginCountdown(int source) {
        if (source == 1 && blockStarted) {
            logEvent(",blockstarted");
            return;
        }
        // The period is reset either way, but the countdown starts only when autoResume is set.
        resetPeriod();
        if (autoResume) {
            setRunning(true);
            countdownTimer.start();
        }
    }
}
