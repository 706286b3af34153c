package com.belvabex.digitimer6;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.belvabex.scoreboard.FlipAnimation;

import java.util.ArrayList;
import java.util.Locale;

// ════════════════════════════════════════════════════════════════════════════
//  Digitimer6 — lacrosse digital scoreboard
//
//  Main countdown timer, interval and team timeouts, periods, scores,
//  team names and colours, player penalty timers, a shot clock, coin flip,
//  Bluetooth output of every display change and an optional banner ad.
// ════════════════════════════════════════════════════════════════════════════
public class Digitimer6 extends ComponentActivity implements View.OnLongClickListener, View.OnTouchListener {

    // ── Shared state ────────────────────────────────────────────────────────
    static SharedPreferences prefs;
    /**
     * Built in initStateAndListeners from the pref_minite and pref_second strings and read again
     * when the settings dialog closes; resetPeriodTime copies it into remainingMillis for periods
     * 1 and 2, and a change reaches the running game only at that reset.
     */
    static int periodDurationMillis;       // Regular period length
    /**
     * Read from pref_sound in onCreate and again each time the settings dialog closes; playClick,
     * both buzzers and startSound check it before they play anything.
     */
    static boolean soundEnabled;
    /**
     * Compared with appliedFullScreen in updateLayoutMode, which changes the window flag only when
     * the two differ.
     */
    static boolean fullScreenEnabled;
    /**
     * These colour ints are resolved from resources in initStateAndListeners and hold 0 until that
     * setup has run; they are static, so every instance of the activity reads the same values.
     */
    static int darkGrayColor;
    static int blackColor;
    static int orangeColor;
    static int blueColor;
    static int whiteColor;
    static int redColor;
    static int greenColor;
    static int yellowColor;
    static int pinkColor;
    static int lightBlueColor;
    static Typeface digitalTypeface;       // "digital7-mono" font used on timers and scores
    /**
     * Static, written by each ClockCountDownTimer tick and by resetShotClock; updateClockText
     * formats it for the display and for clients.
     */
    static int clockMillis;                // Remaining time on the shot clock
    /**
     * Created in onCreate with room for 100 simultaneous streams and released in onDestroy unless
     * a mode switch is under way.
     */
    static SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load in onCreate: index 1 is the looping beep, index 2 the
     * button click and index 3 the buzzer.
     */
    static int[] soundIds;
    static int beepStreamId;               // SoundPool stream of the looping beep
    /**
     * Set by the first startSound that creates the looping stream, so later calls resume
     * beepStreamId instead of starting a second loop.
     */
    static boolean beepLooping;
    static boolean modeSwitchPending;      // Settings asked to switch to another mode
    static boolean settingsLocked;         // Settings dismissal is ignored
    static boolean settingsChanged;
    static Drawable listBorder;
    static Drawable listBorderActive;

    // ── Main timer ──────────────────────────────────────────────────────────
    int remainingMillis;
    /**
     * Filled by updateMainTimerText from remainingMillis, the time left on whatever the main timer
     * is counting: game time, a team timeout or the interval.
     */
    int leadingTimeValue;
    int trailingTimeValue;
    /**
     * Read by the adjust methods, the dialogs that disable their buttons, onDestroy and every
     * source 1 request; setRunning changes it together with the coin and the adjust buttons.
     */
    boolean mainTimerRunning;
    /**
     * Last formatted main timer text; onStop puts it into the notification when the app leaves the
     * foreground with the clock running.
     */
    String timeText;
    /**
     * Replaced rather than restarted whenever the time changes while stopped, because a
     * CountDownTimer always counts down the length it was built with.
     */
    MainCountdownTimer mainTimer;
    TextView timerText;
    /**
     * Read only for its width and height in autoSizeTimer; the size found there is applied to
     * timerText and timerBackText.
     */
    TextView timerSizeText;
    /**
     * Its current text is the sample string that autoSizeTimer measures, and its current size is
     * the search's start when nothing is saved.
     */
    TextView timerBackText;
    /**
     * The four time adjust buttons are hidden by setRunning while the clock runs and by
     * updateLayoutMode in display mode.
     */
    Button minuteUpButton;
    Button minuteDownButton;
    Button secondUpButton;
    Button secondDownButton;

    // ── Player penalties ────────────────────────────────────────────────────
    RelativeLayout leftTimerLayout;
    RelativeLayout rightTimerLayout;
    /**
     * Size reference for all four penalty text views in autoSizePenalties, and also the tap target
     * that opens the penalty end dialog.
     */
    TextView leftPenaltySizeText;
    TextView rightPenaltySizeText;
    TextView leftPenaltyText;
    TextView rightPenaltyText;
    TextView leftPenaltyBackText;
    TextView rightPenaltyBackText;
    /**
     * Rebuilt from leftPenaltyMillis on every pause, adjustment and swap, since a cancelled
     * CountDownTimer cannot resume.
     */
    LeftPenaltyTimer leftPenaltyTimer;
    /**
     * Time left on the left penalty; each onTick writes it, so a pause keeps the exact remainder.
     * finishLeftPenalty and clearPenalties set it to 0.
     */
    int leftPenaltyMillis;
    /**
     * Means the penalty is shown, not that its timer is ticking: setLeftPenaltyVisible ties it to
     * the view's visibility, while the timer itself only runs alongside game time.
     */
    boolean leftPenaltyRunning;
    String leftPenaltyTimerText;
    RightPenaltyTimer rightPenaltyTimer;
    int rightPenaltyMillis;
    boolean rightPenaltyRunning;
    String rightPenaltyTimerText;
    /**
     * Card lengths in milliseconds from whole-minute preference strings; green cards use the
     * yellow length. Example: "03" gives 180,000 ms and "06" gives 360,000 ms.
     */
    int yellowTimeMillis;
    int redTimeMillis;
    /**
     * Fixed at 1 in initStateAndListeners; a penalty count equal to it is drawn inverted, black
     * text on a solid team colour.
     */
    int penaltyLimit;
    Button leftPenaltyButton;
    Button rightPenaltyButton;
    /**
     * Raised when a penalty starts and lowered when it ends, so with one penalty per side it reads
     * 1 while a penalty is shown and 0 otherwise.
     */
    int leftPenaltyCount;
    int rightPenaltyCount;
    String leftPenaltyLabel;
    String rightPenaltyLabel;
    /**
     * Set to yellow, red or green by the penalty dialog; it picks the text colour, the starting
     * length and the cap that increaseMinute and increaseSecond apply.
     */
    String leftCardColor;
    String rightCardColor;

    // ── Labels ──────────────────────────────────────────────────────────────
    String headsLabel;
    /**
     * Every label here is loaded from string resources in initStateAndListeners and stays null
     * until that setup has run.
     */
    String tailsLabel;
    String overtimeLabel;
    String coinLabel;
    String buzzerLabel;
    String clockModeLabel;
    String timeoutEditLabel;
    String timeoutStartLabel;
    String resetLabel;
    String teamEditLabel;
    String teamColorLabel;
    String teamNameLabel;
    String intervalStartLabel;
    String firstHalfLabel;
    String secondHalfLabel;
    String periodFollowLabel;
    String periodResetText1;
    String periodResetText3;
    String periodNextLabel;

    // ── Ads ─────────────────────────────────────────────────────────────────
    AdView adView;
    AdView adViewSecond;
    AdView adViewThird;
    /**
     * Also picks the layout in onCreate: activity_digitimer6 when true, activity_digitimer6_2
     * otherwise.
     */
    boolean isTablet;                      // True when ads are shown
    /**
     * Assigned only inside onCreate's isTablet branch; runLandscapeSetup reads canRequestAds under
     * the same isTablet condition.
     */
    ConsentInformation consentInfo;

    // ── Shot clock ──────────────────────────────────────────────────────────
    ClockCountDownTimer clockTimer;
    /**
     * Container for the shot clock, shown by updateCenterMode and updateLayoutMode only in clock
     * mode.
     */
    RelativeLayout clockLayout;
    TextView clockSizeText;
    TextView clockText;
    TextView clockBackText;
    /**
     * Whole seconds before the display rounds up; clockDisplayText holds the rounded text that is
     * shown and sent.
     */
    int clockSeconds;
    String clockDisplayText;
    boolean shotClockRunning;              // Shot clock is running
    /**
     * pref_clock seconds times 1,000; resetShotClock copies it into clockMillis.
     */
    int clockDurationMillis;

    // ── Interval ────────────────────────────────────────────────────────────
    int intervalMillis;
    /**
     * While set, the main timer counts the interval, is drawn white and penalty timers are not
     * started with it.
     */
    boolean intervalActive;
    /**
     * From pref_interval_flg: when on, the end of a period starts the interval at once in
     * MainCountdownTimer.onFinish.
     */
    boolean intervalEnabled;

    // ── Scores ──────────────────────────────────────────────────────────────
    LinearLayout leftButtonLayout;
    LinearLayout rightButtonLayout;
    /**
     * Like timerSizeText, these two views are read only for their sizes; autoSizeScore uses the
     * second one in display mode.
     */
    TextView scoreSizeText;
    TextView displayScoreSizeText;
    TextView leftScoreText;
    TextView rightScoreText;
    TextView leftScoreBackText;
    TextView rightScoreBackText;
    Button leftUpButton;
    Button leftDownButton;
    Button rightUpButton;
    Button rightDownButton;
    /**
     * Kept within 0 to 99 by updateScoreText, which wraps out-of-range values instead of clamping
     * them.
     */
    int leftScore;
    int rightScore;
    String leftScoreString;
    String rightScoreString;

    // ── Centre column / coin ────────────────────────────────────────────────
    ImageView menuButton;
    /**
     * Mode button whose label updateCenterMode sets to the coin, clock or buzzer label; during a
     * flip CoinFlipListener writes heads or tails onto it.
     */
    TextView centerButtonText;
    /**
     * Touch target for flipCoin; setRunning removes its listener while the main timer runs and
     * puts it back on stop.
     */
    ViewGroup coinFrame;
    ImageView coinHeadsView;
    ImageView coinTailsView;
    ImageView coinBlockedView;
    /**
     * The face shown when the flip stops; CoinFlipListener flips it at every half-turn.
     */
    boolean coinShowsHeads;
    /**
     * A flip keeps going only while this is true; clearing it lets the current half-turn end and
     * starts no new one.
     */
    boolean coinFlipping;
    String centerMode;                     // "coin", "whistle" or "clock"
    /**
     * Centre of coinFrame, measured when a flip starts and reused by every following half-turn.
     */
    float coinPivotX;
    float coinPivotY;
    /**
     * These four values and flipDuration are handed to FlipAnimation and CoinFlipListener for
     * every half-turn; flipDuration is the length of each animation in milliseconds.
     */
    float flipStartAngle = 0.0F;
    float flipMidAngle = 90.0F;
    float flipEndAngle = 180.0F;
    float flipDepth = 0.0F;
    int flipDuration = 20;
    RelativeLayout centerLayout;
    /**
     * Tapping it opens the period dialog; updatePeriodText writes the half or overtime label into
     * it.
     */
    TextView periodText;
    TextView leftTeamText;
    TextView rightTeamText;
    TextView displayText;

    // ── Team timeouts ───────────────────────────────────────────────────────
    Button leftTimeoutButton;
    Button rightTimeoutButton;
    int savedGameMillis;                   // Game time saved while a timeout runs
    /**
     * Timeouts used this period; startNextPeriod and resetAll set both back to 0, and
     * timeoutMaxCount decides which dialog button is enabled.
     */
    int leftTimeoutCount;
    int rightTimeoutCount;
    String leftTimeoutLabel;
    String rightTimeoutLabel;
    boolean timeoutActive;
    /**
     * pref_timeout_time minutes times 60,000; startTimeoutTimer loads it into the main timer.
     * Example: "02" gives 120,000 ms.
     */
    int timeoutDurationMillis;
    int timeoutMaxCount;

    // ── Periods ─────────────────────────────────────────────────────────────
    int periodCounter;                     // 1 = first half, 2 = second half, 3+ = overtime
    /**
     * Length of every period after the second; resetPeriodTime chooses it when periodCounter is
     * above 2.
     */
    int periodOTMillis;

    // ── Bluetooth ───────────────────────────────────────────────────────────
    BluetoothHub bluetoothHelper;
    /**
     * sendEvent, showDisconnectDialog, initBluetooth and onDestroy all check it before touching
     * bluetoothHelper.
     */
    boolean bluetoothRunning;
    /**
     * The pref_bluetooth setting; the permission callback turns it off when a permission is
     * refused.
     */
    boolean bluetoothEnabled;
    /**
     * Registered in onCreate on Android 12 and later only, and launched only from initBluetooth
     * under the same version check.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * All four are requested together; a refusal of any one turns the Bluetooth setting off.
     */
    private String[] bluetoothPermissions = {"android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADMIN"};

    // ── System ──────────────────────────────────────────────────────────────
    Context context = this;
    PowerManager powerManager;
    /**
     * Created in onCreate with screen-on flags; updateWakeLock holds it while screenLock is on,
     * and onStop releases it.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Used for the beep only on API 18, where startSound and pauseSound work on the MediaPlayer
     * instead of a SoundPool stream.
     */
    MediaPlayer beepPlayer;
    /**
     * Its isPlaying state gates both buzzer methods.
     */
    MediaPlayer buzzerPlayer;
    boolean modeSwitching;                 // Keeps the sound pool alive while switching mode
    boolean landscapeSetupDone;
    /**
     * A 10 ms CountDownTimer that updateLayoutMode starts after a layout change; its onFinish
     * re-sizes the scores.
     */
    ScoreResizeDelay scoreResizeDelay;
    /**
     * Last full-screen state written to the window; updateLayoutMode acts only when
     * fullScreenEnabled differs from it.
     */
    boolean appliedFullScreen;
    /**
     * updateLayoutMode switches between display mode, with every control hidden, and control mode
     * only when this differs from appliedDisplayTextShown.
     */
    boolean displayTextShown;
    boolean appliedDisplayTextShown;
    /**
     * Built in initStateAndListeners; its dismissal listener re-reads part of the settings.
     */
    Dialog settingsDialog;
    /**
     * Built in onCreate; the menu button, the display text and the Menu key open it.
     */
    Dialog menuDialog;
    /**
     * pref_screen_lock; updateWakeLock holds the wake lock only while it is true.
     */
    boolean screenLock;
    /**
     * pref_mode as read by startMode and handed to ActivityLauncher.
     */
    String modeName;
    boolean mirrorToNotification;          // Activity is in the background; mirror into the notification
    /**
     * The builder is made once in initStateAndListeners; showNotification only changes its text
     * and posts id 0.
     */
    NotificationManager notificationManager;
    Notification notification;
    NotificationCompat.Builder notificationBuilder;
    Intent launchIntent;
    PendingIntent launchPendingIntent;
    /**
     * Set just before finish() in finishActivity and startMode so that the onStop which follows
     * skips the background handling.
     */
    boolean finishing;

    // ── Team colours ────────────────────────────────────────────────────────
    String leftTeamColor;
    /**
     * Colour name such as orange or lightBlue; applyColors matches it with contains() and sends it
     * to clients.
     */
    String rightTeamColor;
    /**
     * Resolved colour int for each team, used for text, for the inverted counters and for the
     * timer during a team timeout.
     */
    int leftTeamColorValue;
    int rightTeamColorValue;
    /**
     * Chosen by applyColors from the numbered drawables: left views use suffixes 1 to 5, right
     * views 6 to 10.
     */
    Drawable leftDownBg;
    Drawable leftUpBg;
    Drawable leftTeamBg;
    Drawable leftPenaltyBg;
    Drawable leftTimeoutBg;
    Drawable rightDownBg;
    Drawable rightUpBg;
    Drawable rightTeamBg;
    Drawable rightPenaltyBg;
    Drawable rightTimeoutBg;
    /**
     * Loaded once in loadDrawables; suffixes 1 to 5 serve the left team and 6 to 10 the right, in
     * the order down, up, team name, penalty, timeout.
     */
    Drawable whiteButton1, whiteButton2, whiteButton3, whiteButton4, whiteButton5,
            whiteButton6, whiteButton7, whiteButton8, whiteButton9, whiteButton10;
    Drawable redButton1, redButton2, redButton3, redButton4, redButton5,
            redButton6, redButton7, redButton8, redButton9, redButton10;
    Drawable blueButton1, blueButton2, blueButton3, blueButton4, blueButton5,
            blueButton6, blueButton7, blueButton8, blueButton9, blueButton10;
    Drawable orangeButton1, orangeButton2, orangeButton3, orangeButton4, orangeButton5,
            orangeButton6, orangeButton7, orangeButton8, orangeButton9, orangeButton10;
    Drawable pinkButton1, pinkButton2, pinkButton3, pinkButton4, pinkButton5,
            pinkButton6, pinkButton7, pinkButton8, pinkButton9, pinkButton10;
    Drawable yellowButton1, yellowButton2, yellowButton3, yellowButton4, yellowButton5,
            yellowButton6, yellowButton7, yellowButton8, yellowButton9, yellowButton10;
    Drawable greenButton1, greenButton2, greenButton3, greenButton4, greenButton5,
            greenButton6, greenButton7, greenButton8, greenButton9, greenButton10;
    Drawable aquaButton1, aquaButton2, aquaButton3, aquaButton4, aquaButton5,
            aquaButton6, aquaButton7, aquaButton8, aquaButton9, aquaButton10;

    // ── Long-press repeat ───────────────────────────────────────────────────
    Thread pressThread;
    /**
     * Holds the repeater thread that onLongClick started last; each long press overwrites it.
     */
    boolean minuteUpHeld;
    /**
     * Each held flag is set by onLongClick, cleared by ACTION_UP in onTouch and tested by its
     * repeater loop.
     */
    boolean minuteDownHeld;
    boolean secondUpHeld;
    boolean secondDownHeld;
    boolean leftUpHeld;
    boolean leftDownHeld;
    boolean rightUpHeld;
    boolean rightDownHeld;

    /**
     * Created on the thread that builds the activity, the main thread, so Runnables the sizing
     * threads post here run where views may be changed.
     */
    public Handler uiHandler = new Handler();

