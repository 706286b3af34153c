package com.belvabex.digitimer6;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.gms.ads.i;

public class DigitimerM extends ComponentActivity implements View.OnLongClickListener, View.OnTouchListener {
    static int phaseIndex;
    static MediaPlayer hornLoopPlayer;
    static MediaPlayer hornPlayer;
    static MediaPlayer beepPlayer;
    static MediaPlayer beep5Player;
    static SoundPool soundPool;
    static int[] soundIds;
    static boolean soundLoaded;
    static Typeface typeface;
    static int activeColor;
    static int colorGreen;
    static SharedPreferences prefs;
    static boolean soundEnabled;
    TextView leftTeamText;
    TextView leftDummyShots;
    boolean dirty;
    TextView rightTeamText;
    TextView rightDummyShots;
    LinearLayout centerGoalLayout;
    PowerManager powerManager;
    TextView centerDummyScorer;
    TextView centerScorer;
    PowerManager.WakeLock wakeLock;
    TextView leftScore;
    TextView assist1Label;
    TextView assist1Text;
    TextView rightScore;
    TextView assist2Label;
    TextView assist2Text;
    TextView leftScoreBack;
    TextView leftDummyGoal;
    TextView centerScorerBack;
    TextView rightScoreBack;
    TextView rightDummyGoal;
    TextView centerAssist1Back;
    boolean screenLock;
    TextView leftScore2;
    TextView centerAssist2Back;
    TextView rightScore2;
    ImageView leftGoalImage;
    boolean auxFlag;
    ImageView rightGoalImage;
    TextView leftGoalBack;
    boolean holdingFirst;
    boolean editing;
    TextView rightGoalBack;
    boolean holdingSecond;
    boolean leftPlayer2Active;
    String[] goalLog;
    boolean clockStopped;
    TextView centerPeriod;
    boolean defaultName2;
    String[] secondaryLabels;
    boolean holdingFourth;
    Dialog bottomDialog;
    boolean autoStart;
    String[] tertiaryLabels;
    String[] assistNames;
    NotificationManager notificationManager;
    String[] recordNames;
    String[] penaltyTimes;
    String[] penaltyCodes;
    TextView leftPenalty1No;
    String[] enabledArr;
    TextView leftPenalty2No;
    String[] penaltyCategories;
    boolean stoppedByUser;
    TextView leftPenalty1NoBack;
    String[] leftLines;
    ImageView menuButton;
    TextView leftPenalty2NoBack;
    String[] assistLog;
    boolean isConnectedMode;
    TextView leftPenalty1Timer;
    boolean halfTime;
    TextView leftPenalty2Timer;
    TextView displayText;
    TextView leftPenalty1TimerBack;
    boolean adEnabled;
    TextView leftPenalty2TimerBack;
    PollTimer pollTimer;
    TextView rightPenalty1No;
    BuzzerTimer blinkTimer;
    TextView rightPenalty2No;
    TextView rightPenalty1NoBack;
    RelativeLayout centerLayout;
    ImageView editButton;
    TextView rightPenalty2NoBack;
    TextView leftShots;
    boolean gameOver;
    boolean isRunning;
    TextView rightPenalty1Timer;
    TextView rightShots;
    LinearLayout leftLinear2;
    LinearLayout editLayout;
    TextView rightPenalty2Timer;
    TextView leftShotsBack;
    LinearLayout leftLinear3;
    Button minuteUpButton;
    TextView rightPenalty1TimerBack;
    TextView rightShotsBack;
    TextView leftPenalty2Text;
    Button minuteDownButton;
    TextView rightPenalty2TimerBack;
    TextView leftPenalty3Text;
    Button secondUpButton;
    LinearLayout leftButton;
    Button secondDownButton;
    LinearLayout rightButton;
    TextView dummyTimer;
    TextView leftAdd;
    String statusText;
    ImageView endButton;
    TextView rightAdd;
    TextView leftTimeout;
    i adView;
    String primaryText;
    TextView rightTimeout;
    String secondaryText;
    boolean autoEnabled;
    String[] entryNames;
    RelativeLayout timeoutLayout;
    c.a.a.b.c_2 adHelper;
    TextView leftDummyPenalty;
    String[] entryLabels;
    TextView timeoutTimerText;
    boolean finishRequested;
    TextView rightDummyPenalty;
    int[] leftTimes;
    TextView timeoutTimerBack;
    TextView leftDummyNo;
    int[] rightTimes;
    int displaySeconds;
    TextView clockView;
    TextView rightDummyNo;
    boolean[] boolEnabledArr;
    TextView timerText;
    TextView leftDummyTimer;
    boolean[] entryChecked;
    int leftTimeoutCount;
    TextView timerBack;
    TextView rightDummyTimer;
    int rightTimeoutCount;
    int clockMs;
    TextView centerDummyPeriod;
    String timerString;
    TextView leftDummyTimeout;
    boolean blockStarted;
    TextView rightDummyTimeout;
    TextView centerDummyTimeout;
    int maxTimeouts;

    // Counts down slot 2 of leftTimes and refreshes its display
    private class SecondSlotTimer extends CountDownTimer {
        public SecondSlotTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onFinish() {
            setSecondSlotRunning(false);
            // CountDownTimer never delivers a final onTick at zero, and the last tick can leave a
            // positive remainder. The slot is therefore zeroed explicitly before it is redrawn and
            // ended.
            leftTimes[2] = 0;
            showSecondSlot();
            endSlot(2);
            refreshSlots();
            refreshState();
        }

        @Override
        public void onTick(long l) {
            // The remaining time is narrowed from long to int, so slot durations have to stay
            // below Integer.MAX_VALUE milliseconds.
            leftTimes[2] = (int) l;
            showSecondSlot();
        }
    }

    // Counts down slot 1 of leftTimes and refreshes its display
    private class FirstSlotTimer extends CountDownTimer {
        public FirstSlotTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onFinish() {
            setFirstSlotRunning(false);
            // The same final-tick rule as slot 2 applies: the last onTick may leave a remainder,
            // so the slot is forced to 0 here.
            leftTimes[1] = 0;
            showFirstSlot();
            endSlot(1);
            refreshSlots();
            refreshState();
        }

        @Override
        public void onTick(long l) {
            // Like slot 2, the remaining milliseconds are stored as int.
            leftTimes[1] = (int) l;
            showFirstSlot();
        }
    }

    /**
     * Works as a one-shot delay. Ticks do nothing and all of the work happens in onFinish.
     */
    protected class BuzzerTimer extends CountDownTimer {
        public BuzzerTimer(long l, long step) {
            super(l, step);
        }

        @Override
        public void onFinish() {
            // blinkTimer is replaced with a fresh 10 ms timer before the next cycle starts. Code
            // that later reads blinkTimer gets the new instance, not the finished one.
            blinkTimer = new BuzzerTimer(10L, 10L);
            // Whether the next cycle is 3 or 2 depends on centerText at the moment the timer
            // finishes.
            startCycle(centerText ? 3 : 2);
        }

        @Override
        public void onTick(long l) {
        }
    }

    public void updateTimeouts() {
        String text3 = String.valueOf(leftTimeoutCount);
        String text4 = String.valueOf(rightTimeoutCount);
        // A side that has reached or passed maxTimeouts is drawn in activeColor, and otherwise in
        // colorGreen. The label and the count are recolored together so they always match.
        if (leftTimeoutCount >= maxTimeouts) {
            leftDummyTimeout.setTextColor(activeColor);
            leftTimeout.setTextColor(activeColor);
        } else {
            leftDummyTimeout.setTextColor(colorGreen);
            leftTimeout.setTextColor(colorGreen);
        }
        leftTimeout.setText(text3);
        // The logged value is read back from the view, so it is exactly the text just set.
        logEvent(",lefti" + leftTimeout.getText());

        if (rightTimeoutCount >= maxTimeouts) {
            rightDummyTimeout.setTextColor(activeColor);
            rightTimeout.setTextColor(activeColor);
        } else {
            rightDummyTimeout.setTextColor(colorGreen);
            rightTimeout.setTextColor(colorGreen);
        }
        rightTimeout.setText(text4);
        logEvent(",rigti" + rightTimeout.getText());
    }

    public void startButtonFit(int index) {
        // Every call starts a new thread. Repeated calls run in parallel and are not serialized.
        new Thread(new ButtonFitTask(this, index))
                .start();
    }

    public void updateSeconds() {
        // Keeps only the whole seconds below 100, so the counter wraps at 100 seconds. For
        // example, phaseIndex 45300 gives 45 and 123000 gives 23. The width-2 format pads single
        // digits, so 5 shows as " 5".
        displaySeconds = phaseIndex / 1000 % 100;
        String secondsText = String.format("%1$2d", displaySeconds);
        logEvent(",timeo" + secondsText);
        timeoutTimerText.setText(secondsText);
    }

    public void startDummyFit(int no) {
        // As with startButtonFit, one new thread is started per call.
        new Thread(new DummyFitTask(this, no))
                .start();
    }