    // Each repeater runs while its button is held and repeats the tap action every 100 ms
    public Runnable minuteUpRepeater = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread started by onLongClick; the tap in onTouch already made the first
            // step. The flag is tested before each 100 ms sleep, so a release during the sleep
            // still lets one more step through.
            while (minuteUpHeld) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                // Posting hands the step to the main thread, where increaseMinute may change
                // views. Source 0 skips the remote refusal, and increaseMinute itself does nothing
                // while the clock runs. Example: holding for one second past the long-press delay
                // adds about ten minutes.
                pressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClick();
                        increaseMinute(0);
                    }
                });
            }
        }
    };
    public Runnable minuteDownRepeater = new Runnable() {
        @Override
        public void run() {
            // Same loop as minuteUpRepeater; each step takes a minute off, wrapping below 0:00 to
            // 99 minutes.
            while (minuteDownHeld) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                pressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClick();
                        decreaseMinute(0);
                    }
                });
            }
        }
    };
    public Runnable secondUpRepeater = new Runnable() {
        @Override
        public void run() {
            // Same loop as minuteUpRepeater; each step adds one second, wrapping above 99:59 to
            // 0:00.
            while (secondUpHeld) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                pressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClick();
                        increaseSecond(0);
                    }
                });
            }
        }
    };
    public Runnable secondDownRepeater = new Runnable() {
        @Override
        public void run() {
            // Same loop as minuteUpRepeater; each step takes one second off, wrapping below 0:00
            // to 99:59.
            while (secondDownHeld) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                pressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClick();
                        decreaseSecond(0);
                    }
                });
            }
        }
    };
    public Runnable leftUpRepeater = new Runnable() {
        @Override
        public void run() {
            // Same loop as minuteUpRepeater. incrementLeftScore has no running check, so a held
            // score button keeps counting during play, and 99 wraps to 0.
            while (leftUpHeld) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                pressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClick();
                        incrementLeftScore();
                    }
                });
            }
        }
    };
    public Runnable leftDownRepeater = new Runnable() {
        @Override
        public void run() {
            // Same loop for the left minus button; decrementLeftScore wraps 0 to 99.
            while (leftDownHeld) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                pressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClick();
                        decrementLeftScore();
                    }
                });
            }
        }
    };
    public Runnable rightUpRepeater = new Runnable() {
        @Override
        public void run() {
            // Same loop for the right plus button; the right score wraps 99 to 0.
            while (rightUpHeld) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                pressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClick();
                        incrementRightScore();
                    }
                });
            }
        }
    };
    public Runnable rightDownRepeater = new Runnable() {
        @Override
        public void run() {
            // Same loop for the right minus button; the right score wraps 0 to 99.
            while (rightDownHeld) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                pressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClick();
                        decrementRightScore();
                    }
                });
            }
        }
    };

    // Stops the press thread when a message arrives
    private Handler pressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // handleMessage runs only for Message objects sent to this Handler; the Runnables that
            // the repeaters post are run directly and do not pass through here.
            Thread thread = pressThread;
            if (thread != null) {
                thread.stop();
                pressThread = null;
            }
        }
    };

    // ════════════════════════════════════════════════════════════════════════
    //  requestBluetoothPermissions — register the launcher for the Bluetooth
    //  runtime permissions; a refusal turns the Bluetooth setting off.
    // ════════════════════════════════════════════════════════════════════════
    private void requestBluetoothPermissions() {
        // Registration has to happen before the activity reaches STARTED, which is why onCreate
        // calls this on Android 12 and later; initBluetooth launches the request later. The result
        // maps each requested permission to whether it was granted.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // One refusal is enough: the saved setting is turned off and bluetoothEnabled
                    // is flipped. initBluetooth launches the request only while bluetoothEnabled
                    // is true, so the flip turns it from true to false.
                    if (result.containsValue(false)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("pref_bluetooth", false);
                        editor.commit();
                        bluetoothEnabled ^= true;
                    } else {
                        // With all four granted, the hub is created here, where initBluetooth
                        // would have created it had the permissions already been in place.
                        bluetoothHelper = new BluetoothHub(this);
                    }
                });
    }

    // ════════════════════════════════════════════════════════════════════════
    //  playClick — play the button click sound on a background thread
    // ════════════════════════════════════════════════════════════════════════
    public static void playClick() {
        // Each click gets its own short thread, so SoundPool.play never runs on the caller's
        // thread; sample 2 is the click loaded in onCreate, played once with loop 0 at priority 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (soundEnabled) {
                    soundPool.play(soundIds[2], 1.0F, 1.0F, 0, 0, 1.01F);
                }
            }
        }).start();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  playMenuCloseClick — Menu6Dialog closes with the button click
    // ════════════════════════════════════════════════════════════════════════
    public static void playMenuCloseClick() {
        // The same sound as playClick; being static, it can be called without a reference to the
        // activity.
        playClick();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  cycleCenterMode — coin → whistle → clock → coin
    //
    //  Stops a running coin flip and a running shot clock first.
    // ════════════════════════════════════════════════════════════════════════
    private void cycleCenterMode() {
        // Clearing the flag is enough to stop a flip, since CoinFlipListener starts the next
        // half-turn only while coinFlipping is true.
        if (coinFlipping) {
            coinFlipping = false;
        }
        // A running shot clock is cancelled and put back to its full time, so coming back to clock
        // mode later starts from clockDurationMillis.
        if (shotClockRunning) {
            clockTimer.cancel();
            setShotClockRunning(false);
            resetShotClock();
        }
        // Starting from clock, the mode set in onCreate, successive taps go clock, coin, whistle
        // and back to clock; updateCenterMode then shows the matching centre view.
        if (centerMode.contains("coin")) {
            centerMode = "whistle";
        } else if (centerMode.contains("whistle")) {
            centerMode = "clock";
        } else {
            centerMode = "coin";
        }
        updateCenterMode();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showBannerAd — add a banner ad to the "ad" layout and load it
    // ════════════════════════════════════════════════════════════════════════
    private void showBannerAd() {
        // The Mobile Ads SDK is initialised with an empty completion callback; the banner below is
        // requested without waiting for it.
        MobileAds.initialize(this, initializationStatus -> {
        });
        // The container with id ad comes from activity_digitimer6, the layout set when isTablet is
        // true, and both callers run only in that case.
        LinearLayout adLayout = findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = new AdView(this);
        // FOCUS_BLOCK_DESCENDANTS keeps the ad's child views from taking focus, so focus and key
        // events stay with the scoreboard.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView.setAdSize(AdSize.o);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adLayout.addView(adView);
        // adView is already non-null when the load starts; the consent callback in onCreate checks
        // that field so a second banner is not added.
        adView.loadAd(adRequest);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showDisconnectDialog — list the connected Bluetooth clients and
    //  disconnect the one that is picked.
    // ════════════════════════════════════════════════════════════════════════
    public void showDisconnectDialog() {
        // list holds the row labels and slots the matching client slot numbers; both grow
        // together, so row i of the dialog maps to slots.get(i).
        ArrayList<String> list = new ArrayList<>();
        ArrayList<Integer> slots = new ArrayList<>();
        // With Bluetooth not running both lists stay empty and the dialog shows only its title.
        if (bluetoothRunning) {
            if (bluetoothHelper.connected1) { list.add(getString(R.string.disconnect1)); slots.add(0); }
            if (bluetoothHelper.connected2) { list.add(getString(R.string.disconnect2)); slots.add(1); }
            if (bluetoothHelper.connected3) { list.add(getString(R.string.disconnect3)); slots.add(2); }
            if (bluetoothHelper.connected4) { list.add(getString(R.string.disconnect4)); slots.add(3); }
            if (bluetoothHelper.connected5) { list.add(getString(R.string.disconnect5)); slots.add(4); }
            if (bluetoothHelper.connected6) { list.add(getString(R.string.disconnect6)); slots.add(5); }
            if (bluetoothHelper.connected7) { list.add(getString(R.string.disconnect7)); slots.add(6); }
        }
        String[] options = list.toArray(new String[0]);
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.disconnect))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        // which counts only the listed clients; slots maps it back to the slot.
                        switch (slots.get(which)) {
                            // Example: with clients 3 and 6 connected, list is [disconnect3,
                            // disconnect6] and slots is [2, 5]; tapping the second row gives which
                            // 1, slots.get(1) is 5, so case 5 clears connected6 and closes slot 5.
                            case 0: {
                                bluetoothHelper.connected1 = false;
                                Toast.makeText(context, R.string.message_disconnect1, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(0);
                                break;
                            }
                            case 1: {
                                bluetoothHelper.connected2 = false;
                                Toast.makeText(context, R.string.message_disconnect2, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(1);
                                break;
                            }
                            case 2: {
                                bluetoothHelper.connected3 = false;
                                Toast.makeText(context, R.string.message_disconnect3, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(2);
                                break;
                            }
                            case 3: {
                                bluetoothHelper.connected4 = false;
                                Toast.makeText(context, R.string.message_disconnect4, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(3);
                                break;
                            }
                            case 4: {
                                bluetoothHelper.connected5 = false;
                                Toast.makeText(context, R.string.message_disconnect5, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(4);
                                break;
                            }
                            case 5: {
                                bluetoothHelper.connected6 = false;
                                Toast.makeText(context, R.string.message_disconnect6, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(5);
                                break;
                            }
                            case 6: {
                                bluetoothHelper.connected7 = false;
                                Toast.makeText(context, R.string.message_disconnect7, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(6);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  setPeriodFirstHalf — back to period 1
    // ════════════════════════════════════════════════════════════════════════
    public void setPeriodFirstHalf() {
        // updatePeriodText sends the first-half label to clients and re-sizes periodText once
        // setup has run.
        periodCounter = 1;
        updatePeriodText();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showLeftPenaltyDialog — start a yellow, red or green card penalty for
    //  the left team; disabled while a penalty is already running.
    // ════════════════════════════════════════════════════════════════════════
    public void showLeftPenaltyDialog() {
        // Yellow, red and green sit on the positive, neutral and negative buttons; each sets
        // leftCardColor before startLeftPenalty, which reads it.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_penaltystart) + " (" + leftTeamText.getText().toString() + ")")
                .setPositiveButton(getString(R.string.string_yellow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        leftCardColor = "yellow";
                        startLeftPenalty();
                    }
                })
                .setNeutralButton(getString(R.string.string_red), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        leftCardColor = "red";
                        startLeftPenalty();
                    }
                })
                .setNegativeButton(getString(R.string.string_green), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        leftCardColor = "green";
                        startLeftPenalty();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();

        // getButton only returns buttons after show() has created the dialog's views, so these
        // lookups follow it. -1, -3 and -2 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL and
        // BUTTON_NEGATIVE.
        Button yellowBtn = dialog.getButton(-1);   // POSITIVE = Yellow
        Button redBtn = dialog.getButton(-3);      // NEUTRAL = Red
        Button greenBtn = dialog.getButton(-2);    // NEGATIVE = Green

        // One penalty per side: while one is shown, all three buttons stay disabled, so the dialog
        // can only be cancelled.
        if (leftPenaltyRunning) {
            yellowBtn.setEnabled(false);
            redBtn.setEnabled(false);
            greenBtn.setEnabled(false);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  resetScores — both scores to 0
    // ════════════════════════════════════════════════════════════════════════
    public void resetScores() {
        // updateScoreText then sends both scores and redraws them; 0 lies inside the 0 to 99
        // range, so no wrap applies.
        leftScore = 0;
        rightScore = 0;
        updateScoreText();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showLeftTeamEditDialog — choose between editing the name or colour
    // ════════════════════════════════════════════════════════════════════════
    public void showLeftTeamEditDialog() {
        // options and labels are parallel arrays: the tapped index picks the action from options,
        // while labels supplies the localised text shown.
        String[] options = new String[]{"name", "color"};
        String[] labels = new String[]{teamNameLabel, teamColorLabel};
        new AlertDialog.Builder(this)
                .setTitle(teamEditLabel + " (" + leftTeamText.getText().toString() + ")")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        if (options[which] == "name") {
                            editLeftTeamName();
                        } else if (options[which] == "color") {
                            showLeftTeamColorDialog();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateWakeLock — hold the wake-lock only when the screen lock setting is on
    // ════════════════════════════════════════════════════════════════════════
    public void updateWakeLock() {
        // acquire() without a timeout holds the lock until release(). The lock is
        // reference-counted by default, so the isHeld check keeps a second acquire from needing a
        // second release. onStop releases the lock and onRestart calls here again.
        if (screenLock) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showLeftTimeoutDialog — start a left team timeout or reset the count
    //
    //  Start is disabled once the maximum is reached, reset otherwise;
    //  both are disabled while the main timer runs.
    // ════════════════════════════════════════════════════════════════════════
    public void showLeftTimeoutDialog() {
        // The start button calls startLeftTimeout with source 0, which skips the remote refusal.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(timeoutEditLabel + " (" + leftTeamText.getText().toString() + ")")
                .setPositiveButton(timeoutStartLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        startLeftTimeout(0);
                    }
                })
                .setNeutralButton(resetLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        resetLeftTimeout();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();

        Button startBtn = dialog.getButton(-1);
        Button resetBtn = dialog.getButton(-3);

        // Example with timeoutMaxCount 2: at count 2 only reset is enabled, at 0 or 1 only start
        // is. A count above a lowered maximum is not equal to it, so start stays enabled.
        if (leftTimeoutCount == timeoutMaxCount) {
            startBtn.setEnabled(false);
        } else {
            resetBtn.setEnabled(false);
        }

        // The timer also runs during a team timeout, so a running timeout disables both buttons as
        // well.
        if (mainTimerRunning) {
            resetBtn.setEnabled(false);
            startBtn.setEnabled(false);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showLacrosseModeDialog — first-start choice between women's and men's
    //  lacrosse; saves the mode and switches to it.
    // ════════════════════════════════════════════════════════════════════════
    public void showLacrosseModeDialog() {
        // Shown from onCreate while pref_start is true and not cancelable, so a choice has to be
        // made. Both choices clear pref_start, store their mode key and hand over to startMode,
        // which finishes this activity.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.string_whichlacrosse))
                .setPositiveButton(getResources().getString(R.string.string_womenslacrosse),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Digitimer6.playClick();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("pref_start", false);
                                editor.putString("pref_mode", "mode6");
                                // commit() writes the values before startMode reads pref_mode
                                // back.
                                editor.commit();
                                startMode();
                            }
                        })
                .setNeutralButton(getResources().getString(R.string.string_menslacrosse),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Digitimer6.playClick();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("pref_start", false);
                                editor.putString("pref_mode", "modeM");
                                editor.commit();
                                startMode();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showLeftPenaltyEndDialog — end the running left penalty early
    // ════════════════════════════════════════════════════════════════════════
    public void showLeftPenaltyEndDialog() {
        // Opened by a tap on the left penalty area; the finish button is disabled when no penalty
        // is shown, leaving only cancel.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_penalty8) + " (" + leftTeamText.getText().toString() + ")")
                .setPositiveButton(getString(R.string.string_finish), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        finishLeftPenalty();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();

        Button finishBtn = dialog.getButton(-1);
        if (!leftPenaltyRunning) {
            finishBtn.setEnabled(false);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  resetTimeouts — both teams' timeout counts to 0
    // ════════════════════════════════════════════════════════════════════════
    public void resetTimeouts() {
        // Runs on every new period and in resetAll; updateTimeoutButtons then shows the plain
        // Timeout label on both sides.
        leftTimeoutCount = 0;
        rightTimeoutCount = 0;
        updateTimeoutButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showPeriodDialog — go to the next period or start the interval
    // ════════════════════════════════════════════════════════════════════════
    public void showPeriodDialog() {
        // The message lines come from the period labels loaded in initStateAndListeners.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(periodNextLabel)
                .setMessage(periodFollowLabel + "\n" + periodResetText1 + "\n" + periodResetText3)
                .setPositiveButton(periodNextLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        // startNextPeriod moves the counter on, loads that period's length and
                        // clears both timeout counts; the timer waits for a tap.
                        startNextPeriod(0);
                    }
                })
                .setNeutralButton(intervalStartLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        setUpIntervalTimer();

                        // Unlike the next-period button, the interval starts counting at once.
                        if (intervalActive) {
                            setRunning(true);
                            mainTimer.start();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();

        Button nextBtn = dialog.getButton(-1);
        Button intervalBtn = dialog.getButton(-3);
        // Both choices replace the main timer's time, so both are disabled while it runs; the
        // dialog itself still opens.
        if (mainTimerRunning) {
            nextBtn.setEnabled(false);
            intervalBtn.setEnabled(false);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // ── AUTO-SIZE TEXT VIEWS ─────────────────────────────────────────────────
    // These run on a background thread: grow the text size until it no
    // longer fits the view, then shrink it until it fits, and post the result
    // to the UI thread. The timer, score, clock and penalty sizes are saved
    // in the preferences as the starting point for the next search.
    // ════════════════════════════════════════════════════════════════════════

    /** Auto-sizes the shot clock TextViews. */
    public void autoSizeClock() {
        // The search runs on a new thread for each call. Calls can overlap, and whichever post
        // reaches the main thread last sets the size.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // View sizes are 0 before layout. That is why this only runs from
                // runLandscapeSetup and the layout-change delay.
                int viewWidth = clockSizeText.getWidth();
                int viewHeight = clockSizeText.getHeight();
                // The start size is the saved size from an earlier run when there is one,
                // otherwise the back view's current size in pixels; the back view's text is the
                // sample measured.
                float textSize = clockBackText.getTextSize();
                String sampleText = clockBackText.getText().toString();
                Paint paint = new Paint();
                paint.setTypeface(digitalTypeface);

                // Sizes are stored as strings, and the default "0" means nothing is saved yet;
                // Float.valueOf throws NumberFormatException on a non-numeric string.
                float savedSize = Float.valueOf(prefs.getString("size_digi6_clock", "0"));
                if (savedSize != 0.0F) {
                    textSize = savedSize;
                }

                // Grow phase: add 1 px until the sample is at least as wide as the view, or the
                // height from the top of the font to the baseline plus leading reaches the view
                // height. The 10,000-step cap ends the loop even if neither limit is met.
                boolean fitting = true;
                int iterations = 0;
                while (fitting) {
                    if (++iterations > 10000) {
                        fitting = false;
                    }
                    textSize += 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth <= textWidth) {
                        fitting = false;
                    }
                    if (viewHeight <= (int) (Math.abs(metrics.top) + metrics.leading)) {
                        fitting = false;
                    }
                }

                // Shrink phase: take off 1 px until width and height both fit, leaving the largest
                // whole-pixel size that fits. Example: from a saved 180 px, 181 is already too
                // wide, so growing stops at 181 and shrinking stops at 180 after one step.
                boolean shrinking = true;
                iterations = 0;
                while (shrinking) {
                    if (++iterations > 10000) {
                        shrinking = false;
                    }
                    textSize -= 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth >= textWidth && viewHeight >= (int) (Math.abs(metrics.top) + metrics.leading)) {
                        shrinking = false;
                    }
                }

                final float finalSize = textSize;
                // Text sizes may only be changed on the main thread, hence the post; the result is
                // also saved as the start for the next search.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // COMPLEX_UNIT_PX matches the pixel sizes Paint works in;
                        // setTextSize(float) on its own would read the value as sp.
                        clockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        clockBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("size_digi6_clock", String.valueOf(finalSize));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showRightPenaltyDialog — start a card penalty for the right team
    // ════════════════════════════════════════════════════════════════════════
    public void showRightPenaltyDialog() {
        // Same as showLeftPenaltyDialog for the right team, writing rightCardColor before
        // startRightPenalty.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_penaltystart) + " (" + rightTeamText.getText().toString() + ")")
                .setPositiveButton(getString(R.string.string_yellow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        rightCardColor = "yellow";
                        startRightPenalty();
                    }
                })
                .setNeutralButton(getString(R.string.string_red), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        rightCardColor = "red";
                        startRightPenalty();
                    }
                })
                .setNegativeButton(getString(R.string.string_green), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        rightCardColor = "green";
                        startRightPenalty();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();

        Button yellowBtn = dialog.getButton(-1);
        Button redBtn = dialog.getButton(-3);
        Button greenBtn = dialog.getButton(-2);

        // As on the left, one running penalty disables all three card buttons.
        if (rightPenaltyRunning) {
            yellowBtn.setEnabled(false);
            redBtn.setEnabled(false);
            greenBtn.setEnabled(false);
        }
    }

    /** Auto-sizes all four player-penalty TextViews. */
    public void autoSizePenalties() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the left views are measured; the result is applied to all four penalty
                // views, so both sides show the same size.
                int viewWidth = leftPenaltySizeText.getWidth();
                int viewHeight = leftPenaltySizeText.getHeight();
                float textSize = leftPenaltyBackText.getTextSize();
                String sampleText = leftPenaltyBackText.getText().toString();
                Paint paint = new Paint();
                paint.setTypeface(digitalTypeface);

                // Saved under its own key, size_digi6_penalty, separate from the timer, score and
                // clock sizes.
                float savedSize = Float.valueOf(prefs.getString("size_digi6_penalty", "0"));
                if (savedSize != 0.0F) {
                    textSize = savedSize;
                }

                boolean fitting = true;
                int iterations = 0;
                while (fitting) {
                    if (++iterations > 10000) {
                        fitting = false;
                    }
                    textSize += 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth <= textWidth) {
                        fitting = false;
                    }
                    // The height here is |top| + bottom, the full line box, while the timer, score
                    // and clock searches use |top| + leading.
                    if (viewHeight <= (int) (Math.abs(metrics.top) + metrics.bottom)) {
                        fitting = false;
                    }
                }

                boolean shrinking = true;
                iterations = 0;
                while (shrinking) {
                    if (++iterations > 10000) {
                        shrinking = false;
                    }
                    textSize -= 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth >= textWidth && viewHeight >= (int) (Math.abs(metrics.top) + metrics.bottom)) {
                        shrinking = false;
                    }
                }

                final float finalSize = textSize;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        leftPenaltyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        rightPenaltyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        leftPenaltyBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        rightPenaltyBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("size_digi6_penalty", String.valueOf(finalSize));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showRightTeamEditDialog — edit the right team's name or colour
    // ════════════════════════════════════════════════════════════════════════
    public void showRightTeamEditDialog() {
        // Same two-choice menu as on the left, leading to editRightTeamName or
        // showRightTeamColorDialog.
        String[] options = new String[]{"name", "color"};
        String[] labels = new String[]{teamNameLabel, teamColorLabel};
        new AlertDialog.Builder(this)
                .setTitle(teamEditLabel + " (" + rightTeamText.getText().toString() + ")")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        if (options[which] == "name") {
                            editRightTeamName();
                        } else if (options[which] == "color") {
                            showRightTeamColorDialog();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();
    }

    /** Auto-sizes all four score TextViews. */
    public void autoSizeScore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the left views are measured; the result goes to all four score views, so
                // both scores share one size.
                int viewWidth = scoreSizeText.getWidth();
                int viewHeight = scoreSizeText.getHeight();

                // In display mode the Bluetooth layout holds the scores
                if (displayTextShown) {
                    // displayScoreSizeText has the score size of display mode, so sizing after a
                    // switch to that mode fits the larger area.
                    viewWidth = displayScoreSizeText.getWidth();
                    viewHeight = displayScoreSizeText.getHeight();
                }

                float textSize = leftScoreBackText.getTextSize();
                String sampleText = leftScoreBackText.getText().toString();
                Paint paint = new Paint();
                paint.setTypeface(digitalTypeface);

                // Saved under size_digi6_score and reused as the start of the next search,
                // including the one ScoreResizeDelay triggers after a layout change.
                float savedSize = Float.valueOf(prefs.getString("size_digi6_score", "0"));
                if (savedSize != 0.0F) {
                    textSize = savedSize;
                }

                boolean fitting = true;
                int iterations = 0;
                while (fitting) {
                    if (++iterations > 10000) {
                        fitting = false;
                    }
                    textSize += 1.0F;
                    paint.setTextSize(textSize);
                    if (viewWidth <= paint.measureText(sampleText)) {
                        fitting = false;
                    }
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewHeight <= (int) (Math.abs(metrics.top) + metrics.leading)) {
                        fitting = false;
                    }
                }

                boolean shrinking = true;
                iterations = 0;
                while (shrinking) {
                    if (++iterations > 10000) {
                        shrinking = false;
                    }
                    textSize -= 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth >= textWidth && viewHeight >= (int) (Math.abs(metrics.top) + metrics.leading)) {
                        shrinking = false;
                    }
                }

                final float finalSize = textSize;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        leftScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        leftScoreBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        rightScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        rightScoreBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("size_digi6_score", String.valueOf(finalSize));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showRightTimeoutDialog — start a right team timeout or reset the count
    // ════════════════════════════════════════════════════════════════════════
    public void showRightTimeoutDialog() {
        // Same as showLeftTimeoutDialog for the right team.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(timeoutEditLabel + " (" + rightTeamText.getText().toString() + ")")
                .setPositiveButton(timeoutStartLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        startRightTimeout(0);
                    }
                })
                .setNeutralButton(resetLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        resetRightTimeout();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();

        Button startBtn = dialog.getButton(-1);
        Button resetBtn = dialog.getButton(-3);
        // The same enable rules as the left dialog, using rightTimeoutCount.
        if (rightTimeoutCount == timeoutMaxCount) {
            startBtn.setEnabled(false);
        } else {
            resetBtn.setEnabled(false);
        }
        if (mainTimerRunning) {
            resetBtn.setEnabled(false);
            startBtn.setEnabled(false);
        }
    }

    /** Auto-sizes the main timer TextViews. */
    public void autoSizeTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same grow-then-shrink search as autoSizeClock, against timerSizeText, saved
                // under size_digi6_timer.
                int viewWidth = timerSizeText.getWidth();
                int viewHeight = timerSizeText.getHeight();
                // The back view's current text is the sample measured below.
                float textSize = timerBackText.getTextSize();
                String sampleText = timerBackText.getText().toString();
                Paint paint = new Paint();
                paint.setTypeface(digitalTypeface);

                float savedSize = Float.valueOf(prefs.getString("size_digi6_timer", "0"));
                if (savedSize != 0.0F) {
                    textSize = savedSize;
                }

                boolean fitting = true;
                int iterations = 0;
                while (fitting) {
                    if (++iterations > 10000) {
                        fitting = false;
                    }
                    textSize += 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth <= textWidth) {
                        fitting = false;
                    }
                    if (viewHeight <= (int) (Math.abs(metrics.top) + metrics.leading)) {
                        fitting = false;
                    }
                }

                boolean shrinking = true;
                iterations = 0;
                while (shrinking) {
                    if (++iterations > 10000) {
                        shrinking = false;
                    }
                    textSize -= 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth >= textWidth && viewHeight >= (int) (Math.abs(metrics.top) + metrics.leading)) {
                        shrinking = false;
                    }
                }

                final float finalSize = textSize;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        timerBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("size_digi6_timer", String.valueOf(finalSize));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showRightPenaltyEndDialog — end the running right penalty early
    // ════════════════════════════════════════════════════════════════════════
    public void showRightPenaltyEndDialog() {
        // Same as showLeftPenaltyEndDialog for the right penalty.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_penalty8) + " (" + rightTeamText.getText().toString() + ")")
                .setPositiveButton(getString(R.string.string_finish), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        finishRightPenalty();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();

        Button finishBtn = dialog.getButton(-1);
        if (!rightPenaltyRunning) {
            finishBtn.setEnabled(false);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  resetRightTimeout — right team's timeout count to 0
    // ════════════════════════════════════════════════════════════════════════
    public void resetRightTimeout() {
        // Reached from the reset button of the right timeout dialog, which is enabled only at the
        // maximum count while the timer is stopped.
        rightTimeoutCount = 0;
        updateTimeoutButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showFinishTimeoutDialog — end a running team timeout
    // ════════════════════════════════════════════════════════════════════════
    public void showFinishTimeoutDialog() {
        // Opened by a tap on the timer while timeoutActive is set; finishing brings back the saved
        // game time without starting the clock.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_finishtimeout))
                .setPositiveButton(getString(R.string.string_finish), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        finishTimeout();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startLeftPenalty — show and set up the left penalty for the chosen card
    //
    //  Red cards use the red time, yellow and green the yellow time. The
    //  penalty only counts down while the game clock runs.
    // ════════════════════════════════════════════════════════════════════════
    public void startLeftPenalty() {
        // setLeftPenaltyVisible sets leftPenaltyRunning, which toggleMainTimer later reads to
        // start or pause this penalty. The count then goes from 0 to 1, equal to penaltyLimit, so
        // the penalty button turns inverted.
        setLeftPenaltyVisible(true);
        incrementLeftPenalty();

        String colorEvent;
        // Green takes the else branch and uses the yellow length. Example with the defaults:
        // yellow or green starts at 180,000 ms and shows 180, red at 360,000 ms and shows 360.
        if (leftCardColor == "yellow") {
            leftPenaltyText.setTextColor(yellowColor);
            leftPenaltyMillis = yellowTimeMillis;
            colorEvent = ",lepcoyellow";
        } else if (leftCardColor == "red") {
            leftPenaltyText.setTextColor(redColor);
            leftPenaltyMillis = redTimeMillis;
            colorEvent = ",lepcored";
        } else {
            leftPenaltyText.setTextColor(greenColor);
            leftPenaltyMillis = yellowTimeMillis;
            colorEvent = ",lepcogreen";
        }

        // The colour event goes out before the time, so clients colour the value they are about to
        // show.
        sendEvent(colorEvent);
        updateLeftPenaltyText();

        // The new timer replaces any earlier one.
        LeftPenaltyTimer timer = leftPenaltyTimer = new LeftPenaltyTimer(leftPenaltyMillis, 10L);

        // With the game clock stopped, in an interval or in a timeout the penalty waits, and the
        // next start in toggleMainTimer runs it.
        if (mainTimerRunning && !intervalActive && !timeoutActive) {
            timer.start();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  toggleMainTimer — start or stop the main game clock
    //
    //  Stopping rebuilds the timers from the remaining times. At 0 a tap ends
    //  a running timeout or moves on to the next period.
    // ════════════════════════════════════════════════════════════════════════
    public void toggleMainTimer() {
        if (mainTimerRunning) {
            // Stopping cancels the countdown and builds a new one for the time the last tick
            // stored. Example: stopped at 754,300 ms, the new timer counts down 754,300 ms from
            // the next start.
            mainTimer.cancel();
            mainTimer = new MainCountdownTimer(remainingMillis, 10L);
            setRunning(false);

            // Penalty timers run only alongside game time, so in a timeout or interval there is no
            // running penalty timer to pause.
            if (!intervalActive && !timeoutActive) {
                if (leftPenaltyRunning) {
                    leftPenaltyTimer.cancel();
                    leftPenaltyTimer = new LeftPenaltyTimer(leftPenaltyMillis, 10L);
                }
                if (rightPenaltyRunning) {
                    rightPenaltyTimer.cancel();
                    rightPenaltyTimer = new RightPenaltyTimer(rightPenaltyMillis, 10L);
                }
            }
        } else if (remainingMillis == 0) {
            // At 0 a tap does not start a zero-length countdown. It settles what ended: a timeout
            // goes back to the saved game time, and anything else, an ended interval included,
            // moves to the next period.
            if (timeoutActive) {
                finishTimeout();
            } else {
                startNextPeriod(0);
            }
        } else {
            // setRunning(true) comes before start, so the adjust buttons are hidden and the coin
            // blocked before the first tick.
            setRunning(true);
            mainTimer.start();

            // The same condition as in startLeftPenalty keeps penalties out of timeouts and
            // intervals.
            if (!intervalActive && !timeoutActive) {
                if (leftPenaltyRunning) {
                    leftPenaltyTimer.start();
                }
                if (rightPenaltyRunning) {
                    rightPenaltyTimer.start();
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startRightPenalty — same as startLeftPenalty for the right team
    // ════════════════════════════════════════════════════════════════════════
    public void startRightPenalty() {
        // The same steps as startLeftPenalty with the right team's fields and the rip event
        // prefix.
        setRightPenaltyVisible(true);
        incrementRightPenalty();

        String colorEvent;
        if (rightCardColor == "yellow") {
            rightPenaltyText.setTextColor(yellowColor);
            rightPenaltyMillis = yellowTimeMillis;
            colorEvent = ",ripcoyellow";
        } else if (rightCardColor == "red") {
            rightPenaltyText.setTextColor(redColor);
            rightPenaltyMillis = redTimeMillis;
            colorEvent = ",ripcored";
        } else {
            rightPenaltyText.setTextColor(greenColor);
            rightPenaltyMillis = yellowTimeMillis;
            colorEvent = ",ripcogreen";
        }

        sendEvent(colorEvent);
        updateRightPenaltyText();

        // As on the left, the timer is only started when game time is running.
        RightPenaltyTimer timer = rightPenaltyTimer = new RightPenaltyTimer(rightPenaltyMillis, 10L);

        if (mainTimerRunning && !intervalActive && !timeoutActive) {
            timer.start();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  finishActivity — finish without the background handling in onStop
    // ════════════════════════════════════════════════════════════════════════
    public void finishActivity() {
        // Back leads here through showFinishConfirm; the timers, sounds and the wake lock are
        // released later in onDestroy.
        finishing = true;
        finish();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startTimeoutTimer — run a team timeout on the main timer
    //
    //  The game time is saved in savedGameMillis (kept from the first timeout
    //  when one is already running) and the main timer counts down the
    //  timeout length.
    // ════════════════════════════════════════════════════════════════════════
    public void startTimeoutTimer() {
        // Example: the game stands at 12:34 with a 2-minute timeout. The first timeout saves
        // 754,000 ms and counts 120,000 ms. A second timeout started at 1:10 first puts 754,000
        // back, so the save still holds the game time, not 70,000.
        if (timeoutActive) {
            remainingMillis = savedGameMillis;
        } else {
            setTimeoutMode(true);
        }
        // The game time saved here is what finishTimeout later restores.
        savedGameMillis = remainingMillis;
        remainingMillis = timeoutDurationMillis;
        updateMainTimerText();
        mainTimer = new MainCountdownTimer(remainingMillis, 10L);
        // The timeout counts at once, and penalty timers stay stopped while it runs.
        setRunning(true);
        mainTimer.start();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showFinishConfirm — confirm before closing the app
    // ════════════════════════════════════════════════════════════════════════
    public void showFinishConfirm() {
        // Cancelling only plays the click; the scoreboard stays as it was.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.message_finish))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        finishActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  runLandscapeSetup — first-time setup once the landscape layout
    //  is measured: strings and preferences, text sizes, layout, colours, ad.
    // ════════════════════════════════════════════════════════════════════════
    public void runLandscapeSetup() {
        // Setup runs only in landscape. landscapeSetupDone makes it one-time, and focus, touch and
        // key events keep calling it until it has run.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // initStateAndListeners runs first, reading the preferences that sizing and colours
            // use. Setting the flag only afterwards means the resets inside it start no sizing
            // threads, and the explicit calls below size everything once.
            initStateAndListeners();
            landscapeSetupDone = true;

            // The four digit searches run in parallel, each on its own thread, and each posts its
            // result separately.
            autoSizeTimer();
            autoSizeScore();
            autoSizeClock();
            autoSizePenalties();

            // Names longer than 8 characters go to fitLongNameSize, which needs at least 8
            // characters for its substring(0, 8).
            if (leftTeamText.getText().length() > 8) {
                fitLongNameSize(leftTeamText);
            } else {
                fitTextSize(leftTeamText);
            }

            if (rightTeamText.getText().length() > 8) {
                fitLongNameSize(rightTeamText);
            } else {
                fitTextSize(rightTeamText);
            }

            // These labels have no saved size; fitTextSize starts from each view's current size.
            fitTextSize(leftTimeoutButton);
            fitTextSize(rightTimeoutButton);
            fitTextSize(leftPenaltyButton);
            fitTextSize(rightPenaltyButton);
            fitTextSize(periodText);
            fitTextSize(centerButtonText);

            // The first updateLayoutMode always applies the full-screen flag, and that change also
            // schedules a score re-size through ScoreResizeDelay.
            updateLayoutMode();
            // loadDrawables ends with applyColors. That redraws the buttons that resetAll drew in
            // initStateAndListeners before the drawables were loaded.
            loadDrawables();

            // The consent callback in onCreate adds the banner only once landscapeSetupDone is
            // set and no banner is shown yet. This call adds it only when consent is already
            // given, so whichever of the two first finds both shows the ad, once.
            if (isTablet && consentInfo.canRequestAds()) {
                showBannerAd();
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  finishLeftPenalty — end the left penalty, hide it and sound the horn
    // ════════════════════════════════════════════════════════════════════════
    public void finishLeftPenalty() {
        // Zeroing lets updateLeftPenaltyText below show 0. When ended by hand, the ticking timer
        // is cancelled first.
        if (leftPenaltyMillis != 0) {
            leftPenaltyTimer.cancel();
            leftPenaltyMillis = 0;
        }
        // Hiding also clears leftPenaltyRunning. From then on toggleMainTimer and the adjust buttons
        // leave this penalty alone.
        setLeftPenaltyVisible(false);
        // The count goes from 1 back to 0, so the penalty button returns to the plain Penalty
        // label.
        decrementLeftPenalty();
        // The short buzzer sounds both when the penalty runs out and when it is ended from the
        // dialog.
        playShortBuzzer();
        updateLeftPenaltyText();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  finishRightPenalty — end the right penalty, hide it and sound the horn
    // ════════════════════════════════════════════════════════════════════════
    public void finishRightPenalty() {
        // The same steps as finishLeftPenalty for the right side.
        if (rightPenaltyMillis != 0) {
            rightPenaltyTimer.cancel();
            rightPenaltyMillis = 0;
        }
        setRightPenaltyVisible(false);
        decrementRightPenalty();
        playShortBuzzer();
        updateRightPenaltyText();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  finishTimeout — end a team timeout and restore the saved game time
    // ════════════════════════════════════════════════════════════════════════
    public void finishTimeout() {
        // toggleMainTimer runs while timeoutActive is still true, so it rebuilds only the main
        // timer and leaves the penalty timers alone. The buzzer here sounds only when a running
        // timeout is ended by hand.
        if (mainTimerRunning) {
            toggleMainTimer();
            playShortBuzzer();
        }
        // setTimeoutMode(false) brings back white or red and tells clients the timeout is over.
        if (timeoutActive) {
            setTimeoutMode(false);
        }

        // This is the game time that startTimeoutTimer saved. The timer is rebuilt but not started,
        // so play resumes with the next tap.
        remainingMillis = savedGameMillis;
        // Example: 754,000 ms saved, so the timer shows 12:34 again and waits for a tap.
        updateMainTimerText();
        mainTimer = new MainCountdownTimer(remainingMillis, 10L);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateCenterMode — show the coin, the menu button or the shot clock
    //  in the centre, and label the mode button accordingly.
    // ════════════════════════════════════════════════════════════════════════
    public void updateCenterMode() {
        // Each branch sets all three centre views, so the result does not depend on the mode
        // before.
        if (centerMode.contains("coin")) {
            centerButtonText.setText(coinLabel);
            coinFrame.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.INVISIBLE);
            clockLayout.setVisibility(View.INVISIBLE);

            // The coin shows whichever face the last flip stopped on.
            if (coinShowsHeads) {
                coinHeadsView.setVisibility(View.VISIBLE);
                coinTailsView.setVisibility(View.INVISIBLE);
            } else {
                coinHeadsView.setVisibility(View.INVISIBLE);
                coinTailsView.setVisibility(View.VISIBLE);
            }

        } else if (centerMode.contains("whistle")) {
            centerButtonText.setText(clockModeLabel);
            coinFrame.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            clockLayout.setVisibility(View.INVISIBLE);

        } else {
            centerButtonText.setText(buzzerLabel);
            menuButton.setVisibility(View.INVISIBLE);
            coinFrame.setVisibility(View.INVISIBLE);
            clockLayout.setVisibility(View.VISIBLE);
        }

        // Before setup the button has no size yet, and runLandscapeSetup fits it then.
        if (landscapeSetupDone) {
            fitTextSize(centerButtonText);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateClockText — show the shot clock in whole seconds, rounded up
    // ════════════════════════════════════════════════════════════════════════
    public void updateClockText() {
        int millis = clockMillis;
        // % 100 keeps two digits, the width the display uses; pref_clock values of 100 seconds or
        // more would lose their hundreds.
        int seconds = millis / 1000 % 100;
        clockSeconds = seconds;
        // Rounded up: 29,450 ms shows 30, and 29 appears only at exactly 29,000 ms, so a new
        // number appears as each full second passes. 0 shows " 0".
        clockDisplayText = millis % 1000 == 0 ? String.format("%1$2d", Integer.valueOf(seconds))
                : String.format("%1$2d", Integer.valueOf(seconds + 1));
        // Clients get the same padded text, e.g. ",clock30".
        sendEvent(",clock" + clockDisplayText);
        clockText.setText(clockDisplayText);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateLeftPenaltyText — left penalty in whole seconds
    // ════════════════════════════════════════════════════════════════════════
    public void updateLeftPenaltyText() {
        // Whole seconds, truncated and right-aligned in three characters: 180,000 ms shows "180",
        // 179,990 shows "179" and 0 shows "  0". % 1000 drops anything past 999 seconds.
        leftPenaltyTimerText = String.format("%1$3d", Integer.valueOf(leftPenaltyMillis / 1000 % 1000));
        sendEvent(",lefpe" + leftPenaltyTimerText);
        leftPenaltyText.setText(leftPenaltyTimerText);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updatePenaltyButtons — show the penalty counts; a count that reaches
    //  the limit is drawn inverted.
    // ════════════════════════════════════════════════════════════════════════
    public void updatePenaltyButtons() {
        // Three looks per side: 0 shows the word Penalty on the team background, the limit shows
        // the number in black on a solid team colour, any other count shows the number in team
        // colour.
        String leftLabel = String.valueOf(leftPenaltyCount);
        leftPenaltyLabel = leftLabel;
        if (leftPenaltyCount == 0) {
            leftPenaltyButton.setText("Penalty");
            leftPenaltyButton.setTextColor(leftTeamColorValue);
            leftPenaltyButton.setBackgroundDrawable(leftPenaltyBg);
        } else if (leftPenaltyCount == penaltyLimit) {
            leftPenaltyButton.setText(leftLabel);
            leftPenaltyButton.setTextColor(blackColor);
            leftPenaltyButton.setBackgroundColor(leftTeamColorValue);
        } else {
            leftPenaltyButton.setText(leftLabel);
            leftPenaltyButton.setTextColor(leftTeamColorValue);
            leftPenaltyButton.setBackgroundDrawable(leftPenaltyBg);
        }
        // The button text is sent, not the number, so a count of 0 goes out as Penalty.
        sendEvent(",lefpc" + leftPenaltyButton.getText().toString());

        String rightLabel = String.valueOf(rightPenaltyCount);
        rightPenaltyLabel = rightLabel;
        if (rightPenaltyCount == 0) {
            rightPenaltyButton.setText("Penalty");
            rightPenaltyButton.setTextColor(rightTeamColorValue);
            rightPenaltyButton.setBackgroundDrawable(rightPenaltyBg);
        } else if (rightPenaltyCount == penaltyLimit) {
            rightPenaltyButton.setText(rightLabel);
            rightPenaltyButton.setTextColor(blackColor);
            rightPenaltyButton.setBackgroundColor(rightTeamColorValue);
        } else {
            rightPenaltyButton.setText(rightLabel);
            rightPenaltyButton.setTextColor(rightTeamColorValue);
            rightPenaltyButton.setBackgroundDrawable(rightPenaltyBg);
        }
        sendEvent(",rigpc" + rightPenaltyButton.getText().toString());

        // Before setup the buttons are not measured yet; runLandscapeSetup sizes them.
        if (landscapeSetupDone) {
            fitTextSize(leftPenaltyButton);
            fitTextSize(rightPenaltyButton);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  refreshPenalties — redraw both penalty displays and rebuild their timers
    //  (used after the teams are swapped).
    // ════════════════════════════════════════════════════════════════════════
    public void refreshPenalties() {
        // The texts show the swapped remaining times, and the rebuilt timers start from those
        // times.
        updateLeftPenaltyText();
        updateRightPenaltyText();
        // The new timers are not started here; the next start of play in toggleMainTimer runs
        // them.
        leftPenaltyTimer = new LeftPenaltyTimer(leftPenaltyMillis, 10L);
        rightPenaltyTimer = new RightPenaltyTimer(rightPenaltyMillis, 10L);

        // Visibility is set directly instead of through setLeftPenaltyVisible, because swapTeams
        // has already swapped the running flags that method would set.
        if (leftPenaltyRunning) {
            sendEvent(",setltSetTrue");
            leftPenaltyText.setVisibility(View.VISIBLE);
        } else {
            sendEvent(",setltSetFalse");
            leftPenaltyText.setVisibility(View.INVISIBLE);
        }

        if (rightPenaltyRunning) {
            sendEvent(",setrtSetTrue");
            rightPenaltyText.setVisibility(View.VISIBLE);
        } else {
            sendEvent(",setrtSetFalse");
            rightPenaltyText.setVisibility(View.INVISIBLE);
        }

        // The card colour decides the text colour again after a swap; green takes the last branch.
        if (leftCardColor == "yellow") {
            leftPenaltyText.setTextColor(yellowColor);
            sendEvent(",lepcoyellow");
        } else if (leftCardColor == "red") {
            leftPenaltyText.setTextColor(redColor);
            sendEvent(",lepcored");
        } else {
            leftPenaltyText.setTextColor(greenColor);
            sendEvent(",lepcogreen");
        }

        if (rightCardColor == "yellow") {
            rightPenaltyText.setTextColor(yellowColor);
            sendEvent(",ripcoyellow");
        } else if (rightCardColor == "red") {
            rightPenaltyText.setTextColor(redColor);
            sendEvent(",ripcored");
        } else {
            rightPenaltyText.setTextColor(greenColor);
            sendEvent(",ripcogreen");
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updatePeriodText — 1st half, 2nd half or overtime number
    // ════════════════════════════════════════════════════════════════════════
    public void updatePeriodText() {
        // Example: periodCounter 4 is overtime 2, shown as the overtime label followed by 2, or 2
        // followed by the label under the Japanese locale. A counter of 0, set briefly by
        // resetAll, matches no branch and leaves the text as it was.
        if (periodCounter > 2) {
            // Locale.JAPAN is ja_JP, so only that exact default locale puts the number first.
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                // Japanese puts the overtime label after the number
                sendEvent(",perio" + (periodCounter - 2) + overtimeLabel);
                periodText.setText((periodCounter - 2) + overtimeLabel);
            } else {
                sendEvent(",perio" + overtimeLabel + (periodCounter - 2));
                periodText.setText(overtimeLabel + (periodCounter - 2));
            }
        } else if (periodCounter == 1) {
            sendEvent(",perio" + firstHalfLabel);
            periodText.setText(firstHalfLabel);
        } else if (periodCounter == 2) {
            sendEvent(",perio" + secondHalfLabel);
            periodText.setText(secondHalfLabel);
        }

        // Labels differ in length, so the view is re-sized after each change once setup has run.
        if (landscapeSetupDone) {
            fitTextSize(periodText);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateRightPenaltyText — right penalty in whole seconds
    // ════════════════════════════════════════════════════════════════════════
    public void updateRightPenaltyText() {
        // The same format as the left side: truncated whole seconds in three characters.
        rightPenaltyTimerText = String.format("%1$3d", Integer.valueOf(rightPenaltyMillis / 1000 % 1000));
        sendEvent(",rigpe" + rightPenaltyTimerText);
        rightPenaltyText.setText(rightPenaltyTimerText);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateScoreText — show both scores; they wrap around within 0–99
    // ════════════════════════════════════════════════════════════════════════
    public void updateScoreText() {
        // Scores wrap instead of clamping: 99 + 1 becomes 0 and 0 − 1 becomes 99. Each call moves
        // a score by one or sets it to a value already in range, so one check per side is enough.
        if (leftScore > 99) {
            leftScore = 0;
        } else if (leftScore < 0) {
            leftScore = 99;
        }
        // %1$2d pads to two characters, so 7 shows as " 7", which keeps the digits in place on the
        // display.
        leftScoreString = String.format("%1$2d", Integer.valueOf(leftScore));
        sendEvent(",lefsc" + leftScoreString);
        leftScoreText.setText(leftScoreString);

        if (rightScore > 99) {
            rightScore = 0;
        } else if (rightScore < 0) {
            rightScore = 99;
        }
        rightScoreString = String.format("%1$2d", Integer.valueOf(rightScore));
        sendEvent(",rigsc" + rightScoreString);
        rightScoreText.setText(rightScoreString);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateTimeoutButtons — show the timeout counts; the maximum is drawn
    //  inverted.
    // ════════════════════════════════════════════════════════════════════════
    public void updateTimeoutButtons() {
        // The same three looks as the penalty buttons, with timeoutMaxCount as the limit. Example
        // with maximum 2: count 0 shows Timeout, 1 shows in team colour, 2 shows inverted.
        String leftLabel = String.valueOf(leftTimeoutCount);
        leftTimeoutLabel = leftLabel;
        if (leftTimeoutCount == 0) {
            leftTimeoutButton.setText("Timeout");
            leftTimeoutButton.setTextColor(leftTeamColorValue);
            leftTimeoutButton.setBackgroundDrawable(leftTimeoutBg);
        } else if (leftTimeoutCount == timeoutMaxCount) {
            leftTimeoutButton.setText(leftLabel);
            leftTimeoutButton.setTextColor(blackColor);
            leftTimeoutButton.setBackgroundColor(leftTeamColorValue);
        } else {
            leftTimeoutButton.setText(leftLabel);
            leftTimeoutButton.setTextColor(leftTeamColorValue);
            leftTimeoutButton.setBackgroundDrawable(leftTimeoutBg);
        }
        // The button text is sent, so a count of 0 reaches clients as Timeout.
        sendEvent(",lefti" + leftTimeoutButton.getText().toString());

        String rightLabel = String.valueOf(rightTimeoutCount);
        rightTimeoutLabel = rightLabel;
        if (rightTimeoutCount == 0) {
            rightTimeoutButton.setText("Timeout");
            rightTimeoutButton.setTextColor(rightTeamColorValue);
            rightTimeoutButton.setBackgroundDrawable(rightTimeoutBg);
        } else if (rightTimeoutCount == timeoutMaxCount) {
            rightTimeoutButton.setText(rightLabel);
            rightTimeoutButton.setTextColor(blackColor);
            rightTimeoutButton.setBackgroundColor(rightTeamColorValue);
        } else {
            rightTimeoutButton.setText(rightLabel);
            rightTimeoutButton.setTextColor(rightTeamColorValue);
            rightTimeoutButton.setBackgroundDrawable(rightTimeoutBg);
        }
        sendEvent(",rigti" + rightTimeoutButton.getText().toString());

        if (landscapeSetupDone) {
            fitTextSize(leftTimeoutButton);
            fitTextSize(rightTimeoutButton);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  fitTextSize — size a TextView's text to fill the view; one extra
    //  character is measured as a margin.
    // ════════════════════════════════════════════════════════════════════════
    public void fitTextSize(final TextView tv) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The extra "1" reserves one more character of width as a margin; an empty label
                // still measures as one character.
                String sampleText = tv.getText().toString() + "1";
                int viewWidth = tv.getWidth();
                int viewHeight = tv.getHeight();
                // Starts from the view's current size each time, and nothing is saved between
                // runs.
                float textSize = tv.getTextSize();
                // No typeface is set on this Paint, so the default face is measured, unlike the
                // digit searches that use digitalTypeface.
                Paint paint = new Paint();
                paint.setTextSize(textSize);
                paint.measureText(sampleText);
                paint.getFontMetrics();

                boolean fitting = true;
                int iterations = 0;
                while (fitting) {
                    if (++iterations > 10000) {
                        fitting = false;
                    }
                    textSize += 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth <= textWidth) {
                        fitting = false;
                    }
                    // Uses |top| + bottom, the full line box, for the height limit.
                    if (viewHeight <= (int) (Math.abs(metrics.top) + metrics.bottom)) {
                        fitting = false;
                    }
                }

                // Shrinks back to the largest whole-pixel size where width and height both fit.
                boolean shrinking = true;
                iterations = 0;
                while (shrinking) {
                    if (++iterations > 10000) {
                        shrinking = false;
                    }
                    textSize -= 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth >= textWidth && viewHeight >= (int) (Math.abs(metrics.top) + metrics.bottom)) {
                        shrinking = false;
                    }
                }

                final float finalSize = textSize;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                    }
                });
            }
        }).start();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showNotification — ongoing notification with the given text
    // ════════════════════════════════════════════════════════════════════════
    public void showNotification(String message) {
        try {
            // notificationBuilder exists only after initStateAndListeners; an earlier call fails
            // and the catch discards the error.
            notificationBuilder.setContentText(message);
            Notification built = notificationBuilder.build();
            notification = built;
            // The assignment replaces the flags that build() set with FLAG_ONGOING_EVENT alone.
            built.flags = Notification.FLAG_ONGOING_EVENT;
            // Id 0 updates the same notification on every call; onRestart and onDestroy cancel
            // that id.
            notificationManager.notify(0, built);
        } catch (Exception e) {
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  setShotClockRunning — shot clock yellow while running, white otherwise
    // ════════════════════════════════════════════════════════════════════════
    public void setShotClockRunning(boolean running) {
        // The running state and the colour change together, and clients receive the colour.
        shotClockRunning = running;
        String colorEvent;
        if (running) {
            clockText.setTextColor(yellowColor);
            colorEvent = ",clocoyellow";
        } else {
            clockText.setTextColor(whiteColor);
            colorEvent = ",clocowhite";
        }
        sendEvent(colorEvent);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateMainTimerText — "SS.t" under one minute, "MM:SS" otherwise
    // ════════════════════════════════════════════════════════════════════════
    public void updateMainTimerText() {
        int millis = remainingMillis;
        // Under one minute leadingTimeValue and trailingTimeValue hold seconds and tenths. From one
        // minute up they hold minutes and seconds.
        if (millis < 60000) {
            // Example: 59,950 ms gives 59 and 9, shown as "59.9 ", since %1$-2d left-aligns the
            // tenths in two characters and keeps the width steady.
            leadingTimeValue = millis / 1000 % 60;
            trailingTimeValue = millis / 100 % 10;
            timeText = String.format("%1$2d", Integer.valueOf(leadingTimeValue)) + "."
                    + String.format("%1$-2d", Integer.valueOf(trailingTimeValue));
        } else {
            // Example: 754,000 ms is 754 s, or 12 minutes 34 seconds, shown as "12:34"; 60,000 ms
            // shows " 1:00". The adjust methods keep the time below 6,000,000 ms, so the minutes
            // fit two digits.
            int totalSeconds = millis / 1000;
            leadingTimeValue = totalSeconds / 60;
            trailingTimeValue = totalSeconds % 60;
            timeText = String.format("%1$2d", Integer.valueOf(leadingTimeValue)) + ":"
                    + String.format("%1$02d", Integer.valueOf(trailingTimeValue));
        }
        // Each redraw sends the same text to clients, about every 10 ms while the timer runs.
        sendEvent(",timer" + timeText);
        timerText.setText(timeText);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  flipCoin — start the coin flip animation, or stop a running flip
    //
    //  source == 1 (remote) is refused while the main timer runs.
    // ════════════════════════════════════════════════════════════════════════
    public void flipCoin(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // A second tap stops the flip: the face showing now is the result and goes to clients. The
        // current half-turn still plays, but CoinFlipListener starts no further one.
        if (coinFlipping) {
            coinFlipping = false;
            sendEvent(coinShowsHeads ? ",cointheads" : ",cointtails");
        } else {
            coinFlipping = true;
            // The pivot is the centre of coinFrame, measured at the start and reused by every
            // half-turn of this flip.
            coinPivotX = coinFrame.getWidth() / 2.0F;
            coinPivotY = coinFrame.getHeight() / 2.0F;

            // Every half-turn gets a new FlipAnimation object.
            Animation animation = new FlipAnimation(
                    flipStartAngle, flipMidAngle, coinPivotX, coinPivotY, flipDepth, true);
            // Each half-turn takes 20 ms. Repeat count 1 makes onAnimationRepeat fire once, and
            // the listener starts the next half-turn there. The flip goes on until coinFlipping is
            // cleared: by a second tap, setRunning(true), cycleCenterMode or onDestroy.
            animation.setDuration(flipDuration);
            animation.setAnimationListener(new CoinFlipListener(flipMidAngle, flipEndAngle, flipDepth));
            animation.setRepeatCount(1);
            coinFrame.startAnimation(animation);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  fitLongNameSize — like fitTextSize for long team names: fits the
    //  first 8 characters into half the view height.
    // ════════════════════════════════════════════════════════════════════════
    public void fitLongNameSize(final TextView tv) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // substring(0, 8) throws on names shorter than 8 characters; every caller uses
                // this method only for names longer than 8.
                String sampleText = tv.getText().toString().substring(0, 8);
                int viewWidth = tv.getWidth();
                // The height limit is half the view, applied to the one-line height of the
                // 8-character sample.
                int halfHeight = tv.getHeight() / 2;
                float textSize = tv.getTextSize();
                Paint paint = new Paint();
                paint.setTextSize(textSize);
                paint.measureText(sampleText);
                paint.getFontMetrics();

                boolean fitting = true;
                int iterations = 0;
                while (fitting) {
                    if (++iterations > 10000) {
                        fitting = false;
                    }
                    textSize += 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth <= textWidth) {
                        fitting = false;
                    }
                    if (halfHeight <= (int) (Math.abs(metrics.top) + metrics.bottom)) {
                        fitting = false;
                    }
                }

                boolean shrinking = true;
                iterations = 0;
                while (shrinking) {
                    if (++iterations > 10000) {
                        shrinking = false;
                    }
                    textSize -= 1.0F;
                    paint.setTextSize(textSize);
                    float textWidth = paint.measureText(sampleText);
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    if (viewWidth >= textWidth && halfHeight >= (int) (Math.abs(metrics.top) + metrics.bottom)) {
                        shrinking = false;
                    }
                }

                final float finalSize = textSize;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a scoreboard event string over Bluetooth when connected.
     */
    public void sendEvent(String logString) {
        // Most events are a comma, a five-letter tag and the value, e.g. ",timer12:34" or ",lefsc
        // 7"; sendToConnected receives the string unchanged.
        if (bluetoothRunning) {
            bluetoothHelper.sendToConnected(logString);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  setIntervalMode — marks the interval: white timer during the
    //  interval, red otherwise.
    // ════════════════════════════════════════════════════════════════════════
    public void setIntervalMode(boolean active) {
        // White marks the interval and red normal play; a team timeout uses the team colour
        // instead.
        intervalActive = active;
        String colorEvent;
        if (active) {
            timerText.setTextColor(whiteColor);
            colorEvent = ",timcowhite";
        } else {
            timerText.setTextColor(redColor);
            colorEvent = ",timcored";
        }
        sendEvent(colorEvent);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  decrementLeftPenalty — one left penalty less
    // ════════════════════════════════════════════════════════════════════════
    public void decrementLeftPenalty() {
        // Called when a left penalty ends; updatePenaltyButtons redraws both sides.
        leftPenaltyCount--;
        updatePenaltyButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startLeftTimeout — start a left team timeout in the team's colour
    //
    //  source == 1 (remote) is refused while the main timer runs.
    // ════════════════════════════════════════════════════════════════════════
    public void startLeftTimeout(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // The timer turns the team colour before startTimeoutTimer, which leaves the colour alone;
        // setTimeoutMode(false) later brings back white or red.
        timerText.setTextColor(leftTeamColorValue);
        // The colour name itself goes out, e.g. ",timcoorange".
        sendEvent(",timco" + leftTeamColor);
        // The count rises before the timer starts, so the timeout button already shows the new
        // count while the timeout runs.
        incrementLeftTimeouts();
        startTimeoutTimer();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  setLeftPenaltyVisible — show or hide the left penalty countdown
    // ════════════════════════════════════════════════════════════════════════
    public void setLeftPenaltyVisible(boolean visible) {
        // The running flag and the view's visibility change together. INVISIBLE keeps the view's
        // space, so the layout does not shift.
        leftPenaltyRunning = visible;
        String visibilityEvent;
        if (visible) {
            leftPenaltyText.setVisibility(View.VISIBLE);
            visibilityEvent = ",setltSetTrue";
        } else {
            leftPenaltyText.setVisibility(View.INVISIBLE);
            visibilityEvent = ",setltSetFalse";
        }
        sendEvent(visibilityEvent);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  incrementLeftPenalty — one left penalty more
    // ════════════════════════════════════════════════════════════════════════
    public void incrementLeftPenalty() {
        // Called when a left penalty starts; updatePenaltyButtons redraws both sides.
        leftPenaltyCount++;
        updatePenaltyButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  decreaseMinute — one minute off the stopped main timer
    //
    //  The timer wraps below 0 to 99:59; running penalties lose the same
    //  minute, down to 0. source == 1 (remote) is refused while running.
    // ════════════════════════════════════════════════════════════════════════
    public void decreaseMinute(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // Only a stopped timer is adjusted, and a local call while running does nothing.
        if (!mainTimerRunning) {
            remainingMillis -= 60000;
            // Example: 0:30 minus a minute is −30,000 ms, plus 6,000,000 gives 5,970,000, shown as
            // 99:30.
            if (remainingMillis < 0) {
                remainingMillis += 6000000;
            }
            updateMainTimerText();
            mainTimer = new MainCountdownTimer(remainingMillis, 10L);

            // Penalties follow the change only when the main timer holds game time, so they keep
            // the same remaining time relative to the game clock; a timeout or interval time
            // leaves them alone.
            if (!intervalActive && !timeoutActive) {
                if (leftPenaltyRunning) {
                    leftPenaltyMillis -= 60000;
                    // Clamped at 0: a penalty at 0:10 minus a minute becomes 0 and stays shown
                    // until its timer ends it.
                    if (leftPenaltyMillis < 0) {
                        leftPenaltyMillis = 0;
                    }
                    updateLeftPenaltyText();
                    leftPenaltyTimer = new LeftPenaltyTimer(leftPenaltyMillis, 10L);
                }
                if (rightPenaltyRunning) {
                    rightPenaltyMillis -= 60000;
                    if (rightPenaltyMillis < 0) {
                        rightPenaltyMillis = 0;
                    }
                    updateRightPenaltyText();
                    rightPenaltyTimer = new RightPenaltyTimer(rightPenaltyMillis, 10L);
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  setRightPenaltyVisible — show or hide the right penalty countdown
    // ════════════════════════════════════════════════════════════════════════
    public void setRightPenaltyVisible(boolean visible) {
        // The same pairing of flag and visibility as setLeftPenaltyVisible, with the setrt events.
        rightPenaltyRunning = visible;
        String visibilityEvent;
        if (visible) {
            rightPenaltyText.setVisibility(View.VISIBLE);
            visibilityEvent = ",setrtSetTrue";
        } else {
            rightPenaltyText.setVisibility(View.INVISIBLE);
            visibilityEvent = ",setrtSetFalse";
        }
        sendEvent(visibilityEvent);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  decrementLeftScore — one point off the left team
    // ════════════════════════════════════════════════════════════════════════
    public void decrementLeftScore() {
        // Scores may change while the clock runs, and updateScoreText wraps 0 to 99.
        leftScore--;
        updateScoreText();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  dispatchKeyEvent — Back asks before closing, Menu opens the menu;
    //  any key press applies the layout the first time.
    // ════════════════════════════════════════════════════════════════════════
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on release and consumed by returning true, so the default close does not
        // run and the confirm dialog decides.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            playClick();
            showFinishConfirm();
            return true;
        }
        // Any key press counts as a first interaction for the one-time setup, like a touch or
        // window focus.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!landscapeSetupDone) {
                runLandscapeSetup();
            }
            // Menu opens the same dialog as the menu button.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                playClick();
                menuDialog.show();
            }
        }
        // Every key except the Back release also reaches the default handling.
        return super.dispatchKeyEvent(event);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  increaseMinute — one minute on the stopped main timer
    //
    //  The timer wraps above 99:59 to 0; running penalties gain the same
    //  minute, up to the yellow card time.
    // ════════════════════════════════════════════════════════════════════════
    public void increaseMinute(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        if (!mainTimerRunning) {
            // Example: 99:30 plus a minute is 6,030,000 ms, above 5,999,999, so 6,000,000 comes
            // off and 0:30 shows.
            remainingMillis += 60000;
            if (remainingMillis > 5999999) {
                remainingMillis -= 6000000;
            }
            updateMainTimerText();
            mainTimer = new MainCountdownTimer(remainingMillis, 10L);

            // As in decreaseMinute, penalties follow only while the main timer holds game time.
            if (!intervalActive && !timeoutActive) {
                if (leftPenaltyRunning) {
                    leftPenaltyMillis += 60000;
                    // Capped at the card's time. With the default yellow "03", 150,000 + 60,000 =
                    // 210,000 becomes 180,000.
                    if (leftPenaltyMillis > (leftCardColor == "red" ? redTimeMillis : yellowTimeMillis)) {
                        leftPenaltyMillis = leftCardColor == "red" ? redTimeMillis : yellowTimeMillis;
                    }
                    updateLeftPenaltyText();
                    leftPenaltyTimer = new LeftPenaltyTimer(leftPenaltyMillis, 10L);
                }
                // The right side follows the same rule with rightCardColor.
                if (rightPenaltyRunning) {
                    rightPenaltyMillis += 60000;
                    if (rightPenaltyMillis > (rightCardColor == "red" ? redTimeMillis : yellowTimeMillis)) {
                        rightPenaltyMillis = rightCardColor == "red" ? redTimeMillis : yellowTimeMillis;
                    }
                    updateRightPenaltyText();
                    rightPenaltyTimer = new RightPenaltyTimer(rightPenaltyMillis, 10L);
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  setTimeoutMode — enter or leave a team timeout; leaving restores the
    //  timer colour (white in the interval, red otherwise).
    // ════════════════════════════════════════════════════════════════════════
    public void setTimeoutMode(boolean active) {
        // Sets the flag that the penalty conditions and the timer tap in onTouch read.
        timeoutActive = active;
        String colorEvent;
        // No colour is set on entering, because startLeftTimeout and startRightTimeout have
        // already drawn the timer in the team colour.
        if (active) {
            colorEvent = ",settfSetTrue";
        } else {
            // Leaving sends two events: first the end of the timeout, then the restored timer
            // colour.
            sendEvent(",settfSetFalse");
            if (intervalActive) {
                timerText.setTextColor(whiteColor);
                colorEvent = ",timcowhite";
            } else {
                timerText.setTextColor(redColor);
                colorEvent = ",timcored";
            }
        }
        sendEvent(colorEvent);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  incrementLeftScore — one point for the left team
    // ════════════════════════════════════════════════════════════════════════
    public void incrementLeftScore() {
        // Scores may change while the clock runs, and updateScoreText wraps 99 to 0.
        leftScore++;
        updateScoreText();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startNextPeriod — next period with a fresh timer and timeout counts
    // ════════════════════════════════════════════════════════════════════════
    public void startNextPeriod(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // incrementPeriod comes first because resetPeriodTime picks the overtime length when
        // periodCounter is above 2. Example: after the second half the counter becomes 3, and the
        // timer loads periodOTMillis, 360,000 ms by default.
        incrementPeriod();
        resetPeriodTime(0);
        // Timeout counts start again each period, while scores and penalties carry over.
        resetTimeouts();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  setRunning — main timer running state
    //
    //  While running, the coin cannot be tapped (a running flip stops), the
    //  "not available" image shows and the time adjust buttons are hidden.
    // ════════════════════════════════════════════════════════════════════════
    public void setRunning(boolean running) {
        // The single place that switches mainTimerRunning after onCreate, together with the coin
        // and the adjust buttons.
        mainTimerRunning = running;
        String runningEvent;
        if (running) {
            // Clearing coinFlipping ends a flip at its next half-turn. Removing the touch listener
            // ignores coin taps until the timer stops.
            coinFlipping = false;
            coinFrame.setOnTouchListener(null);
            coinBlockedView.setVisibility(View.VISIBLE);
            runningEvent = ",settiSetTrue";
        } else {
            coinFrame.setOnTouchListener(this);
            coinBlockedView.setVisibility(View.INVISIBLE);
            runningEvent = ",settiSetFalse";
        }
        sendEvent(runningEvent);

        // In display mode the adjust buttons stay hidden, so they are not touched here.
        if (!displayTextShown) {
            if (running) {
                minuteUpButton.setVisibility(View.INVISIBLE);
                minuteDownButton.setVisibility(View.INVISIBLE);
                secondUpButton.setVisibility(View.INVISIBLE);
                secondDownButton.setVisibility(View.INVISIBLE);
            } else {
                minuteUpButton.setVisibility(View.VISIBLE);
                minuteDownButton.setVisibility(View.VISIBLE);
                secondUpButton.setVisibility(View.VISIBLE);
                secondDownButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  incrementLeftTimeouts — one timeout used by the left team
    // ════════════════════════════════════════════════════════════════════════
    public void incrementLeftTimeouts() {
        // updateTimeoutButtons turns the button inverted when the count reaches timeoutMaxCount.
        leftTimeoutCount++;
        updateTimeoutButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  resetAll — back to the start of the game
    // ════════════════════════════════════════════════════════════════════════
    public void resetAll(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // periodCounter 0 is below 3, so resetPeriodTime loads the regular length and ends any
        // timeout or interval. setPeriodFirstHalf then sets 1 and writes the label.
        periodCounter = 0;
        resetPeriodTime(0);
        resetScores();
        resetTimeouts();
        setPeriodFirstHalf();
        // Penalties are hidden, set to 0 and their counts cleared.
        clearPenalties();
        // The shot clock goes back to its full time as well, stopped.
        if (shotClockRunning) {
            clockTimer.cancel();
            setShotClockRunning(false);
        }
        resetShotClock();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  resetPeriodTime — main timer back to the period length
    //
    //  Ends a timeout or interval; overtime periods use the overtime length.
    // ════════════════════════════════════════════════════════════════════════
    public void resetPeriodTime(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // The timeout is ended first and then the interval, so the timer is red when the new time
        // appears.
        if (timeoutActive) {
            setTimeoutMode(false);
        }
        if (intervalActive) {
            setIntervalMode(false);
        }

        // Example with the defaults: 25:00 gives 1,500,000 ms for periods 1 and 2, and 6:00 gives
        // 360,000 ms from period 3 on.
        remainingMillis = periodCounter > 2 ? periodOTMillis : periodDurationMillis;

        updateMainTimerText();
        // The new timer is not started, so play begins with the next tap on the timer.
        mainTimer = new MainCountdownTimer(remainingMillis, 10L);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  resetLeftTimeout — left team's timeout count to 0
    // ════════════════════════════════════════════════════════════════════════
    public void resetLeftTimeout() {
        // Reached from the reset button of the left timeout dialog.
        leftTimeoutCount = 0;
        updateTimeoutButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startRightTimeout — start a right team timeout in the team's colour
    // ════════════════════════════════════════════════════════════════════════
    public void startRightTimeout(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // The same steps as startLeftTimeout in the right team's colour.
        timerText.setTextColor(rightTeamColorValue);
        sendEvent(",timco" + rightTeamColor);
        incrementRightTimeouts();
        startTimeoutTimer();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  loadDrawables — load every colour's button backgrounds, then apply
    //  the current team colours.
    // ════════════════════════════════════════════════════════════════════════
    public void loadDrawables() {
        // Each colour has ten drawables, five per side, so left and right views never share one
        // Drawable object, which keeps its own bounds and state.
        whiteButton1 = getResources().getDrawable(R.drawable.white_button1);
        whiteButton2 = getResources().getDrawable(R.drawable.white_button2);
        whiteButton3 = getResources().getDrawable(R.drawable.white_button3);
        whiteButton4 = getResources().getDrawable(R.drawable.white_button4);
        whiteButton5 = getResources().getDrawable(R.drawable.white_button5);
        whiteButton6 = getResources().getDrawable(R.drawable.white_button6);
        whiteButton7 = getResources().getDrawable(R.drawable.white_button7);
        whiteButton8 = getResources().getDrawable(R.drawable.white_button8);
        whiteButton9 = getResources().getDrawable(R.drawable.white_button9);
        whiteButton10 = getResources().getDrawable(R.drawable.white_button10);
        redButton1 = getResources().getDrawable(R.drawable.red_button1);
        redButton2 = getResources().getDrawable(R.drawable.red_button2);
        redButton3 = getResources().getDrawable(R.drawable.red_button3);
        redButton4 = getResources().getDrawable(R.drawable.red_button4);
        redButton5 = getResources().getDrawable(R.drawable.red_button5);
        redButton6 = getResources().getDrawable(R.drawable.red_button6);
        redButton7 = getResources().getDrawable(R.drawable.red_button7);
        redButton8 = getResources().getDrawable(R.drawable.red_button8);
        redButton9 = getResources().getDrawable(R.drawable.red_button9);
        redButton10 = getResources().getDrawable(R.drawable.red_button10);
        blueButton1 = getResources().getDrawable(R.drawable.blue_button1);
        blueButton2 = getResources().getDrawable(R.drawable.blue_button2);
        blueButton3 = getResources().getDrawable(R.drawable.blue_button3);
        blueButton4 = getResources().getDrawable(R.drawable.blue_button4);
        blueButton5 = getResources().getDrawable(R.drawable.blue_button5);
        blueButton6 = getResources().getDrawable(R.drawable.blue_button6);
        blueButton7 = getResources().getDrawable(R.drawable.blue_button7);
        blueButton8 = getResources().getDrawable(R.drawable.blue_button8);
        blueButton9 = getResources().getDrawable(R.drawable.blue_button9);
        blueButton10 = getResources().getDrawable(R.drawable.blue_button10);
        orangeButton1 = getResources().getDrawable(R.drawable.orange_button1);
        orangeButton2 = getResources().getDrawable(R.drawable.orange_button2);
        orangeButton3 = getResources().getDrawable(R.drawable.orange_button3);
        orangeButton4 = getResources().getDrawable(R.drawable.orange_button4);
        orangeButton5 = getResources().getDrawable(R.drawable.orange_button5);
        orangeButton6 = getResources().getDrawable(R.drawable.orange_button6);
        orangeButton7 = getResources().getDrawable(R.drawable.orange_button7);
        orangeButton8 = getResources().getDrawable(R.drawable.orange_button8);
        orangeButton9 = getResources().getDrawable(R.drawable.orange_button9);
        orangeButton10 = getResources().getDrawable(R.drawable.orange_button10);
        pinkButton1 = getResources().getDrawable(R.drawable.pink_button1);
        pinkButton2 = getResources().getDrawable(R.drawable.pink_button2);
        pinkButton3 = getResources().getDrawable(R.drawable.pink_button3);
        pinkButton4 = getResources().getDrawable(R.drawable.pink_button4);
        pinkButton5 = getResources().getDrawable(R.drawable.pink_button5);
        pinkButton6 = getResources().getDrawable(R.drawable.pink_button6);
        pinkButton7 = getResources().getDrawable(R.drawable.pink_button7);
        pinkButton8 = getResources().getDrawable(R.drawable.pink_button8);
        pinkButton9 = getResources().getDrawable(R.drawable.pink_button9);
        pinkButton10 = getResources().getDrawable(R.drawable.pink_button10);
        yellowButton1 = getResources().getDrawable(R.drawable.yellow_button1);
        yellowButton2 = getResources().getDrawable(R.drawable.yellow_button2);
        yellowButton3 = getResources().getDrawable(R.drawable.yellow_button3);
        yellowButton4 = getResources().getDrawable(R.drawable.yellow_button4);
        yellowButton5 = getResources().getDrawable(R.drawable.yellow_button5);
        yellowButton6 = getResources().getDrawable(R.drawable.yellow_button6);
        yellowButton7 = getResources().getDrawable(R.drawable.yellow_button7);
        yellowButton8 = getResources().getDrawable(R.drawable.yellow_button8);
        yellowButton9 = getResources().getDrawable(R.drawable.yellow_button9);
        yellowButton10 = getResources().getDrawable(R.drawable.yellow_button10);
        greenButton1 = getResources().getDrawable(R.drawable.green_button1);
        greenButton2 = getResources().getDrawable(R.drawable.green_button2);
        greenButton3 = getResources().getDrawable(R.drawable.green_button3);
        greenButton4 = getResources().getDrawable(R.drawable.green_button4);
        greenButton5 = getResources().getDrawable(R.drawable.green_button5);
        greenButton6 = getResources().getDrawable(R.drawable.green_button6);
        greenButton7 = getResources().getDrawable(R.drawable.green_button7);
        greenButton8 = getResources().getDrawable(R.drawable.green_button8);
        greenButton9 = getResources().getDrawable(R.drawable.green_button9);
        greenButton10 = getResources().getDrawable(R.drawable.green_button10);
        aquaButton1 = getResources().getDrawable(R.drawable.aqua_button1);
        aquaButton2 = getResources().getDrawable(R.drawable.aqua_button2);
        aquaButton3 = getResources().getDrawable(R.drawable.aqua_button3);
        aquaButton4 = getResources().getDrawable(R.drawable.aqua_button4);
        aquaButton5 = getResources().getDrawable(R.drawable.aqua_button5);
        aquaButton6 = getResources().getDrawable(R.drawable.aqua_button6);
        aquaButton7 = getResources().getDrawable(R.drawable.aqua_button7);
        aquaButton8 = getResources().getDrawable(R.drawable.aqua_button8);
        aquaButton9 = getResources().getDrawable(R.drawable.aqua_button9);
        aquaButton10 = getResources().getDrawable(R.drawable.aqua_button10);

        // applyColors needs these drawables; before this point its background assignments would be
        // null.
        applyColors();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  decreaseSecond — one second off the stopped main timer
    // ════════════════════════════════════════════════════════════════════════
    public void decreaseSecond(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        if (!mainTimerRunning) {
            // Example: 0:00 minus a second is −1,000 ms, wrapped to 5,999,000, shown as 99:59.
            remainingMillis -= 1000;
            if (remainingMillis < 0) {
                remainingMillis += 6000000;
            }
            updateMainTimerText();
            mainTimer = new MainCountdownTimer(remainingMillis, 10L);

            // As with the minute buttons, penalties follow only during game time and never drop
            // below 0.
            if (!intervalActive && !timeoutActive) {
                if (leftPenaltyRunning) {
                    leftPenaltyMillis -= 1000;
                    if (leftPenaltyMillis < 0) {
                        leftPenaltyMillis = 0;
                    }
                    updateLeftPenaltyText();
                    leftPenaltyTimer = new LeftPenaltyTimer(leftPenaltyMillis, 10L);
                }
                if (rightPenaltyRunning) {
                    rightPenaltyMillis -= 1000;
                    if (rightPenaltyMillis < 0) {
                        rightPenaltyMillis = 0;
                    }
                    updateRightPenaltyText();
                    rightPenaltyTimer = new RightPenaltyTimer(rightPenaltyMillis, 10L);
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  initStateAndListeners — read strings, colours and preferences, reset the game,
    //  build the notification and settings dialog and register the listeners.
    // ════════════════════════════════════════════════════════════════════════
    public void initStateAndListeners() {
        getString(R.string.notification_start);
        getString(R.string.app_name);

        // Labels are kept in fields so dialogs and update methods can use them without going back
        // to the resources.
        headsLabel = getString(R.string.string_heads);
        tailsLabel = getString(R.string.string_tails);
        coinLabel = getString(R.string.string_coin);
        buzzerLabel = getString(R.string.string_buzzer);
        clockModeLabel = getString(R.string.string_toclock);
        teamEditLabel = getString(R.string.string_teamedit);
        teamColorLabel = getString(R.string.string_teamcolor);
        teamNameLabel = getString(R.string.string_teamname);
        timeoutEditLabel = getString(R.string.string_timeoutedit);
        timeoutStartLabel = getString(R.string.string_timeoutstart);
        resetLabel = getString(R.string.string_reset);
        getString(R.string.string_periodedit);
        periodFollowLabel = getString(R.string.string_periodfollow);
        periodResetText1 = getString(R.string.string_periodreset1);
        getString(R.string.string_periodreset2);
        periodResetText3 = getString(R.string.string_periodreset3);
        periodNextLabel = getString(R.string.string_periodnext);
        getString(R.string.control_mode);
        getString(R.string.display_mode);
        getString(R.string.string_center_period);
        overtimeLabel = getString(R.string.string_center_overtime);
        intervalStartLabel = getString(R.string.string_intervalstart);
        firstHalfLabel = getResources().getString(R.string.string_firsthalf);
        secondHalfLabel = getResources().getString(R.string.string_secondhalf);

        // The two border drawables are static, so other classes in the package can use them.
        listBorder = getResources().getDrawable(R.drawable.list_border);
        listBorderActive = getResources().getDrawable(R.drawable.list_border_active);

        // getColor resolves each resource to an ARGB int once; the fields are then used directly
        // by the colour and counter methods.
        darkGrayColor = getResources().getColor(R.color.darkgray);
        blackColor = getResources().getColor(R.color.black);
        whiteColor = getResources().getColor(R.color.white);
        redColor = getResources().getColor(R.color.red);
        blueColor = getResources().getColor(R.color.blue);
        orangeColor = getResources().getColor(R.color.orange);
        pinkColor = getResources().getColor(R.color.pink);
        yellowColor = getResources().getColor(R.color.yellow);
        greenColor = getResources().getColor(R.color.green);
        lightBlueColor = getResources().getColor(R.color.lightblue);

        // Durations are stored as minute and second strings
        periodDurationMillis = Integer.valueOf(prefs.getString("pref_minite", "25")) * 60000
                + Integer.valueOf(prefs.getString("pref_second", "00")) * 1000;

        // Durations are "minutes" and "seconds" strings: the defaults give 1,500,000 ms for a
        // period and 600,000 ms for the interval. Integer.valueOf throws NumberFormatException on
        // a non-numeric string.
        intervalEnabled = prefs.getBoolean("pref_interval_flg", false);
        intervalMillis = Integer.valueOf(prefs.getString("pref_interval_minite", "10")) * 60000
                + Integer.valueOf(prefs.getString("pref_interval_second", "00")) * 1000;

        // Default "02": two timeouts per side per period before the start button is disabled.
        timeoutMaxCount = Integer.valueOf(prefs.getString("pref_timeout_max5", "02"));

        // Example: "30" gives 30,000 ms; resetShotClock, called by resetAll below, copies it into
        // clockMillis.
        clockDurationMillis = Integer.valueOf(prefs.getString("pref_clock", "30")) * 1000;

        // Default "06" and "00" give 360,000 ms for each overtime period.
        periodOTMillis = Integer.valueOf(prefs.getString("pref_overtime_minite5", "06")) * 60000
                + Integer.valueOf(prefs.getString("pref_overtime_second5", "00")) * 1000;

        // Card lengths are whole minutes only; there is no seconds setting for them.
        yellowTimeMillis = Integer.valueOf(prefs.getString("pref_yellow_time", "03")) * 60000;
        redTimeMillis = Integer.valueOf(prefs.getString("pref_red_time", "06")) * 60000;
        // With a limit of 1, a single running penalty already shows inverted.
        penaltyLimit = 1;

        // Default "02" gives 120,000 ms; this value is not re-read when the settings dialog
        // closes.
        timeoutDurationMillis = Integer.valueOf(prefs.getString("pref_timeout_time", "02")) * 60000;

        // initBluetooth at the end of this method acts on this value.
        bluetoothEnabled = prefs.getBoolean("pref_bluetooth", false);
        fullScreenEnabled = prefs.getBoolean("pref_screen_full", true);
        appliedFullScreen = !fullScreenEnabled;   // Forces the first updateLayoutMode to apply the flag

        // The hardware volume keys then change the music stream that the SoundPool was created on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // resetAll runs before the drawables are loaded and before landscapeSetupDone is set, so
        // it sets values and sends events without starting sizing threads.
        resetAll(0);

        // screenLock was read in onCreate, so the lock is taken as soon as setup runs.
        updateWakeLock();

        launchIntent = new Intent(this, Digitimer6.class);
        // Tapping the notification opens this activity; apps targeting Android 12 or later must
        // give every PendingIntent an explicit mutability flag.
        launchPendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_MUTABLE);

        // The builder is reused by showNotification, which changes only the text.
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentTitle(getResources().getString(R.string.notification_start));
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        notificationBuilder.setContentIntent(launchPendingIntent);

        // The settings dialog sits at the bottom of the screen, like the menu dialog.
        settingsDialog = new SettingDialog(this);
        settingsDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reload the settings that may have changed
                soundEnabled = prefs.getBoolean("pref_sound", true);
                // The click uses the sound setting just read, so switching sound off silences this
                // click already.
                playClick();

                // While settingsLocked is set nothing more is re-read; only the sound setting
                // above takes effect.
                if (!settingsLocked) {
                    // modeSwitchPending hands over to startMode, which reads pref_mode and leaves
                    // this activity.
                    if (modeSwitchPending) {
                        startMode();
                    } else {
                        // Only these values are read again here. The timeout length, the shot
                        // clock and the card lengths keep the values read above. A new period
                        // length applies at the next resetPeriodTime; the current timer keeps its
                        // time.
                        periodDurationMillis = Integer.valueOf(prefs.getString("pref_minite", "25")) * 60000
                                + Integer.valueOf(prefs.getString("pref_second", "00")) * 1000;
                        // Whether a period end starts the interval follows the new setting from
                        // the next period end.
                        intervalEnabled = prefs.getBoolean("pref_interval_flg", false);
                        intervalMillis = Integer.valueOf(prefs.getString("pref_interval_minite", "10")) * 60000
                                + Integer.valueOf(prefs.getString("pref_interval_second", "00")) * 1000;
                        periodOTMillis = Integer.valueOf(prefs.getString("pref_overtime_minite5", "06")) * 60000
                                + Integer.valueOf(prefs.getString("pref_overtime_second5", "00")) * 1000;
                        fullScreenEnabled = prefs.getBoolean("pref_screen_full", true);
                        screenLock = prefs.getBoolean("pref_screen_lock", true);
                        // The wake lock follows the new screen-lock setting at once.
                        updateWakeLock();
                        // Only a changed full-screen setting reaches the window; see
                        // updateLayoutMode.
                        updateLayoutMode();
                        timeoutMaxCount = Integer.valueOf(prefs.getString("pref_timeout_max5", "02"));
                        // A new maximum can change which count is drawn inverted, so both buttons
                        // are redrawn.
                        updateTimeoutButtons();
                        // Clients receive the new maximum as ",settc" followed by the number.
                        sendEvent(",settc" + timeoutMaxCount);
                        bluetoothEnabled = prefs.getBoolean("pref_bluetooth", false);
                        // initBluetooth starts or stops Bluetooth to match the new setting.
                        initBluetooth();
                    }
                }
            }
        });

        // Only the four time buttons and the four score buttons repeat on a long press.
        minuteUpButton.setOnLongClickListener(this);
        minuteDownButton.setOnLongClickListener(this);
        secondUpButton.setOnLongClickListener(this);
        secondDownButton.setOnLongClickListener(this);
        leftUpButton.setOnLongClickListener(this);
        leftDownButton.setOnLongClickListener(this);
        rightUpButton.setOnLongClickListener(this);
        rightDownButton.setOnLongClickListener(this);

        // Every tap goes through onTouch, which tells the views apart by identity.
        timerText.setOnTouchListener(this);
        clockText.setOnTouchListener(this);
        // The penalty size views take the taps for ending a penalty, not the penalty text views.
        leftPenaltySizeText.setOnTouchListener(this);
        rightPenaltySizeText.setOnTouchListener(this);
        minuteUpButton.setOnTouchListener(this);
        minuteDownButton.setOnTouchListener(this);
        secondUpButton.setOnTouchListener(this);
        secondDownButton.setOnTouchListener(this);
        leftUpButton.setOnTouchListener(this);
        leftDownButton.setOnTouchListener(this);
        rightUpButton.setOnTouchListener(this);
        rightDownButton.setOnTouchListener(this);
        menuButton.setOnTouchListener(this);
        leftTimeoutButton.setOnTouchListener(this);
        rightTimeoutButton.setOnTouchListener(this);
        leftPenaltyButton.setOnTouchListener(this);
        rightPenaltyButton.setOnTouchListener(this);
        centerButtonText.setOnTouchListener(this);
        leftTeamText.setOnTouchListener(this);
        rightTeamText.setOnTouchListener(this);
        periodText.setOnTouchListener(this);
        // setRunning later removes and re-adds this listener as the clock stops and starts.
        coinFrame.setOnTouchListener(this);
        displayText.setOnTouchListener(this);

        // With the setting on, this may start a permission request on Android 12 and later.
        initBluetooth();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  increaseSecond — one second on the stopped main timer
    // ════════════════════════════════════════════════════════════════════════
    public void increaseSecond(int source) {
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        if (!mainTimerRunning) {
            // Example: 99:59 plus a second is 6,000,000 ms, above 5,999,999, so it wraps to 0:00.
            remainingMillis += 1000;
            if (remainingMillis > 5999999) {
                remainingMillis -= 6000000;
            }
            updateMainTimerText();
            mainTimer = new MainCountdownTimer(remainingMillis, 10L);

            // As in increaseMinute, penalties follow within their card's length.
            if (!intervalActive && !timeoutActive) {
                if (leftPenaltyRunning) {
                    leftPenaltyMillis += 1000;
                    // The same cap as in increaseMinute: a penalty never grows past
                    // its card's time here.
                    if (leftPenaltyMillis > (leftCardColor == "red" ? redTimeMillis : yellowTimeMillis)) {
                        leftPenaltyMillis = leftCardColor == "red" ? redTimeMillis : yellowTimeMillis;
                    }
                    updateLeftPenaltyText();
                    leftPenaltyTimer = new LeftPenaltyTimer(leftPenaltyMillis, 10L);
                }
                if (rightPenaltyRunning) {
                    rightPenaltyMillis += 1000;
                    if (rightPenaltyMillis > (rightCardColor == "red" ? redTimeMillis : yellowTimeMillis)) {
                        rightPenaltyMillis = rightCardColor == "red" ? redTimeMillis : yellowTimeMillis;
                    }
                    updateRightPenaltyText();
                    rightPenaltyTimer = new RightPenaltyTimer(rightPenaltyMillis, 10L);
                }
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  playBuzzer — long end-of-period buzzer on a background thread
    // ════════════════════════════════════════════════════════════════════════
    public void playBuzzer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Five streams of the buzzer sample start together, each with loop 5, so every
                // stream plays six times. It runs on its own thread, like playClick.
                if (soundEnabled && !buzzerPlayer.isPlaying()) {
                    soundPool.play(soundIds[3], 1.0F, 1.0F, 1, 5, 1.01F);
                    soundPool.play(soundIds[3], 1.0F, 1.0F, 1, 5, 1.01F);
                    soundPool.play(soundIds[3], 1.0F, 1.0F, 1, 5, 1.01F);
                    soundPool.play(soundIds[3], 1.0F, 1.0F, 1, 5, 1.01F);
                    soundPool.play(soundIds[3], 1.0F, 1.0F, 1, 5, 1.01F);
                }
            }
        }).start();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startInterval — start the interval timer
    // ════════════════════════════════════════════════════════════════════════
    public void startInterval(int source) {
        // Entry for remote callers; the period dialog starts the interval through
        // setUpIntervalTimer directly.
        if (source == 1 && mainTimerRunning) {
            sendEvent(",blockstarted");
            return;
        }
        setUpIntervalTimer();
        // setUpIntervalTimer always sets intervalActive, so the interval starts at once.
        if (intervalActive) {
            setRunning(true);
            mainTimer.start();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  playShortBuzzer — short buzzer
    // ════════════════════════════════════════════════════════════════════════
    public void playShortBuzzer() {
        // Three streams of the buzzer sample, each with loop 1, so two plays each. Unlike
        // playBuzzer it runs on the caller's thread, the main thread for the timer callbacks.
        if (soundEnabled && !buzzerPlayer.isPlaying()) {
            soundPool.play(soundIds[3], 1.0F, 1.0F, 1, 1, 1.01F);
            soundPool.play(soundIds[3], 1.0F, 1.0F, 1, 1, 1.01F);
            soundPool.play(soundIds[3], 1.0F, 1.0F, 1, 1, 1.01F);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  incrementPeriod — advance the period number
    // ════════════════════════════════════════════════════════════════════════
    public void incrementPeriod() {
        // No upper bound applies; each call past 2 adds one more overtime number.
        periodCounter++;
        updatePeriodText();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  decrementRightPenalty — one right penalty less
    // ════════════════════════════════════════════════════════════════════════
    public void decrementRightPenalty() {
        // Called when a right penalty ends.
        rightPenaltyCount--;
        updatePenaltyButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  incrementRightPenalty — one right penalty more
    // ════════════════════════════════════════════════════════════════════════
    public void incrementRightPenalty() {
        // Called when a right penalty starts.
        rightPenaltyCount++;
        updatePenaltyButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  onCreate — load preferences and sounds, bind the views, set the
    //  initial state and fonts, create the menu and request ad consent.
    // ════════════════════════════════════════════════════════════════════════
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prefs is static and almost every later step reads it, so it is set first.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The notification manager shows and cancels the background notification with id 0.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Read here so the first updateWakeLock in setup knows the setting.
        screenLock = prefs.getBoolean("pref_screen_lock", true);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright, ACQUIRE_CAUSES_WAKEUP turns it
        // on when the lock is taken, and ON_AFTER_RELEASE keeps it on briefly after release.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "My tags");

        soundEnabled = prefs.getBoolean("pref_sound", true);
        beepPlayer = MediaPlayer.create(this, R.raw.beep3);
        // Looping applies to the MediaPlayer beep used on API 18.
        beepPlayer.setLooping(true);
        buzzerPlayer = MediaPlayer.create(this, R.raw.beep2);
        // Up to 100 streams at once leaves room for the five-stream buzzer, the looping beep and
        // clicks together.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        soundIds = new int[4];
        // Loading is asynchronous; a play() before a sample has finished loading does not sound.
        soundIds[1] = soundPool.load(getApplicationContext(), R.raw.beep3, 1);
        soundIds[2] = soundPool.load(getApplicationContext(), R.raw.button2, 1);
        soundIds[3] = soundPool.load(getApplicationContext(), R.raw.buzzer10, 1);

        // On first start the mode question appears; the rest of onCreate still runs, and a choice
        // later leaves through startMode.
        if (prefs.getBoolean("pref_start", true)) {
            showLacrosseModeDialog();
        }

        isTablet = isOtherAppInstalled();
        // The two layouts differ: the one for isTablet true holds the ad container showBannerAd
        // fills.
        setContentView(isTablet ? R.layout.activity_digitimer6 : R.layout.activity_digitimer6_2);

        // findViewById returns null for an id missing from the chosen layout, so every id below
        // must exist in both layouts.
        timerText = findViewById(R.id.timer);
        timerSizeText = findViewById(R.id.timer2);
        leftScoreText = findViewById(R.id.left_score);
        rightScoreText = findViewById(R.id.right_score);
        timerBackText = findViewById(R.id.timerBack);
        leftScoreBackText = findViewById(R.id.left_scoreBack);
        rightScoreBackText = findViewById(R.id.right_scoreBack);
        leftUpButton = findViewById(R.id.left_up);
        leftDownButton = findViewById(R.id.left_down);
        rightUpButton = findViewById(R.id.right_up);
        rightDownButton = findViewById(R.id.right_down);
        minuteUpButton = findViewById(R.id.minite_up);
        minuteDownButton = findViewById(R.id.minite_down);
        secondUpButton = findViewById(R.id.second_up);
        secondDownButton = findViewById(R.id.second_down);
        menuButton = findViewById(R.id.menu_button);
        // The two score size views are only ever read for their sizes, in autoSizeScore.
        scoreSizeText = findViewById(R.id.left_linear);
        displayScoreSizeText = findViewById(R.id.left_linear_bluetooth);
        leftButtonLayout = findViewById(R.id.left_button);
        rightButtonLayout = findViewById(R.id.right_button);
        displayText = findViewById(R.id.display_text);
        centerLayout = findViewById(R.id.center_layout);
        leftTeamText = findViewById(R.id.center_left_team);
        rightTeamText = findViewById(R.id.center_right_team);
        centerButtonText = findViewById(R.id.center_button);
        periodText = findViewById(R.id.center_period);
        leftTimeoutButton = findViewById(R.id.center_left_timeout);
        rightTimeoutButton = findViewById(R.id.center_right_timeout);
        leftPenaltyButton = findViewById(R.id.center_left_penalty);
        rightPenaltyButton = findViewById(R.id.center_right_penalty);
        clockLayout = findViewById(R.id.clock_relative);
        clockText = findViewById(R.id.clocktimer);
        clockBackText = findViewById(R.id.clocktimerBack);
        clockSizeText = findViewById(R.id.clocktimer2);
        coinFrame = findViewById(R.id.coin_frame);
        coinHeadsView = findViewById(R.id.coin_heads);
        coinTailsView = findViewById(R.id.coin_tails);
        coinBlockedView = findViewById(R.id.coin_not);
        leftTimerLayout = findViewById(R.id.left_timer);
        rightTimerLayout = findViewById(R.id.right_timer);
        leftPenaltySizeText = findViewById(R.id.left_timer2);
        rightPenaltySizeText = findViewById(R.id.right_timer2);
        leftPenaltyText = findViewById(R.id.left_penalty);
        rightPenaltyText = findViewById(R.id.right_penalty);
        leftPenaltyBackText = findViewById(R.id.left_penaltyBack);
        rightPenaltyBackText = findViewById(R.id.right_penaltyBack);

        // ── Initial state ─────────────────────────────────────────────────────
        finishing = false;
        mainTimerRunning = false;
        leftPenaltyRunning = false;
        rightPenaltyRunning = false;
        shotClockRunning = false;
        mirrorToNotification = false;
        landscapeSetupDone = false;
        bluetoothRunning = false;
        displayTextShown = false;
        appliedDisplayTextShown = false;
        timeoutActive = false;
        // Both teams start orange; applyColors draws them once the drawables are loaded.
        leftTeamColor = "orange";
        rightTeamColor = "orange";
        // The centre starts in clock mode, and cycleCenterMode moves on to the coin.
        centerMode = "clock";
        coinShowsHeads = true;
        coinFlipping = false;
        minuteUpHeld = false;
        minuteDownHeld = false;
        secondUpHeld = false;
        secondDownHeld = false;
        leftUpHeld = false;
        leftDownHeld = false;
        rightUpHeld = false;
        rightDownHeld = false;
        modeSwitching = false;
        beepLooping = false;

        // A 10 ms delay that ticks every 10 ms; only its onFinish does anything.
        scoreResizeDelay = new ScoreResizeDelay(10L, 10L);

        Typeface.createFromAsset(getAssets(), "digital7.ttf");
        // The mono face is kept statically and set on every digit view below; the sizing searches
        // measure with it too.
        digitalTypeface = Typeface.createFromAsset(getAssets(), "digital7-mono.ttf");

        // Front and back views of the timer, scores, penalties and shot clock all get the same
        // face, so each pair measures and draws alike.
        timerText.setTypeface(digitalTypeface);
        leftScoreText.setTypeface(digitalTypeface);
        rightScoreText.setTypeface(digitalTypeface);
        timerBackText.setTypeface(digitalTypeface);
        leftScoreBackText.setTypeface(digitalTypeface);
        rightScoreBackText.setTypeface(digitalTypeface);
        leftPenaltyText.setTypeface(digitalTypeface);
        rightPenaltyText.setTypeface(digitalTypeface);
        leftPenaltyBackText.setTypeface(digitalTypeface);
        rightPenaltyBackText.setTypeface(digitalTypeface);
        clockText.setTypeface(digitalTypeface);
        clockBackText.setTypeface(digitalTypeface);

        // The menu dialog sits at the bottom and closes on a touch outside it.
        menuDialog = new Menu6Dialog(this);
        menuDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        menuDialog.setCanceledOnTouchOutside(true);

        // ── Ad consent, then the banner ad ────────────────────────────────────
        if (isTablet) {
            // Consent is requested only when ads can show, that is when isTablet is true.
            ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().build();
            consentInfo = UserMessagingPlatform.getConsentInformation(this);
            // On success, loadAndShowConsentFormIfRequired shows a consent form only when the User
            // Messaging Platform asks for one; errors from either step are only logged.
            consentInfo.requestConsentInfoUpdate(
                    this,
                    requestParameters,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, loadAndShowError -> {
                        if (loadAndShowError != null) {
                            Log.w("ADS", String.format("%s: %s",
                                    Integer.valueOf(loadAndShowError.getErrorCode()),
                                    loadAndShowError.getMessage()));
                        }
                        Log.w("ADS", String.valueOf(consentInfo.getConsentStatus()));
                        // landscapeSetupDone ensures the ad layout is measured. If setup has not
                        // run yet, runLandscapeSetup adds the banner later; if setup has
                        // already added it, it is not added again.
                        if (consentInfo.canRequestAds() && landscapeSetupDone && adView == null) {
                            showBannerAd();
                        }
                    }),
                    requestConsentError -> Log.w("ADS", String.format("%s: %s",
                            Integer.valueOf(requestConsentError.getErrorCode()),
                            requestConsentError.getMessage())));
        }

        // The permission launcher is registered here because registration must happen before the
        // activity starts; Android 12 and later need these runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  onDestroy — release sounds, ads, timers, Bluetooth, the notification
    //  and the wake-lock.
    // ════════════════════════════════════════════════════════════════════════
    @Override
    public void onDestroy() {
        super.onDestroy();

        // During a mode switch, startMode has set modeSwitching, and the shared static pool is
        // kept.
        if (!modeSwitching) {
            soundPool.release();
        }

        // A throwaway WebView clears the app's WebView cache, disk files included because of the
        // true argument.
        new WebView(this).clearCache(true);

        // Clearing the flag keeps CoinFlipListener from starting another half-turn on a closing
        // screen.
        if (coinFlipping) {
            coinFlipping = false;
        }

        // The hub is disconnected only when it is running.
        if (bluetoothRunning) {
            bluetoothHelper.disconnect();
        }

        // Each banner is destroyed only if it was created.
        if (adView != null) {
            adView.destroy();
        }
        if (adViewSecond != null) {
            adViewSecond.destroy();
        }
        if (adViewThird != null) {
            adViewThird.destroy();
        }

        // Only running timers need cancelling; a stopped one was cancelled already or never
        // started.
        if (mainTimerRunning) {
            mainTimer.cancel();
        }
        if (leftPenaltyRunning) {
            leftPenaltyTimer.cancel();
        }
        if (rightPenaltyRunning) {
            rightPenaltyTimer.cancel();
        }
        if (shotClockRunning) {
            clockTimer.cancel();
        }
        // With every timer stopped, nothing plays on the two media players any more.
        beepPlayer.release();
        // Both players are released here, and neither is recreated afterwards.
        buzzerPlayer.release();

        // Removes the background notification if one is up.
        notificationManager.cancel(0);

        // The isHeld check avoids releasing a lock that onStop already released.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  onLongClick — keep repeating a time or score button while it is held
    // ════════════════════════════════════════════════════════════════════════
    @Override
    public boolean onLongClick(View view) {
        Thread thread;
        // Each branch sets its held flag before the thread starts, since the repeater loop exits
        // at once if the flag is still false.
        if (view == leftUpButton) {
            leftUpHeld = true;
            thread = new Thread(leftUpRepeater);
        } else if (view == leftDownButton) {
            leftDownHeld = true;
            thread = new Thread(leftDownRepeater);
        } else if (view == rightUpButton) {
            rightUpHeld = true;
            thread = new Thread(rightUpRepeater);
        } else if (view == rightDownButton) {
            rightDownHeld = true;
            thread = new Thread(rightDownRepeater);
        } else if (view == minuteUpButton) {
            minuteUpHeld = true;
            thread = new Thread(minuteUpRepeater);
        } else if (view == minuteDownButton) {
            minuteDownHeld = true;
            thread = new Thread(minuteDownRepeater);
        } else if (view == secondUpButton) {
            secondUpHeld = true;
            thread = new Thread(secondUpRepeater);
        } else {
            // Other views are not handled, and returning false leaves them to their default
            // handling.
            if (view != secondDownButton) {
                return false;
            }
            secondDownHeld = true;
            thread = new Thread(secondDownRepeater);
        }
        // pressThread keeps the latest repeater thread for pressHandler.
        pressThread = thread;
        thread.start();
        // Returning false leaves the long click unconsumed; the repeat is driven by the thread and
        // stopped by ACTION_UP in onTouch.
        return false;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  onRestart — back in the foreground: drop the notification and take
    //  the wake-lock again.
    // ════════════════════════════════════════════════════════════════════════
    @Override
    public void onRestart() {
        super.onRestart();
        // Back in the foreground, the mirrored notification is removed and updates to it stop.
        notificationManager.cancel(0);
        mirrorToNotification = false;
        // The wake lock released in onStop is taken again if the screen-lock setting is on.
        updateWakeLock();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  onStop — in the background a running timer is shown in the
    //  notification; the wake-lock is released.
    // ════════════════════════════════════════════════════════════════════════
    @Override
    public void onStop() {
        super.onStop();

        // finishing is set by finishActivity and startMode. A deliberate close therefore neither
        // posts a notification nor sets mirrorToNotification.
        if (!finishing) {
            // Only a running main timer leads to a notification; a shot clock running alone does
            // not.
            if (mainTimerRunning) {
                showNotification(timeText);
                // While mirrorToNotification is set, each onTick of the main timer and shot clock writes
                // its text into the notification, every 10 ms.
                mirrorToNotification = true;
            }

            // Releasing the wake lock lets the screen turn off while the app is in the background.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  onTouch — taps act on ACTION_DOWN, releases stop the long-press
    //  repeaters on ACTION_UP.
    // ════════════════════════════════════════════════════════════════════════
    @Override
    public boolean onTouch(View tappedView, MotionEvent event) {
        int action = event.getAction();
        // Taps act on the press itself, so the action and the click come at first contact.
        if (action == MotionEvent.ACTION_DOWN) {
            // Any touch can be the first interaction that runs the one-time setup.
            if (!landscapeSetupDone) {
                runLandscapeSetup();
            }

            // During a timeout a timer tap asks before ending it instead of toggling the clock.
            if (tappedView == timerText) {
                playClick();
                if (timeoutActive) {
                    showFinishTimeoutDialog();
                } else {
                    toggleMainTimer();
                }
            } else if (tappedView == menuButton || tappedView == displayText) {
                playClick();
                // The isShowing check keeps a second tap from showing the menu again.
                if (!menuDialog.isShowing()) {
                    menuDialog.show();
                }
            } else if (tappedView == clockText) {
                // The shot clock has its own start and reset, separate from the main timer.
                playClick();
                toggleClockTimer();
            } else if (tappedView == minuteUpButton) {
                // The first step of a held button happens here, and the repeater adds the later
                // ones.
                playClick();
                increaseMinute(0);
            } else if (tappedView == minuteDownButton) {
                playClick();
                decreaseMinute(0);
            } else if (tappedView == secondUpButton) {
                playClick();
                increaseSecond(0);
            } else if (tappedView == secondDownButton) {
                playClick();
                decreaseSecond(0);
            } else if (tappedView == leftUpButton) {
                playClick();
                incrementLeftScore();
            } else if (tappedView == leftDownButton) {
                playClick();
                decrementLeftScore();
            } else if (tappedView == rightUpButton) {
                playClick();
                incrementRightScore();
            } else if (tappedView == rightDownButton) {
                playClick();
                decrementRightScore();
            } else if (tappedView == leftTimeoutButton) {
                playClick();
                showLeftTimeoutDialog();
            } else if (tappedView == rightTimeoutButton) {
                playClick();
                showRightTimeoutDialog();
            } else if (tappedView == leftPenaltyButton) {
                playClick();
                showLeftPenaltyDialog();
            } else if (tappedView == rightPenaltyButton) {
                playClick();
                showRightPenaltyDialog();
            } else if (tappedView == leftTeamText) {
                playClick();
                showLeftTeamEditDialog();
            } else if (tappedView == rightTeamText) {
                playClick();
                showRightTeamEditDialog();
            } else if (tappedView == centerButtonText) {
                playClick();
                cycleCenterMode();
            } else if (tappedView == periodText) {
                playClick();
                showPeriodDialog();
            } else if (tappedView == coinFrame) {
                // Local taps use source 0; while the timer runs the coin has no touch listener, so
                // this branch is not reached then.
                playClick();
                flipCoin(0);
            } else if (tappedView == leftPenaltySizeText) {
                // The penalty size views are the tap targets for ending a penalty.
                playClick();
                showLeftPenaltyEndDialog();
            } else if (tappedView == rightPenaltySizeText) {
                playClick();
                showRightPenaltyEndDialog();
            }

        } else if (action == MotionEvent.ACTION_UP) {
            // Releasing the menu button pauses the looping beep.
            if (tappedView == menuButton) {
                pauseSound();
            } else if (tappedView == leftUpButton) {
                // Clearing the held flag ends the repeater loop at its next check.
                leftUpHeld = false;
            } else if (tappedView == leftDownButton) {
                leftDownHeld = false;
            } else if (tappedView == rightUpButton) {
                rightUpHeld = false;
            } else if (tappedView == rightDownButton) {
                rightDownHeld = false;
            } else if (tappedView == minuteUpButton) {
                minuteUpHeld = false;
            } else if (tappedView == minuteDownButton) {
                minuteDownHeld = false;
            } else if (tappedView == secondUpButton) {
                secondUpHeld = false;
            } else if (tappedView == secondDownButton) {
                secondDownHeld = false;
            }
        }

        // Returning false lets each view run its own touch handling too, such as the pressed state
        // and the long-press detection that onLongClick relies on.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Window focus is the usual first trigger for the one-time setup, which also needs
        // landscape orientation.
        if (!landscapeSetupDone) {
            runLandscapeSetup();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  decrementRightScore / incrementRightScore — right team's score
    // ════════════════════════════════════════════════════════════════════════
    public void decrementRightScore() {
        rightScore--;
        updateScoreText();
    }

    /**
     * Same as incrementLeftScore for the right team.
     */
    public void incrementRightScore() {
        rightScore++;
        updateScoreText();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startSound — start or resume the looping beep
    //
    //  API 18 uses the MediaPlayer, newer versions a looping SoundPool stream.
    // ════════════════════════════════════════════════════════════════════════
    public void startSound() {
        // Nothing plays while sound is disabled.
        if (soundEnabled) {
            // API 18 loops on beepPlayer, which onCreate set to loop; the isPlaying check avoids
            // restarting it.
            if (Build.VERSION.SDK_INT == 18) {
                if (!beepPlayer.isPlaying()) {
                    beepPlayer.start();
                }
            } else if (beepLooping) {
                // An existing stream is resumed instead of started again, so only one loop plays.
                soundPool.resume(beepStreamId);
            } else {
                beepLooping = true;
                // Loop −1 repeats until the stream is paused or stopped; the stream id is kept for
                // pauseSound and for the next resume.
                beepStreamId = soundPool.play(soundIds[1], 1.0F, 1.0F, 1, -1, 1.01F);
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  incrementRightTimeouts — one timeout used by the right team
    // ════════════════════════════════════════════════════════════════════════
    public void incrementRightTimeouts() {
        // updateTimeoutButtons turns the button inverted when the count reaches the maximum.
        rightTimeoutCount++;
        updateTimeoutButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  pauseSound — pause the looping beep
    // ════════════════════════════════════════════════════════════════════════
    public void pauseSound() {
        // Follows startSound's branches: the MediaPlayer on API 18, the saved SoundPool stream
        // otherwise.
        if (Build.VERSION.SDK_INT == 18) {
            if (beepPlayer.isPlaying()) {
                beepPlayer.pause();
            }
        } else if (soundEnabled) {
            soundPool.pause(beepStreamId);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  startMode — close this screen and open the one for the saved mode
    // ════════════════════════════════════════════════════════════════════════
    public void startMode() {
        // mode2 is the fallback when pref_mode has never been saved.
        modeName = prefs.getString("pref_mode", "mode2");
        // modeSwitching keeps onDestroy from releasing the shared SoundPool, and finishing keeps
        // onStop from posting a notification.
        modeSwitching = true;
        finishing = true;
        // finish() only schedules the close, so the launch below still runs with this activity as
        // its context.
        finish();
        new ActivityLauncher(this).launchMode(modeName);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  isOtherAppInstalled — false when the companion app is installed,
    //  true otherwise (then ads are shown).
    // ════════════════════════════════════════════════════════════════════════
    public boolean isOtherAppInstalled() {
        // Scans the installed packages the package manager returns; a package name containing the
        // checked string gives false, which turns off ads and picks the second layout.
        for (ApplicationInfo appInfo : getPackageManager().getInstalledApplications(0)) {
            if (appInfo.packageName.contains("com.example.digitimer2")) {
                return false;
            }
        }
        // No match: ads and the first layout are used.
        return true;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  initBluetooth — start Bluetooth when enabled (asking for the runtime
    //  permissions on Android 12+), stop it when disabled.
    // ════════════════════════════════════════════════════════════════════════
    public void initBluetooth() {
        // Bluetooth is started only when it is enabled and not running yet.
        if (bluetoothEnabled && !bluetoothRunning) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Any missing permission sends all four to the launcher; the grant callback in
                // requestBluetoothPermissions then creates the hub.
                boolean alreadyGranted = true;
                for (String permission : bluetoothPermissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        alreadyGranted = false;
                    }
                }
                if (!alreadyGranted) {
                    permissionLauncher.launch(bluetoothPermissions);
                } else {
                    bluetoothHelper = new BluetoothHub(this);
                }
            } else {
                // Before Android 12 these runtime permissions do not exist, so the hub is created
                // directly.
                bluetoothHelper = new BluetoothHub(this);
            }
        }

        // Switching the setting off while running tears the hub down through destroy().
        if (!bluetoothEnabled && bluetoothRunning) {
            bluetoothHelper.destroy();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showLeftTeamColorDialog — pick the left team's colour
    // ════════════════════════════════════════════════════════════════════════
    public void showLeftTeamColorDialog() {
        // colorLabels are shown and colorValues stored, linked by index. The capital B in
        // lightBlue matters: applyColors tests contains("blue") before lightBlue, and the capital
        // keeps lightBlue out of the blue branch.
        final String[] colorLabels = new String[]{
                "White", "Red", "Blue", "Orange", "Pink", "Yellow", "Green", "Lightblue"
        };
        final String[] colorValues = new String[]{
                "white", "red", "blue", "orange", "pink", "yellow", "green", "lightBlue"
        };
        new AlertDialog.Builder(this)
                .setTitle(teamColorLabel)
                .setItems(colorLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        // applyColors redraws the left buttons, score, name, timeout and penalty
                        // buttons, and sends both colour names.
                        leftTeamColor = colorValues[which];
                        applyColors();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  resetShotClock — shot clock back to its full time
    // ════════════════════════════════════════════════════════════════════════
    public void resetShotClock() {
        // Example: the default 30,000 ms shows "30"; the new timer waits for the next tap on the
        // clock.
        clockMillis = clockDurationMillis;
        updateClockText();
        clockTimer = new ClockCountDownTimer(clockMillis, 10L);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  editLeftTeamName — type a new left team name (OK or Enter)
    //
    //  An empty name falls back to "HOME"; the default name is not pre-filled.
    // ════════════════════════════════════════════════════════════════════════
    public void editLeftTeamName() {
        final EditText input = new EditText(this);
        String currentName = leftTeamText.getText().toString();

        // The field stays empty only when the name is exactly HOME, the default, so typing starts
        // fresh; any other name is filled in for editing.
        if (!currentName.contains("HOME") || leftTeamText.getText().length() != 4) {
            input.setText(currentName);
        }
        // TYPE_CLASS_TEXT gives a plain one-line text keyboard.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(teamNameLabel)
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        // The name is sized by its length: empty falls back to HOME, over 8
                        // characters uses fitLongNameSize, anything else fitTextSize. Clients get
                        // it as ",lefna" followed by the name.
                        leftTeamText.setText(input.getText().toString());
                        if (leftTeamText.getText().length() <= 0) {
                            leftTeamText.setText("HOME");
                            fitTextSize(leftTeamText);
                        } else if (leftTeamText.getText().length() > 8) {
                            fitLongNameSize(leftTeamText);
                        } else {
                            fitTextSize(leftTeamText);
                        }
                        sendEvent(",lefna" + leftTeamText.getText());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .create();

        // Once the field has focus, the cursor moves to the end and the soft keyboard is forced
        // visible.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    input.setSelection(input.getText().length());
                    alertDialog.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // Enter repeats the OK path and dismisses the dialog itself, since a key press alone does
        // not close it; returning true keeps Enter out of the field.
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    Digitimer6.playClick();
                    leftTeamText.setText(input.getText().toString());
                    if (leftTeamText.getText().length() <= 0) {
                        leftTeamText.setText("HOME");
                        fitTextSize(leftTeamText);
                    } else if (leftTeamText.getText().length() > 8) {
                        fitLongNameSize(leftTeamText);
                    } else {
                        fitTextSize(leftTeamText);
                    }
                    sendEvent(",lefna" + leftTeamText.getText());
                    alertDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The dialog is shown only after both listeners are attached.
        alertDialog.show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  applyColors — pick backgrounds and colour values for both teams
    //  (unknown names fall back to orange) and apply them.
    // ════════════════════════════════════════════════════════════════════════
    public void applyColors() {
        // ── Left team ────────────────────────────────────────────────────────
        if (leftTeamColor.contains("white")) {
            // Drawable order on each side: 1 down, 2 up, 3 team name, 4 penalty, 5 timeout; the
            // right side uses 6 to 10 in the same order.
            leftDownBg = whiteButton1;
            leftUpBg = whiteButton2;
            leftTeamBg = whiteButton3;
            leftPenaltyBg = whiteButton4;
            leftTimeoutBg = whiteButton5;
            leftTeamColorValue = whiteColor;
        } else if (leftTeamColor.contains("red")) {
            leftDownBg = redButton1;
            leftUpBg = redButton2;
            leftTeamBg = redButton3;
            leftPenaltyBg = redButton4;
            leftTimeoutBg = redButton5;
            leftTeamColorValue = redColor;
        } else if (leftTeamColor.contains("blue")) {
            leftDownBg = blueButton1;
            leftUpBg = blueButton2;
            leftTeamBg = blueButton3;
            leftPenaltyBg = blueButton4;
            leftTimeoutBg = blueButton5;
            leftTeamColorValue = blueColor;
        } else if (leftTeamColor.contains("orange")) {
            leftDownBg = orangeButton1;
            leftUpBg = orangeButton2;
            leftTeamBg = orangeButton3;
            leftPenaltyBg = orangeButton4;
            leftTimeoutBg = orangeButton5;
            leftTeamColorValue = orangeColor;
        } else if (leftTeamColor.contains("pink")) {
            leftDownBg = pinkButton1;
            leftUpBg = pinkButton2;
            leftTeamBg = pinkButton3;
            leftPenaltyBg = pinkButton4;
            leftTimeoutBg = pinkButton5;
            leftTeamColorValue = pinkColor;
        } else if (leftTeamColor.contains("yellow")) {
            leftDownBg = yellowButton1;
            leftUpBg = yellowButton2;
            leftTeamBg = yellowButton3;
            leftPenaltyBg = yellowButton4;
            leftTimeoutBg = yellowButton5;
            leftTeamColorValue = yellowColor;
        } else if (leftTeamColor.contains("green")) {
            leftDownBg = greenButton1;
            leftUpBg = greenButton2;
            leftTeamBg = greenButton3;
            leftPenaltyBg = greenButton4;
            leftTimeoutBg = greenButton5;
            leftTeamColorValue = greenColor;
        } else if (leftTeamColor.contains("lightBlue")) {
            leftDownBg = aquaButton1;
            leftUpBg = aquaButton2;
            leftTeamBg = aquaButton3;
            leftPenaltyBg = aquaButton4;
            leftTimeoutBg = aquaButton5;
            leftTeamColorValue = lightBlueColor;
        } else {
            leftDownBg = orangeButton1;
            leftUpBg = orangeButton2;
            leftTeamBg = orangeButton3;
            leftPenaltyBg = orangeButton4;
            leftTimeoutBg = orangeButton5;
            leftTeamColorValue = orangeColor;
        }

        // ── Right team ───────────────────────────────────────────────────────
        if (rightTeamColor.contains("white")) {
            rightDownBg = whiteButton6;
            rightUpBg = whiteButton7;
            rightTeamBg = whiteButton8;
            rightPenaltyBg = whiteButton9;
            rightTimeoutBg = whiteButton10;
            rightTeamColorValue = whiteColor;
        } else if (rightTeamColor.contains("red")) {
            rightDownBg = redButton6;
            rightUpBg = redButton7;
            rightTeamBg = redButton8;
            rightPenaltyBg = redButton9;
            rightTimeoutBg = redButton10;
            rightTeamColorValue = redColor;
        } else if (rightTeamColor.contains("blue")) {
            rightDownBg = blueButton6;
            rightUpBg = blueButton7;
            rightTeamBg = blueButton8;
            rightPenaltyBg = blueButton9;
            rightTimeoutBg = blueButton10;
            rightTeamColorValue = blueColor;
        } else if (rightTeamColor.contains("orange")) {
            rightDownBg = orangeButton6;
            rightUpBg = orangeButton7;
            rightTeamBg = orangeButton8;
            rightPenaltyBg = orangeButton9;
            rightTimeoutBg = orangeButton10;
            rightTeamColorValue = orangeColor;
        } else if (rightTeamColor.contains("pink")) {
            rightDownBg = pinkButton6;
            rightUpBg = pinkButton7;
            rightTeamBg = pinkButton8;
            rightPenaltyBg = pinkButton9;
            rightTimeoutBg = pinkButton10;
            rightTeamColorValue = pinkColor;
        } else if (rightTeamColor.contains("yellow")) {
            rightDownBg = yellowButton6;
            rightUpBg = yellowButton7;
            rightTeamBg = yellowButton8;
            rightPenaltyBg = yellowButton9;
            rightTimeoutBg = yellowButton10;
            rightTeamColorValue = yellowColor;
        } else if (rightTeamColor.contains("green")) {
            rightDownBg = greenButton6;
            rightUpBg = greenButton7;
            rightTeamBg = greenButton8;
            rightPenaltyBg = greenButton9;
            rightTimeoutBg = greenButton10;
            rightTeamColorValue = greenColor;
        } else if (rightTeamColor.contains("lightBlue")) {
            rightDownBg = aquaButton6;
            rightUpBg = aquaButton7;
            rightTeamBg = aquaButton8;
            rightPenaltyBg = aquaButton9;
            rightTimeoutBg = aquaButton10;
            rightTeamColorValue = lightBlueColor;
        } else {
            rightDownBg = orangeButton6;
            rightUpBg = orangeButton7;
            rightTeamBg = orangeButton8;
            rightPenaltyBg = orangeButton9;
            rightTimeoutBg = orangeButton10;
            rightTeamColorValue = orangeColor;
        }

        // The colour names go out as stored, e.g. ",lefcoorange".
        sendEvent(",lefco" + leftTeamColor);
        sendEvent(",rigco" + rightTeamColor);

        // Before loadDrawables has run these backgrounds are null, and setting a null background
        // clears it.
        leftUpButton.setBackgroundDrawable(leftUpBg);
        leftDownButton.setBackgroundDrawable(leftDownBg);
        leftTeamText.setBackgroundDrawable(leftTeamBg);
        leftScoreText.setTextColor(leftTeamColorValue);
        leftUpButton.setTextColor(leftTeamColorValue);
        leftDownButton.setTextColor(leftTeamColorValue);
        leftTeamText.setTextColor(leftTeamColorValue);

        rightUpButton.setBackgroundDrawable(rightUpBg);
        rightDownButton.setBackgroundDrawable(rightDownBg);
        rightTeamText.setBackgroundDrawable(rightTeamBg);
        rightScoreText.setTextColor(rightTeamColorValue);
        rightUpButton.setTextColor(rightTeamColorValue);
        rightDownButton.setTextColor(rightTeamColorValue);
        rightTeamText.setTextColor(rightTeamColorValue);

        // The timeout and penalty buttons take the new colour and backgrounds through their own
        // update methods.
        updateTimeoutButtons();
        updatePenaltyButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  showRightTeamColorDialog — pick the right team's colour
    // ════════════════════════════════════════════════════════════════════════
    public void showRightTeamColorDialog() {
        // Same lists and index link as showLeftTeamColorDialog.
        final String[] colorLabels = new String[]{
                "White", "Red", "Blue", "Orange", "Pink", "Yellow", "Green", "Lightblue"
        };
        final String[] colorValues = new String[]{
                "white", "red", "blue", "orange", "pink", "yellow", "green", "lightBlue"
        };
        new AlertDialog.Builder(this)
                .setTitle(teamColorLabel)
                .setItems(colorLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        rightTeamColor = colorValues[which];
                        applyColors();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  setUpIntervalTimer — set the main timer to the interval length
    // ════════════════════════════════════════════════════════════════════════
    public void setUpIntervalTimer() {
        // A timeout is ended first; its saved game time is not restored, because the timer now
        // loads the interval length.
        if (timeoutActive) {
            setTimeoutMode(false);
        }
        // Interval mode turns the timer white and tells clients.
        setIntervalMode(true);
        // Example: the default 10:00 gives 600,000 ms. The timer is not started here.
        remainingMillis = intervalMillis;
        updateMainTimerText();
        mainTimer = new MainCountdownTimer(remainingMillis, 10L);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  editRightTeamName — type a new right team name (OK or Enter)
    //
    //  An empty name falls back to "GUEST"; the default name is not pre-filled.
    // ════════════════════════════════════════════════════════════════════════
    public void editRightTeamName() {
        final EditText input = new EditText(this);
        String currentName = rightTeamText.getText().toString();

        // Left empty only when the name is exactly GUEST, the default.
        if (!currentName.contains("GUEST") || rightTeamText.getText().length() != 5) {
            input.setText(currentName);
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(teamNameLabel)
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Digitimer6.playClick();
                        rightTeamText.setText(input.getText().toString());
                        if (rightTeamText.getText().length() <= 0) {
                            rightTeamText.setText("GUEST");
                            fitTextSize(rightTeamText);
                        } else if (rightTeamText.getText().length() > 8) {
                            fitLongNameSize(rightTeamText);
                        } else {
                            fitTextSize(rightTeamText);
                        }
                        sendEvent(",rigna" + rightTeamText.getText());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Digitimer6.playClick();
                    }
                })
                .create();

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    input.setSelection(input.getText().length());
                    alertDialog.getWindow()
                            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    Digitimer6.playClick();
                    rightTeamText.setText(input.getText().toString());
                    if (rightTeamText.getText().length() <= 0) {
                        rightTeamText.setText("GUEST");
                        fitTextSize(rightTeamText);
                    } else if (rightTeamText.getText().length() > 8) {
                        fitLongNameSize(rightTeamText);
                    } else {
                        fitTextSize(rightTeamText);
                    }
                    sendEvent(",rigna" + rightTeamText.getText());
                    alertDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        alertDialog.show();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  updateLayoutMode — apply display mode (controls hidden) and the
    //  full-screen setting; any change re-sizes the scores shortly after.
    // ════════════════════════════════════════════════════════════════════════
    public void updateLayoutMode() {
        boolean layoutChanged = false;

        // Nothing happens unless the mode changed since the last call, so repeated calls are
        // cheap.
        if (displayTextShown != appliedDisplayTextShown) {
            appliedDisplayTextShown = displayTextShown;
            // Display mode hides every control; the centre keeps the coin or the shot clock
            // visible, and whistle mode leaves the centre empty.
            if (displayTextShown) {
                displayText.setVisibility(View.VISIBLE);
                leftButtonLayout.setVisibility(View.INVISIBLE);
                rightButtonLayout.setVisibility(View.INVISIBLE);
                menuButton.setVisibility(View.INVISIBLE);
                minuteUpButton.setVisibility(View.INVISIBLE);
                minuteDownButton.setVisibility(View.INVISIBLE);
                secondUpButton.setVisibility(View.INVISIBLE);
                secondDownButton.setVisibility(View.INVISIBLE);
                centerButtonText.setVisibility(View.INVISIBLE);

                if (centerMode.contains("coin")) {
                    coinFrame.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.INVISIBLE);
                    clockLayout.setVisibility(View.INVISIBLE);
                } else if (centerMode.contains("whistle")) {
                    coinFrame.setVisibility(View.INVISIBLE);
                    menuButton.setVisibility(View.INVISIBLE);
                    clockLayout.setVisibility(View.INVISIBLE);
                } else {
                    coinFrame.setVisibility(View.INVISIBLE);
                    menuButton.setVisibility(View.INVISIBLE);
                    clockLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Control mode brings the controls back, and the centre follows the same rules as
                // updateCenterMode.
                displayText.setVisibility(View.INVISIBLE);
                leftButtonLayout.setVisibility(View.VISIBLE);
                rightButtonLayout.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.VISIBLE);
                minuteUpButton.setVisibility(View.VISIBLE);
                minuteDownButton.setVisibility(View.VISIBLE);
                secondUpButton.setVisibility(View.VISIBLE);
                secondDownButton.setVisibility(View.VISIBLE);
                centerButtonText.setVisibility(View.VISIBLE);

                if (centerMode.contains("coin")) {
                    coinFrame.setVisibility(View.VISIBLE);
                    menuButton.setVisibility(View.INVISIBLE);
                    clockLayout.setVisibility(View.INVISIBLE);
                } else if (centerMode.contains("whistle")) {
                    coinFrame.setVisibility(View.INVISIBLE);
                    menuButton.setVisibility(View.VISIBLE);
                    clockLayout.setVisibility(View.INVISIBLE);
                } else {
                    coinFrame.setVisibility(View.INVISIBLE);
                    menuButton.setVisibility(View.INVISIBLE);
                    clockLayout.setVisibility(View.VISIBLE);
                }
            }
            layoutChanged = true;
        }

        // appliedFullScreen starts out as the opposite value, so the first call always applies the
        // window flag.
        if (fullScreenEnabled != appliedFullScreen) {
            // The window flag is written only on a real change.
            appliedFullScreen = fullScreenEnabled;
            if (fullScreenEnabled) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            layoutChanged = true;
        }

        // Starting the delay lets the new layout be measured before the scores are sized.
        if (layoutChanged) {
            // Score sizing is delayed through ScoreResizeDelay so the new layout can settle first.
            scoreResizeDelay.start();
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  swapTeams — swap scores, colours, names, timeouts and penalties
    // ════════════════════════════════════════════════════════════════════════
    public void swapTeams() {
        // Each pair is swapped and then redrawn, so clients receive scores, colours, names,
        // timeouts and penalties in that order.
        int swappedScore = leftScore;
        leftScore = rightScore;
        rightScore = swappedScore;
        updateScoreText();

        String swappedColor = leftTeamColor;
        leftTeamColor = rightTeamColor;
        rightTeamColor = swappedColor;
        // applyColors already redraws the timeout and penalty buttons with the old counts; they
        // are drawn again once their counts are swapped below.
        applyColors();

        // The names move as text, and each side is re-sized by its new length.
        String swappedName = leftTeamText.getText().toString();
        leftTeamText.setText(rightTeamText.getText().toString());
        rightTeamText.setText(swappedName);
        sendEvent(",lefna" + leftTeamText.getText());
        sendEvent(",rigna" + rightTeamText.getText());

        if (leftTeamText.getText().length() > 8) {
            fitLongNameSize(leftTeamText);
        } else {
            fitTextSize(leftTeamText);
        }
        if (rightTeamText.getText().length() > 8) {
            fitLongNameSize(rightTeamText);
        } else {
            fitTextSize(rightTeamText);
        }

        // Timeout counts follow their team to the other side.
        int swappedTimeout = leftTimeoutCount;
        leftTimeoutCount = rightTimeoutCount;
        rightTimeoutCount = swappedTimeout;
        updateTimeoutButtons();

        // Penalty counts follow their team to the other side.
        int swappedPenalty = leftPenaltyCount;
        leftPenaltyCount = rightPenaltyCount;
        rightPenaltyCount = swappedPenalty;
        updatePenaltyButtons();

        // Time left, running flag and card colour move together, so each penalty keeps its time,
        // colour and visibility on its new side.
        int swappedMillis = leftPenaltyMillis;
        leftPenaltyMillis = rightPenaltyMillis;
        rightPenaltyMillis = swappedMillis;

        boolean swappedPenaltyRunning = leftPenaltyRunning;
        leftPenaltyRunning = rightPenaltyRunning;
        rightPenaltyRunning = swappedPenaltyRunning;

        String swappedCardColor = leftCardColor;
        leftCardColor = rightCardColor;
        rightCardColor = swappedCardColor;

        // refreshPenalties redraws both penalty displays and builds new timers from the swapped
        // times.
        refreshPenalties();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  resetPenalties — both penalty counts to 0
    // ════════════════════════════════════════════════════════════════════════
    public void resetPenalties() {
        // Both buttons go back to the plain Penalty label.
        leftPenaltyCount = 0;
        rightPenaltyCount = 0;
        updatePenaltyButtons();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  toggleClockTimer — start the shot clock, or stop and reset it
    // ════════════════════════════════════════════════════════════════════════
    public void toggleClockTimer() {
        // The shot clock has no pause: a tap while it runs puts it back to full time.
        if (shotClockRunning) {
            clockTimer.cancel();
            setShotClockRunning(false);
            resetShotClock();
        } else {
            // clockTimer was built by resetShotClock for the full time, and start() runs it.
            clockTimer.start();
            setShotClockRunning(true);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  clearPenalties — hide and clear both penalties and reset their counts
    // ════════════════════════════════════════════════════════════════════════
    public void clearPenalties() {
        // Hiding first clears both running flags, so later starts of the game clock leave the
        // penalty timers alone; the texts then show 0 and the counts return to Penalty.
        setLeftPenaltyVisible(false);
        setRightPenaltyVisible(false);
        leftPenaltyMillis = 0;
        rightPenaltyMillis = 0;
        updateLeftPenaltyText();
        updateRightPenaltyText();
        resetPenalties();
    }

    /**
     * Shot clock countdown. At 0 it sounds the horn and stops the main timer.
     */
    protected class ClockCountDownTimer extends CountDownTimer {
        /**
         * resetShotClock creates it with a 10 ms tick.
         */
        public ClockCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The value is pinned to 0 so the display reads " 0" rather than the last tick's time.
            setShotClockRunning(false);
            clockMillis = 0;
            updateClockText();
            // In the background the notification shows the shot clock's final value.
            if (mirrorToNotification) {
                showNotification(clockDisplayText);
            }
            playShortBuzzer();
            // An expired shot clock stops the game clock, which keeps its remaining time.
            if (mainTimerRunning) {
                toggleMainTimer();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick stores the time left, and the display rounds it up.
            clockMillis = (int) millisUntilFinished;
            updateClockText();
            if (mirrorToNotification) {
                showNotification(clockDisplayText);
            }
        }
    }

    /**
     * Counts down the right penalty; created by startRightPenalty and rebuilt on every pause,
     * adjustment and swap.
     */
    private class RightPenaltyTimer extends CountDownTimer {
        public RightPenaltyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Running out hides the penalty, lowers the count and sounds the horn.
            finishRightPenalty();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Storing each tick lets a rebuilt timer resume at the right time.
            rightPenaltyMillis = (int) millisUntilFinished;
            updateRightPenaltyText();
        }
    }

    /**
     * Counts down the left penalty; created by startLeftPenalty and rebuilt on every pause,
     * adjustment and swap.
     */
    private class LeftPenaltyTimer extends CountDownTimer {
        public LeftPenaltyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Running out hides the penalty, lowers the count and sounds the horn.
            finishLeftPenalty();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Storing each tick lets a rebuilt timer resume at the right time.
            leftPenaltyMillis = (int) millisUntilFinished;
            updateLeftPenaltyText();
        }
    }

    /**
     * Short delay after a layout change; then the scores are re-sized.
     */
    protected class ScoreResizeDelay extends CountDownTimer {

        /**
         * onCreate creates the first instance with 10 ms and a 10 ms tick.
         */
        public ScoreResizeDelay(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // onFinish puts a fresh 10 ms instance into the field before sizing, so the next
            // layout change starts that one.
            scoreResizeDelay = new ScoreResizeDelay(10L, 10L);
            autoSizeScore();
        }

        /**
         * Ticks do nothing; only the end of the delay matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Keeps the coin turning: on every repeat the shown side changes and the
     * next half-turn is started while the flip is running.
     */
    private class CoinFlipListener implements Animation.AnimationListener {
        /**
         * The angles and depth are passed to each next listener, so the whole flip uses the values
         * of its first call.
         */
        private float midAngle;
        private float endAngle;
        private float depth;

        public CoinFlipListener(float midAngle, float endAngle, float depth) {
            this.midAngle = midAngle;
            this.endAngle = endAngle;
            this.depth = depth;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // The next animation is posted rather than started inside the callback, so it begins
            // after the current callback has returned.
            coinFrame.post(new Runnable() {
                @Override
                public void run() {
                    // Once coinFlipping is false no new half-turn starts, and the face last shown
                    // stays.
                    if (coinFlipping) {
                        // Every half-turn clicks, so a flip sounds as a fast run of clicks.
                        Digitimer6.playClick();
                        String sideEvent;
                        if (coinShowsHeads) {
                            coinShowsHeads = false;
                            // Outside coin mode, when not in display mode, both faces stay hidden;
                            // otherwise the new face shows and the mode button reads heads or
                            // tails.
                            if (!centerMode.contains("coin") && !displayTextShown) {
                                coinHeadsView.setVisibility(View.INVISIBLE);
                                coinTailsView.setVisibility(View.INVISIBLE);
                            } else {
                                coinHeadsView.setVisibility(View.INVISIBLE);
                                coinTailsView.setVisibility(View.VISIBLE);
                                centerButtonText.setText(tailsLabel);
                            }
                            // Heads to tails runs the second half-turn, from mid to end with the
                            // last argument false; tails to heads runs the first half again, from
                            // start to mid with true.
                            Animation nextAnimation = new FlipAnimation(midAngle, endAngle,
                                    coinPivotX, coinPivotY, depth, false);
                            nextAnimation.setDuration(flipDuration);
                            nextAnimation.setAnimationListener(new CoinFlipListener(midAngle, endAngle, depth));
                            nextAnimation.setRepeatCount(1);
                            coinFrame.startAnimation(nextAnimation);
                            sideEvent = ",cointtails";
                        } else {
                            coinShowsHeads = true;
                            if (!centerMode.contains("coin") && !displayTextShown) {
                                coinHeadsView.setVisibility(View.INVISIBLE);
                                coinTailsView.setVisibility(View.INVISIBLE);
                            } else {
                                coinHeadsView.setVisibility(View.VISIBLE);
                                coinTailsView.setVisibility(View.INVISIBLE);
                                centerButtonText.setText(headsLabel);
                            }
                            Animation nextAnimation = new FlipAnimation(flipStartAngle, midAngle,
                                    coinPivotX, coinPivotY, depth, true);
                            nextAnimation.setDuration(flipDuration);
                            nextAnimation.setAnimationListener(new CoinFlipListener(midAngle, endAngle, depth));
                            nextAnimation.setRepeatCount(1);
                            coinFrame.startAnimation(nextAnimation);
                            sideEvent = ",cointheads";
                        }
                        // Each change of face is sent, so clients can follow the flip.
                        sendEvent(sideEvent);
                    }
                }
            });
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Main game clock; also counts team timeouts and the interval.
     */
    private class MainCountdownTimer extends CountDownTimer {

        /**
         * Built with a 10 ms tick wherever it is created in this class.
         */
        public MainCountdownTimer(long totalMillis, long tickInterval) {
            super(totalMillis, tickInterval);
        }

        @Override
        public void onFinish() {
            // Pinned to 0 so the display reads " 0.0" instead of the last tick's time.
            remainingMillis = 0;
            updateMainTimerText();
            if (mirrorToNotification) {
                showNotification(timeText);
            }
            // The long buzzer marks a period end, the short one the end of a timeout or the
            // interval.
            if (!intervalActive && !timeoutActive) {
                playBuzzer();   // End of a period
            } else {
                playShortBuzzer();  // End of a timeout or the interval
            }
            // The timer is marked stopped before finishTimeout runs. finishTimeout then skips its
            // own toggleMainTimer and buzzer, since the buzzer already sounded above, and only
            // brings back the saved game time.
            toggleMainTimer();
            if (timeoutActive) {
                finishTimeout();
            } else if (intervalEnabled) {
                // With the interval enabled, a period end starts the interval
                // and the interval end only restores the timer colour
                if (intervalActive) {
                    // End of the interval: the timer colour goes back to red, and the clock waits
                    // at 0.
                    setIntervalMode(false);
                } else {
                    // End of a period: the interval length is loaded into the main timer.
                    setUpIntervalTimer();
                }
                // intervalActive is true here only when setUpIntervalTimer has just run. A period
                // end therefore starts the interval at once, while the end of the interval leaves
                // the timer stopped at 0. The next tap on the timer then moves on to the next
                // period.
                if (intervalActive) {
                    // The interval starts counting without a tap.
                    setRunning(true);
                    mainTimer.start();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every 10 ms tick stores the time left and redraws it; a later stop rebuilds the
            // timer from this value.
            remainingMillis = (int) millisUntilFinished;
            updateMainTimerText();
            if (mirrorToNotification) {
                showNotification(timeText);
            }
        }
    }
}