    public void updateClock() {
        // Under one minute the clock shows seconds and tenths; from 60000 ms on it shows minutes
        // and seconds. For example, 59870 ms gives "59.8 ", because the tenths digit is
        // left-justified to width 2. That keeps the text five characters long, like " 1:00".
        if (clockMs < 60000) {
            int seconds = (clockMs / 1000) % 60;
            int deciseconds = (clockMs / 100) % 10;
            this.timerString = String.format("%1$2d", seconds) + "." + String.format("%1$-2d", deciseconds);
        } else {
            // For example, 754000 ms gives 12 minutes and 34 seconds, so "12:34". Seconds are
            // zero-padded and minutes are space-padded. From 100 minutes on the text grows past
            // five characters.
            int minutes = clockMs / 1000 / 60;
            int seconds = (clockMs / 1000) % 60;
            this.timerString = String.format("%1$2d", minutes) + ":" + String.format("%1$02d", seconds);
        }
        logEvent(",timer" + timerString);
        timerText.setText(timerString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Screen lock is on unless the preference is explicitly false.
        screenLock = prefs.getBoolean("pref_screen_lock", true);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here, not acquired. Its flags keep the screen bright, turn
        // the screen on when it is acquired, and let the screen stay on briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My tags");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        soundEnabled = prefs.getBoolean("pref_sound", true);
        hornLoopPlayer = MediaPlayer.create(this, R.raw.horn11);
        // The looping horn keeps sounding until it is stopped or paused.
        hornLoopPlayer.setLooping(true);
        hornPlayer = MediaPlayer.create(this, R.raw.horn4);
        beepPlayer = MediaPlayer.create(this, R.raw.beep2);
        beep5Player = MediaPlayer.create(this, R.raw.beep5);
        // The pool allows up to 100 simultaneous streams. Loading is asynchronous, so playing an
        // ID before it has finished loading can produce no sound.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        // Index 0 is never filled; only IDs 1 and 2 are used.
        soundIds = new int[3];
        // horn11 is loaded both here and into hornLoopPlayer above, so it can be played through
        // either path.
        soundIds[1] = soundPool.load(getApplicationContext(), R.raw.horn11, 1);
        soundIds[2] = soundPool.load(getApplicationContext(), R.raw.button2, 1);

        // The same flag picks the layout and, further down, decides whether ads are set up at all.
        autoEnabled = isDigitimer2Absent();
        setContentView(autoEnabled ? R.layout.activity_digitimerm : R.layout.activity_digitimerm_2);
        // Both layouts must define every ID looked up below. Otherwise the field is null and the
        // setTypeface calls that follow throw.
        timerText = findViewById(R.id.timer);
        timerBack = findViewById(R.id.timerBack);
        leftTeamText = findViewById(R.id.center_left_team);
        rightTeamText = findViewById(R.id.center_right_team);
        leftScore = findViewById(R.id.left_score);
        rightScore = findViewById(R.id.right_score);
        leftScoreBack = findViewById(R.id.left_scoreBack);
        rightScoreBack = findViewById(R.id.right_scoreBack);
        leftDummyPenalty = findViewById(R.id.left_dummy_penalty);
        rightDummyPenalty = findViewById(R.id.right_dummy_penalty);
        leftDummyNo = findViewById(R.id.left_dummy_no);
        rightDummyNo = findViewById(R.id.right_dummy_no);
        leftDummyTimer = findViewById(R.id.left_dummy_timer);
        rightDummyTimer = findViewById(R.id.right_dummy_timer);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
        leftAdd = findViewById(R.id.left_add);
        rightAdd = findViewById(R.id.right_add);
        leftPenalty1No = findViewById(R.id.left_penalty1_no);
        leftPenalty2No = findViewById(R.id.left_penalty2_no);
        leftPenalty1NoBack = findViewById(R.id.left_penalty1_noBack);
        leftPenalty2NoBack = findViewById(R.id.left_penalty2_noBack);
        leftPenalty1Timer = findViewById(R.id.left_penalty1_timer);
        leftPenalty2Timer = findViewById(R.id.left_penalty2_timer);
        leftPenalty1TimerBack = findViewById(R.id.left_penalty1_timerBack);
        leftPenalty2TimerBack = findViewById(R.id.left_penalty2_timerBack);
        rightPenalty1No = findViewById(R.id.right_penalty1_no);
        rightPenalty2No = findViewById(R.id.right_penalty2_no);
        rightPenalty1NoBack = findViewById(R.id.right_penalty1_noBack);
        rightPenalty2NoBack = findViewById(R.id.right_penalty2_noBack);
        rightPenalty1Timer = findViewById(R.id.right_penalty1_timer);
        rightPenalty2Timer = findViewById(R.id.right_penalty2_timer);
        rightPenalty1TimerBack = findViewById(R.id.right_penalty1_timerBack);
        rightPenalty2TimerBack = findViewById(R.id.right_penalty2_timerBack);
        centerDummyPeriod = findViewById(R.id.center_dummy_period);
        centerPeriod = findViewById(R.id.center_period);
        menuButton = findViewById(R.id.menu_button);
        editButton = findViewById(R.id.edit_button);
        editLayout = findViewById(R.id.edit_relative);
        dummyTimer = findViewById(R.id.dummy_timer);
        minuteUpButton = findViewById(R.id.minite_up);
        minuteDownButton = findViewById(R.id.minite_down);
        secondUpButton = findViewById(R.id.second_up);
        secondDownButton = findViewById(R.id.second_down);
        endButton = findViewById(R.id.end_button);
        leftDummyGoal = findViewById(R.id.left_dummy_goal);
        rightDummyGoal = findViewById(R.id.right_dummy_goal);
        leftGoalImage = findViewById(R.id.left_goal);
        rightGoalImage = findViewById(R.id.right_goal);
        leftGoalBack = findViewById(R.id.left_goalBack);
        rightGoalBack = findViewById(R.id.right_goalBack);
        centerGoalLayout = findViewById(R.id.center_goal_linear);
        centerScorer = findViewById(R.id.center_scorer);
        assist1Text = findViewById(R.id.center_assist1);
        assist2Text = findViewById(R.id.center_assist2);
        centerDummyScorer = findViewById(R.id.center_dummy_scorer);
        assist1Label = findViewById(R.id.center_dummy_assist1);
        assist2Label = findViewById(R.id.center_dummy_assist2);
        centerScorerBack = findViewById(R.id.center_scorerBack);
        centerAssist1Back = findViewById(R.id.center_assist1Back);
        centerAssist2Back = findViewById(R.id.center_assist2Back);
        centerLayout = findViewById(R.id.center_relative);
        leftShots = findViewById(R.id.left_shots);
        rightShots = findViewById(R.id.right_shots);
        leftDummyShots = findViewById(R.id.left_dummy_shots);
        rightDummyShots = findViewById(R.id.right_dummy_shots);
        leftShotsBack = findViewById(R.id.left_shotsBack);
        rightShotsBack = findViewById(R.id.right_shotsBack);
        leftTimeout = findViewById(R.id.left_timeout);
        rightTimeout = findViewById(R.id.right_timeout);
        leftDummyTimeout = findViewById(R.id.left_dummy_timeout);
        rightDummyTimeout = findViewById(R.id.right_dummy_timeout);
        timeoutLayout = findViewById(R.id.timeout_relative);
        timeoutTimerText = findViewById(R.id.timeouttimer);
        timeoutTimerBack = findViewById(R.id.timeouttimerBack);
        centerDummyTimeout = findViewById(R.id.center_dummy_timeout);
        leftScore2 = findViewById(R.id.left_score2);
        rightScore2 = findViewById(R.id.right_score2);
        leftLinear2 = findViewById(R.id.left_linear2);
        leftLinear3 = findViewById(R.id.left_linear3);
        leftPenalty2Text = findViewById(R.id.left_penalty2);
        leftPenalty3Text = findViewById(R.id.left_penalty3);
        clockView = findViewById(R.id.timer2);
        displayText = findViewById(R.id.display_text);
        finishRequested = false;
        blockStarted = false;
        editing = false;
        leftPlayer2Active = false;
        defaultName2 = false;
        autoStart = false;
        stoppedByUser = false;
        // adEnabled starts false. The ad callbacks below read it only when they fire, so a later
        // change before then still counts.
        adEnabled = false;
        isRunning = false;
        isConnectedMode = false;
        halfTime = false;
        gameOver = false;
        holdingFirst = false;
        holdingSecond = false;
        clockStopped = false;
        holdingFourth = false;
        dirty = false;
        auxFlag = false;
        soundLoaded = false;
        // Both timers run a single 10 ms countdown and mainly serve as short delays.
        pollTimer = new PollTimer(10L, 10L);
        blinkTimer = new BuzzerTimer(10L, 10L);

        // These arrays have fixed sizes of 10, 100 and 200. Any index past those sizes throws
        // instead of growing the array.
        entryNames = new String[10];
        entryLabels = new String[10];
        leftTimes = new int[10];
        rightTimes = new int[10];
        boolEnabledArr = new boolean[10];
        entryChecked = new boolean[10];
        goalLog = new String[100];
        secondaryLabels = new String[100];
        tertiaryLabels = new String[100];
        enabledArr = new String[100];
        assistNames = new String[100];
        recordNames = new String[100];
        penaltyTimes = new String[100];
        penaltyCategories = new String[100];
        leftLines = new String[100];
        assistLog = new String[100];
        penaltyCodes = new String[200];
        Typeface.createFromAsset(getAssets(), "digital7.ttf");
        // The typeface is static, so it is shared by every instance of this activity and replaced
        // on each onCreate.
        DigitimerM.typeface = Typeface.createFromAsset(getAssets(), "digital7-mono.ttf");
        timerText.setTypeface(DigitimerM.typeface);
        leftScore.setTypeface(DigitimerM.typeface);
        rightScore.setTypeface(DigitimerM.typeface);
        timerBack.setTypeface(DigitimerM.typeface);
        leftScoreBack.setTypeface(DigitimerM.typeface);
        rightScoreBack.setTypeface(DigitimerM.typeface);
        leftPenalty1No.setTypeface(DigitimerM.typeface);
        leftPenalty2No.setTypeface(DigitimerM.typeface);
        leftPenalty1NoBack.setTypeface(DigitimerM.typeface);
        leftPenalty2NoBack.setTypeface(DigitimerM.typeface);
        leftPenalty1Timer.setTypeface(DigitimerM.typeface);
        leftPenalty2Timer.setTypeface(DigitimerM.typeface);
        leftPenalty1TimerBack.setTypeface(DigitimerM.typeface);
        leftPenalty2TimerBack.setTypeface(DigitimerM.typeface);
        rightPenalty1No.setTypeface(DigitimerM.typeface);
        rightPenalty2No.setTypeface(DigitimerM.typeface);
        rightPenalty1NoBack.setTypeface(DigitimerM.typeface);
        rightPenalty2NoBack.setTypeface(DigitimerM.typeface);
        rightPenalty1Timer.setTypeface(DigitimerM.typeface);
        rightPenalty2Timer.setTypeface(DigitimerM.typeface);
        rightPenalty1TimerBack.setTypeface(DigitimerM.typeface);
        rightPenalty2TimerBack.setTypeface(DigitimerM.typeface);
        centerScorer.setTypeface(DigitimerM.typeface);
        assist1Text.setTypeface(DigitimerM.typeface);
        assist2Text.setTypeface(DigitimerM.typeface);
        leftShots.setTypeface(DigitimerM.typeface);
        rightShots.setTypeface(DigitimerM.typeface);
        centerScorerBack.setTypeface(DigitimerM.typeface);
        centerAssist1Back.setTypeface(DigitimerM.typeface);
        centerAssist2Back.setTypeface(DigitimerM.typeface);
        leftShotsBack.setTypeface(DigitimerM.typeface);
        rightShotsBack.setTypeface(DigitimerM.typeface);
        timeoutTimerText.setTypeface(DigitimerM.typeface);
        timeoutTimerBack.setTypeface(DigitimerM.typeface);
        leftGoalBack.setTypeface(DigitimerM.typeface);
        rightGoalBack.setTypeface(DigitimerM.typeface);
        bottomDialog = new MenuMDialog(this);
        Window dialogWindow = bottomDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // A tap outside the menu dialog dismisses it.
        bottomDialog.setCanceledOnTouchOutside(true);

        if (autoEnabled) {
            c.a.a.b.d_2 params = new c.a.a.b.d_2.a_2().a();
            adHelper = c.a.a.b.f.a(this);
            // The outer lambda runs once the helper's request succeeds, and the second lambda runs
            // on failure. Only the success path goes on to the inner call that may load an ad.
            adHelper.a(this, params, () -> {
                c.a.a.b.f.a(this,
                        error -> {
                            // The inner callback may receive a null error, which is treated as no
                            // error. Logging is skipped in that case, and an ad can still load.
                            if (error != null) {
                                Log.w("ADS", String.format("%s: %s", error.a(), error.b()));
                            }
                            Log.w("ADS", String.valueOf(adHelper.b()));
                            // An ad is loaded only if the helper reports true and adEnabled is set
                            // at callback time.
                            if (adHelper.a() && adEnabled) {
                                loadAd();
                            }
                        });
            },
                    error -> {
                        Log.w("ADS", String.format("%s: %s", error.a(), error.b()));
                    });
        }

        // registerPermissionLauncher is called only on Android 12 (API 31) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerPermissionLauncher();
        }
    }
}
