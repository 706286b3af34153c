/*
 * Runs a game scoreboard: a main countdown clock, up to two running penalty timers per side fed
 * from a penalty queue, a timeout countdown, scores, shots, timeouts, periods and goal records
 * with scorer and assists. onTouch picks a quick action or a dialog by editModeOn, and the dialogs
 * call the same mutators that the timer callbacks use. The display updaters set their view and
 * hand an event string to sendEvent, which forwards it only in isConnectedMode. onCreate binds
 * views and sounds; loadResourcesAndPrefs, reached through applyLandscapeLayout in landscape,
 * reads preferences, builds dialogs, attaches listeners and resets the match. Text sizes are
 * fitted on worker threads and posted back through uiHandler.
 */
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
import android.view.Window;
import android.view.WindowManager;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the touch and long-click listener of its own views, attached in
 * loadResourcesAndPrefs, so onTouch and onLongClick compare the view argument against the bound
 * fields to decide what to do.
 */
public class DigitimerM extends ComponentActivity implements View.OnTouchListener,
        View.OnLongClickListener {
    /**
     * Created in onCreate and played by playPeriodEndSound when the game clock reaches zero,
     * unless it is already playing or sound is off.
     */
    static MediaPlayer hornPlayer;
    /**
     * Played by playTimeoutEndSound when a timeout countdown finishes or is ended from the dialog.
     */
    static MediaPlayer beepPlayer;
    /**
     * Played by playPenaltySound when a penalty slot timer finishes, which also needs
     * penaltySoundOn.
     */
    static MediaPlayer penaltyEndPlayer;
    /**
     * Set to loop in onCreate; startHorn and stopHorn use it only when SDK_INT equals 18, and the
     * SoundPool stream on every other level.
     */
    static MediaPlayer hornLoopPlayer;
    /**
     * Built in onCreate for up to 100 streams; soundIds[1] holds the horn and soundIds[2] the
     * button click.
     */
    static SoundPool soundPool;
    /**
     * Only indexes 1 and 2 are loaded, matching the indexes that startHorn and playClickSound
     * play.
     */
    static int[] soundIds;
    /**
     * Stream returned by the first looping horn play; stopHorn pauses it and later startHorn calls
     * resume the same stream.
     */
    static int streamId;
    /**
     * False until startHorn first plays the horn; after that startHorn resumes the saved stream
     * instead of starting a second one.
     */
    static boolean soundLoaded;
    static int colorAqua;
    static int colorWhite;
    static int colorDarkGray;
    static int colorBlack;
    static int colorBlue;
    static int colorTextDefault;
    static int activeColor;
    static int activeColor2;
    static int accentColor;
    /**
     * Default shared preferences, assigned first thing in onCreate; static, so the worker threads
     * of the fit methods can read and write the stored sizes through it.
     */
    static SharedPreferences prefs;
    static Drawable whiteButton1;
    static Drawable borderDrawable;
    static boolean vibrationOn;
    static boolean scoreReset;
    /**
     * Drives updateWakeLock: true keeps the screen wake lock held, false releases it. Read from
     * pref_screen_lock with default true.
     */
    static boolean screenLock;
    static int langSetting;
    /**
     * Read when each sound is about to play; re-read from pref_sound whenever the settings dialog
     * closes, before its click sound plays.
     */
    static boolean soundEnabled;
    TextView leftNameView;
    TextView textView1;
    boolean penaltyIsNew;
    boolean flag1;
    boolean flag2;
    TextView rightNameView;
    TextView textView2;
    LinearLayout linearLayout1;
    PowerManager powerManager;
    boolean flag3;
    String teamNameTitle;
    TextView textView3;
    TextView textView4;
    PowerManager.WakeLock wakeLock;
    boolean centerMode;
    TextView textView5;
    TextView textView6;
    TextView textView7;
    String text1;
    boolean flag4;
    TextView textView8;
    TextView textView9;
    TextView textView10;
    String text2;
    boolean flag5;
    TextView textView11;
    TextView textView12;
    TextView textView13;
    String text3;
    boolean flag6;
    TextView textView14;
    TextView textView15;
    TextView textView16;
    String text4;
    boolean flag7;
    TextView textView17;
    LeftSlot1Timer leftSlot1Timer;
    TextView textView18;
    String text5;
    boolean bluetoothEnabled;
    TextView textView19;
    LeftSlot2Timer leftSlot2Timer;
    ImageView imageView1;
    boolean flag8;
    String text6;
    int number1;
    ImageView imageView2;
    /**
     * Last repeater thread started by onLongClick; only one reference is kept, so a second held
     * button replaces it.
     */
    Thread holdThread;
    int number2;
    int offsetCount;
    RightSlot2Timer penaltyTimerTwo;
    TextView textView20;
    /**
     * Written on the main thread by onLongClick and onTouch and read by the secondDownRepeater
     * loop on its worker thread.
     */
    boolean secondDownPressed;
    int number3;
    String text7;
    boolean flag9;
    TextView textView21;
    /**
     * Written on the main thread by onLongClick and onTouch and read by the secondUpRepeater loop
     * on its worker thread.
     */
    boolean secondUpPressed;
    int number4;
    String text8;
    boolean flag10;
    String[] textList1;
    boolean holdingValue;
    boolean flag11;
    TextView textView22;
    boolean flag12;
    String[] textList2;
    boolean holdingValueAlt;
    Dialog dialog1;
    String text9;
    boolean flag13;
    String[] textList3;
    Toast toast;
    String confirmTitle;
    String text10;
    String[] textList4;
    NotificationManager notificationManager;
    String confirmMessage;
    String text11;
    String[] textList5;
    Notification notification;
    String confirmDetail;
    String text12;
    String[] textList6;
    NotificationCompat.Builder notificationBuilder;
    String confirmAltLabel;
    String text13;
    String[] textList7;
    PendingIntent pendingIntent;
    String text14;
    TextView textView23;
    String[] textList8;
    Intent intent;
    String text15;
    TextView textView24;
    String[] textList9;
    boolean flag14;
    /**
     * Registered in onCreate on API level S and later; requestBluetoothPermissions launches it
     * only on those levels, so it is never launched unregistered.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    int stepCount;
    TextView textView25;
    String[] textList10;
    /**
     * Created once the needed permissions are held, or directly below API level S; sendEvent,
     * showDisconnectDialog and onDestroy use it while isConnectedMode is set.
     */
    BluetoothController bluetoothHelper;
    ImageView imageView3;
    TextView textView26;
    String[] textList11;
    boolean flag15;
    Dialog dialog2;
    TextView textView27;
    Dialog entryDialog;
    boolean flag16;
    int number5;
    TextView textView28;
    String entryDialogMode;
    TextView textView29;
    int number6;
    TextView textView30;
    int number7;
    boolean flag17;
    String text16;
    TextView textView31;
    String entryTime;
    /**
     * One-shot 10 ms delay started by startDummyAndButtonFit; when it ends it fits the title and
     * the timeout counts.
     */
    TitleFitDelayTimer titleFitDelayTimer;
    String text17;
    TextView textView32;
    String entryFirstText;
    /**
     * One-shot 10 ms delay started by refreshViews after a layout flag changes; when it ends it
     * starts the dummy and button fits.
     */
    FitDelayTimer fitDelayTimer;
    String text18;
    TextView textView33;
    String entrySecondText;
    boolean flag18;
    String text19;
    TextView textView34;
    RelativeLayout relativeLayout1;
    boolean flag19;
    ImageView imageView4;
    TextView textView35;
    TextView textView36;
    boolean flag20;
    boolean flag21;
    TextView textView37;
    TextView textView38;
    LinearLayout linearLayout2;
    LinearLayout linearLayout3;
    TextView textView39;
    TextView textView40;
    LinearLayout linearLayout4;
    Button controlButton1;
    TextView textView41;
    TextView textView42;
    TextView textView43;
    Button controlButton2;
    TextView textView44;
    int number8;
    TextView textView45;
    Button controlButton3;
    LinearLayout linearLayout5;
    int extraCount;
    TextView textView46;
    Button controlButton4;
    LinearLayout linearLayout6;
    String text20;
    TextView textView47;
    TextView textView48;
    String text21;
    Drawable orangeButton2;
    /**
     * Banner built and loaded by setUpAdView and destroyed in onDestroy.
     */
    AdView adView;
    ImageView imageView5;
    TextView textView49;
    TextView textView50;
    Drawable aquaButton1;
    AdView adViewAlt;
    String text22;
    int number9;
    TextView textView51;
    Drawable redButton1;
    AdView adViewExtra;
    String text23;
    int rightPenaltyCount;
    Drawable redButton2;
    boolean flag22;
    String text24;
    String[] textList12;
    RelativeLayout relativeLayout2;
    Drawable orangeButton1;
    ConsentInformation libraryComponent;
    TextView textView52;
    String[] textList13;
    TextView textView53;
    Drawable greenButton1;
    boolean flag23;
    TextView textView54;
    TextView textView55;
    Drawable greenButton2;
    TextView textView56;
    int number10;
    Drawable aquaButton2;
    TextView textView57;
    TextView textView58;
    boolean[] flagList1;
    boolean flag24;
    Drawable whiteButton2;
    TextView textView59;
    TextView textView60;
    boolean[] flagList2;
    int leftTally;
    Dialog dialog3;
    TextView textView61;
    TextView textView62;
    Dialog penaltyDialog;
    int rightTally;
    boolean flag25;
    int number11;
    TextView textView63;
    String penaltyDialogMode;
    String tallyTitle;
    boolean flag26;
    String text25;
    TextView textView64;
    int number12;
    String tallyAltLabel;
    int number13;
    boolean inputLocked;
    TextView textView65;
    String penaltyMinutes;
    String text26;
    int number14;
    boolean resumeAfterReset;
    TextView textView66;
    int number15;
    String text27;
    int tallyLimit;
    // Repeats the step every 100 ms while the button is held.
    public Runnable secondDownRepeater = new Runnable() {
        @Override
        public void run() {
            // onTouch clears the flag on ACTION_UP from the main thread; the loop checks it before
            // each sleep, so a release during the sleep still lets one more step be posted.
            while (secondDownPressed) {
                try {
                    // An interrupt is swallowed, so the loop keeps going until the flag is
                    // cleared.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // The clock fields and views belong to the main thread, so each step is posted to
                // repeatHandler rather than run on this worker thread.
                repeatHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClickSound();
                        // Source 0 makes minusSecond do nothing while the clock runs, so holding
                        // the button only adjusts a stopped clock.
                        minusSecond(0);
                    }
                });
            }
        }
    };
    /**
     * Started by onLongClick on secondUpButton; its loop ends once ACTION_UP on that button clears
     * secondUpPressed.
     */
    public Runnable secondUpRepeater = new Runnable() {
        @Override
        public void run() {
            // Same pattern as the fourth loop. It steps the time up instead of down while
            // secondUpPressed stays true.
            while (secondUpPressed) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                repeatHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClickSound();
                        // plusSecond wraps above 5999999 ms, so holding the button long enough
                        // cycles the clock through zero.
                        plusSecond(0);
                    }
                });
            }
        }
    };
    /**
     * Started by onLongClick on minuteUpButton; every 100 ms it posts a one-minute step until
     * ACTION_UP clears minuteUpPressed.
     */
    public Runnable minuteUpRepeater = new Runnable() {
        @Override
        public void run() {
            while (minuteUpPressed) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                repeatHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClickSound();
                        // Each step adds 60000 ms to a stopped clock; from 5970000 the sum 6030000
                        // is wrapped by plusMinute to 30000.
                        plusMinute(0);
                    }
                });
            }
        }
    };
    public Runnable minuteDownRepeater = new Runnable() {
        @Override
        public void run() {
            // Same as minuteUpRepeater but drives the alternate value while minuteDownPressed
            // stays true.
            while (minuteDownPressed) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                repeatHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClickSound();
                        // Each step removes 60000 ms from a stopped clock; from 30000 the result
                        // -30000 wraps to 5970000, shown as 99:30.
                        minusMinute(0);
                    }
                });
            }
        }
    };
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * the repeater posts run there. A delivered message stops holdThread and clears the reference.
     */
    private Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Thread thread = holdThread;
            if (thread != null) {
                thread.stop();
                holdThread = null;
            }
        }
    };
    /**
     * Same four permission names as bluetoothPermissions, which is the array the permission
     * request uses.
     */
    private String[] PERMISSIONS = {
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADMIN" };

    /**
     * Second stage of the text-fit chain: startDummyAndButtonFit starts it, and 10 ms later it
     * fits the title and the timeout counts for the current layout.
     */
    protected class TitleFitDelayTimer extends CountDownTimer {
        public TitleFitDelayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Rearmed the same way as FitDelayTimer. The sound and the text fit use the same index,
            // 3 or 2.
            titleFitDelayTimer = new TitleFitDelayTimer(10L, 10L);
            // 3 selects the center-layout variant, which makes fitTimeoutTextSize measure against
            // the wide timeout frame; 2 is the other layout.
            int idx = centerMode ? 3 : 2;
            startTitleFit(idx);
            fitTimeoutTextSize(idx);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Counts a timeout down; each 10 ms tick stores the remaining time in timeoutRemainingMs and
     * redraws the seconds. Started by startTimeout and setTimeoutRemaining, and by toggleEditMode
     * after edit mode rebuilt it.
     */
    protected class TimeoutCountdown extends CountDownTimer {
        public TimeoutCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Hiding the overlay first brings the end button back before the final zero is drawn
            // and the end beep plays.
            setTimeoutVisible(false);
            DigitimerM.timeoutRemainingMs = 0;
            updateTimeoutClock();
            playTimeoutEndSound();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // timeoutRemainingMs holds the timeout's remaining milliseconds. It is static, so every
            // instance of this activity sees it.
            DigitimerM.timeoutRemainingMs = (int) millisUntilFinished;
            updateTimeoutClock();
        }
    }

    /**
     * Has to run during onCreate, because an AndroidX result launcher must be registered before
     * the activity is started. The callback map holds one granted flag per requested permission.
     */
    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), map -> {
                    // Any refused permission stores pref_bluetooth as false; commit writes it
                    // synchronously before returning.
                    if (map.containsValue(false)) {
                        SharedPreferences.Editor editor;
                        editor = prefs.edit();
                        editor.putBoolean("pref_bluetooth", false);
                        editor.commit();
                        // Toggled rather than assigned; requestBluetoothPermissions launches the
                        // request only while bluetoothOn is true, so when it was still true at
                        // that point this turns it off.
                        bluetoothOn = !bluetoothOn;
                    } else {
                        // Everything granted: the controller is created from this activity, the
                        // same step taken when the permissions were already held.
                        bluetoothHelper = new BluetoothController(this);
                    }
                });
    }

    /**
     * Static, so dialogs and listeners can call it without an instance. Each click starts a short
     * thread that plays soundIds[2] at full volume, priority 0, no loop, rate 1.01; soundEnabled
     * is read when that thread runs.
     */
    public static void playClickSound() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (soundEnabled) {
                    soundPool.play(soundIds[2], 1.0F, 1.0F, 0, 0, 1.01F);
                }
            }
        }).start();
    }

    /**
     * Called from applyLandscapeLayout or from the consent callback once layoutReady is set; it
     * needs the R.id.ad container of the current layout.
     */
    private void setUpAdView() {
        MobileAds.initialize(this, status -> {});
        LinearLayout layout = findViewById(R.id.ad);
        AdRequest request = new AdRequest.Builder().build();
        (adView = new AdView(this)).setDescendantFocusability(393216);
        adView.setAdSize(AdSize.o);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The banner is placed in the layout before loadAd is called on it.
        layout.addView(adView);
        adView.loadAd(request);
    }

    /**
     * Opens a text prompt for the left team name; OK or Enter applies it, an empty entry falls
     * back to HOME, the labels are refitted and the new name is sent as an event.
     */
    public void editLeftTeamName() {
        EditText input = new EditText(this);
        // Only prefill when the name is not the default "HOME".
        if (!leftNameView.getText().toString().contains("HOME") || leftNameView.getText().length() != 4) {
            input.setText(leftNameView.getText().toString());
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The dialog is created but shown only at the end, so the focus and key listeners below
        // can refer to it.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(teamNameEditTitle).setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                leftNameView.setText(input.getText().toString());
                if (leftNameView.getText().length() <= 0) {
                    leftNameView.setText("HOME");
                }
                // Refits after the text changes, because autoSizeLabels chooses its fitting method
                // by the new name's length.
                autoSizeLabels();
                sendEvent(",lefna" + leftNameView.getText());
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                playClickSound();
            }
        }).create();
        // On focus the cursor moves to the end of the prefilled name and the dialog window asks
        // for the soft keyboard.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    EditText text = input;
                    text.setSelection(text.getText().length());
                    dialog.getWindow().setSoftInputMode(5);
                }
            }
        });
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter key confirms the name like the OK button.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    playClickSound();
                    leftNameView.setText(input.getText().toString());
                    if (leftNameView.getText().length() <= 0) {
                        leftNameView.setText("HOME");
                    }
                    autoSizeLabels();
                    sendEvent(",lefna" + leftNameView.getText());
                    // The Enter path bypasses the dialog buttons, so it closes the dialog itself;
                    // returning true keeps the Enter key from also reaching the field.
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * updateShots wraps a count of 100 back to 0.
     */
    public void incrementRightShots() {
        rightShotCount++;
        updateShots();
    }

    /**
     * Starts a left timeout or resets the left count. The start button calls nextLeftTimeout and
     * then startTimeout(0), because team 0 skips the count advance inside startTimeout, so the
     * count rises once.
     */
    public void showLeftTimeoutDialog() {
        Button button = new AlertDialog.Builder(this).setTitle(timeoutStartText)
                .setPositiveButton(timeoutStartText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                nextLeftTimeout();
                startTimeout(0);
            }
        }).setNeutralButton(resetText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                resetLeftTimeoutCount();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                playClickSound();
            }
        }).show().getButton(-1);
        // The add button is disabled once the left count reaches maxTimeouts or while input is
        // locked.
        if (leftTimeoutCount >= maxTimeouts) {
            button.setEnabled(false);
        }
        // A running game clock also disables it, so a timeout can only be started while the clock
        // is stopped.
        if (clockRunning) {
            button.setEnabled(false);
        }
    }

    /**
     * updateScores wraps -1 to 99.
     */
    public void decrementRightScore() {
        rightScoreCount--;
        updateScores();
    }

    /**
     * Lets either team start a timeout from one dialog, each button labelled with that team's
     * current name; a choice advances that team's count and starts the countdown through
     * startTimeout(0).
     */
    public void showTimeoutTeamDialog() {
        String leftName = leftNameView.getText().toString();
        String rightName = rightNameView.getText().toString();
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(timeoutStartText)
                .setPositiveButton(leftName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                nextLeftTimeout();
                startTimeout(0);
            }
        }).setNeutralButton(rightName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                nextRightTimeout();
                startTimeout(0);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                playClickSound();
            }
        }).show();
        // Dialog buttons exist only once the dialog is shown, so they are fetched after show().
        Button positiveButton = dialog.getButton(-1);
        Button neutralButton = dialog.getButton(-3);
        // A running clock disables both buttons; each team's button is also disabled once that
        // team's count reaches maxTimeouts.
        if (clockRunning) {
            positiveButton.setEnabled(false);
            neutralButton.setEnabled(false);
        }
        if (leftTimeoutCount >= maxTimeouts) {
            positiveButton.setEnabled(false);
        }
        if (rightTimeoutCount >= maxTimeouts) {
            neutralButton.setEnabled(false);
        }
    }

    public void incrementRightScore() {
        rightScoreCount++;
        updateScores();
    }

    /**
     * Offers the next period or the interval; both buttons are disabled while the clock runs.
     */
    public void showNextPeriodDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(nextPeriodTitle)
                .setMessage(followPeriodText + "\n" + periodReset1Text)
                .setPositiveButton(nextPeriodTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                // startNextPeriod raises the period and reloads the clock for it but leaves the
                // timer unstarted.
                startNextPeriod(0);
            }
        }).setNeutralButton(intervalStartText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                // prepareInterval sets the interval highlight and loads intervalMillis into a
                // fresh timer that is not started.
                prepareInterval();
                // The countdown resumes after a full reset only when autoRestart is set.
                if (autoRestart) {
                    setRunning(true);
                    countdownTimer.start();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                playClickSound();
            }
        }).show();
        Button positiveButton = dialog.getButton(-1);
        Button neutralButton = dialog.getButton(-3);
        if (clockRunning) {
            positiveButton.setEnabled(false);
            neutralButton.setEnabled(false);
        }
    }

    /**
     * No upper bound; updatePeriodDisplay numbers periods beyond the regular count as overtime, so
     * with period 4, currentPeriod 6 shows overtime 2.
     */
    public void increasePeriod() {
        currentPeriod++;
        updatePeriodDisplay();
    }

    public void showRightPenaltyDialog() {
        // Indexes 1 and 2 are used for right-side slots. With rightTimes.length 3, the dialog
        // opens only while rightPenaltyTotal is 0 or 1, and otherwise shows the toast.
        if (rightPenaltyTotal + 1 >= rightTimes.length) {
            limitToast.show();
            return;
        }
        // Every add starts from "00" with the technical type ticked; an edit keeps the entry's type.
        penaltyPlayerPreset = "00";
        penaltyTechnicalPreset = true;
        penaltyDialogAction = "rightAdd";
        // The presets and penaltyDialogAction are written before show(), the same order every
        // other path that opens penaltyPopup uses.
        penaltyPopup.show();
    }

    public void previousRightTimeout() {
        // The count wraps within 0..maxTimeouts. With maxTimeouts 3, removing from 0 gives 3.
        if (--rightTimeoutCount < 0) {
            rightTimeoutCount = maxTimeouts;
        }
        updateTimeouts();
    }

    /**
     * Resets the presets to scorer 00 with blank assists and opens goalPopup for a right-side add.
     */
    public void showRightGoalAddDialog() {
        goalScorerPreset = "00";
        goalAssist1Preset = "";
        goalAssist2Preset = "";
        goalDialogMode = "righAdd";
        goalPopup.show();
    }

    /**
     * loadResourcesAndPrefs sets maxTimeouts to 1, so repeated calls alternate the count between 0
     * and 1.
     */
    public void nextRightTimeout() {
        // With maxTimeouts 3, adding to 3 wraps to 0.
        if (++rightTimeoutCount > maxTimeouts) {
            rightTimeoutCount = 0;
        }
        updateTimeouts();
    }
    /**
     * Timeout colour: green normally and black with altColorTheme; set by loadResourcesAndPrefs
     * and applyColorTheme and used by updateTimeouts.
     */
    static int colorGreen;

    /**
     * Many view fields from here on are extra names for the same views; onCreate assigns them from
     * its findViewById results, so a change through one alias shows through every other alias of
     * that view.
     */
    TextView leftTeamLabel;
    TextView rightTeamLabel;
    TextView leftScore;
    TextView rightScoreDisplay;
    TextView leftScoreBackDisplay;
    TextView rightScoreBackDisplay;
    TextView leftScore2Display;
    TextView infoLabel;
    TextView headerView;
    TextView mainClockText;
    TextView rightShotsBackText;
    TextView leftPenalty1NoBackLabel;
    TextView leftPenalty2NoBackText;
    TextView rightPenalty1NoBackLabel;
    TextView rightPenalty1TimerBackText;
    TextView leftPenalty1TimerBack;
    TextView leftPenalty2TimerBackLabel;
    TextView rightPenalty2NoBackText;
    TextView rightPenalty2TimerBackText;
    TextView centerScorerBack;
    TextView assist2BackLabel;
    TextView centerAssist1Back;
    TextView mainClockBackText;
    TextView leftShotsBackText;
    TextView timeoutClockText;
    TextView timeoutTimerBackLabel;
    TextView periodCaption;
    TextView timeoutCaption;
    TextView extraLabel;
    TextView extraValueLabel;
    TextView colorText;

    TextView leftPenaltyCaption;
    TextView rightPenaltyAddLabel;
    TextView leftPlayerCaption;
    TextView rightPlayerLabel;
    TextView leftPenaltyTimeCaption;
    TextView rightPenaltyTimeLabel;
    TextView leftTimeoutLabel;
    TextView rightTimeoutLabel;
    TextView leftShotsCaption;
    TextView rightShotsCaption;
    TextView centerDummyScorer;
    TextView assist1Label;
    TextView assist2Label;
    TextView leftGoalCaption;
    TextView rightGoalCaption;

    ImageView menuButtonIcon;
    ImageView editButton;
    ImageView endButtonIcon;
    LinearLayout editButtonRow;
    LinearLayout bottomRow;
    Button actionButton;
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

    /**
     * A CountDownTimer's length is fixed when it is built, so every change to clockMs while
     * stopped replaces this object with one built from the new value.
     */
    GameClockTimer countdownTimer;

    boolean englishMode;
    boolean goalEnabled;
    boolean altColorTheme;
    boolean bluetoothOn;
    boolean isConnectedMode;
    boolean scorerShown;
    boolean modeSwitching;
    boolean finishRequested;
    /**
     * Outside onCreate it changes only through setRunning; it decides whether penalty timers
     * start, whether remote edits are blocked and whether dialog buttons are enabled.
     */
    boolean clockRunning;
    boolean skipPenaltyTimers;
    boolean extraEnabled;
    /**
     * Set through setLeftSlot1Active and its three siblings, which also send the slot's event
     * strings; toggleTimers, restartTimers, the clock adjusters and onDestroy use them to decide
     * which penalty timer to touch.
     */
    boolean leftSlot1Active;
    boolean leftSlot2Active;
    boolean rightSlot1Active;
    boolean rightSlot2Active;

    /**
     * Both kept in 0..99 by updateScores, which wraps any value outside that range.
     */
    int leftScoreCount;
    int rightScoreCount;
    int cursorIndex;
    int cursorOffset;
    int savedTime;
    int counterValue;
    int counterLimit;
    /**
     * Remaining game or interval clock time in ms, written by GameClockTimer ticks and by the
     * stopped-clock adjusters, which wrap it to stay within 0..5999999.
     */
    int clockMs;
    int periodTime;

    /**
     * Penalty queue times in ms, length 10 from onCreate. Entries 1..leftPenaltyTotal are queued
     * penalties, and entries 1 and 2 are the ones shown and counted down by the slot timers. A
     * zero time marks an empty entry when restartTimers packs the queue.
     */
    int[] leftTimes;
    int[] rightTimes;
    /**
     * True is the cleared value; shortenLeftPenalty only picks entries whose flag is true, and the
     * list dialog appends penaltyMinorText to them.
     */
    boolean[] leftPenaltyTechnical;

    /**
     * Goal rows per side, length 100: row 0 holds the single goal when goalEnabled is off, rows 1
     * up to the side's score hold numbered goals when it is on.
     */
    String[] leftScorers;
    String[] leftNames;
    String[] leftDetails;
    String[] leftGoalNumbers;
    String[] leftGoalLines;
    String[] rightScorers;
    String[] rightNames;
    String[] rightAssist2s;
    String[] rightGoalNumbers;
    String[] rightGoalLines;
    /**
     * Length 200; in goalEnabled mode slot k holds left or right for the k-th goal in order, so
     * the newest sits at leftScoreCount + rightScoreCount. Slot 0 serves the single-goal mode, and
     * an empty string means no goal.
     */
    String[] goalSides;

    /**
     * Checked one by one on API level S and later by requestBluetoothPermissions and passed whole
     * to permissionLauncher when any is missing.
     */
    private String[] bluetoothPermissions = {
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADMIN",
    };

    /**
     * Counts down right slot 2, storing the remaining ms in rightTimes[2] on every 10 ms tick so a
     * pause or restartTimers can rebuild it from that value.
     */
    private class RightSlot2Timer extends CountDownTimer {
        public RightSlot2Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Marked inactive first, so the restartTimers call below does not cancel and rebuild
            // this finished timer; freeRightPenaltySlot then drops the entry and restartTimers
            // moves any waiting penalty into a free slot.
            setRightSlot2Active(false);
            rightTimes[2] = 0;
            updateRightSlot2Time();
            freeRightPenaltySlot(2);
            restartTimers();
            playPenaltySound();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            rightTimes[2] = (int)millisUntilFinished;
            updateRightSlot2Time();
        }
    }

    /**
     * Left counterpart of RightSlot2Timer, counting down leftTimes[2] and freeing left entry 2
     * when it ends.
     */
    private class LeftSlot2Timer extends CountDownTimer {
        public LeftSlot2Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            setLeftSlot2Active(false);
            leftTimes[2] = 0;
            updateLeftSlot2Time();
            freeLeftPenaltySlot(2);
            restartTimers();
            playPenaltySound();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            leftTimes[2] = (int)millisUntilFinished;
            updateLeftSlot2Time();
        }
    }

    /**
     * Counts down left slot 1 in leftTimes[1]; on finish it frees that entry and lets
     * restartTimers move the next queued penalty up before the penalty sound plays.
     */
    private class LeftSlot1Timer extends CountDownTimer {
        public LeftSlot1Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            setLeftSlot1Active(false);
            leftTimes[1] = 0;
            updateLeftSlot1Time();
            freeLeftPenaltySlot(1);
            restartTimers();
            playPenaltySound();
        }
        @Override
        public void onTick(long millisUntilFinished) {
            leftTimes[1] = (int)millisUntilFinished;
            updateLeftSlot1Time();
        }
    }

    /**
     * Same flow as editLeftTeamName for the right label, with GUEST as the fallback name and the
     * ',rigna' event prefix.
     */
    public void editRightTeamName() {
        final EditText input = new EditText(DigitimerM.this);
        // Prefill is skipped only when the label is exactly GUEST: five characters that contain
        // GUEST.
        if (rightTeamLabel.getText().toString().contains("GUEST") == false || rightTeamLabel.getText().length() != 5) {
            input.setText(rightTeamLabel.getText().toString());
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        final AlertDialog nameDialog = new AlertDialog.Builder(this).setTitle(teamNameEditTitle).setView(input).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                rightTeamLabel.setText(input.getText().toString());
                if (rightTeamLabel.getText().length()<=0) { rightTeamLabel.setText("GUEST"); }
                autoSizeLabels();
                sendEvent(",rigna" + rightTeamLabel.getText());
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
                    nameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    DigitimerM.playClickSound();
                    rightTeamLabel.setText(input.getText().toString());
                    if (rightTeamLabel.getText().length()<=0) {
                        rightTeamLabel.setText("GUEST");
                    }
                    autoSizeLabels();
                    sendEvent(",rigna" + rightTeamLabel.getText());
                    nameDialog.dismiss();
                    return true;
                } else { return false; }
            }
        });

        nameDialog.show();
    }

    /**
     * Relaunches under the mode stored in pref_mode, default mode2. finish() only schedules the
     * close, so the launch on the next line still runs; modeSwitching and finishRequested record
     * why the activity is ending.
     */
    public void restartWithMode() {
        modeName = prefs.getString("pref_mode", "mode2");
        modeSwitching = true;
        finishRequested = true;
        finish();
        new ActivityLauncher(this).launchMode(modeName);
    }

    /**
     * Right counterpart of showLeftTimeoutDialog: start advances the right count and starts the
     * countdown, reset zeroes the right count.
     */
    public void showRightTimeoutDialog() {
        Button b = new AlertDialog.Builder(this).setTitle(timeoutStartText).setPositiveButton(timeoutStartText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                nextRightTimeout();
                startTimeout(0);
            }
        }).setNeutralButton(resetText, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                resetRightTimeoutCount();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DigitimerM.playClickSound();
            }
        }).show().getButton(AlertDialog.BUTTON_POSITIVE);
        if (rightTimeoutCount>=maxTimeouts) b.setEnabled(false);
        if (clockRunning) b.setEnabled(false);
    }

    /**
     * Reconciles bluetoothOn with the connection state. Turning on without a connection creates
     * the controller, first asking for any missing permission on API level S and later; turning
     * off while connected stops and resets the controller. Any other combination leaves things as
     * they are.
     */
    public void requestBluetoothPermissions() {
        if (bluetoothOn == true && isConnectedMode == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean allgranted = true;
                // One missing permission is enough to launch the request for all four.
                for (String p : bluetoothPermissions) {
                    if (ContextCompat.checkSelfPermission(this.context, p) != PackageManager.PERMISSION_GRANTED) {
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
        if (bluetoothOn == false && isConnectedMode == true) {
            bluetoothHelper.stopAndReset();
        }
    }

    /**
     * Flips scorerShown; refreshGoalPanel may set it back to false when no current goal is
     * recorded.
     */
    public void toggleScorerPanel() {
        if (scorerShown == false) { scorerShown = true; }
        else { scorerShown = false; }
        refreshGoalPanel();
    }

    /**
     * Switches between the normal and alternate colour sets, recolours the fixed views, reruns the
     * updaters that pick their own colours and resets the captions for the current language and
     * layout.
     */
    public void applyColorTheme() {

        if (altColorTheme) {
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
            endButtonIcon.setImageResource(R.drawable.end2_button);
            menuButtonIcon.setImageResource(R.drawable.menu_button2);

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
            endButtonIcon.setImageResource(R.drawable.end3_button);
            menuButtonIcon.setImageResource(R.drawable.menu_button);
        }

        leftScore.setTextColor(accentColor);
        rightScoreDisplay.setTextColor(accentColor);
        leftTeamLabel.setTextColor(colorWhite);
        rightTeamLabel.setTextColor(colorWhite);
        leftScoreBackDisplay.setTextColor(colorDarkGray); rightScoreBackDisplay.setTextColor(colorDarkGray);
        mainClockBackText.setTextColor(colorDarkGray); leftShotsBackText.setTextColor(colorDarkGray);
        rightShotsBackText.setTextColor(colorDarkGray); leftPenalty1NoBackLabel.setTextColor(colorDarkGray);
        leftPenalty2NoBackText.setTextColor(colorDarkGray); rightPenalty1NoBackLabel.setTextColor(colorDarkGray);
        rightPenalty1TimerBackText.setTextColor(colorDarkGray); leftPenalty1TimerBack.setTextColor(colorDarkGray);
        leftPenalty2TimerBackLabel.setTextColor(colorDarkGray); rightPenalty2NoBackText.setTextColor(colorDarkGray);
        rightPenalty2TimerBackText.setTextColor(colorDarkGray); centerScorerBack.setTextColor(colorDarkGray);
        assist2BackLabel.setTextColor(colorDarkGray); centerAssist1Back.setTextColor(colorDarkGray);
        timeoutClockText.setTextColor(colorGreen);
        timeoutTimerBackLabel.setTextColor(colorDarkGray);

        // These updaters read the colour fields when they run, so they are called after the fields
        // change to repaint the penalty counts, timeout counts and clock highlight.
        updatePenaltyCounts();
        updateTimeouts();
        setHighlight(inInterval);

        if (inInterval) {
            mainClockText.setTextColor(colorWhite);
        }

        // The center layout recolours the goal, shot, period and timeout captions and refreshes
        // the goal panel; the other layout recolours the player captions.
        if (centerMode) {
            centerDummyScorer.setTextColor(accentColor);
            assist1Label.setTextColor(accentColor); assist2Label.setTextColor(accentColor);
            leftGoalCaption.setTextColor(accentColor); rightGoalCaption.setTextColor(accentColor);
            leftShotsCaption.setTextColor(accentColor); rightShotsCaption.setTextColor(accentColor);
            periodCaption.setTextColor(accentColor); timeoutCaption.setTextColor(accentColor);
            refreshGoalPanel();
        } else {
            leftPlayerCaption.setTextColor(activeColor2); rightPlayerLabel.setTextColor(activeColor2);
        }

        // English labels are literals, and every other language uses string resources. The
        // centerMode layout gets scorer, assist and shots labels, and the other layout gets
        // penalty labels.
        if (englishMode) {
            if (centerMode) {
                leftTimeoutLabel.setText("Timeout"); leftShotsCaption.setText("Shots");
                centerDummyScorer.setText("Scorer"); assist1Label.setText("Assist1");
                assist2Label.setText("Assist2"); rightTimeoutLabel.setText("Timeout");
                rightShotsCaption.setText("Shots"); leftGoalCaption.setText("Goal"); rightGoalCaption.setText("Goal");
            } else {
                leftPenaltyCaption.setText("Add"); rightPenaltyAddLabel.setText("Add");
                leftPlayerCaption.setText("Player"); rightPlayerLabel.setText("Player");
                leftPenaltyTimeCaption.setText("Penalty"); rightPenaltyTimeLabel.setText("Penalty");
            }
        } else {
            if (centerMode) {
                leftTimeoutLabel.setText(R.string.string_dummytimeout); leftShotsCaption.setText(R.string.string_shots);
                centerDummyScorer.setText(R.string.string_scorer); assist1Label.setText(R.string.string_assist1);
                assist2Label.setText(R.string.string_assist2); rightTimeoutLabel.setText(R.string.string_dummytimeout);
                rightShotsCaption.setText(R.string.string_shots); leftGoalCaption.setText(R.string.string_goal); rightGoalCaption.setText(R.string.string_goal);
            } else {
                leftPenaltyCaption.setText(R.string.string_penalty); rightPenaltyAddLabel.setText(R.string.string_penalty);
                leftPlayerCaption.setText(R.string.string_penaltyno); rightPlayerLabel.setText(R.string.string_penaltyno);
                leftPenaltyTimeCaption.setText(R.string.string_penaltytime); rightPenaltyTimeLabel.setText(R.string.string_penaltytime);
            }
        }

        // Redraws the period number and caption in the current language and, once layoutReady is
        // set, refits the buttons.
        updatePeriodDisplay();
    }

    /**
     * Offers only an end choice; endTimeout(0) stops the countdown, hides the overlay and beeps
     * even when the overlay is already hidden.
     */
    public void showFinishTimeoutDialog() {
        new AlertDialog.Builder(this).setTitle(finishTimeoutText).setPositiveButton(finishTimeoutText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                endTimeout(0);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DigitimerM.playClickSound();
            }
        }).show();
    }

    /**
     * Each left entry line is reset to its own index as text, for example "3". leftAssist1s,
     * leftAssist2s, leftGoalNumbers and leftGoalLines must be at least as long as leftScorers. rightAssist1s,
     * rightAssist2s, rightGoalNumbers and rightGoalLines must be at least as long as rightScorers.
     */
    public void resetGoalLists() {
        for (int i=0; i<leftScorers.length; i++) {
            // Numbered rows count as present for refreshGoalPanel, which drops a row only when its
            // number is the empty string.
            leftGoalNumbers[i] = String.valueOf(i);
            leftScorers[i] = ""; leftAssist1s[i] = ""; leftAssist2s[i] = "";
            leftGoalLines[i] = leftGoalNumbers[i];
        }
        for (int i=0; i<rightScorers.length; i++) {
            rightGoalNumbers[i] = String.valueOf(i);
            rightScorers[i] = ""; rightAssist1s[i] = ""; rightAssist2s[i] = "";
            rightGoalLines[i] = rightGoalNumbers[i];
        }
        for (int i=0; i<goalSides.length; i++) {
            // An empty side code tells refreshGoalPanel there is no current goal, so it clears
            // scorerShown and greys the scorer display.
            goalSides[i] = "";
        }
        refreshGoalPanel();
    }

    /**
     * Handles a tap on the main clock: pauses or starts the game clock and, outside the interval,
     * the active penalty timers along with it.
     */
    public void toggleTimers() {
        if (clockRunning) {
            // CountDownTimer has no pause, so the running timer is cancelled and a new one is
            // built from the last ticked clockMs; starting that one later resumes from the same
            // point.
            countdownTimer.cancel();
            countdownTimer = new GameClockTimer(clockMs, 10);
            setRunning(false);
            updateClock();
            if (!inInterval) {
                // Each active penalty timer is cancelled and rebuilt the same way from the time
                // its last tick stored.
                if (leftSlot1Active) {
                    leftSlot1Timer.cancel();
                    leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10);
                }
                if (leftSlot2Active) {
                    leftSlot2Timer.cancel();
                    leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10);
                }
                if (rightSlot1Active) {
                    rightSlot1Timer.cancel();
                    rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10);
                }
                if (rightSlot2Active) {
                    rightSlot2Timer.cancel();
                    rightSlot2Timer = new RightSlot2Timer(rightTimes[2], 10);
                }
            }
        } else {
            // At 0:00 a tap moves to the next period instead; startNextPeriod reloads the clock
            // without starting it, so a second tap starts the new period.
            if (clockMs==0) {
                startNextPeriod(0);
            } else {
                setRunning(true);
                countdownTimer.start();
                // When inInterval is set, only the game clock runs. Otherwise leftSlot1Active,
                // leftSlot2Active, rightSlot1Active and rightSlot2Active decide which of the four penalty
                // timers start with it.
                if (!inInterval) {
                    if (leftSlot1Active) {
                        leftSlot1Timer.start();
                    }
                    if (leftSlot2Active) {
                        leftSlot2Timer.start();
                    }
                    if (rightSlot1Active) {
                        rightSlot1Timer.start();
                    }
                    if (rightSlot2Active) {
                        rightSlot2Timer.start();
                    }
                }
            }
        }
    }

    /**
     * Enters the interval: setHighlight(true) sets inInterval and whitens the clock, and clockMs
     * takes intervalMillis, 120000 with the default preferences. The timer is built but not
     * started; callers start it when autoRestart is set.
     */
    public void prepareInterval(){
        setHighlight(true);
        clockMs = intervalMillis;
        updateClock();
        countdownTimer = new GameClockTimer(clockMs,10);
    }

    public void showLeftGoalDeleteDialog() {
        final boolean[] selected;
        final String[] labels;
        // Dialog row i shows leftGoalLines[i + 1], so OK removes entry i + 1. With no entries, a
        // single placeholder row is shown and OK is disabled.
        if (goalEnabled) {
            if (leftScoreCount==0) {
                selected = new boolean[1];
                labels = new String[1];
                labels[0] = emptyLabel;
            } else {
                selected = new boolean[leftScoreCount];
                labels = new String[leftScoreCount];
                for (int i=0; i<leftScoreCount; i++) {
                    labels[i] = leftGoalLines[i+1];
                    selected[i] = false;
                }
            }
        } else {
            selected = new boolean[1];
            labels = new String[1];
            labels[0] = leftGoalLines[0];
            selected[0] = false;
            // Single-goal mode lists slot 0 only when the recorded goal belongs to the left side.
            if (goalSides[0]!="left") {
                labels[0] = emptyLabel;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(leftTeamLabel.getText().toString()).setMultiChoiceItems(labels, selected, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                DigitimerM.playClickSound();
                selected[which] = isChecked;
            }
        }).setPositiveButton(deleteText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DigitimerM.playClickSound();
                if (goalEnabled) {
                    for (int i=0; i<labels.length; i++) {
                        if (selected[i]) {
                            removeLeftGoal(i+1);
                        }
                    }
                } else {
                        if (selected[0]) {
                            removeLeftGoal(0);
                        }
                }
                // refreshGoalPanel renumbers and packs the rows after the removals and redraws the
                // current goal.
                refreshGoalPanel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DigitimerM.playClickSound();
            }
        }).show();
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (goalEnabled) {
            if (leftScoreCount==0) b.setEnabled(false);
        } else {
            if (goalSides[0]!="left") b.setEnabled(false);
        }
    }

    // Picks the left penalty timer to shorten, then trims it to one or two penalty lengths or ends it.
    public void shortenLeftPenalty() {
        int pickedSlot = 0;
        // Both slots busy: the technical entry is picked, or the shorter one when both are
        // technical; for 150000 and 90000 both technical, slot 2 is picked. With neither
        // technical, pickedSlot stays 0 and nothing changes.
        if (leftTimes[1] != 0 && leftTimes[2] != 0) {
            if (leftPenaltyTechnical[1] && leftPenaltyTechnical[2]) {
                if (leftTimes[1] <= leftTimes[2]) {
                    pickedSlot = 1;
                } else {
                    pickedSlot = 2;
                }
            } else if (leftPenaltyTechnical[1] && !leftPenaltyTechnical[2]) {
                pickedSlot = 1;
            } else if (!leftPenaltyTechnical[1] && leftPenaltyTechnical[2]) {
                pickedSlot = 2;
            }
        } else if (leftTimes[1] != 0 && leftTimes[2] == 0 && leftPenaltyTechnical[1]) {
            // With only slot 1 busy, it is picked only when its entry is technical.
            pickedSlot = 1;
        }
        if (pickedSlot != 0) {
            // A running slot timer is cancelled before its time changes, so it stops writing
            // leftTimes; restartTimers below builds and starts its replacement.
            if (clockRunning && !inInterval) {
                if(pickedSlot == 1){
                    leftSlot1Timer.cancel();
                } else if (pickedSlot == 2){
                    leftSlot2Timer.cancel();
                }
            }
            // With minorPenaltyLength 120000, 300000 left becomes 240000, 90000 removes the entry, and 180000
            // becomes 120000. A value of exactly 240000 falls to the last branch and becomes
            // 120000.
            if (leftTimes[pickedSlot] > minorPenaltyLength*2) {
                leftTimes[pickedSlot] = minorPenaltyLength*2;
                if(pickedSlot == 1){
                    leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10);
                } else if (pickedSlot == 2){
                    leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10);
                }
            } else if (leftTimes[pickedSlot] <= minorPenaltyLength) {
                // Freeing lowers leftPenaltyTotal and zeroes the entry; restartTimers then packs
                // the queue and moves the next waiting penalty into that slot.
                freeLeftPenaltySlot(pickedSlot);
            } else {
                leftTimes[pickedSlot] = minorPenaltyLength;
                if(pickedSlot == 1){
                    leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10);
                } else if (pickedSlot == 2){
                    leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10);
                }
            }
            restartTimers();
        }
    }

    static int settingValue;
    static int modeValue;
    /**
     * 全画面表示にするか否かのフラッグ
     */
    static boolean fullScreen;
    TextView subLabelView;
    boolean penaltyTechnicalPreset;
    String playerNoLabel;
    String penaltyTimeLabel;
    String penaltyMinorText;
    /**
     * 選手1のタイマー
     */
    RightSlot1Timer rightSlot1Timer;
    /**
     * 選手2のタイマー
     */
    RightSlot2Timer rightSlot2Timer;
    /**
     * Compared directly with rightTimes, so it is in milliseconds; shortenRightPenalty caps a slot at one
     * or two multiples of it.
     */
    int minorPenaltyLength;
    String headerText;
    boolean firstOption;
    /**
     * From pref_penalty_zero8; updateDigitVisibility hides zero penalty times only while it is
     * true.
     */
    boolean hideZeroPenaltyTimes;
    TextView noteView;
    boolean secondOption;
    String[] unitLog;
    String levelTitle;
    boolean thirdOption;
    String[] valueLog;
    String titleText;
    String firstLabel;
    String messageText;
    String secondLabel;
    String labelText;
    String thirdLabel;
    String captionText;
    String fourthLabel;
    /**
     * Starts at 1; resetPeriodToOne restores it and decreasePeriod never takes it below 1.
     */
    int currentPeriod;
    String[] rightLines;
    /**
     * One editor dialog shared by the score, shots and timeout editors; each caller sets
     * savedValue, maxValue, color and editorTitle and installs its own dismiss listener before
     * showing it.
     */
    Dialog editDialog;
    TextView leftPenalty1TimeLabel;
    /**
     * Goal entry dialog; callers fill goalScorerPreset, both assist presets and goalDialogMode
     * before calling show().
     */
    Dialog goalPopup;
    /**
     * Requested display-only state; refreshViews applies it only when it differs from
     * appliedDisplayOnly.
     */
    boolean displayOnly;
    /**
     * Working value of editDialog; the dismiss listener installed by the current caller copies it
     * back into that caller's field.
     */
    int savedValue;
    TextView leftPenalty2Timer;
    String goalDialogMode;
    TextView displayText;
    int maxValue;
    /**
     * Row picked in a goal list dialog: 1-based with goalEnabled, 0 in single-goal mode.
     */
    int selectedGoalRow;
    String color;
    String goalScorerPreset;
    String editorTitle;
    String goalAssist1Preset;
    String baseTitle;
    String goalAssist2Preset;
    /**
     * Last fullScreen value applied to the window; loadResourcesAndPrefs sets it to the inverse of
     * fullScreen so the first refreshViews writes the window flag.
     */
    boolean appliedFullScreen;
    String shidoTitle;
    TextView detailView;
    RelativeLayout centerLayout;
    /**
     * Last centerMode value applied to the layout; same transition check as appliedFullScreen.
     */
    boolean appliedCenterMode;
    /**
     * Last displayOnly value applied to the views; same transition check.
     */
    boolean appliedDisplayOnly;
    boolean stateFlag;
    TextView rightPenalty1TimeLabel;
    TextView rightPenalty2TimeLabel;
    int shidoCount;
    TextView infoView;
    int storedCount;
    TextView extraView;
    Button secondDownControl;
    TextView statusView;
    /**
     * 選手名の登録数
     */
    int leftPenaltyTotal;
    String editLabelText;
    /**
     * 選手名文字列
     */
    String[] leftPenaltyPlayers;
    TextView rightPenaltyCaptionView;
    int stepValue;
    TextView rightPlayerCaption;
    /**
     * Set only by setTimeoutVisible; endTimeout, startTimeout, setTimeoutRemaining, refreshViews
     * and toggleEditMode check it before touching the timeout countdown or the end button.
     */
    boolean timeoutOverlayShown;
    boolean[] rightPenaltyTechnical;
    int firstTimeouts;
    TextView rightPenaltyTimeCaption;
    /**
     * Penalty entry dialog, opened after penaltyPlayerPreset, penaltyTechnicalPreset and
     * penaltyDialogAction are set, and for edits penaltyTimePreset as well.
     */
    Dialog penaltyPopup;
    int secondTimeouts;
    TextView centerDummyPeriod;
    /**
     * Set to leftAdd, rightAdd, leftEdit or rightEdit by the code that opens penaltyPopup.
     */
    String penaltyDialogAction;
    /**
     * 1-based queue index picked in a penalty list dialog; it starts at 1 to match the preselected
     * first row.
     */
    int selectedPenaltyRow;
    String penaltyPlayerPreset;
    boolean paused;
    TextView timeoutCaptionView;
    int penaltyTimePreset;
    String timeoutEditTitle;

    /**
     * Right counterpart of showLeftGoalDeleteDialog: checked rows map to goal numbers one higher,
     * OK removes each checked goal and the panel is then refreshed.
     */
    public void showRightGoalDeleteDialog() {
        boolean[] checkedItems;
        String[] entryNamesFiltered;
        if (goalEnabled) {
            // With no entries a placeholder row is shown, and the positive button is disabled
            // below so removeRightGoal(1) never runs on a placeholder.
            if (rightScoreCount == 0) {
                entryNamesFiltered = new String[1];
                entryNamesFiltered[0] = emptyLabel;
                checkedItems = new boolean[1];
            } else {
                entryNamesFiltered = new String[rightScoreCount];
                checkedItems = new boolean[rightScoreCount];

                // rightGoalLines must hold at least rightScoreCount+1 elements, because slot 0 is skipped.
                for (int i = 0; i < rightScoreCount;i++)
                 {
                    entryNamesFiltered[i] = rightGoalLines[i + 1];
                    checkedItems[i] = false;
                }

            }
        } else {
            entryNamesFiltered = new String[1];
            checkedItems = new boolean[1];
            entryNamesFiltered[0] = rightGoalLines[0];
            checkedItems[0] = false;
            // Slot 0 is listed only when goalSides[0] marks the right side; otherwise the
            // placeholder is shown and removal is disabled below.
            if (goalSides[0] != "right") {
                entryNamesFiltered[0] = emptyLabel;
            }
        }


        // The positive button carries deleteText but removes every checked entry and then
        // refreshes the display.
        Button positiveButton = new AlertDialog.Builder(this).setTitle(rightTeamLabel.getText().toString())
                .setMultiChoiceItems(entryNamesFiltered, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        playClickSound();
                        checkedItems[which] = isChecked;
                    }
                }).setPositiveButton(deleteText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        if (goalEnabled) {

                            for ( int i = 0; i < entryNamesFiltered.length; ++i) {
                                if (checkedItems[i]) {
                                    removeRightGoal(i+1);
                                }
                            }
                        } else if (checkedItems[0]) {
                            removeRightGoal(0);
                        }

                        refreshGoalPanel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        playClickSound();
                    }
                })

                .show().getButton(DialogInterface.BUTTON_POSITIVE);
        if (!goalEnabled) {
            if (goalSides[0] != "right") {
                positiveButton.setEnabled(false);
            }
        } else if (rightScoreCount == 0) {
            positiveButton.setEnabled(false);
        }
    }

    public void resetLeftTimeoutCount() {
        leftTimeoutCount = 0;
        updateTimeouts();
    }

    /**
     * Lists the left penalty queue for editing or deletion. Edit copies the chosen entry into the
     * presets and opens penaltyPopup as leftEdit; delete frees that entry and restartTimers
     * repacks the queue.
     */
    public void showLeftPenaltyListDialog() {
        final Button editPenaltyButton;
        final Button deletePenaltyButton;
        selectedPenaltyRow = 1;

        String[] items = new String[1];
        // With an empty queue one row is still built, from entry 1, and then replaced by
        // emptyLabel below.
        if (leftPenaltyTotal != 0) {
            items = new String[leftPenaltyTotal];
        }
        // leftPenaltyPlayers, leftPenaltyTechnical and leftTimes need at least items.length+1 elements. For
        // example, 125000 ms is shown as "2:05".
        for (int k= 0;k< items.length; k++) {
            // Technical entries get penaltyMinorText after the time.
            if (leftPenaltyTechnical[k+1]) {
                items[k] = (k+1) + "- " + playerNoLabel + "：" + leftPenaltyPlayers[k+1] + "   " + penaltyTimeLabel + "："
                        + String.format("%1$1d", leftTimes[k+1] / 1000 / 60) + ":"
                        + String.format("%1$02d", (leftTimes[k+1] / 1000 % 60)) + penaltyMinorText;
            } else {
                items[k] = (k+1) + "- " + playerNoLabel + "：" + leftPenaltyPlayers[k+1] + "   " + penaltyTimeLabel + "："
                        + String.format("%1$1d", leftTimes[k+1] / 1000 / 60) + ":"
                        + String.format("%1$02d", (leftTimes[k+1] / 1000 % 60));
            }
        }
        // An empty player at entry 1 replaces the first row with emptyLabel.
        if (leftPenaltyPlayers[1] == "") {
            items[0] = emptyLabel;
        }
        AlertDialog choiceDialog = new AlertDialog.Builder(this)
                .setTitle(leftTeamLabel.getText().toString()).setSingleChoiceItems(items, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                playClickSound();
                                selectedPenaltyRow = which + 1;
                            }
                        }).setPositiveButton(editLabelText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        // penaltyTimePreset is in ms, copied straight from leftTimes.
                        penaltyTimePreset = leftTimes[selectedPenaltyRow];
                        penaltyPlayerPreset = leftPenaltyPlayers[selectedPenaltyRow];
                        penaltyTechnicalPreset = leftPenaltyTechnical[selectedPenaltyRow];
                        penaltyDialogAction = "leftEdit";
                        penaltyPopup.show();
                    }
                }).setNegativeButton(deleteText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        freeLeftPenaltySlot(selectedPenaltyRow);
                        restartTimers();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        playClickSound();
                    }
                }).show();
        editPenaltyButton = choiceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        deletePenaltyButton = choiceDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // With an empty queue both buttons are disabled, so the placeholder row can never be
        // edited or freed.
        if (leftPenaltyTotal == 0) {
            editPenaltyButton.setEnabled(false);
            deletePenaltyButton.setEnabled(false);
        }
    }

    /**
     * Applies each display flag only when it differs from the last applied state, then restarts
     * fitDelayTimer once if anything changed.
     */
    public void refreshViews() {
        int viewsChanged = 0;
        if (displayOnly != appliedDisplayOnly) {
            appliedDisplayOnly = displayOnly;
            // Display-only mode shows the display text and hides the menu, edit and end icons.
            if (appliedDisplayOnly) {
                displayText.setVisibility(View.VISIBLE);
                menuButtonIcon.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.INVISIBLE);
                endButtonIcon.setVisibility(View.INVISIBLE);
            } else {
                displayText.setVisibility(View.INVISIBLE);
                menuButtonIcon.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                // Leaving display-only mode shows the end button again only while no timeout is shown.
                if (!timeoutOverlayShown) {
                    endButtonIcon.setVisibility(View.VISIBLE);
                }
            }
            viewsChanged = 1;
        }
        int centerChanged = 0;
        if (centerMode != appliedCenterMode) {
            appliedCenterMode = centerMode;
            if (appliedCenterMode) {
                // Each layout switch is also passed on as an event string through sendEvent.
                sendEvent(",setcevisice");
                centerLayout.setVisibility(View.VISIBLE);
                // In the center layout the penalty captions and the period and timeout captions
                // are removed from the layout with GONE rather than just hidden.
                leftPenaltyCaption.setVisibility(View.GONE);
                leftPlayerCaption.setVisibility(View.GONE);
                leftPenaltyTimeCaption.setVisibility(View.GONE);
                rightPenaltyCaptionView.setVisibility(View.GONE);
                rightPlayerCaption.setVisibility(View.GONE);
                rightPenaltyTimeCaption.setVisibility(View.GONE);
                centerDummyPeriod.setVisibility(View.GONE);
                timeoutCaptionView.setVisibility(View.GONE);
            } else {
                sendEvent(",setceinvice");
                centerLayout.setVisibility(View.GONE);
                leftPenaltyCaption.setVisibility(View.VISIBLE);
                leftPlayerCaption.setVisibility(View.VISIBLE);
                leftPenaltyTimeCaption.setVisibility(View.VISIBLE);
                rightPenaltyCaptionView.setVisibility(View.VISIBLE);
                rightPlayerCaption.setVisibility(View.VISIBLE);
                rightPenaltyTimeCaption.setVisibility(View.VISIBLE);
                centerDummyPeriod.setVisibility(View.VISIBLE);
                timeoutCaptionView.setVisibility(View.VISIBLE);
            }
            centerChanged = 1;
        }
        int screenChanged = 0;
        if (fullScreen != appliedFullScreen) {
            appliedFullScreen = fullScreen;
            if (appliedFullScreen) {
                // FLAG_FULLSCREEN hides the status bar for this window.
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            screenChanged = 1;
        }
        // One fit covers all changes, since any of them can change view sizes; fitDelayTimer runs
        // it 10 ms later.
        if ((viewsChanged != 0) || (centerChanged != 0) || (screenChanged != 0)) {
            fitDelayTimer.start();
        }
    }

    /**
     * Lists left-side entries from leftGoalLines/leftScoreCount for editing or
     * removal.
     */
    public void showLeftGoalListDialog() {
        // Matches the row the list preselects: the first numbered goal with goalEnabled, slot 0
        // otherwise.
        if (goalEnabled==true) {
            selectedGoalRow = 1;
        } else {
            selectedGoalRow = 0;
        }
        String[] items = new String[1];
        if (goalEnabled==true) {
            if (leftScoreCount == 0) {
                items = new String[1];
                items[0]=emptyLabel;
            } else {
                items = new String[leftScoreCount];
                for (int i2 = 0; i2 < leftScoreCount; i2++) {
                    items[i2] = leftGoalLines[i2+1];
                }
            }
        } else {
            // Single-goal mode shows slot 0, or the placeholder when that goal is not on the left
            // side.
            items[0] = leftGoalLines[0];
            if (goalSides[0] != "left") {
                items[0] = emptyLabel;
            }
        }
        AlertDialog.Builder goalListBuilder = new AlertDialog.Builder(this)
                .setTitle(leftTeamLabel.getText().toString()).setSingleChoiceItems(
                        items, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                playClickSound();
                                if (goalEnabled) {
                                    selectedGoalRow = which + 1;
                                } else {
                                    selectedGoalRow = 0;
                                }

                            }
                        }).setPositiveButton(editLabelText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                playClickSound();
                                if (goalEnabled==true) {
                                    // Loads the chosen slot into the edit fields before
                                    // goalPopup is shown, so the dialog opens with this slot's
                                    // values.
                                    goalScorerPreset = leftScorers[selectedGoalRow];
                                    goalAssist1Preset = leftAssist1s[selectedGoalRow];
                                    goalAssist2Preset = leftAssist2s[selectedGoalRow];
                                } else {
                                    goalScorerPreset = leftScorers[0];
                                    goalAssist1Preset = leftAssist1s[0];
                                    goalAssist2Preset = leftAssist2s[0];
                                }
                                goalDialogMode = "leftEdit";
                                goalPopup.show();
                            }
                        }).setNegativeButton(deleteText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                playClickSound();
                                if (goalEnabled==true) {
                                    // removeLeftGoal clears the row and its goalSides slot;
                                    // refreshGoalPanel then packs and renumbers the rows.
                                    removeLeftGoal(selectedGoalRow);
                                } else {
                                    removeLeftGoal(0);
                                }

                                refreshGoalPanel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        playClickSound();
                    }
                });
        AlertDialog choiceDialog = goalListBuilder.show();
        Button button = choiceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button button2 = choiceDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Nothing real to act on, so both buttons are disabled; the placeholder row must never
        // reach removeLeftGoal.
        if ((goalEnabled==true)) {
            if (leftScoreCount == 0) {
                button.setEnabled(false);
                button2.setEnabled(false);
            }
        } else {
            if (goalSides[0] != "left") {
                button.setEnabled(false);
                button2.setEnabled(false);
            }
        }
    }

    /**
     * With hideZeroPenaltyTimes, a digit view is hidden when its time is 0 and shown otherwise. Otherwise
     * zero-time views are made visible and non-zero ones are left as they are. The isShown checks
     * skip setVisibility calls when the state already matches.
     */
    public void updateDigitVisibility() {
        // Hide mode: each penalty time view follows its time, hidden at 0 and shown otherwise.
        if (hideZeroPenaltyTimes) {
            if (leftTimes[1] == 0) {
                if (leftPenalty1TimeLabel.isShown()) {
                    leftPenalty1TimeLabel.setVisibility(View.INVISIBLE);
                }
            } else if (!leftPenalty1TimeLabel.isShown()) {
                leftPenalty1TimeLabel.setVisibility(View.VISIBLE);
            }


            if (leftTimes[2] == 0) {
                if (leftPenalty2Timer.isShown()) {
                    leftPenalty2Timer.setVisibility(View.INVISIBLE);
                }
            } else if (!leftPenalty2Timer.isShown()) {
                leftPenalty2Timer.setVisibility(View.VISIBLE);
            }

            // rightPenalty1TimeLabel follows rightTimes[1], and rightPenalty2TimeLabel follows rightTimes[2].
            if (rightTimes[1]==0) {
                if (rightPenalty1TimeLabel.isShown()) {
                    rightPenalty1TimeLabel.setVisibility(View.INVISIBLE);
                }
            } else if (!rightPenalty1TimeLabel.isShown()) {
                rightPenalty1TimeLabel.setVisibility(View.VISIBLE);
            }

            if (rightTimes[2]==0) {
                if (rightPenalty2TimeLabel.isShown()) {
                    rightPenalty2TimeLabel.setVisibility(View.INVISIBLE);
                }
            } else if (!rightPenalty2TimeLabel.isShown()) {
                rightPenalty2TimeLabel.setVisibility(View.VISIBLE);
            }
        } else {
            if ((leftTimes[1] == 0) && !leftPenalty1TimeLabel.isShown()) {
                leftPenalty1TimeLabel.setVisibility(View.VISIBLE);
            }
            if ((leftTimes[2] == 0) && !leftPenalty2Timer.isShown()) {
                leftPenalty2Timer.setVisibility(View.VISIBLE);
            }
            if ((rightTimes[1] == 0) && !rightPenalty1TimeLabel.isShown()) {
                rightPenalty1TimeLabel.setVisibility(View.VISIBLE);
            }
            if ((rightTimes[2] == 0) && !rightPenalty2TimeLabel.isShown()) {
                rightPenalty2TimeLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Edits leftScoreCount through the shared editDialog, capped at 99. The dismiss listener is
     * replaced on every call, and any dismissal, including cancel, writes savedValue back.
     */
    public void showLeftScoreEditor() {
        savedValue = leftScoreCount;
        // 99 matches the top of the wrap in updateScores.
        maxValue = 99;
        color = "orange";
        editorTitle = scoreEditTitle + "(" + leftTeamLabel.getText().toString() + ")";
        editDialog.setTitle(scoreEditTitle + "(" + leftTeamLabel.getText().toString() + ")");
        editDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        playClickSound();
                        // The copied value still passes through the 0..99 wrap in updateScores.
                        leftScoreCount = savedValue;
                        updateScores();
                    }
                });
        editDialog.show();
    }

    public void resetPeriodToOne() {
        currentPeriod = 1;
        updatePeriodDisplay();
    }

    /**
     * Same as showLeftScoreEditor, but for leftShotCount.
     */
    public void showLeftShotsEditor() {
        savedValue = leftShotCount;
        maxValue = 99;
        color = "orange";
        editorTitle = shotsEditTitle + "(" + leftTeamLabel.getText().toString() + ")";
        editDialog.setTitle(shotsEditTitle + "(" + leftTeamLabel.getText().toString() + ")");
        editDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        playClickSound();
                        leftShotCount = savedValue;
                        updateShots();

                    }
                });
        editDialog.show();
    }

    public void shortenRightPenalty() {
        // Same picking rule as shortenLeftPenalty: the technical entry, or the shorter of two
        // technical ones; idx 0 leaves everything unchanged.
        int idx = 0;
        if ((rightTimes[1] != 0) && (rightTimes[2] != 0)) {
            if ((rightPenaltyTechnical[1]) && (rightPenaltyTechnical[2])) {
                if (rightTimes[1] <= rightTimes[2]) {
                    idx = 1;
                } else {
                    idx = 2;
                }
            } else if ((rightPenaltyTechnical[1]) && !(rightPenaltyTechnical[2])) {
                idx = 1;
            } else if (!(rightPenaltyTechnical[1]) && (rightPenaltyTechnical[2])) {
                idx = 2;
            }
        } else if ((rightTimes[1] != 0) && (rightTimes[2] == 0) && rightPenaltyTechnical[1]
        ) {
            idx = 1;
        }
        if (idx != 0) {
            // The running slot timer is cancelled before its time changes; restartTimers below
            // builds and starts the replacement.
            if (clockRunning && (!inInterval)) {
                if (idx == 1) {
                    rightSlot1Timer.cancel();
                } else if (idx == 2) {
                    rightSlot2Timer.cancel();
                }


            }
            // Over 2*minorPenaltyLength clamps to 2*minorPenaltyLength, and over minorPenaltyLength clamps to minorPenaltyLength; at or below
            // minorPenaltyLength the slot is cleared. With minorPenaltyLength 120000: 250000 becomes 240000, 150000
            // becomes 120000, and 90000 is cleared.
            if (rightTimes[idx] > minorPenaltyLength * 2) {
                rightTimes[idx] = minorPenaltyLength * 2;
                if (idx == 1) {
                    rightSlot1Timer = new RightSlot1Timer(rightTimes[1],
                            10);
                } else if (idx == 2) {
                    rightSlot2Timer = new RightSlot2Timer(rightTimes[2],
                            10);
                }
            } else if (rightTimes[idx] > minorPenaltyLength) {
                rightTimes[idx] = minorPenaltyLength ;
                if (idx == 1) {
                    rightSlot1Timer = new RightSlot1Timer(rightTimes[1],
                            10);
                } else if (idx == 2) {
                    rightSlot2Timer = new RightSlot2Timer(rightTimes[2],
                            10);
                }
            } else if (rightTimes[idx] <= minorPenaltyLength){
                // freeRightPenaltySlot lowers rightPenaltyTotal and zeroes the entry, so
                // restartTimers packs the queue and moves any waiting penalty up.
                freeRightPenaltySlot(idx);
            }
            restartTimers();
        }
    }

    /**
     * Adjusts the left count by one without starting a timeout: the positive button is minus and
     * the negative button plus, both wrapping within 0..maxTimeouts.
     */
    public void showLeftTimeoutsDialog() {
        AlertDialog.Builder timeoutsBuilder = new AlertDialog.Builder(this).setTitle(
                timeoutEditTitle).setPositiveButton("－",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        previousLeftTimeout();
                    }
                }).setNegativeButton("＋",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        nextLeftTimeout();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                playClickSound();
            }
        });
        timeoutsBuilder.show();
    }

    public void resetRightTimeoutCount() {
        rightTimeoutCount = 0;
        updateTimeouts();
    }

    /**
     * Edits the period: minus stops at 1 in decreasePeriod, plus has no upper limit.
     */
    public void showPeriodAdjustDialog() {
        AlertDialog levelDialog = new AlertDialog.Builder(
                DigitimerM.this).setTitle(periodEditText).setPositiveButton("－",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        decreasePeriod();
                    }
                }).setNegativeButton("＋",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        increasePeriod();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                playClickSound();
            }
        }).show();
    }

    public void resetScoreCounts() {
        leftScoreCount = 0;
        rightScoreCount = 0;
        updateScores();
    }
    private class RightSlot1Timer extends CountDownTimer { //最初の選手タイマー
        public RightSlot1Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The slot is marked inactive and zeroed before freeRightPenaltySlot and restartTimers, so
            // restarting does not pick up this slot again.
            setRightSlot1Active(false);
            rightTimes[1] = 0;
            updateRightSlot1Time();
            freeRightPenaltySlot(1);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            rightTimes[1] = (int)millisUntilFinished;
            updateRightSlot1Time();
        }
    }
  TextView leftPenalty1No;
  String scorerLabel;
  String assistsLabel;
  String[] minuteLabels;
  String[] secondLabels;
  String[] assistUnits;
  String label2Prefix;
  TextView leftPenalty2No;
  String[] entryNumbers;
  String label3Prefix;
  LinearLayout buttonPanel;
  int leftShidoCount;
  TextView centerScorerBackLabel;
  int rightShidoCount;
  String helpTitle;
  TextView dummyTimer;
  /**
   * Number of queued right penalties; queueRightPenalty raises it, freeRightPenaltySlot lowers it
   * and clearAllPenalties zeroes it.
   */
  int rightPenaltyTotal;
  String[] rightPenaltyPlayers;
  int startMinutes;
  TextView editTimerView;
  /**
   * Timeouts taken by the left team, wrapped within 0..maxTimeouts by the next and previous
   * helpers.
   */
  int leftTimeoutCount;
  TextView editTimerBackView;
  int rightTimeoutCount;
  int timerMaxValue;
  /**
   * Set only by setHighlight; true while the interval runs, which keeps the penalty timers from
   * starting or being adjusted.
   */
  boolean inInterval;

  /**
   * Right counterpart of showLeftPenaltyListDialog: edit opens penaltyPopup as rightEdit, delete
   * frees the chosen entry and repacks the queue.
   */
  public void showRightPenaltyListDialog() {
    selectedPenaltyRow = 1;
    // At least one row, so an empty queue still shows a placeholder.
    int lineCount = rightPenaltyTotal;
    if(lineCount == 0) {
      lineCount = 1;
    }
    String[] lines = new String[lineCount];
    int index = 0;
    while(index < lines.length) {
      if(rightPenaltyTechnical[index + 1]) {
        lines[index] = String.valueOf(index + 1) + "- " + playerNoLabel + "：" + rightPenaltyPlayers[index + 1] + "   " + penaltyTimeLabel + "：" + String.format("%1$1d", Integer.valueOf(rightTimes[index + 1] / 1000 / 60)) + ":" + String.format("%1$02d", Integer.valueOf(rightTimes[index + 1] / 1000 % 60)) + penaltyMinorText;
      }
      else {
        lines[index] = String.valueOf(index + 1) + "- " + playerNoLabel + "：" + rightPenaltyPlayers[index + 1] + "   " + penaltyTimeLabel + "：" + String.format("%1$1d", Integer.valueOf(rightTimes[index + 1] / 1000 / 60)) + ":" + String.format("%1$02d", Integer.valueOf(rightTimes[index + 1] / 1000 % 60));
      }

      ++index;
    }

    if(rightPenaltyPlayers[1] == "") {
      lines[0] = emptyLabel;
    }

    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(rightTeamLabel.getText().toString()).setSingleChoiceItems(lines, 0, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        selectedPenaltyRow = which + 1;
      }
    }).setPositiveButton(editLabelText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        penaltyTimePreset = rightTimes[selectedPenaltyRow];
        penaltyPlayerPreset = rightPenaltyPlayers[selectedPenaltyRow];
        penaltyTechnicalPreset = rightPenaltyTechnical[selectedPenaltyRow];
        penaltyDialogAction = "rightEdit";
        penaltyPopup.show();
      }
    }).setNegativeButton(deleteText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        freeRightPenaltySlot(selectedPenaltyRow);
        restartTimers();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
      }
    }).show();
    Button positiveButton = dialog.getButton(-1);
    Button negativeButton = dialog.getButton(-2);
    if(rightPenaltyTotal == 0) {
      positiveButton.setEnabled(false);
      negativeButton.setEnabled(false);
    }
  }

  /**
   * Holds the screen wake lock while screenLock is set and releases it otherwise; the isHeld
   * checks keep acquire and release from being repeated.
   */
  public void updateWakeLock() {
    if(screenLock) {
      if(!wakeLock.isHeld()) {
        wakeLock.acquire();
      }
    }
    else if(wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  /**
   * Lists right goals for edit or removal; the flow matches showLeftGoalListDialog with rightEdit
   * as the mode.
   */
  public void showRightGoalListDialog() {
    // With goalEnabled the list holds slots 1..rightScoreCount; otherwise it shows only slot 0.
    if(goalEnabled) {
      selectedGoalRow = 1;
    }
    else {
      selectedGoalRow = 0;
    }

    String[] lines;
    if(goalEnabled) {
      if(rightScoreCount == 0) {
        lines = new String[1];
        lines[0] = emptyLabel;
      }
      else {
        lines = new String[rightScoreCount];
        int index = 0;
        while(index < rightScoreCount) {
          lines[index] = rightGoalLines[index + 1];
          ++index;
        }
      }
    }
    else {
      lines = new String[1];
      lines[0] = rightGoalLines[0];
      if(goalSides[0] != "right") {
        lines[0] = emptyLabel;
      }
    }

    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(rightTeamLabel.getText().toString()).setSingleChoiceItems(lines, 0, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        if(goalEnabled) {
          selectedGoalRow = which + 1;
        }
        else {
          selectedGoalRow = 0;
        }
      }
    }).setPositiveButton(editLabelText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        if(goalEnabled) {
          goalScorerPreset = rightScorers[selectedGoalRow];
          goalAssist1Preset = rightAssist1s[selectedGoalRow];
          goalAssist2Preset = rightAssist2s[selectedGoalRow];
        }
        else {
          goalScorerPreset = rightScorers[0];
          goalAssist1Preset = rightAssist1s[0];
          goalAssist2Preset = rightAssist2s[0];
        }

        goalDialogMode = "rightEdit";
        goalPopup.show();
      }
    }).setNegativeButton(deleteText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        // Single-goal mode always removes slot 0.
        int removeIndex = 0;
        if(goalEnabled) {
          removeIndex = selectedGoalRow;
        }

        removeRightGoal(removeIndex);
        refreshGoalPanel();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
      }
    }).show();
    Button positiveButton = dialog.getButton(-1);
    Button negativeButton = dialog.getButton(-2);
    // The early return keeps the single-goal check below from also running in goalEnabled mode.
    if(goalEnabled) {
      if(rightScoreCount == 0) {
        positiveButton.setEnabled(false);
        negativeButton.setEnabled(false);
      }

      return;
    }

    if(goalSides[0] != "right") {
      positiveButton.setEnabled(false);
      negativeButton.setEnabled(false);
    }
  }

  public void resetShotCounts() {
    leftShotCount = 0;
    rightShotCount = 0;
    updateShots();
  }

  /**
   * Same editor setup as showLeftScoreEditor, for rightScoreCount.
   */
  public void showRightScoreEditor() {
    savedValue = rightScoreCount;
    maxValue = 99;
    color = "orange";
    editorTitle = scoreEditTitle + "(" + rightTeamLabel.getText().toString() + ")";
    editDialog.setTitle(scoreEditTitle + "(" + rightTeamLabel.getText().toString() + ")");
    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
        rightScoreCount = savedValue;
        updateScores();
      }
    });
    editDialog.show();
  }

  public void resetTimeoutCounts() {
    leftTimeoutCount = 0;
    rightTimeoutCount = 0;
    updateTimeouts();
  }

  /**
   * Same editor setup as showLeftShotsEditor, for rightShotCount.
   */
  public void showRightShotsEditor() {
    savedValue = rightShotCount;
    maxValue = 99;
    color = "orange";
    editorTitle = shotsEditTitle + "(" + rightTeamLabel.getText().toString() + ")";
    editDialog.setTitle(shotsEditTitle + "(" + rightTeamLabel.getText().toString() + ")");
    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
        rightShotCount = savedValue;
        updateShots();
      }
    });
    editDialog.show();
  }

  /**
   * Fits the edit-mode clock text into the dummy_timer box on a worker thread and posts the size
   * back. It starts from the stored size_digim_edit when that is non-zero, otherwise from the back
   * view's current size.
   */
  public void autoSizeEditText() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int width = dummyTimer.getWidth();
        int height = dummyTimer.getHeight();
        float size = editTimerBackView.getTextSize();
        String label = editTimerBackView.getText().toString();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // A stored value that is not a number makes Float.valueOf throw NumberFormatException on
        // this worker thread.
        float savedSize = Float.valueOf(prefs.getString("size_digim_edit", "0")).floatValue();
        if(savedSize != 0f) {
          size = savedSize;
        }

        // Grow until the text no longer fits, then shrink until it fits again
        boolean widthFits = true;
        // Each loop stops after 10000 steps even if the fit condition is never met.
        int iterations = 0;
        while(widthFits) {
          if(++iterations > 10000) {
            widthFits = false;
          }

          // Grows 1 px per step until the text is at least as wide as the box or |top| + leading
          // reaches its height. Example: a 300 px box and a label reaching 300 px at size 108 stop
          // growing at 108.
          size += 1f;
          paint.setTextSize(size);
          float textWidth = paint.measureText(label);
          Paint.FontMetrics metrics = paint.getFontMetrics();
          if(width <= textWidth) {
            widthFits = false;
          }

          if(height <= ((int)(Math.abs(metrics.top) + metrics.leading))) {
            widthFits = false;
          }
        }

        widthFits = true;
        iterations = 0;
        while(widthFits) {
          if(++iterations > 10000) {
            widthFits = false;
          }

          // Then shrinks 1 px per step until both width and height fit; in the example above it
          // ends at 107 when the label measures under 300 px there.
          size -= 1f;
          paint.setTextSize(size);
          float textWidth = paint.measureText(label);
          Paint.FontMetrics metrics = paint.getFontMetrics();
          if(width >= textWidth) {
            if(height >= ((int)(Math.abs(metrics.top) + metrics.leading))) {
              widthFits = false;
            }
          }
        }

        float fittedSize = size;
        // Views may only be changed on the main thread, so the size is posted to uiHandler,
        // applied to both edit clock views and stored for the next fit.
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            editTimerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
            editTimerBackView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("size_digim_edit", String.valueOf(fittedSize));
            editor.commit();
          }
        });
      }
    }).start();
  }

  public void showRightTimeoutsDialog() {
    // The escapes are the same full-width minus and plus labels used in showLeftTimeoutsDialog.
    new AlertDialog.Builder(this).setTitle(timeoutEditTitle).setPositiveButton("\uff0d", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        previousRightTimeout();
      }
    }).setNegativeButton("\uff0b", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        nextRightTimeout();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
      }
    }).show();
  }

  /**
   * Same grow-then-shrink fit as autoSizeEditText, measured against the leftScore2 box with the
   * back label's text; the result goes to all four score views and to size_digim_score.
   */
  public void autoSizeScoreTexts() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int targetWidth = leftScore2Display.getWidth();
        int targetHeight = leftScore2Display.getHeight();
        float textSize = leftScoreBackDisplay.getTextSize();
        String label = leftScoreBackDisplay.getText().toString();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        float saved = Float.valueOf(prefs.getString("size_digim_score", "0")).floatValue();
        if(saved != 0f) {
          textSize = saved;
        }

        // Grow until the text no longer fits, then shrink until it fits again
        boolean widthFits = true;
        int iter = 0;
        int max = 10000;
        while(widthFits) {
          if(++iter > max) {
            widthFits = false;
          }

          textSize += 1f;
          paint.setTextSize(textSize);
          float textWidth = paint.measureText(label);
          Paint.FontMetrics metrics = paint.getFontMetrics();
          if(targetWidth <= textWidth) {
            widthFits = false;
          }

          if(targetHeight <= ((int)(Math.abs(metrics.top) + metrics.leading))) {
            widthFits = false;
          }
        }

        widthFits = true;
        iter = 0;
        max = 10000;
        while(widthFits) {
          if(++iter > max) {
            widthFits = false;
          }

          textSize -= 1f;
          paint.setTextSize(textSize);
          float textWidth = paint.measureText(label);
          Paint.FontMetrics metrics = paint.getFontMetrics();
          if(targetWidth >= textWidth) {
            if(targetHeight >= ((int)(Math.abs(metrics.top) + metrics.leading))) {
              widthFits = false;
            }
          }
        }

        float fittedSize = textSize;
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            leftScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
            leftScoreBackDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
            rightScoreDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
            rightScoreBackDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("size_digim_score", String.valueOf(fittedSize));
            prefsEditor.commit();
          }
        });
      }
    }).start();
  }

  public void showTimeoutTimeEditor() {
    // timeoutRemainingMs holds the remaining milliseconds written by TimeoutCountdown.onTick.
    savedValue = timeoutRemainingMs;
    maxValue = timerMaxValue;
    color = "green";
    editorTitle = timeoutEditTitle;
    editDialog.setTitle(timeoutEditTitle);
    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
        timeoutRemainingMs = savedValue;
        updateTimeoutClock();
        // The rebuilt countdown is not started; toggleEditMode starts it when edit mode ends with
        // the overlay shown.
        timeoutCountdown = new TimeoutCountdown(timeoutRemainingMs, 10L);
      }
    });
    editDialog.show();
  }

  /**
   * Refits the clock, the scores and both team names; each fit runs on its own worker thread.
   */
  public void refreshLayout() {
    fitTimerText();
    autoSizeScoreTexts();
    autoSizeLabels();
  }

  public void quitActivity() {
    // Marks the close as requested before finish() is called.
    finishRequested = true;
    finish();
  }

  /**
   * Names over six characters use fitTextToView, which fits the first six characters into half the
   * height; shorter names use autoSizeText. Example: HOME uses autoSizeText, while VISITORS is
   * fitted as VISITO.
   */
  public void autoSizeLabels() {
    if(leftTeamLabel.getText().length() > 6) {
      fitTextToView(leftTeamLabel);
    }
    else {
      autoSizeText(leftTeamLabel);
    }

    if(rightTeamLabel.getText().length() > 6) {
      fitTextToView(rightTeamLabel);
    }
    else {
      autoSizeText(rightTeamLabel);
    }
  }

  /**
   * Fits one view's own text into its own box on a worker thread. A 1 is appended to the measured
   * text, leaving room for one more character; the height test uses |top| + bottom and the default
   * typeface.
   */
  public void autoSizeText(final TextView view) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String label = view.getText().toString() + "1";
        int targetWidth = view.getWidth();
        int targetHeight = view.getHeight();
        float textSize = view.getTextSize();
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.measureText(label);
        paint.getFontMetrics();

        // Grow until the text no longer fits, then shrink until it fits again
        boolean widthFits = true;
        int iter = 0;
        int max = 10000;
        while(widthFits) {
          if(++iter > max) {
            widthFits = false;
          }

          textSize += 1f;
          paint.setTextSize(textSize);
          float measuredWidth = paint.measureText(label);
          Paint.FontMetrics metrics = paint.getFontMetrics();
          if(targetWidth <= measuredWidth) {
            widthFits = false;
          }

          if(targetHeight <= ((int)(Math.abs(metrics.top) + metrics.bottom))) {
            widthFits = false;
          }

        }

        widthFits = true;
        iter = 0;
        max = 10000;
        while(widthFits) {
          if(++iter > max) {
            widthFits = false;
          }

          textSize -= 1f;
          paint.setTextSize(textSize);
          float measuredWidth = paint.measureText(label);
          Paint.FontMetrics metrics = paint.getFontMetrics();
          if(targetWidth >= measuredWidth) {
            if(targetHeight >= ((int)(Math.abs(metrics.top) + metrics.bottom))) {
              widthFits = false;
            }
          }
        }

        float fittedSize = textSize;
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedSize);
          }
        });
      }
    }).start();
  }

  /**
   * Posts the ongoing notification with id 0 and the given text; onRestart and onDestroy cancel
   * the same id. Any exception is dropped, leaving no notification.
   */
  public void showNotification(String message) {
    try {
      notificationBuilder.setContentText(message);
      notification = notificationBuilder.build();
      notification.flags = Notification.FLAG_ONGOING_EVENT;
      notificationManager.notify(0, notification);
    }
    catch(Exception e) {
    }
  }

  /**
   * Appends a penalty at index leftPenaltyTotal + 1; showLeftPenaltyAddDialog refuses when that
   * index would reach leftTimes.length. restartTimers then moves it into a slot if one of the two
   * is free.
   */
  public void queueLeftPenalty(String playerNo, int duration, boolean technical) {
    ++leftPenaltyTotal;
    leftPenaltyPlayers[leftPenaltyTotal] = playerNo;
    leftTimes[leftPenaltyTotal] = duration;
    leftPenaltyTechnical[leftPenaltyTotal] = technical;
    restartTimers();
  }

  /**
   * Overwrites an existing slot without changing leftPenaltyTotal.
   */
  public void setLeftPenalty(String playerNo, int duration, boolean technical, int index) {
    leftPenaltyPlayers[index] = playerNo;
    leftTimes[index] = duration;
    leftPenaltyTechnical[index] = technical;
    restartTimers();
  }

  /**
   * In goalEnabled mode the single-goal slot is cleared, the left score rises and the goal takes
   * row leftScoreCount and side slot leftScoreCount + rightScoreCount; with left 2 and right 1
   * that is row 3 and slot 4. Otherwise row 0 and slot 0 are overwritten and the score stays.
   */
  public void addLeftGoal(String scorerNo, String assist1No, String assist2No, boolean scorerOn, boolean assist1On, boolean assist2On) {
    // goalSides is indexed past the right-side entries, the other arrays by leftScoreCount
    int codeIndex = 0;
    int index;
    if(goalEnabled) {
      removeLeftGoal(0);
      incrementLeftScore();
      index = leftScoreCount;
      codeIndex = rightScoreCount + index;
    }
    else {
      index = 0;
    }

    goalSides[codeIndex] = "left";
    // Each disabled field stores the empty string, which refreshGoalPanel treats as no scorer.
    if(scorerOn) {
      leftScorers[index] = scorerNo;
    }
    else {
      leftScorers[index] = "";
    }

    if(assist1On) {
      leftAssist1s[index] = assist1No;
    }
    else {
      leftAssist1s[index] = "";
    }

    if(assist2On) {
      leftAssist2s[index] = assist2No;
    }
    else {
      leftAssist2s[index] = "";
    }

    // Same line format that refreshGoalPanel rebuilds: number, scorer label and scorer, then
    // assists label and both assists.
    StringBuilder line = new StringBuilder();
    line.append(leftGoalNumbers[index]);
    line.append("- ");
    line.append(scorerLabel);
    line.append("：");
    line.append(leftScorers[index]);
    line.append("   ");
    line.append(assistsLabel);
    line.append("：");
    line.append(leftAssist1s[index]);
    line.append(" ");
    line.append(leftAssist2s[index]);
    leftGoalLines[index] = line.toString();
    // The scorerShown flag is set before the display refresh.
    scorerShown = true;
    refreshGoalPanel();
  }

  /**
   * Rewrites row index in place; goalSides and the score stay as they are. In goalEnabled mode the
   * single-goal slot is cleared first.
   */
  public void setLeftGoal(String scorerNo, String assist1No, String assist2No, boolean scorerOn, boolean assist1On, boolean assist2On, int index) {
    if(goalEnabled) {
      removeLeftGoal(0);
    }

    if(scorerOn) {
      leftScorers[index] = scorerNo;
    }
    else {
      leftScorers[index] = "";
    }

    if(assist1On) {
      leftAssist1s[index] = assist1No;
    }
    else {
      leftAssist1s[index] = "";
    }

    if(assist2On) {
      leftAssist2s[index] = assist2No;
    }
    else {
      leftAssist2s[index] = "";
    }

    StringBuilder line = new StringBuilder();
    line.append(leftGoalNumbers[index]);
    line.append("- ");
    line.append(scorerLabel);
    line.append("：");
    line.append(leftScorers[index]);
    line.append("   ");
    line.append(assistsLabel);
    line.append("：");
    line.append(leftAssist1s[index]);
    line.append(" ");
    line.append(leftAssist2s[index]);
    leftGoalLines[index] = line.toString();
    scorerShown = true;
    refreshGoalPanel();
  }

  /**
   * Sets inInterval, colours the clock white for the interval or activeColor otherwise, and sends
   * the matching event string.
   */
  public void setHighlight(boolean highlight) {
    inInterval = highlight;
    String mode;
    if(highlight) {
      editTimerView.setTextColor(colorWhite);
      mode = ",timcowhite";
    }
    else {
      editTimerView.setTextColor(activeColor);
      mode = ",timcored";
    }

    sendEvent(mode);
  }

    /**
     * Monospaced digit font loaded in onCreate; set on the digit views and used by the clock,
     * score, edit and timeout fits for measuring.
     */
    static Typeface typeface;

    //タイマー表示を画面サイズ一杯に合わせる
    public void fitTimerText() {
        new Thread(new Runnable() {
            @Override
            public void run(){
                // Measures against the timer2 box but reads the text from the back label.
                int w = clockView.getWidth();
                int h = clockView.getHeight();
                float size = mainClockBackLabel.getTextSize();
                String text = mainClockBackLabel.getText().toString();
                Paint paint = new Paint();
                paint.setTypeface(typeface);
                // 保存済みのサイズがあればそこから合わせ始める
                float savedSize = Float.valueOf(prefs.getString("size_digim_timer", "0"));
                if (savedSize != 0) {
                    size = savedSize;
                }

                // ボタン大きさより小さいなら、size++
                boolean repeat = true;
                int count = 0;
                while (repeat) {
                    if (++count > 10000) {
                        repeat = false;
                    }
                    size++;
                    paint.setTextSize(size);
                    float width = paint.measureText(text);
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    if (w <= width) {
                        repeat = false;
                    }
                    if (h <= (int) (Math.abs(fm.top) + fm.leading)) {
                        repeat = false;
                    }
                }
                // ボタン大きさより大きいなら、size--
                repeat = true;
                count = 0;
                while (repeat) {
                    if (++count > 10000) {
                        repeat = false;
                    }
                    size--;
                    paint.setTextSize(size);
                    float width = paint.measureText(text);
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    if (w >= width && h >= (int) (Math.abs(fm.top) + fm.leading)) {
                        repeat = false;
                    }
                }

                // Anonymous classes can capture only effectively final locals, so the result is
                // copied before posting.
                final float size2 = size;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run(){
                        mainClockLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
                        mainClockBackLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
                        // Stored so the next fit starts from this size.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("size_digim_timer", String.valueOf(size2));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so work posted here runs where views may be
     * changed.
     */
    public Handler uiHandler = new Handler();

    //指定されたTextViewの内容がはみ出ないようにテキストサイズを合わせる
    public void fitTextToView(final TextView textView) {
        new Thread(new Runnable() {
            @Override
            public void run(){
                // substring(0,6) needs at least six characters; autoSizeLabels calls this only for
                // longer names.
                String text = textView.getText().toString().substring(0,6);
                int w = textView.getWidth();
                // The fit uses half the view's height.
                int h = textView.getHeight()/2;
                float size = textView.getTextSize();
                Paint paint = new Paint();
                paint.setTextSize(size);
                float width = paint.measureText(text);
                Paint.FontMetrics fm = paint.getFontMetrics();

                // ボタン大きさより小さいなら、size++
                boolean repeat = true;
                int count = 0;
                while(repeat) {
                    if(++count > 10000) {
                        repeat = false;
                    }
                    size++;
                    paint.setTextSize(size);
                    width = paint.measureText(text);
                    fm = paint.getFontMetrics();
                    if( w <= width ) {
                        repeat = false;
                    }
                    if( h <= (int)(Math.abs(fm.top) + fm.bottom)) {
                        repeat = false;
                    }
                }
                // ボタン大きさより大きいなら、size--
                repeat = true;
                count = 0;
                while(repeat) {
                    if(++count > 10000) {
                        repeat = false;
                    }
                    size--;
                    paint.setTextSize(size);
                    width = paint.measureText(text);
                    fm = paint.getFontMetrics();
                    if( w >= width && h >= (int)(Math.abs(fm.top) + fm.bottom)) {
                        repeat = false;
                    }
                }

                final float size2 = size;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run(){
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
                    }
                });
            }
        }).start();
    }

    /**
     * Confirms leaving; OK calls quitActivity, cancel only plays the click.
     */
    public void showFinishDialog(){
        new AlertDialog.Builder(DigitimerM.this)
                .setTitle(getString(R.string.message_finish))
                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playClickSound();
                        DigitimerM.this.quitActivity();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        playClickSound();
                    }
                })
                .show();
    }

    boolean editModeOn;

    /** スーパークラスメソッド等のオーバーライド  */
    /** キーを押した際の制御 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-up and consumed: it leaves edit mode when that is open, otherwise
        // asks whether to finish.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
            playClickSound();
            if (editModeOn) {
                toggleEditMode();
            }
            else{showFinishDialog();}
            return true;
        }
        else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Every key-down retries applyLandscapeLayout until it has succeeded in landscape,
            // which sets layoutReady. Key-down events still reach super.
            if (!layoutReady) {
                applyLandscapeLayout();
            }
            // Menu opens the bottom menu dialog; the event still goes on to super.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                playClickSound();
                bottomDialog.show();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    TextView labelV0b;
    TextView labelX0;
    String rightAssist1s[];

    String[] entryNamesP;
    String leftSlot1TimeText;

    /**
     * Formats leftTimes[1] as m:ss, with a two-wide minute field from 600000 ms up. Example: 65000
     * gives 1:05 and 754000 gives 12:34.
     */
    public void updateLeftSlot1Time(){
        if(leftTimes[1] >= 600000) {
            int min = leftTimes[1] / 1000 / 60;
            leftSlot1TimeText = String.format("%1$2d", min) + ":" + String.format("%1$02d", (leftTimes[1] / 1000) % 60);
        } else{
            int min = leftTimes[1] / 1000 / 60;
            leftSlot1TimeText = String.format("%1$1d", min) + ":" + String.format("%1$02d", (leftTimes[1] / 1000) % 60);
        }
        sendEvent( ",lp1ti" + leftSlot1TimeText);
        leftPenalty1TimeLabel.setText(leftSlot1TimeText);
    }

    /**
     * Shows both queue sizes; the caption and count turn activeColor once total + 1 reaches the
     * array length. With length 10, a total of 9 is full and shows activeColor.
     */
    public void updatePenaltyCounts(){
        sendEvent( ",lefad" + String.valueOf(leftPenaltyTotal) );
        leftAdd.setText( String.valueOf(leftPenaltyTotal) );
        if (leftPenaltyTotal+1 >= leftTimes.length) {
            leftPenaltyCaption.setTextColor(activeColor);
            leftAdd.setTextColor(activeColor);
        }
        else{
            leftPenaltyCaption.setTextColor(activeColor2);
            leftAdd.setTextColor(activeColor2);
        }

        sendEvent( ",rigad" + String.valueOf(rightPenaltyTotal) );
        rightAdd.setText( String.valueOf(rightPenaltyTotal) );
        if (rightPenaltyTotal+1 >= rightTimes.length) {
            rightPenaltyCaption.setTextColor(activeColor);
            rightAdd.setTextColor(activeColor);
        }
        else{
            rightPenaltyCaption.setTextColor(activeColor2);
            rightAdd.setTextColor(activeColor2);
        }
    }
    /**
     * Sets the flag and sends slot 2's player number and last formatted time, or blank number and
     * 0:00 events when it goes inactive.
     */
    public void setLeftSlot2Active(boolean b) {
        leftSlot2Active = b;
        if(leftSlot2Active){
            sendEvent( ",lp2no" + leftPenalty2No.getText().toString() );
            sendEvent( ",lp2ti" + leftPenalty2TimeText );
        }
        else{
            sendEvent( ",lp2noinvino" );
            sendEvent( ",lp2ti0:00" );
        }
    }
    /**
     * Right slot 1 counterpart of setLeftSlot1Active, using rightPenalty1TimeText for the time.
     */
    public void setRightSlot1Active(boolean b){
        rightSlot1Active = b;
        if(rightSlot1Active){
            sendEvent( ",rp1no" + rightPenalty1NoLabel.getText().toString() );
            sendEvent( ",rp1ti" + rightPenalty1TimeText );
        }
        else{
            sendEvent( ",rp1noinvino" );
            sendEvent( ",rp1ti0:00" );
        }
    }

    /**
     * Sets the flag; active sends the slot's player number and leftSlot1TimeText, inactive sends
     * blank number and 0:00 events.
     */
    public void setLeftSlot1Active(boolean b){
        leftSlot1Active = b;
        if(leftSlot1Active){
            sendEvent( ",lp1no" + leftPenalty1No.getText().toString() );
            sendEvent( ",lp1ti" + leftSlot1TimeText );
        }
        else{
            sendEvent( ",lp1noinvino" );
            sendEvent( ",lp1ti0:00" );
        }
    }

    /**
     * For n above 0 the left score drops, the n-th left goal in goalSides is cleared and later
     * slots shift down by one. Example: slots 1..3 holding left, right, left with n 2 clears slot
     * 3. n 0 clears only slot 0 and leaves the score.
     */
    public void removeLeftGoal(int n) {
        if (n != 0) {
            decrementLeftScore();
            int index = 0;
            int found = 0;
            // n番目の"left"を探して消し、後ろを詰める
            for(int j = 0; j < goalSides.length; j++){
                if(goalSides[j] == "left"){
                    found++;
                    if(found == n){
                        goalSides[j] = "";
                        index = j;
                        break;
                    }
                }
            }
            for(int i = index; i < goalSides.length; i++){
                // The last slot keeps its value.
                if(i == goalSides.length - 1){break;}
                goalSides[i] = goalSides[i+1];
            }
        }
        else{
            goalSides[0] = "";
        }
        // An empty number marks the row as removed; refreshGoalPanel drops rows with an empty
        // number when it packs.
        leftGoalNumbers[n] = "";
        leftScorers[n] = "";
        leftAssist1s[n] = "";
        leftAssist2s[n] = "";

        // Copies the now empty number, so the line becomes the empty string too.
        leftGoalLines[n] = leftGoalNumbers[n];
    }

    /**
     * Drops one queued entry and resets it to the empty values; the caller must run restartTimers
     * afterwards to pack the queue and refill the slots.
     */
    public void freeLeftPenaltySlot(int n) {
        leftPenaltyTotal = leftPenaltyTotal - 1;
        leftPenaltyPlayers[n] = "";
        leftTimes[n] = 0;
        leftPenaltyTechnical[n] = true;
    }

    public void queueRightPenalty(String playerNo, int time, boolean technical) {
        // Increments before writing, so the first added entry lands at index 1 and slot 0 is never
        // filled here. rightPenaltyTotal + 1 must stay below the array lengths.
        rightPenaltyTotal = rightPenaltyTotal + 1;
        rightPenaltyPlayers[rightPenaltyTotal] = playerNo;
        rightTimes[rightPenaltyTotal] = time;
        rightPenaltyTechnical[rightPenaltyTotal] = technical;
        restartTimers();
    }

    /**
     * Overwrites entry n without changing rightPenaltyTotal, then repacks the queue and restarts
     * the slots.
     */
    public void setRightPenalty(String playerNo, int time, boolean technical, int n) {
        rightPenaltyPlayers[n] = playerNo;
        rightTimes[n] = time;
        rightPenaltyTechnical[n] = technical;
        restartTimers();
    }

    /**
     * Packs and renumbers the goal rows in goalEnabled mode, then shows the current goal's scorer
     * and assists with the scoring side's icon focused, or greys everything when there is no
     * current goal.
     */
    public void refreshGoalPanel(){
        int p;
        sendEvent( (goalEnabled) ? ",setgovisigo" : ",setgoinvigo" );
        if(goalEnabled) {
            // 空いた番号を詰めて並べ直す
            p = 0;
            // Each row with a non-empty number moves to the next position p and is renumbered p.
            // Example: rows 1, 2, 3 with row 2's number cleared become rows 1 and 2, the old row 3
            // now numbered 2.
            for (int i1 = 1; i1 < leftScorers.length; i1++) {
                if (leftGoalNumbers[i1] != "") {
                    p = p + 1;
                    leftGoalNumbers[p] = String.valueOf(p);
                    leftScorers[p] = leftScorers[i1];
                    leftAssist1s[p] = leftAssist1s[i1];
                    leftAssist2s[p] = leftAssist2s[i1];
                    leftGoalLines[p] = leftGoalNumbers[p] + "- " + scorerLabel + "：" + leftScorers[p] + "   " + assistsLabel + "：" + leftAssist1s[p] + " " + leftAssist2s[p];
                }
            }
            // Rows after p become numbered placeholders with empty fields.
            for (int i1 = p + 1; i1 < leftScorers.length; i1++) {
                leftGoalNumbers[i1] = String.valueOf(i1);
                leftScorers[i1] = "";
                leftAssist1s[i1] = "";
                leftAssist2s[i1] = "";
                leftGoalLines[i1] = leftGoalNumbers[i1];
            }

            p = 0;
            for (int i1 = 1; i1 < rightScorers.length; i1++) {
                if (rightGoalNumbers[i1] != "") {
                    p = p + 1;
                    rightGoalNumbers[p] = String.valueOf(p);
                    rightScorers[p] = rightScorers[i1];
                    rightAssist1s[p] = rightAssist1s[i1];
                    rightAssist2s[p] = rightAssist2s[i1];
                    rightGoalLines[p] = rightGoalNumbers[p] + "- " + scorerLabel + "：" + rightScorers[p] + "   " + assistsLabel + "：" + rightAssist1s[p] + " " + rightAssist2s[p];
                }
            }
            for (int i1 = p + 1; i1 < rightScorers.length; i1++) {
                rightGoalNumbers[i1] = String.valueOf(i1);
                rightScorers[i1] = "";
                rightAssist1s[i1] = "";
                rightAssist2s[i1] = "";
                rightGoalLines[i1] = rightGoalNumbers[i1];
            }
        }

        if (goalEnabled) {
            // With goalEnabled, the current event sits at slot leftScoreCount + rightScoreCount of
            // goalSides. Its details sit at row leftScoreCount for the left side or rightScoreCount for
            // the right side. Without it, everything uses slot 0.
            if (goalSides[leftScoreCount + rightScoreCount] != ""){
                if (goalSides[leftScoreCount + rightScoreCount] == "left") {
                    if (leftScorers[leftScoreCount] != "") {
                        centerScorer.setText(leftScorers[leftScoreCount]);
                        assist1Text.setText(leftAssist1s[leftScoreCount]);
                        assist2Text.setText(leftAssist2s[leftScoreCount]);
                    }
                } else {
                    if (rightScorers[rightScoreCount] != "") {
                        centerScorer.setText(rightScorers[rightScoreCount]);
                        assist1Text.setText(rightAssist1s[rightScoreCount]);
                        assist2Text.setText(rightAssist2s[rightScoreCount]);
                    }
                }
            }
            else{
                // An empty current code clears scorerShown, so the block below shows both icons
                // unfocused and greys the text.
                scorerShown = false;
            }
        }
        else {
            if (goalSides[0] != "") {
                if (goalSides[0] == "left") {
                    if (leftScorers[0] != "") {
                        centerScorer.setText(leftScorers[0]);
                        assist1Text.setText(leftAssist1s[0]);
                        assist2Text.setText(leftAssist2s[0]);
                    }
                } else {
                    if (rightScorers[0] != "") {
                        centerScorer.setText(rightScorers[0]);
                        assist1Text.setText(rightAssist1s[0]);
                        assist2Text.setText(rightAssist2s[0]);
                    }
                }
            }
            else{
                scorerShown = false;
            }
        }

        // Shown mode: the side of the current goal gets the focused icon in the theme's icon set,
        // and the scorer and assists are sent and coloured accentColor.
        if(scorerShown) {
            if (goalEnabled) {
                if (goalSides[leftScoreCount + rightScoreCount] == "left") {
                    if (leftScorers[leftScoreCount] != ""){
                        sendEvent( ",lefgovisiss" );
                        sendEvent( ",riggoinviss" );
                        if (!altColorTheme) {
                            leftGoalIcon.setImageResource(R.drawable.ic_goal_focused);
                            rightGoalIcon.setImageResource(R.drawable.ic_goal);
                        } else {
                            leftGoalIcon.setImageResource(R.drawable.ic_goal2_focused);
                            rightGoalIcon.setImageResource(R.drawable.ic_goal2);
                        }
                    }
                }
                else if (goalSides[leftScoreCount + rightScoreCount] == "right"){
                    if (rightScorers[rightScoreCount] != ""){
                        sendEvent( ",lefgoinviss" );
                        sendEvent( ",riggovisiss" );
                        if (altColorTheme) {
                            leftGoalIcon.setImageResource(R.drawable.ic_goal2);
                            rightGoalIcon.setImageResource(R.drawable.ic_goal2_focused);
                        } else {
                            leftGoalIcon.setImageResource(R.drawable.ic_goal);
                            rightGoalIcon.setImageResource(R.drawable.ic_goal_focused);
                        }
                    }
                }
            } else {
                if (goalSides[0] == "left") {
                    if (leftScorers[0] != ""){
                        sendEvent( ",lefgovisiss" );
                        sendEvent( ",riggoinviss" );
                        if (!altColorTheme) {
                            leftGoalIcon.setImageResource(R.drawable.ic_goal_focused);
                            rightGoalIcon.setImageResource(R.drawable.ic_goal);
                        } else {
                            leftGoalIcon.setImageResource(R.drawable.ic_goal2_focused);
                            rightGoalIcon.setImageResource(R.drawable.ic_goal2);
                        }
                    }
                }
                else if (goalSides[0] == "right"){
                    if (rightScorers[0] != ""){
                        sendEvent( ",lefgoinviss" );
                        sendEvent( ",riggovisiss" );
                        if (altColorTheme) {
                            leftGoalIcon.setImageResource(R.drawable.ic_goal2);
                            rightGoalIcon.setImageResource(R.drawable.ic_goal2_focused);
                        } else {
                            leftGoalIcon.setImageResource(R.drawable.ic_goal);
                            rightGoalIcon.setImageResource(R.drawable.ic_goal_focused);
                        }
                    }
                }
            }
            sendEvent( ",sscor" + centerScorer.getText().toString() );
            sendEvent( ",sass1" + assist1Text.getText().toString() );
            sendEvent( ",sass2" + assist2Text.getText().toString() );

            centerScorer.setTextColor( accentColor );
            assist1Text.setTextColor( accentColor );
            assist2Text.setTextColor( accentColor );
        }else{
            // Hidden mode: both icons unfocused, the hide events sent and the scorer texts greyed.
            sendEvent( ",lefgoinviss" );
            sendEvent( ",riggoinviss" );
            sendEvent( ",sscorinviss" );
            sendEvent( ",sass1inviss" );
            sendEvent( ",sass2inviss" );

            if (!altColorTheme) {
                leftGoalIcon.setImageResource(R.drawable.ic_goal);
                rightGoalIcon.setImageResource(R.drawable.ic_goal);
            } else {
                leftGoalIcon.setImageResource(R.drawable.ic_goal2);
                rightGoalIcon.setImageResource(R.drawable.ic_goal2);
            }
            centerScorer.setTextColor(colorDarkGray);
            assist1Text.setTextColor(colorDarkGray);
            assist2Text.setTextColor(colorDarkGray);
        }
    }

    /**
     * Right counterpart of addLeftGoal. Example: left 2 and right 0 give right 1, side slot 3 and
     * row 1.
     */
    public void addRightGoal(String scorerNo, String assist1No, String assist2No, boolean scorerOn, boolean assist1On, boolean assist2On){
        int j = 0;
        int row = 0;
        // With goalEnabled, the new right-side event goes to the next combined slot and row
        // rightScoreCount, after incrementRightScore. Otherwise slot 0 and row 0 are overwritten.
        if(goalEnabled) {
            removeRightGoal(0);
            this.incrementRightScore();
            j = leftScoreCount + rightScoreCount;
            row = rightScoreCount;
        }
        goalSides[j] = "right";
        if (scorerOn){
            rightScorers[row] = scorerNo;
        }
        else{rightScorers[row] = "";}

        if (assist1On) {
            rightAssist1s[row] = assist1No;
        }
        else {rightAssist1s[row] = "";}

        if (assist2On) {
            rightAssist2s[row] = assist2No;
        }
        else{rightAssist2s[row]="";}
        // Same line format as addLeftGoal; rightGoalNumbers[row] was filled by resetGoalLists or
        // refreshGoalPanel.
        rightGoalLines[row] = rightGoalNumbers[row] + "- " + scorerLabel + "：" + rightScorers[row] + "   " + assistsLabel + "：" + rightAssist1s[row] + " " + rightAssist2s[row];

        scorerShown = true;
        refreshGoalPanel();
    }

    /**
     * Edits row n in place and leaves goalSides unchanged. It only rebuilds that row's summary
     * line.
     */
    public void setRightGoal(String scorerNo, String assist1No, String assist2No, boolean scorerOn, boolean assist1On, boolean assist2On, int n) {
        if(goalEnabled) {
            removeRightGoal(0);
        }
        if (scorerOn) {
            rightScorers[n] = scorerNo;
        }
        else{rightScorers[n] = "";}

        if (assist1On) {
            rightAssist1s[n] = assist1No;
        }
        else{rightAssist1s[n] = "";}

        if (assist2On) {
            rightAssist2s[n] = assist2No;
        }
        else {rightAssist2s[n] = "";}
        rightGoalLines[n] = rightGoalNumbers[n] + "- " + scorerLabel + "：" + rightScorers[n] + "   " + assistsLabel + "：" + rightAssist1s[n] + " " + rightAssist2s[n];
        scorerShown = true;
        refreshGoalPanel();
    }
    String[] leftAssist1s;
    String[] leftAssist2s;

    int markForReverse = 0;

    boolean overlayVisible;

    public void endTimeout(int source){
        // Source 1 with the overlay hidden is a no-op. Any other call stops the timer, hides the
        // overlay and plays the end sound.
        if (source == 1 && !timeoutOverlayShown) {
            return;
        }
        // Cancelling first keeps TimeoutCountdown.onFinish from also running for this timeout.
        timeoutCountdown.cancel();
        setTimeoutVisible(false);
        playTimeoutEndSound();
    }
    /**
     * The display updaters all call this, so connected receivers get the same changes as the
     * screen; outside isConnectedMode the message is dropped.
     */
    public void sendEvent(String msg){
        if(isConnectedMode){bluetoothHelper.sendIfReady(msg);}
    }
    int comparison = 0;
    TextView rightDot;
    TextView leftAdd;
    TextView rightAdd;

    String leftPlayer2TimeText;
    String rightPlayer1TimeText;

    LinearLayout middleOverlay;

    TextView labelE1;

    TextView buttonE1;
    TextView timeDataHolder;
    String savedLabel;
    String subtitleText;
    String noteText;
    String statusText;
    TextView rightPenaltyCaption;
    TextView mainClockBackLabel;
    TextView mainClockLabel;
    TextView newPenaltyLabel;

    TextView centerScorer;
    TextView assist1Text;
    TextView assist2Text;
    TextView rightPenalty1NoLabel;
    TextView clockView;

    /**
     * Bottom menu, created in onCreate; shown by the menu button, the menu label and the Menu key.
     */
    Dialog bottomDialog;

    ImageView leftGoalIcon;
    ImageView rightGoalIcon;

    /**
     * Result of isDigitimer2Absent; picks the layout in onCreate and decides whether the consent
     * and ad steps run.
     */
    boolean autoEnabled;
    /**
     * Set by applyLandscapeLayout in landscape; until then every key-down, touch-down and focus
     * change retries that method.
     */
    boolean layoutReady;

    public void applyLandscapeLayout(){
        int orientation = getResources().getConfiguration().orientation;
        // Only a landscape configuration does anything. In portrait layoutReady stays false, so the
        // next key-down tries again. Resources and prefs are loaded before the layout, views and
        // colours are rebuilt.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadResourcesAndPrefs();
            layoutReady = true;
            refreshLayout();
            refreshViews();
            applyColorTheme();
            // adHelper is set up in onCreate only when autoEnabled, so autoEnabled is tested first
            // and the second test is skipped otherwise.
            if (autoEnabled && adHelper.canRequestAds()) {
                setUpAdView();
            }
        }
    }
    static int inactiveColor;
    static int defaultClockTime;
    TextView promptView;
    /**
     * From pref_penalty_timer8; while true, stopped-clock adjustments also move the active penalty
     * times outside the interval.
     */
    boolean penaltyTimerOn;
    TextView timeoutPromptView;
    boolean tripleMode;
    TextView leftScoreView;
    TextView rightScoreView;
    int regularPeriods;
    String leftScoreText;
    boolean leftPenalty1Active;
    String rightScoreText;
    boolean leftPenalty2Active;
    TextView periodView;
    boolean rightPenalty1Active;
    boolean rightPenalty2Active;
    String leftPenalty1TimeText;
    String leftPenalty2TimeText;
    String[] namesQueue;
    String rightPenalty1TimeText;
    String rightPenalty2TimeText;
    String periodLabel;
    TextView leftPenalty1NoView;
    String overtimeLabel;
    TextView leftPenalty2NoView;
    TextView leftPenalty1TimeView;
    TextView leftPenalty2TimeView;
    String leftTeamName;
    TextView rightPenalty1NoView;
    TextView rightPenalty2NoView;
    String rightTeamName;
    ImageView logoView;
    TextView leftShotsView;
    TextView rightPenalty1TimeView;
    TextView rightShotsView;
    LinearLayout penaltyPanel;
    TextView rightPenalty2TimeView;
    TextView shidoLabelView;
    Button startButton;
    TextView timeoutTimeView;
    Button resetButton;
    /**
     * Kept in 0..99 by updateShots.
     */
    int leftShotCount;
    int rightShotCount;
    Button settingsButton;
    Button penaltyToggleButton;
    String leftShotText;
    TextView messageView;
    String rightShotText;
    AdView ad;
    ImageView endButtonView;
    int leftPenaltyCount;
    boolean initialized;
    String[] leftPenaltyNumbers;
    RelativeLayout timeoutLayout;
    String[] rightPenaltyNumbers;
    int[] leftPenaltyTimes;
    int[] rightPenaltyTimes;
    Drawable buttonBackground;
    boolean[] leftPenaltyFlags;
    boolean timeoutVisible;
    boolean[] rightPenaltyFlags;
    TextView periodLabelView;
    boolean running;

    /**
     * Counts down right display slot 2. Each tick stores the remaining ms in rightTimes[2],
     * so restartTimers and the minute buttons can rebuild the timer from it.
     */
    private class RightPenalty2Timer extends CountDownTimer {
        public RightPenalty2Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Same finish sequence as RightSlot2Timer: mark inactive, zero, redraw, free, repack
            // and play the penalty sound.
            setRightSlot2Active(false);
            rightTimes[2] = 0;
            updateRightSlot2Time();
            freeRightPenaltySlot(2);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long ms) {
            rightTimes[2] = (int) ms;
            updateRightSlot2Time();
        }
    }

    /**
     * Same as RightSlot1Timer, counting down rightTimes[1].
     */
    private class RightPenalty1Timer extends CountDownTimer {
        public RightPenalty1Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setRightSlot1Active(false);
            rightTimes[1] = 0;
            updateRightSlot1Time();
            freeRightPenaltySlot(1);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long ms) {
            rightTimes[1] = (int) ms;
            updateRightSlot1Time();
        }
    }

    /**
     * Same as LeftSlot2Timer, counting down leftTimes[2].
     */
    private class LeftPenalty2Timer extends CountDownTimer {
        public LeftPenalty2Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setLeftSlot2Active(false);
            leftTimes[2] = 0;
            updateLeftSlot2Time();
            freeLeftPenaltySlot(2);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long ms) {
            leftTimes[2] = (int) ms;
            updateLeftSlot2Time();
        }
    }

    /**
     * Same as LeftSlot1Timer, counting down leftTimes[1].
     */
    private class LeftPenalty1Timer extends CountDownTimer {
        public LeftPenalty1Timer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setLeftSlot1Active(false);
            leftTimes[1] = 0;
            updateLeftSlot1Time();
            freeLeftPenaltySlot(1);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long ms) {
            leftTimes[1] = (int) ms;
            updateLeftSlot1Time();
        }
    }

    /**
     * Same behaviour as TimeoutCountdown: ticks write timeoutRemainingMs, the finish hides the
     * overlay, zeroes the time and beeps.
     */
    protected class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setTimeoutVisible(false);
            // timeoutRemainingMs is static, so the remaining timeout time is shared by every instance of
            // this activity.
            DigitimerM.timeoutRemainingMs = 0;
            updateTimeoutClock();
            playTimeoutEndSound();
        }

        @Override
        public void onTick(long ms) {
            DigitimerM.timeoutRemainingMs = (int) ms;
            updateTimeoutClock();
        }
    }

    /**
     * Removes a minute from a stopped clock. Source 1 while running is refused with a block event;
     * other sources do nothing while running. Below zero the clock wraps: 30000 becomes 5970000,
     * shown 99:30.
     */
    public void minusMinute(int n) {
        if (n == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        if (!clockRunning) {
            clockMs = clockMs - 60000;
            if (clockMs < 0) clockMs += 6000000;
            updateClock();
            countdownTimer = new GameClockTimer(clockMs, 10L);

            // Running penalties follow the clock adjustment
            if (penaltyTimerOn && !inInterval) {
                if (leftSlot1Active) {
                    leftTimes[1] -= 60000;
                    // Penalty times clamp at 0 instead of wrapping.
                    if (leftTimes[1] < 0) leftTimes[1] = 0;
                    updateLeftSlot1Time();
                    // A new timer is built from the adjusted time; it starts together with the
                    // clock.
                    leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10L);
                }
                if (leftSlot2Active) {
                    leftTimes[2] -= 60000;
                    if (leftTimes[2] < 0) leftTimes[2] = 0;
                    updateLeftSlot2Time();
                    leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10L);
                }
                if (rightSlot1Active) {
                    rightTimes[1] -= 60000;
                    if (rightTimes[1] < 0) rightTimes[1] = 0;
                    updateRightSlot1Time();
                    rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10L);
                }
                if (rightSlot2Active) {
                    rightTimes[2] -= 60000;
                    if (rightTimes[2] < 0) rightTimes[2] = 0;
                    updateRightSlot2Time();
                    rightSlot2Timer = new RightSlot2Timer(rightTimes[2], 10L);
                }
            }
        }
    }

    /**
     * Right slot 2 counterpart of setLeftSlot2Active.
     */
    public void setRightSlot2Active(boolean active) {
        rightSlot2Active = active;
        if (active) {
            sendEvent(",rp2no" + rightPenalty2NoView.getText().toString());
            sendEvent(",rp2ti" + rightPenalty2TimeText);
        } else {
            sendEvent(",rp2noinvino");
            sendEvent(",rp2ti0:00");
        }
    }

    /**
     * Under ten minutes the time reads m:ss; for example 65000 gives 1:05.
     */
    public void updateLeftSlot2Time() {
        leftPenalty2TimeText = leftTimes[2] >= 600000
                ? String.format("%1$2d", leftTimes[2] / 1000 / 60) + String.format("%1$02d", leftTimes[2] / 1000 % 60)
                : String.format("%1$1d", leftTimes[2] / 1000 / 60) + ":" + String.format("%1$02d", leftTimes[2] / 1000 % 60);
        sendEvent(",lp2ti" + leftPenalty2TimeText);
        leftPenalty2TimeView.setText(leftPenalty2TimeText);
    }

    /**
     * Adds a minute to a stopped clock; above 5999999 it wraps, so 5970000 becomes 30000. Active
     * penalty times wrap the same way here rather than clamping.
     */
    public void plusMinute(int n) {
        if (n == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        if (!clockRunning) {
            clockMs = clockMs + 60000;
            if (clockMs > 5999999) clockMs -= 6000000;
            updateClock();
            countdownTimer = new GameClockTimer(clockMs, 10L);

            // Running penalties follow the clock adjustment
            if (penaltyTimerOn && !inInterval) {
                if (leftSlot1Active) {
                    leftTimes[1] += 60000;
                    if (leftTimes[1] > 5999999) leftTimes[1] -= 6000000;
                    updateLeftSlot1Time();
                    leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10L);
                }
                if (leftSlot2Active) {
                    leftTimes[2] += 60000;
                    if (leftTimes[2] > 5999999) leftTimes[2] -= 6000000;
                    updateLeftSlot2Time();
                    leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10L);
                }
                if (rightSlot1Active) {
                    rightTimes[1] += 60000;
                    if (rightTimes[1] > 5999999) rightTimes[1] -= 6000000;
                    updateRightSlot1Time();
                    rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10L);
                }
                if (rightSlot2Active) {
                    rightTimes[2] += 60000;
                    if (rightTimes[2] > 5999999) rightTimes[2] -= 6000000;
                    updateRightSlot2Time();
                    rightSlot2Timer = new RightSlot2Timer(rightTimes[2], 10L);
                }
            }
        }
    }

    /**
     * Shows or hides the timeout overlay, hiding the end button while it is shown, and sends the
     * matching event.
     */
    public void setTimeoutVisible(boolean timeoutVisible) {
        timeoutOverlayShown = timeoutVisible;
        if (timeoutVisible) {
            sendEvent(",timvivisiti");
            endButtonView.setVisibility(View.INVISIBLE);
            timeoutLayout.setVisibility(View.VISIBLE);
        } else {
            sendEvent(",timviinviti");
            endButtonView.setVisibility(View.VISIBLE);
            timeoutLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds both penalty displays from the queues after a penalty ends or is cleared. Callers
     * must first update leftPenaltyTotal or rightPenaltyTotal and zero the freed slot, because the
     * packing below and the branch taken both depend on them.
     */
    public void restartTimers() {
        // Running slot timers are cancelled and rebuilt from their stored times before the queue
        // moves, so none keeps writing into an entry that is about to shift.
        if (leftSlot1Active && clockRunning && !inInterval) {
            leftSlot1Timer.cancel();
            leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10L);
        }
        if (leftSlot2Active && clockRunning && !inInterval) {
            leftSlot2Timer.cancel();
            leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10L);
        }
        if (leftPenaltyTotal > 0) {
            // Move the remaining left penalties to the front of the queue
            int k = 0;
            // Packs non-zero times to the front. Example: times 0, 90000, 120000 at entries 1..3
            // become 90000 and 120000 at entries 1 and 2, and the tail is cleared below.
            for (int i = 1; i < leftTimes.length; i++) {
                if (leftTimes[i] != 0) {
                    k++;
                    leftTimes[k] = leftTimes[i];
                    leftPenaltyPlayers[k] = leftPenaltyPlayers[i];
                    leftPenaltyTechnical[k] = leftPenaltyTechnical[i];
                }
            }
            // Entries after k are cleared, including the copies left behind by the packing.
            for (int i = k + 1; i < leftTimes.length; i++) {
                if (leftTimes[i] != 0) {
                    leftTimes[i] = 0;
                    leftPenaltyPlayers[i] = "";
                    leftPenaltyTechnical[i] = true;
                }
            }
        }

        // No penalties: both slots go inactive and show 0.
        if (leftPenaltyTotal == 0) {
            if (leftSlot1Active) {
                setLeftSlot1Active(false);
                leftTimes[1] = 0;
                updateLeftSlot1Time();
            }
            if (leftSlot2Active) {
                setLeftSlot2Active(false);
                leftTimes[2] = 0;
                updateLeftSlot2Time();
            }
        } else if (leftPenaltyTotal == 1) {
            // One penalty: slot 1 takes entry 1 and starts if the clock runs outside the interval,
            // and slot 2 is emptied.
            setLeftSlot1Active(true);
            updateLeftSlot1Time();
            leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10L);
            if (leftSlot2Active) {
                setLeftSlot2Active(false);
                leftTimes[2] = 0;
                updateLeftSlot2Time();
            }
            if (clockRunning && !inInterval) {
                leftSlot1Timer.start();
            }
        } else if (leftPenaltyTotal >= 2) {
            // Two or more: both slots take entries 1 and 2 and start with the clock; further
            // entries wait in the queue until a slot frees.
            setLeftSlot1Active(true);
            updateLeftSlot1Time();
            leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10L);
            setLeftSlot2Active(true);
            updateLeftSlot2Time();
            leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10L);
            if (clockRunning && !inInterval) {
                leftSlot1Timer.start();
                leftSlot2Timer.start();
            }
        }

        // Same cancel, pack and refill steps for the right queue.
        if (rightSlot1Active && clockRunning && !inInterval) {
            rightSlot1Timer.cancel();
            rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10L);
        }
        if (rightSlot2Active && clockRunning && !inInterval) {
            rightSlot2Timer.cancel();
            rightSlot2Timer = new RightSlot2Timer(rightTimes[2], 10L);
        }
        if (rightPenaltyTotal > 0) {
            // Move the remaining right penalties to the front of the queue
            int k = 0;
            for (int i = 1; i < rightTimes.length; i++) {
                if (rightTimes[i] != 0) {
                    k++;
                    rightTimes[k] = rightTimes[i];
                    rightPenaltyPlayers[k] = rightPenaltyPlayers[i];
                    rightPenaltyTechnical[k] = rightPenaltyTechnical[i];
                }
            }
            for (int i = k + 1; i < rightTimes.length; i++) {
                if (rightTimes[i] != 0) {
                    rightTimes[i] = 0;
                    rightPenaltyPlayers[i] = "";
                    rightPenaltyTechnical[i] = true;
                }
            }
        }

        if (rightPenaltyTotal == 0) {
            if (rightSlot1Active) {
                setRightSlot1Active(false);
                rightTimes[1] = 0;
                updateRightSlot1Time();
            }
            if (rightSlot2Active) {
                setRightSlot2Active(false);
                rightTimes[2] = 0;
                updateRightSlot2Time();
            }
        } else if (rightPenaltyTotal == 1) {
            setRightSlot1Active(true);
            updateRightSlot1Time();
            rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10L);
            if (rightSlot2Active) {
                setRightSlot2Active(false);
                rightTimes[2] = 0;
                updateRightSlot2Time();
            }
            if (clockRunning && !inInterval) {
                rightSlot1Timer.start();
            }
        } else if (rightPenaltyTotal >= 2) {
            setRightSlot1Active(true);
            updateRightSlot1Time();
            rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10L);
            setRightSlot2Active(true);
            updateRightSlot2Time();
            rightSlot2Timer = new RightSlot2Timer(rightTimes[2], 10L);
            if (clockRunning && !inInterval) {
                rightSlot1Timer.start();
                rightSlot2Timer.start();
            }
        }

        // Counts, player numbers and visibility depend on the new queue, so they are redrawn last.
        updatePenaltyCounts();
        updatePenaltyNumbers();
        updateDigitVisibility();
    }

    /**
     * Period first, so resetClock sees period 1 and loads defaultClockTime; source 1 is refused
     * while the clock runs.
     */
    public void resetPeriodAndClock(int n) {
        if (n == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        resetPeriodToOne();
        resetClock(0);
    }

    /**
     * Only sets the flag; starting or stopping timers is left to the caller.
     */
    public void setRunning(boolean running) {
        clockRunning = running;
    }

    /**
     * period defaults to 4 from pref_period8, so with the defaults period 5 is shown as overtime
     * 1.
     */
    public void updatePeriodDisplay() {
        // Periods beyond the regular count are numbered as overtime, so with period 3,
        // currentPeriod 5 shows "2". English mode uses fixed labels, while the log records the
        // stored label.
        if (currentPeriod > period) {
            String periodText = String.valueOf(currentPeriod - period);
            sendEvent(",perio" + periodText);
            periodView.setText(periodText);
            sendEvent(",perte" + overtimePeriodText);
            periodLabelView.setText(englishMode ? "Overtime" : overtimePeriodText);
        } else {
            String periodText = String.valueOf(currentPeriod);
            sendEvent(",perio" + periodText);
            periodView.setText(periodText);
            sendEvent(",perte" + threePeriodText);
            periodLabelView.setText(englishMode ? "Period" : threePeriodText);
        }
        // The button fit runs only after the first landscape setup.
        if (layoutReady) {
            startButtonFit(centerMode ? 3 : 2);
        }
    }

    /**
     * Right counterpart of removeLeftGoal; the search for the position-th right goal starts at
     * slot 1.
     */
    public void removeRightGoal(int position) {
        int index = 0;
        if (position != 0) {
            decrementRightScore();
            // Find the position-th "right" entry, clear it and shift the rest forward
            int k = 1;
            int found = 0;
            while (k < goalSides.length) {
                if (goalSides[k] == "right" && ++found == position) {
                    goalSides[k] = "";
                    index = k;
                    break;
                }
                k++;
            }
            while (index < goalSides.length && index != goalSides.length - 1) {
                goalSides[index] = goalSides[index + 1];
                index++;
            }
        } else {
            goalSides[0] = "";
        }
        rightGoalNumbers[position] = "";
        rightScorers[position] = "";
        rightAssist1s[position] = "";
        rightAssist2s[position] = "";
        // This runs after the goal number is cleared, so rightGoalLines[position] is set to the empty
        // string.
        rightGoalLines[position] = rightGoalNumbers[position];
    }

    /**
     * Each slot with time 0 shows 00 in dark grey and sends a blank event; otherwise it shows the
     * queued player number in activeColor.
     */
    public void updatePenaltyNumbers() {
        if (leftTimes[1] == 0) {
            sendEvent(",lp1noinvino");
            leftPenalty1NoView.setText("00");
            leftPenalty1NoView.setTextColor(colorDarkGray);
        } else {
            sendEvent(",lp1no" + leftPenaltyPlayers[1]);
            leftPenalty1NoView.setText(leftPenaltyPlayers[1]);
            leftPenalty1NoView.setTextColor(activeColor);
        }
        if (leftTimes[2] == 0) {
            sendEvent(",lp2noinvino");
            leftPenalty2NoView.setText("00");
            leftPenalty2NoView.setTextColor(colorDarkGray);
        } else {
            sendEvent(",lp2no" + leftPenaltyPlayers[2]);
            leftPenalty2NoView.setText(leftPenaltyPlayers[2]);
            leftPenalty2NoView.setTextColor(activeColor);
        }
        if (rightTimes[1] == 0) {
            sendEvent(",rp1noinvino");
            rightPenalty1NoView.setText("00");
            rightPenalty1NoView.setTextColor(colorDarkGray);
        } else {
            sendEvent(",rp1no" + rightPenaltyPlayers[1]);
            rightPenalty1NoView.setText(rightPenaltyPlayers[1]);
            rightPenalty1NoView.setTextColor(activeColor);
        }
        if (rightTimes[2] == 0) {
            sendEvent(",rp2noinvino");
            rightPenalty2NoView.setText("00");
            rightPenalty2NoView.setTextColor(colorDarkGray);
        } else {
            sendEvent(",rp2no" + rightPenaltyPlayers[2]);
            rightPenalty2NoView.setText(rightPenaltyPlayers[2]);
            rightPenalty2NoView.setTextColor(activeColor);
        }
    }

    /**
     * Same as freeLeftPenaltySlot for the right queue; restartTimers must follow.
     */
    public void freeRightPenaltySlot(int n) {
        rightPenaltyTotal--;
        rightPenaltyPlayers[n] = "";
        rightTimes[n] = 0;
        rightPenaltyTechnical[n] = true;
    }

    /**
     * Under ten minutes the time reads m:ss; for example 125000 gives 2:05.
     */
    public void updateRightSlot1Time() {
        rightPenalty1TimeText = rightTimes[1] >= 600000
                ? String.format("%1$2d", rightTimes[1] / 1000 / 60) + String.format("%1$02d", rightTimes[1] / 1000 % 60)
                : String.format("%1$1d", rightTimes[1] / 1000 / 60) + ":" + String.format("%1$02d", rightTimes[1] / 1000 % 60);
        sendEvent(",rp1ti" + rightPenalty1TimeText);
        rightPenalty1TimeView.setText(rightPenalty1TimeText);
    }

    /**
     * Goes on to the next period: the clock is back to the period length and the period is one
     * higher.
     */
    public void startNextPeriod(int n) {
        if (n == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // Raising the period first lets resetClock choose overtime: with period 4, moving from 4
        // to 5 loads overtimeMillis.
        increasePeriod();
        resetClock(0);
    }

    /**
     * Full reset; source 1 is refused while the clock runs. The period is reset before the clock
     * so the regular length is loaded.
     */
    public void resetMatch(int n) {
        if (n == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        resetPeriodToOne();
        resetClock(0);
        resetTimeoutCounts();
        clearAllPenalties(0);
        resetScoreCounts();
        resetShotCounts();
        resetGoalLists();
    }

    public void updateRightSlot2Time() {
        rightPenalty2TimeText = rightTimes[2] >= 600000
                ? String.format("%1$2d", rightTimes[2] / 1000 / 60) + String.format("%1$02d", rightTimes[2] / 1000 % 60)
                : String.format("%1$1d", rightTimes[2] / 1000 / 60) + ":" + String.format("%1$02d", rightTimes[2] / 1000 % 60);
        sendEvent(",rp2ti" + rightPenalty2TimeText);
        rightPenalty2TimeView.setText(rightPenalty2TimeText);
    }

    /**
     * Empties both queues, entry 0 included, and lets restartTimers deactivate the slots; source 1
     * is refused while the clock runs.
     */
    public void clearAllPenalties(int n) {
        if (n == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        leftPenaltyTotal = 0;
        for (int i = 0; i < leftTimes.length; i++) {
            leftPenaltyPlayers[i] = "";
            leftTimes[i] = 0;
            leftPenaltyTechnical[i] = true;
        }
        rightPenaltyTotal = 0;
        for (int i = 0; i < rightTimes.length; i++) {
            rightPenaltyPlayers[i] = "";
            rightTimes[i] = 0;
            rightPenaltyTechnical[i] = true;
        }
        restartTimers();
    }

    public void updateScores() {
        // scores wrap around within 0..99
        if (leftScoreCount > 99) {
            leftScoreCount = 0;
        } else if (leftScoreCount < 0) {
            leftScoreCount = 99;
        }
        // Width 2 pads single digits: 7 shows as " 7".
        leftScoreText = String.format("%1$2d", leftScoreCount);
        sendEvent(",lefsc" + leftScoreText);
        leftScoreView.setText(leftScoreText);

        if (rightScoreCount > 99) {
            rightScoreCount = 0;
        } else if (rightScoreCount < 0) {
            rightScoreCount = 99;
        }
        rightScoreText = String.format("%1$2d", rightScoreCount);
        sendEvent(",rigsc" + rightScoreText);
        rightScoreView.setText(rightScoreText);
    }

    /**
     * Leaves the interval and loads a fresh, unstarted clock; source 1 is refused while running.
     * Example: preferences 20 and 00 give 1200000 ms.
     */
    public void resetClock(int n) {
        if (n == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        setHighlight(false);
        // The main timer is rebuilt for the period's length, overtime past the regular count, but
        // not started.
        clockMs = currentPeriod > period ? overtimeMillis : defaultClockTime;
        updateClock();
        countdownTimer = new GameClockTimer(clockMs, 10L);
    }

    public void updateShots() {
        // Same 0..99 wrap and padded format as updateScores.
        if (leftShotCount > 99) {
            leftShotCount = 0;
        } else if (leftShotCount < 0) {
            leftShotCount = 99;
        }
        leftShotText = String.format("%1$2d", leftShotCount);
        sendEvent(",lefsh" + leftShotText);
        leftShotsView.setText(leftShotText);

        if (rightShotCount > 99) {
            rightShotCount = 0;
        } else if (rightShotCount < 0) {
            rightShotCount = 99;
        }
        rightShotText = String.format("%1$2d", rightShotCount);
        sendEvent(",rigsh" + rightShotText);
        rightShotsView.setText(rightShotText);
    }

    /**
     * Starts the dummy and button fits on worker threads and arms the 10 ms title delay, which
     * then fits the title and the timeout counts.
     */
    public void startDummyAndButtonFit(int fitMode) {
        startDummyFit(fitMode);
        startButtonFit(fitMode);
        titleFitDelayTimer.start();
    }
    static MediaPlayer beep5Player;
    TextView leftTeamText;
    TextView leftDummyShots;
    TextView rightTeamText;
    TextView rightDummyShots;
    LinearLayout centerGoalLayout;
    TextView rightScore;
    TextView leftScoreBack;
    TextView leftDummyGoal;
    TextView rightScoreBack;
    TextView rightDummyGoal;
    TextView leftScore2;
    TextView centerAssist2Back;
    TextView rightScore2;
    ImageView leftGoalImage;
    boolean auxFlag;
    ImageView rightGoalImage;
    TextView leftGoalBack;
    boolean minuteUpPressed;
    TextView rightGoalBack;
    boolean minuteDownPressed;
    TextView centerPeriod;
    String[] secondaryLabels;
    String[] tertiaryLabels;
    String[] recordNames;
    boolean notificationActive;
    TextView leftPenalty1NoBack;
    ImageView menuButton;
    TextView leftPenalty2NoBack;
    TextView leftPenalty1Timer;
    TextView leftPenalty2TimerBack;
    TextView rightPenalty1No;
    TextView rightPenalty2No;
    TextView rightPenalty1NoBack;
    TextView rightPenalty2NoBack;
    TextView leftShots;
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
    ImageView endButton;
    TextView leftTimeout;
    TextView rightTimeout;
    ConsentInformation adHelper;
    TextView leftDummyPenalty;
    TextView timeoutTimerText;
    TextView rightDummyPenalty;
    TextView timeoutTimerBack;
    TextView leftDummyNo;
    int displaySeconds;
    TextView rightDummyNo;
    TextView timerText;
    TextView leftDummyTimer;
    TextView timerBack;
    TextView rightDummyTimer;
    String timerString;
    TextView leftDummyTimeout;
    TextView rightDummyTimeout;
    TextView centerDummyTimeout;
    int maxTimeouts;
    LinearLayout frameView;
    TextView leftTimeoutCaption;
    TextView rightTimeoutCaption;
    TextView rightPenaltyCaptionText;
    TextView rightPlayerCaptionText;
    TextView rightPenaltyTimeCaptionText;
    TextView leftPenalty2NoBackLabel;
    TextView rightPenalty1TimerBackLabel;
    TextView rightPenalty2NoBackLabel;
    TextView rightPenalty2TimerBackLabel;
    TextView leftShotsText;
    TextView rightShotsText;
    TextView leftShotsBackLabel;
    TextView rightShotsBackLabel;
    static boolean settingsChanged;

    // Counts down slot 2 of leftTimes and refreshes its display
    private class SecondSlotTimer extends CountDownTimer {
        public SecondSlotTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onFinish() {
            setLeftSlot2Active(false);
            leftTimes[2] = 0;
            updateLeftSlot2Time();
            freeLeftPenaltySlot(2);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long l) {
            leftTimes[2] = (int) l;
            updateLeftSlot2Time();
        }
    }

    // Counts down slot 1 of leftTimes and refreshes its display
    private class FirstSlotTimer extends CountDownTimer {
        public FirstSlotTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onFinish() {
            setLeftSlot1Active(false);
            leftTimes[1] = 0;
            updateLeftSlot1Time();
            freeLeftPenaltySlot(1);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long l) {
            leftTimes[1] = (int) l;
            updateLeftSlot1Time();
        }
    }

    /**
     * Draws both timeout counts; a team at or above maxTimeouts shows activeColor, otherwise
     * colorGreen.
     */
    public void updateTimeouts() {
        String leftTimeoutsText = String.valueOf(leftTimeoutCount);
        String rightTimeoutsText = String.valueOf(rightTimeoutCount);
        if (leftTimeoutCount >= maxTimeouts) {
            leftDummyTimeout.setTextColor(activeColor);
            leftTimeout.setTextColor(activeColor);
        } else {
            leftDummyTimeout.setTextColor(colorGreen);
            leftTimeout.setTextColor(colorGreen);
        }
        leftTimeout.setText(leftTimeoutsText);
        sendEvent(",lefti" + leftTimeout.getText());

        if (rightTimeoutCount >= maxTimeouts) {
            rightDummyTimeout.setTextColor(activeColor);
            rightTimeout.setTextColor(activeColor);
        } else {
            rightDummyTimeout.setTextColor(colorGreen);
            rightTimeout.setTextColor(colorGreen);
        }
        rightTimeout.setText(rightTimeoutsText);
        sendEvent(",rigti" + rightTimeout.getText());
    }

    /**
     * Runs ButtonFitTask on a new thread with the layout variant number.
     */
    public void startButtonFit(int fitMode) {
        new Thread(new ButtonFitTask(this, fitMode))
                .start();
    }

    public void updateTimeoutClock() {
        // Keeps only the whole seconds below 100, so the counter wraps at 100 seconds. For
        // example, timeoutRemainingMs 45300 gives 45 and 123000 gives 23. The width-2 format pads single
        // digits, so 5 shows as " 5".
        displaySeconds = timeoutRemainingMs / 1000 % 100;
        String secondsText = String.format("%1$2d", displaySeconds);
        sendEvent(",timeo" + secondsText);
        timeoutTimerText.setText(secondsText);
    }

    public void startDummyFit(int fitMode) {
        new Thread(new DummyFitTask(this, fitMode))
                .start();
    }

    /**
     * Under a minute the clock shows seconds and tenths, 45300 giving "45.3 " with the tenth
     * left-aligned in two places; otherwise minutes and seconds, 754000 giving "12:34" and 5999999
     * giving "99:59".
     */
    public void updateClock() {
        if (clockMs < 60000) {
            int seconds = (clockMs / 1000) % 60;
            int deciseconds = (clockMs / 100) % 10;
            this.timerString = String.format("%1$2d", seconds) + "." + String.format("%1$-2d", deciseconds);
        } else {
            int minutes = clockMs / 1000 / 60;
            int seconds = (clockMs / 1000) % 60;
            this.timerString = String.format("%1$2d", minutes) + ":" + String.format("%1$02d", seconds);
        }
        sendEvent(",timer" + timerString);
        timerText.setText(timerString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before the wake lock is built; updateWakeLock decides from it whether to hold the
        // lock.
        screenLock = prefs.getBoolean("pref_screen_lock", true);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Built here but acquired only through updateWakeLock; the flags keep the screen on and
        // bright, turn it on when acquired and leave it on briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My tags");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        soundEnabled = prefs.getBoolean("pref_sound", true);
        hornLoopPlayer = MediaPlayer.create(this, R.raw.horn11);
        // The looping horn player is the one startHorn uses when SDK_INT equals 18.
        hornLoopPlayer.setLooping(true);
        hornPlayer = MediaPlayer.create(this, R.raw.horn4);
        beepPlayer = MediaPlayer.create(this, R.raw.beep2);
        penaltyEndPlayer = MediaPlayer.create(this, R.raw.beep5);
        // Up to 100 streams on the music stream type, matching the volume stream set in
        // loadResourcesAndPrefs.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        soundIds = new int[3];
        soundIds[1] = soundPool.load(getApplicationContext(), R.raw.horn11, 1);
        soundIds[2] = soundPool.load(getApplicationContext(), R.raw.button2, 1);

        // Picks between the two layouts; the consent and ad code below and in applyLandscapeLayout
        // runs only when it is true.
        autoEnabled = isDigitimer2Absent();
        setContentView(autoEnabled ? R.layout.activity_digitimerm : R.layout.activity_digitimerm_2);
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
        // The other names the code uses for these views
        mainClockLabel = editTimerView = mainClockText = timerText;
        mainClockBackLabel = editTimerBackView = mainClockBackText = timerBack;
        leftTeamLabel = leftNameView = leftTeamText;
        rightTeamLabel = rightNameView = rightTeamText;
        leftScoreView = leftScore;
        rightScoreDisplay = rightScoreView = rightScore;
        leftScoreBackDisplay = leftScoreBack;
        rightScoreBackDisplay = rightScoreBack;
        leftScore2Display = leftScore2;
        leftPenalty1NoView = leftPenalty1No;
        leftPenalty2NoView = leftPenalty2No;
        rightPenalty1NoView = rightPenalty1NoLabel = rightPenalty1No;
        rightPenalty2NoView = rightPenalty2No;
        leftPenalty1TimeLabel = leftPenalty1Timer;
        leftPenalty2TimeView = leftPenalty2Timer;
        rightPenalty1TimeView = rightPenalty1TimeLabel = rightPenalty1Timer;
        rightPenalty2TimeView = rightPenalty2TimeLabel = rightPenalty2Timer;
        leftPenalty1NoBackLabel = leftPenalty1NoBack;
        leftPenalty2NoBackLabel = leftPenalty2NoBackText = leftPenalty2NoBack;
        leftPenalty2TimerBackLabel = leftPenalty2TimerBack;
        rightPenalty1NoBackLabel = rightPenalty1NoBack;
        rightPenalty1TimerBackLabel = rightPenalty1TimerBackText = rightPenalty1TimerBack;
        rightPenalty2NoBackLabel = rightPenalty2NoBackText = rightPenalty2NoBack;
        rightPenalty2TimerBackLabel = rightPenalty2TimerBackText = rightPenalty2TimerBack;
        leftShotsBackText = leftShotsBackLabel = leftShotsBack;
        rightShotsBackText = rightShotsBackLabel = rightShotsBack;
        assist2BackLabel = centerAssist2Back;
        timeoutTimerBackLabel = timeoutTimerBack;
        leftPenaltyCaption = leftDummyPenalty;
        rightPenaltyAddLabel = rightPenaltyCaption = rightPenaltyCaptionView = rightPenaltyCaptionText = rightDummyPenalty;
        leftPlayerCaption = leftDummyNo;
        rightPlayerLabel = rightPlayerCaption = rightPlayerCaptionText = rightDummyNo;
        leftPenaltyTimeCaption = leftDummyTimer;
        rightPenaltyTimeLabel = rightPenaltyTimeCaption = rightPenaltyTimeCaptionText = rightDummyTimer;
        leftTimeoutLabel = leftTimeoutCaption = leftDummyTimeout;
        rightTimeoutLabel = rightTimeoutCaption = rightDummyTimeout;
        leftShotsCaption = leftDummyShots;
        rightShotsCaption = rightDummyShots;
        leftGoalCaption = leftDummyGoal;
        rightGoalCaption = rightDummyGoal;
        periodCaption = periodLabelView = centerDummyPeriod;
        timeoutCaption = timeoutCaptionView = centerDummyTimeout;
        periodView = periodNumberView = centerPeriod;
        menuButtonIcon = menuButton;
        editButtonIcon = editButton;
        endButtonIcon = endButtonImage = endButtonView = endButton;
        editButtonRow = editLayout;
        button = minuteUpButton;
        minuteDownControl = minuteDownButton;
        secondUpControl = secondUpButton;
        secondDownControl = secondDownButton;
        leftPenaltyCountView = leftAdd;
        rightPenaltyCountView = rightAdd;
        leftTimeoutCountLabel = leftTimeoutCountView = leftTimeout;
        rightTimeoutCountLabel = rightTimeoutCountView = rightTimeout;
        timeoutClockLabel = timeoutClockView = timeoutClockText = timeoutTimerText;
        leftGoalIcon = leftIcon = leftGoalImage;
        rightGoalIcon = rightIcon = rightGoalImage;
        leftShotsLabel = leftShotsView = leftShotsText = leftShots;
        rightShotsLabel = rightShotsView = rightShotsText = rightShots;
        centerPanel = centerGoalLayout;
        menuLabel = displayText;
        frameView = leftLinear2;
        timeoutFrameView = leftPenalty2Text;
        wideTimeoutFrameView = leftPenalty3Text;
        centerScorerBackLabel = centerScorerBack;
        finishRequested = false;
        clockRunning = false;
        leftSlot1Active = false;
        leftSlot2Active = false;
        rightSlot1Active = false;
        rightSlot2Active = false;
        notificationActive = false;
        // layoutReady starts false. The ad callbacks below read it only when they fire, so a later
        // change before then still counts.
        layoutReady = false;
        editModeOn = false;
        isConnectedMode = false;
        displayOnly = false;
        appliedDisplayOnly = false;
        minuteUpPressed = false;
        minuteDownPressed = false;
        secondUpPressed = false;
        secondDownPressed = false;
        scorerShown = false;
        auxFlag = false;
        soundLoaded = false;
        // Both delay timers exist before refreshViews or startDummyAndButtonFit can start them.
        titleFitDelayTimer = new TitleFitDelayTimer(10L, 10L);
        fitDelayTimer = new FitDelayTimer(10L, 10L);

        // Queues hold 10 entries each and the queue helpers start at entry 1, so at most 9
        // penalties per side; goal rows hold 100 per side and goalSides 200.
        leftPenaltyPlayers = new String[10];
        rightPenaltyPlayers = new String[10];
        leftTimes = new int[10];
        rightTimes = new int[10];
        leftPenaltyTechnical = new boolean[10];
        rightPenaltyTechnical = new boolean[10];
        leftScorers = new String[100];
        leftAssist1s = new String[100];
        leftAssist2s = new String[100];
        leftGoalNumbers = new String[100];
        rightScorers = new String[100];
        rightAssist1s = new String[100];
        rightAssist2s = new String[100];
        rightGoalNumbers = new String[100];
        leftGoalLines = new String[100];
        rightGoalLines = new String[100];
        goalSides = new String[200];
        Typeface.createFromAsset(getAssets(), "digital7.ttf");
        // Only the monospaced font is kept; every digit view below uses it.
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
        // The menu dialog is anchored to the bottom of the screen and closes on a touch outside
        // it.
        bottomDialog = new MenuMDialog(this);
        Window dialogWindow = bottomDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        bottomDialog.setCanceledOnTouchOutside(true);

        if (autoEnabled) {
            // Consent flow: update the consent information, show the form if required, then load
            // an ad once the helper allows ads and layoutReady is set. A failed update is only
            // logged.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            adHelper = UserMessagingPlatform.getConsentInformation(this);
            adHelper.requestConsentInfoUpdate(this, params, () -> {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                        error -> {
                            if (error != null) {
                                Log.w("ADS", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                            }
                            Log.w("ADS", String.valueOf(adHelper.getConsentStatus()));
                            // An ad is loaded only if the helper reports true and layoutReady is set
                            // at callback time.
                            if (adHelper.canRequestAds() && layoutReady) {
                                setUpAdView();
                            }
                        });
            },
                    error -> {
                        Log.w("ADS", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                    });
        }

        // Registration has to happen during onCreate; below API level S it is skipped, and
        // requestBluetoothPermissions creates the controller without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerPermissionLauncher();
        }
    }
    boolean linkPenaltyTimers;
    LinearLayout centerPanel;
    boolean extraMode;
    boolean extraModeEnabled;
    TextView leftTeamView;
    TextView rightTeamView;
    TextView leftFlagView;
    LeftSlot1Timer leftPenaltyTimer1;
    TextView rightFlagView;
    LeftSlot2Timer leftPenaltyTimer2;
    ImageView leftIcon;
    boolean mediaPlayerMode;
    RightSlot1Timer rightPenaltyTimer1;
    ImageView rightIcon;
    RightSlot2Timer rightPenaltyTimer2;
    boolean leftPenalty1Running;
    boolean leftPenalty2Running;
    boolean holdingThird;
    TextView periodNumberView;
    boolean rightPenalty1Running;
    Dialog menuDialog;
    String leftSavedText;
    boolean rightPenalty2Running;
    String rightSavedText;
    String periodText;
    String savedPeriodText;
    String leftPenaltyText;
    String rightPenaltyText;
    boolean notificationShown;
    Dialog infoDialog;
    int layoutMode;
    TextView menuLabel;
    TextView leftPenaltyView;
    String nextPeriodTitle;
    TextView rightPenaltyView;
    ImageView editButtonIcon;
    boolean alternateMode;
    LinearLayout bottomPanel;
    TextView leftPenaltyTimeView;
    TextView rightPenaltyTimeView;
    TextView timeoutFrameView;
    TextView wideTimeoutFrameView;
    TextView leftPenaltyCountView;
    AdView interstitialAd;
    ImageView endButtonImage;
    TextView rightPenaltyCountView;
    TextView rightTimeoutCountLabel;
    TextView timeoutClockView;
    AdView exitAd;
    boolean firstLaunch;
    TextView leftNumberView;
    TextView leftTimeoutCountView;
    boolean backgroundMode;
    TextView rightNumberView;
    TextView rightTimeoutCountView;
    TextView centerNumberView;
    int savedScore;
    int leftTimeoutIndex;
    boolean autoResume;
    int maxTimeoutIndex;

    /**
     * Releases what the activity set up: the sound pool, the web cache, the Bluetooth controller,
     * every ad view, running timers, the notification and the wake lock.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mediaPlayerMode) {
            soundPool.release();
        }
        // A new WebView is created only to clear the shared web cache.
        new WebView(this).clearCache(true);
        if (isConnectedMode) {
            bluetoothHelper.shutdown();
        }
        AdView firstAd = interstitialAd;
        if (firstAd != null) {
            firstAd.destroy();
        }
        AdView secondAd = adView;
        if (secondAd != null) {
            secondAd.destroy();
        }
        AdView thirdAd = exitAd;
        if (thirdAd != null) {
            thirdAd.destroy();
        }
        // Timers are cancelled only when marked running or active.
        if (clockRunning) {
            countdownTimer.cancel();
        }
        if (leftSlot1Active) {
            leftSlot1Timer.cancel();
        }
        if (leftSlot2Active) {
            leftSlot2Timer.cancel();
        }
        if (rightSlot1Active) {
            rightSlot1Timer.cancel();
        }
        if (rightSlot2Active) {
            rightSlot2Timer.cancel();
        }
        notificationManager.cancel(0);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * A long press on one of the four clock buttons sets its pressed flag and starts the matching
     * repeater thread; onTouch clears the flag on ACTION_UP. Returns false, so the press is not
     * reported as consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        Thread thread;
        if (view == minuteUpButton) {
            minuteUpPressed = true;
            thread = new Thread(minuteUpRepeater);
        } else if (view == minuteDownButton) {
            minuteDownPressed = true;
            thread = new Thread(minuteDownRepeater);
        } else if (view == secondUpButton) {
            secondUpPressed = true;
            thread = new Thread(secondUpRepeater);
        } else {
            if (view != secondDownButton) {
                return false;
            }
            secondDownPressed = true;
            thread = new Thread(secondDownRepeater);
        }
        holdThread = thread;
        thread.start();
        return false;
    }

    /**
     * Back in the foreground: the notification is removed, tick updates to it stop and the wake
     * lock is restored.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        notificationManager.cancel(0);
        notificationActive = false;
        updateWakeLock();
    }

    /**
     * Leaving the foreground with the clock running posts a notification with the current time,
     * and notificationActive makes every tick refresh it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!backgroundMode) {
            if (clockRunning) {
                showNotification(timerString);
                notificationActive = true;
            }
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Dispatches a touch-down by which view was hit and whether edit mode is on; touch-up ends
     * repeat loops. Always returns false, so the view still handles the event, which long-click
     * detection relies on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Until layoutReady is set, every touch-down applies the landscape layout before
            // the touch is handled.
            if (!layoutReady) {
                applyLandscapeLayout();
            }
            if (view == mainClockLabel) {
                resetIdleTimer();
                toggleTimers();
            } else if (view == menuButton || view == menuLabel) {
                resetIdleTimer();
                // The menu label shown in display-only mode opens the same menu as the menu
                // button.
                if (!bottomDialog.isShowing()) {
                    bottomDialog.show();
                }
            } else if (view == editButtonIcon) {
                resetIdleTimer();
                toggleEditMode();
            } else if (view == minuteUpButton) {
                resetIdleTimer();
                plusMinute(0);
            } else if (view == minuteDownButton) {
                resetIdleTimer();
                minusMinute(0);
            } else if (view == secondUpButton) {
                resetIdleTimer();
                plusSecond(0);
            } else if (view == leftScoreView) {
                // Without the goal panel a tap counts a goal or opens the score editor; in the
                // center layout with goalEnabled it adds a goal or opens the goal list.
                resetIdleTimer();
                // The extra-mode handlers apply only when both centerMode and goalEnabled are
                // set.
                if (!centerMode || !goalEnabled) {
                    if (editModeOn) {
                        showLeftScoreEditor();
                    } else {
                        incrementLeftScore();
                    }
                } else if (editModeOn) {
                    showLeftGoalListDialog();
                } else {
                    showLeftGoalAddDialog();
                }
            } else if (view == rightScoreView) {
                resetIdleTimer();
                if (!centerMode || !goalEnabled) {
                    if (editModeOn) {
                        showRightScoreEditor();
                    } else {
                        incrementRightScore();
                    }
                } else if (editModeOn) {
                    showRightGoalListDialog();
                } else {
                    showRightGoalAddDialog();
                }
            } else if (view == leftNameView) {
                resetIdleTimer();
                editLeftTeamName();
            } else if (view == rightNameView) {
                resetIdleTimer();
                editRightTeamName();
            } else if (view == secondDownButton) {
                resetIdleTimer();
                minusSecond(0);
            } else if (view == leftPenaltyCountView) {
                resetIdleTimer();
                if (editModeOn) {
                    showLeftPenaltyListDialog();
                } else {
                    showLeftPenaltyAddDialog();
                }
            } else if (view == rightPenaltyCountView) {
                resetIdleTimer();
                if (editModeOn) {
                    showRightPenaltyListDialog();
                } else {
                    showRightPenaltyDialog();
                }
            } else if (view == periodNumberView) {
                resetIdleTimer();
                if (editModeOn) {
                    showPeriodAdjustDialog();
                } else {
                    showNextPeriodDialog();
                }
            } else if (view == endButtonImage) {
                resetIdleTimer();
                // The end button offers to shorten one team's penalty.
                showEndPenaltyDialog();
            } else if (view == leftTimeoutCountView) {
                resetIdleTimer();
                if (editModeOn) {
                    showLeftTimeoutsDialog();
                } else {
                    showLeftTimeoutDialog();
                }
            } else if (view == rightTimeoutCountLabel) {
                resetIdleTimer();
                if (editModeOn) {
                    showRightTimeoutsDialog();
                } else {
                    showRightTimeoutDialog();
                }
            } else if (view == timeoutClockView) {
                resetIdleTimer();
                if (editModeOn) {
                    showTimeoutTimeEditor();
                } else {
                    // Outside edit mode a tap on the timeout clock offers to end the timeout.
                    showFinishTimeoutDialog();
                }
            } else if (view == leftShotsView) {
                resetIdleTimer();
                if (editModeOn) {
                    showLeftShotsEditor();
                } else {
                    incrementLeftShots();
                }
            } else if (view == rightShotsView) {
                resetIdleTimer();
                if (editModeOn) {
                    showRightShotsEditor();
                } else {
                    incrementRightShots();
                }
            } else if (view == centerPanel) {
                resetIdleTimer();
                // Tapping the center goal panel shows or hides the current scorer.
                toggleScorerPanel();
            } else if (view == leftIcon) {
                resetIdleTimer();
                if (editModeOn) {
                    showLeftGoalDeleteDialog();
                } else {
                    showLeftGoalAddDialog();
                }
            } else if (view == rightIcon) {
                resetIdleTimer();
                if (editModeOn) {
                    showRightGoalDeleteDialog();
                } else {
                    showRightGoalAddDialog();
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Releasing the menu button pauses the horn.
            if (view == menuButton) {
                stopHorn();
            } else if (view == minuteUpButton) {
                // Clearing a pressed flag ends that button's repeater loop.
                minuteUpPressed = false;
            } else if (view == minuteDownButton) {
                minuteDownPressed = false;
            } else if (view == secondUpButton) {
                secondUpPressed = false;
            } else if (view == secondDownButton) {
                secondDownPressed = false;
            }
        }
        return false;
    }

    // Called on every handled touch; nothing in this mode runs on an idle time-out.
    public void resetIdleTimer() {
    }

    /**
     * Every focus change retries the landscape setup until layoutReady is set.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!layoutReady) {
            applyLandscapeLayout();
        }
    }

    public void startTitleFit(int fitMode) {
        new Thread(new TitleFitTask(this, fitMode)).start();
    }

    public void decrementLeftScore() {
        leftScoreCount--;
        updateScores();
    }

    /**
     * Fits the timeout counts on a worker thread; the size is shared by both counts and stored
     * under size_digim_timeout.
     */
    public void fitTimeoutTextSize(final int variant) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = DigitimerM.this.leftPenaltyCountView.getWidth();
                int height = DigitimerM.this.timeoutFrameView.getHeight();
                // Variant 3 fits against the wide timeout frame's height. The width always comes
                // from leftPenaltyCountView.
                if (variant == 3) {
                    height = DigitimerM.this.wideTimeoutFrameView.getHeight();
                }
                float textSize = DigitimerM.this.rightTimeoutCountView.getTextSize();
                String text = DigitimerM.this.rightTimeoutCountView.getText().toString();
                Paint paint = new Paint();
                paint.setTypeface(DigitimerM.typeface);
                float savedSize = Float.valueOf(DigitimerM.prefs.getString("size_digim_timeout", "0"));
                if (savedSize != 0.0F) {
                    textSize = savedSize;
                }
                // Grow the text until it no longer fits the width or the height
                boolean growing = true;
                int growSteps = 0;
                while (growing) {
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
                    if (width >= measured && height >= (int) (Math.abs(fontMetrics.top) + fontMetrics.bottom)) {
                        shrinking = false;
                    }
                }
                final float finalSize = textSize;
                DigitimerM.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DigitimerM.this.leftTimeoutCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        DigitimerM.this.rightTimeoutCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                        SharedPreferences.Editor editor = DigitimerM.prefs.edit();
                        editor.putString("size_digim_timeout", String.valueOf(finalSize));
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    public void incrementLeftScore() {
        leftScoreCount++;
        updateScores();
    }

    /**
     * When SDK_INT equals 18 the looping MediaPlayer plays; otherwise the first call starts
     * soundIds[1] with loop -1, which SoundPool repeats until paused, and keeps its stream, and
     * later calls resume it.
     */
    public void startHorn() {
        if (soundEnabled) {
            if (Build.VERSION.SDK_INT == 18) {
                if (!hornLoopPlayer.isPlaying()) {
                    hornLoopPlayer.start();
                }
            } else if (soundLoaded) {
                soundPool.resume(streamId);
            } else {
                soundLoaded = true;
                streamId = soundPool.play(soundIds[1], 1.0f, 1.0f, 1, -1, 1.01f);
            }
        }
    }

    /**
     * Removes a second from a stopped clock; below zero it wraps, so 500 becomes 5999500. Source 1
     * while running is refused with a block event.
     */
    public void minusSecond(int source) {
        if (source == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        if (!clockRunning) {
            clockMs -= 1000;
            if (clockMs < 0) {
                clockMs += 6000000;
            }
            updateClock();
            countdownTimer = new GameClockTimer(clockMs, 10L);
            // Penalty times follow the clock only when linking is on and the interval is not shown.
            if (penaltyTimerOn && !inInterval) {
                if (leftSlot1Active) {
                    leftTimes[1] -= 1000;
                    if (leftTimes[1] < 0) {
                        leftTimes[1] = 0;
                    }
                    updateLeftSlot1Time();
                    leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10L);
                }
                if (leftSlot2Active) {
                    leftTimes[2] -= 1000;
                    if (leftTimes[2] < 0) {
                        leftTimes[2] = 0;
                    }
                    updateLeftSlot2Time();
                    leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10L);
                }
                if (rightSlot1Active) {
                    rightTimes[1] -= 1000;
                    if (rightTimes[1] < 0) {
                        rightTimes[1] = 0;
                    }
                    updateRightSlot1Time();
                    rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10L);
                }
                if (rightSlot2Active) {
                    rightTimes[2] -= 1000;
                    if (rightTimes[2] < 0) {
                        rightTimes[2] = 0;
                    }
                    updateRightSlot2Time();
                    rightSlot2Timer = new RightSlot2Timer(rightTimes[2], 10L);
                }
            }
        }
    }

    public void incrementLeftShots() {
        leftShotCount++;
        updateShots();
    }

    /**
     * Pauses whichever horn startHorn used, so the next startHorn can resume it.
     */
    public void stopHorn() {
        if (Build.VERSION.SDK_INT == 18) {
            if (hornLoopPlayer.isPlaying()) {
                hornLoopPlayer.pause();
            }
        } else if (soundEnabled) {
            soundPool.pause(streamId);
        }
    }

    /**
     * Adds a second to a stopped clock; above 5999999 it wraps, so 5999500 becomes 500. Source 1
     * while running is refused with a block event.
     */
    public void plusSecond(int source) {
        if (source == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        if (!clockRunning) {
            clockMs += 1000;
            if (clockMs > 5999999) {
                clockMs -= 6000000;
            }
            updateClock();
            countdownTimer = new GameClockTimer(clockMs, 10L);
            if (penaltyTimerOn && !inInterval) {
                if (leftSlot1Active) {
                    leftTimes[1] += 1000;
                    if (leftTimes[1] > 5999999) {
                        leftTimes[1] -= 6000000;
                    }
                    updateLeftSlot1Time();
                    leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10L);
                }
                if (leftSlot2Active) {
                    leftTimes[2] += 1000;
                    if (leftTimes[2] > 5999999) {
                        leftTimes[2] -= 6000000;
                    }
                    updateLeftSlot2Time();
                    leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10L);
                }
                if (rightSlot1Active) {
                    rightTimes[1] += 1000;
                    if (rightTimes[1] > 5999999) {
                        rightTimes[1] -= 6000000;
                    }
                    updateRightSlot1Time();
                    rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10L);
                }
                if (rightSlot2Active) {
                    rightTimes[2] += 1000;
                    if (rightTimes[2] > 5999999) {
                        rightTimes[2] -= 6000000;
                    }
                    updateRightSlot2Time();
                    rightSlot2Timer = new RightSlot2Timer(rightTimes[2], 10L);
                }
            }
        }
    }

    public void previousLeftTimeout() {
        // The count wraps within 0..maxTimeouts, so from 0 it goes to maxTimeouts.
        if (--leftTimeoutCount < 0) {
            leftTimeoutCount = maxTimeouts;
        }
        updateTimeouts();
    }

    /**
     * Replaces the remaining timeout time and restarts the countdown. Refused with a block event
     * while the clock runs, ignored while no timeout is shown.
     */
    public void setTimeoutRemaining(int duration) {
        if (clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        if (!timeoutOverlayShown) {
            return;
        }
        timeoutCountdown.cancel();
        timeoutRemainingMs = duration;
        updateTimeoutClock();
        (timeoutCountdown = new TimeoutCountdown(timeoutRemainingMs, 10L)).start();
    }

    /**
     * Returns false as soon as any installed package name contains the fixed string, true
     * otherwise.
     */
    public boolean isDigitimer2Absent() {
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            if (app.packageName.contains("com.belvabex.digitimer2")) {
                return false;
            }
        }
        return true;
    }

    public void nextLeftTimeout() {
        // Past maxTimeouts the index wraps back to 0.
        if (++leftTimeoutCount > maxTimeouts) {
            leftTimeoutCount = 0;
        }
        updateTimeouts();
    }

    // Exchanges every left-side value with its right-side counterpart
    public void swapSides() {
        String[] tempNames = new String[10];
        int[] tempTimes = new int[10];
        boolean[] tempFlags = new boolean[10];
        String[] tempRecords = new String[100];
        int tempCount = leftScoreCount;
        leftScoreCount = rightScoreCount;
        rightScoreCount = tempCount;
        updateScores();
        int tempShots = leftShotCount;
        leftShotCount = rightShotCount;
        rightShotCount = tempShots;
        updateShots();
        int tempTimeout = leftTimeoutCount;
        leftTimeoutCount = rightTimeoutCount;
        rightTimeoutCount = tempTimeout;
        updateTimeouts();
        String leftName = leftNameView.getText().toString();
        leftNameView.setText(rightNameView.getText().toString());
        rightNameView.setText(leftName);
        sendEvent(",lefna" + leftNameView.getText());
        sendEvent(",rigna" + rightNameView.getText());
        if (timeoutOverlayShown) {
            autoSizeLabels();
        }
        // The penalty queues swap entry by entry along with their totals, then restartTimers
        // rebuilds the slot timers from the swapped times.
        int tempPenaltyCount = leftPenaltyTotal;
        leftPenaltyTotal = rightPenaltyTotal;
        rightPenaltyTotal = tempPenaltyCount;
        for (int i = 0; i < leftPenaltyPlayers.length; i++) {
            tempNames[i] = leftPenaltyPlayers[i];
            leftPenaltyPlayers[i] = rightPenaltyPlayers[i];
            rightPenaltyPlayers[i] = tempNames[i];
            tempTimes[i] = leftTimes[i];
            leftTimes[i] = rightTimes[i];
            rightTimes[i] = tempTimes[i];
            tempFlags[i] = leftPenaltyTechnical[i];
            leftPenaltyTechnical[i] = rightPenaltyTechnical[i];
            rightPenaltyTechnical[i] = tempFlags[i];
        }
        restartTimers();
        // Side codes flip, so each goal keeps its place in the order but changes side.
        for (int i = 0; i < goalSides.length; i++) {
            if (goalSides[i] == "left") {
                goalSides[i] = "right";
            } else if (goalSides[i] == "right") {
                goalSides[i] = "left";
            }
        }
        // Goal rows swap; the number arrays stay, since refreshGoalPanel renumbers them.
        for (int i = 0; i < leftScorers.length; i++) {
            tempRecords[i] = leftScorers[i];
            leftScorers[i] = rightScorers[i];
            rightScorers[i] = tempRecords[i];
            tempRecords[i] = leftAssist1s[i];
            leftAssist1s[i] = rightAssist1s[i];
            rightAssist1s[i] = tempRecords[i];
            tempRecords[i] = leftAssist2s[i];
            leftAssist2s[i] = rightAssist2s[i];
            rightAssist2s[i] = tempRecords[i];
            tempRecords[i] = leftGoalLines[i];
            leftGoalLines[i] = rightGoalLines[i];
            rightGoalLines[i] = tempRecords[i];
        }
        refreshGoalPanel();
    }

    /**
     * Source 1 is refused with a block event while the clock runs.
     */
    public void startInterval(int source) {
        if (source == 1 && clockRunning) {
            sendEvent(",blockstarted");
            return;
        }
        // The period is reset either way, but the countdown starts only when autoRestart is set.
        prepareInterval();
        if (autoRestart) {
            setRunning(true);
            countdownTimer.start();
        }
    }
    //タイマー
    TimeoutCountdown timeoutCountdown;
    /**
     * From pref_penalty_sound8; playPenaltySound needs it in addition to soundEnabled.
     */
    boolean penaltySoundOn;
    boolean panelShown;
    /**
     * The field initializer runs during construction, so this is the activity itself; used where a
     * Context is passed explicitly.
     */
    Context context = this;
    /**
     * Number of regular periods; periods after it count as overtime in updatePeriodDisplay and
     * resetClock.
     */
    int period;
    /**
     * Overtime period length in ms, built from two preference strings.
     */
    int overtimeMillis;
    int intervalMillis;
    /**
     * Full timeout length in ms; startTimeout loads it into timeoutRemainingMs each time.
     */
    int timeoutDuration;
    int periodNumber;
    static Drawable activeBorderDrawable;

    static boolean settingsUnsaved;

    static boolean modeChanged;
    boolean autoRestart;
    boolean intervalOn;

    Toast limitToast;
    TextView labelT0;
    Button minuteDownControl;
    Button secondUpControl;
    TextView rightShotsLabel;
    TextView timeoutClockLabel;
    TextView leftTimeoutCountLabel;
    TextView leftShotsLabel;
    Button button;
    Dialog optionsDialogRef;
    String followPeriodText;
    String periodReset1Text;
    String intervalStartText;
    String timeoutStartText;
    String scoreEditTitle;
    String shotsEditTitle;
    String teamNameEditTitle;
    String periodEditText;
    String threePeriodText;
    String overtimePeriodText;
    String deleteText;

    /**
     * Lists each connected slot; slots holds the slot index for each row, so the clicked row maps
     * back to the right connection. Example: with only connections 2 and 5 up, rows 0 and 1 map to
     * slots 1 and 4.
     */
    public void showDisconnectDialog (){
        List<String> items = new ArrayList<String>();
        // slot index of each listed item
        final List<Integer> slots = new ArrayList<Integer>();
        String[] disconnectItems;
        if (isConnectedMode){
            if (bluetoothHelper.connected1 ) { items.add(getString(R.string.disconnect1)); slots.add(0); }
            if (bluetoothHelper.connected2 ) { items.add(getString(R.string.disconnect2)); slots.add(1); }
            if (bluetoothHelper.connected3 ) { items.add(getString(R.string.disconnect3)); slots.add(2); }
            if (bluetoothHelper.connected4 ) { items.add(getString(R.string.disconnect4)); slots.add(3); }
            if (bluetoothHelper.connected5 ) { items.add(getString(R.string.disconnect5)); slots.add(4); }
            if (bluetoothHelper.connected6 ) { items.add(getString(R.string.disconnect6)); slots.add(5); }
            if (bluetoothHelper.connected7 ) { items.add(getString(R.string.disconnect7)); slots.add(6); }
        }
        disconnectItems = items.toArray(new String[0]);
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.disconnect))
                .setItems(disconnectItems, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        playClickSound();
                        // The matching flag is cleared, a toast with the matching message shows,
                        // then closeSlot runs for that slot.
                        switch (slots.get(which)) {
                            case 0:
                                bluetoothHelper.connected1 = false;
                                Toast.makeText(context, R.string.message_disconnect1, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(0);
                                break;
                            case 1:
                                bluetoothHelper.connected2 = false;
                                Toast.makeText(context, R.string.message_disconnect2, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(1);
                                break;
                            case 2:
                                bluetoothHelper.connected3 = false;
                                Toast.makeText(context, R.string.message_disconnect3, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(2);
                                break;
                            case 3:
                                bluetoothHelper.connected4 = false;
                                Toast.makeText(context, R.string.message_disconnect4, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(3);
                                break;
                            case 4:
                                bluetoothHelper.connected5 = false;
                                Toast.makeText(context, R.string.message_disconnect5, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(4);
                                break;
                            case 5:
                                bluetoothHelper.connected6 = false;
                                Toast.makeText(context, R.string.message_disconnect6, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(5);
                                break;
                            case 6:
                                bluetoothHelper.connected7 = false;
                                Toast.makeText(context, R.string.message_disconnect7, Toast.LENGTH_SHORT).show();
                                bluetoothHelper.closeSlot(6);
                                break;
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        playClickSound();
                    }
                })
                .show();
    }

    /**
     * Team 1 or 2 also advances that team's count and is refused while the clock runs; team 0
     * starts without counting, because the dialogs advance the count themselves.
     */
    public void startTimeout(int team){
        if (team == 1){
            // A start that would advance the slot is refused while clockRunning is set; only the
            // log entry is written.
            if (clockRunning){ sendEvent(",blockstarted"); return;}
            nextLeftTimeout();
        }
        else if (team == 2){
            if (clockRunning){ sendEvent(",blockstarted"); return;}
            nextRightTimeout();
        }
        // Only when timeoutOverlayShown is the running timer cancelled; the field is replaced just below,
        // so a timer not cancelled here can no longer be cancelled through timeoutCountdown.
        if (timeoutOverlayShown) timeoutCountdown.cancel();
        timeoutRemainingMs = timeoutDuration;
        updateTimeoutClock();
        // Ticks every 10 ms so timeoutRemainingMs follows the remaining time at hundredth-second
        // resolution.
        timeoutCountdown = new TimeoutCountdown(timeoutRemainingMs, 10);
        setTimeoutVisible(true);
        timeoutCountdown.start();
    }

    protected class FitDelayTimer extends CountDownTimer
    {
        public FitDelayTimer(long total, long interval)
        {
            super(total, interval);
        }

        @Override
        public void onFinish()
        {
            // A fresh 10 ms timer replaces fitDelayTimer; it is not started here.
            fitDelayTimer = new FitDelayTimer(10, 10);
            // The next cycle is 3 when centerMode is set, otherwise 2.
            if (centerMode) startDummyAndButtonFit(3);
            else startDummyAndButtonFit(2);
        }

        @Override
        public void onTick(long total)
        {
        }
    }

    /**
     * Second stage of setup, run from applyLandscapeLayout: strings, drawables and colours, then
     * preferences, a full match reset, the notification builder, the dialogs and the listeners.
     */
    public void loadResourcesAndPrefs()
    {
        getResources().getString(R.string.app_name);
        threePeriodText = getResources().getString(R.string.string_3period);
        overtimePeriodText = getResources().getString(R.string.string_overtimeperod);
        getResources().getString(R.string.string_2period);
        getString(R.string.control_mode);
        getString(R.string.display_mode);
        periodEditText = getString(R.string.string_periodedit);
        getString(R.string.string_teamedit);
        teamNameEditTitle = getString(R.string.string_teamname);
        nextPeriodTitle = getString(R.string.string_periodnext);
        followPeriodText = getString(R.string.string_periodfollow);
        periodReset1Text = getString(R.string.string_periodreset1);
        intervalStartText = getString(R.string.string_intervalstart);
        getString(R.string.string_resetpenalty);
        timeoutEditTitle = getString(R.string.string_timeoutedit);
        scoreEditTitle = getString(R.string.string_scoreedit);
        shotsEditTitle = getString(R.string.string_shotsedit);
        getString(R.string.string_goaledit);
        timeoutStartText = getString(R.string.string_timeoutstart);
        finishTimeoutText = getString(R.string.string_finishtimeout);
        resetText = getString(R.string.string_reset);
        editLabelText = getString(R.string.string_edit);
        deleteText = getString(R.string.string_delete);
        emptyLabel = getString(R.string.string_nodata);
        playerNoLabel = getString(R.string.string_penaltyno);
        penaltyTimeLabel = getString(R.string.string_penaltytime);
        penaltyMinorText = getString(R.string.string_penalty_minor);
        scorerLabel = getString(R.string.string_scorer);
        assistsLabel = getString(R.string.string_deleteassist);

        //Background resource
        borderDrawable = getResources().getDrawable(R.drawable.list_border);
        activeBorderDrawable = getResources().getDrawable(R.drawable.list_border_active);
        orangeButton1 = getResources().getDrawable(R.drawable.orange_button1);
        orangeButton2 = getResources().getDrawable(R.drawable.orange_button2);
        redButton1 = getResources().getDrawable(R.drawable.red_button1);
        redButton2 = getResources().getDrawable(R.drawable.red_button2);
        aquaButton1 = getResources().getDrawable(R.drawable.aqua_button1);
        aquaButton2 = getResources().getDrawable(R.drawable.aqua_button2);
        greenButton1 = getResources().getDrawable(R.drawable.green_button1);
        greenButton2 = getResources().getDrawable(R.drawable.green_button2);
        whiteButton1 = getResources().getDrawable(R.drawable.white_button1);
        whiteButton2 = getResources().getDrawable(R.drawable.white_button2);
        getResources().getDrawable(R.drawable.orange_button3);
        getResources().getDrawable(R.drawable.orange_button4);
        getResources().getDrawable(R.drawable.orange_button5);
        getResources().getDrawable(R.drawable.orange_button6);

        colorText = findViewById(R.id.color_text);
        colorDarkGray = getResources().getColor(R.color.darkgray);
        colorBlack = getResources().getColor(R.color.black);
        colorWhite = getResources().getColor(R.color.white);
        activeColor = getResources().getColor(R.color.red);
        colorBlue = getResources().getColor(R.color.blue);
        colorGreen = getResources().getColor(R.color.green);
        accentColor = getResources().getColor(R.color.orange);
        colorAqua = getResources().getColor(R.color.aqua);
        getResources().getColor(R.color.brown);
        activeColor2 = getResources().getColor(R.color.yellow);
        getResources().getColor(R.color.pink);
        getResources().getColor(R.color.lime);
        getResources().getColor(R.color.violet);
        getResources().getColor(R.color.brown);
        limitToast = Toast.makeText(this,
                R.string.message_penaltymax, Toast.LENGTH_SHORT);
        String clockMinutesText = prefs.getString("pref_minite8", "20");
        String clockSecondsText = prefs.getString("pref_second8", "00");
        // Example: the defaults 20 and 00 give 1200000 ms. A stored value that is not a number
        // makes Integer.valueOf throw NumberFormatException.
        defaultClockTime = (Integer.valueOf(clockMinutesText) * 60 * 1000) + (Integer.valueOf(clockSecondsText) * 1000);
        String timeoutSecondsText = prefs.getString("pref_timeout8", "30");
        // Default "30" gives 30,000 ms; timeoutRemainingMs starts out equal to the full timeout.
        timeoutRemainingMs = timeoutDuration = Integer.valueOf(timeoutSecondsText) * 1000;
        // One team timeout per game.
        maxTimeouts = 1;
        currentPeriod = 1;
        boolean intervalPref = prefs.getBoolean("pref_interval_flg8", false);
        intervalOn = intervalPref;
        String intervalMinutesText = prefs.getString("pref_interval_minite8", "02");
        String intervalSecondsText = prefs.getString("pref_interval_second8", "00");
        // The defaults 02 and 00 give 120000 ms.
        intervalMillis = (Integer.valueOf(intervalMinutesText) * 60 * 1000) + (Integer.valueOf(intervalSecondsText) * 1000);
        boolean autoRestartPref = prefs.getBoolean("pref_interval_auto8", true);
        autoRestart = autoRestartPref;
        boolean centerPref = prefs.getBoolean("pref_center_flg8", false);
        centerMode = centerPref;
        // Kept as the inverse of centerMode as read at load time.
        appliedCenterMode = !centerPref;
        boolean goalPref = prefs.getBoolean("pref_goal_flg8", true);
        goalEnabled = goalPref;
        boolean colorPref = prefs.getBoolean("pref_color_flg8", false);
        altColorTheme = colorPref;
        boolean englishPref = prefs.getBoolean("pref_english_flg8", false);
        englishMode = englishPref;
        String periodsText = prefs.getString("pref_period8", "4");
        period = Integer.valueOf(periodsText);
        // The defaults 05 and 00 give 300000 ms.
        overtimeMillis = Integer.valueOf(prefs.getString("pref_overtime_minite8", "05")) * 60 * 1000
                + Integer.valueOf(prefs.getString("pref_overtime_second8", "00")) * 1000;
        penaltyTimerOn = prefs.getBoolean("pref_penalty_timer8", true);
        penaltySoundOn = prefs.getBoolean("pref_penalty_sound8", true);
        String maxPenaltyMinutesText = prefs.getString("pref_penalty_minite8", "99");
        String maxPenaltySecondsText = prefs.getString("pref_penalty_second8", "00");
        minorPenaltyLength = (Integer.valueOf(maxPenaltyMinutesText) * 60 * 1000) + (Integer.valueOf(maxPenaltySecondsText) * 1000);
        boolean penaltyZeroPref = prefs.getBoolean("pref_penalty_zero8", false);
        hideZeroPenaltyTimes = penaltyZeroPref;
        boolean bluetoothPref = prefs.getBoolean("pref_bluetooth", false);
        bluetoothOn = bluetoothPref;
        boolean fullScreenPref = prefs.getBoolean("pref_screen_full", true);
        fullScreen = fullScreenPref;
        appliedFullScreen = !fullScreenPref;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Runs after the clock and period values are loaded, because resetClock reads them; it
        // also builds the first game clock timer.
        resetMatch(0);
        updateWakeLock();
        updateDigitVisibility();

        //Notification
        intent = new Intent(this, DigitimerM.class);
        // Tapping the notification reopens this activity.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentTitle(getResources().getString(R.string.notification_start));
        String title = getResources().getString(R.string.app_name);
        // This second title replaces the one set just above.
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentIntent(pendingIntent);

        // The editor and the three bottom dialogs are built once here and reused.
        editDialog = new EditPopup(this);
        editDialog.setCanceledOnTouchOutside(true);
        goalPopup = new GoalDialog(this);
        Window window = goalPopup.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        goalPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playClickSound();
            }
        });
        penaltyPopup = new PenaltyDialog(this);
        window = penaltyPopup.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        penaltyPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playClickSound();
            }
        });
        optionsDialogRef = new SettingsDialog(this);
        window = optionsDialogRef.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        optionsDialogRef.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Sound is re-read first so the click below already follows the new setting.
                soundEnabled = prefs.getBoolean("pref_sound", true);
                playClickSound();
                // settingsUnsaved skips everything below; modeChanged relaunches under the new
                // mode instead of reapplying.
                if (settingsUnsaved) return;
                if (modeChanged) {
                    restartWithMode();
                    return;
                }
                // Re-reads the same preferences as the load above; new clock lengths take effect
                // at the next reset, while the timeout length is not re-read here.
                String clockMinutesText = prefs.getString("pref_minite8", "20");
                String clockSecondsText = prefs.getString("pref_second8", "00");
                defaultClockTime = (Integer.valueOf(clockMinutesText) * 60 * 1000) + (Integer.valueOf(clockSecondsText) * 1000);
                boolean intervalPref = prefs.getBoolean("pref_interval_flg8", false);
                intervalOn = intervalPref;
                String intervalMinutesText = prefs.getString("pref_interval_minite8", "02");
                String intervalSecondsText = prefs.getString("pref_interval_second8", "00");
                intervalMillis = (Integer.valueOf(intervalMinutesText) * 60 * 1000) + (Integer.valueOf(intervalSecondsText) * 1000);
                boolean autoRestartPref = prefs.getBoolean("pref_interval_auto8", true);
                autoRestart = autoRestartPref;
                boolean centerPref = prefs.getBoolean("pref_center_flg8", false);
                centerMode = centerPref;
                boolean goalPref = prefs.getBoolean("pref_goal_flg8", true);
                goalEnabled = goalPref;
                boolean colorPref = prefs.getBoolean("pref_color_flg8", false);
                altColorTheme = colorPref;
                boolean englishPref = prefs.getBoolean("pref_english_flg8", false);
                englishMode = englishPref;
                boolean penaltyTimerPref = prefs.getBoolean("pref_penalty_timer8", true);
                penaltyTimerOn = penaltyTimerPref;
                boolean penaltySoundPref = prefs.getBoolean("pref_penalty_sound8", true);
                penaltySoundOn = penaltySoundPref;
                String periodsText = prefs.getString("pref_period8", "4");
                period = Integer.valueOf(periodsText);
                String overtimeMinutesText = prefs.getString("pref_overtime_minite8", "05");
                String overtimeSecondsText = prefs.getString("pref_overtime_second8", "00");
                overtimeMillis = (Integer.valueOf(overtimeMinutesText) * 60 * 1000) + (Integer.valueOf(overtimeSecondsText) * 1000);
                boolean fullScreenPref = prefs.getBoolean("pref_screen_full", true);
                fullScreen = fullScreenPref;
                boolean screenLockPref = prefs.getBoolean("pref_screen_lock", true);
                screenLock = screenLockPref;
                boolean penaltyZeroPref = prefs.getBoolean("pref_penalty_zero8", false);
                hideZeroPenaltyTimes = penaltyZeroPref;
                String maxPenaltyMinutesText = prefs.getString("pref_penalty_minite8", "99");
                String maxPenaltySecondsText = prefs.getString("pref_penalty_second8", "00");
                minorPenaltyLength = (Integer.valueOf(maxPenaltyMinutesText) * 60 * 1000) + (Integer.valueOf(maxPenaltySecondsText) * 1000);

                // Sends the timeout length in whole seconds below 100; 30000 ms gives "30".
                sendEvent(",timax" + String.format("%1$2d", timeoutDuration / 1000 % 100));
                // Reapplies the goal panel, layout flags, wake lock, colours and zero-time
                // visibility from the new values.
                refreshGoalPanel();
                    refreshViews();
                updateWakeLock();
                applyColorTheme();
                updateDigitVisibility();
                // Bluetooth is re-read last and requestBluetoothPermissions connects or
                // disconnects to match.
                bluetoothOn = prefs.getBoolean("pref_bluetooth", false);
                requestBluetoothPermissions();
            }
        });

        // Touch listeners are first attached here, during the first landscape setup;
        // toggleEditMode later detaches and reattaches some of them.
        mainClockLabel.setOnTouchListener(this);
        timeoutClockLabel.setOnTouchListener(this);
        button.setOnTouchListener(this);
        minuteDownControl.setOnTouchListener(this);
        secondUpControl.setOnTouchListener(this);
        secondDownControl.setOnTouchListener(this);
        leftTeamLabel.setOnTouchListener(this);
        rightTeamLabel.setOnTouchListener(this);
        centerPeriod.setOnTouchListener(this);
        leftAdd.setOnTouchListener(this);
        rightAdd.setOnTouchListener(this);
        menuButtonIcon.setOnTouchListener(this);
        editButton.setOnTouchListener(this);
        endButtonIcon.setOnTouchListener(this);
        leftTimeoutCountLabel.setOnTouchListener(this);
        rightTimeout.setOnTouchListener(this);
        centerGoalLayout.setOnTouchListener(this);
        leftGoalIcon.setOnTouchListener(this);
        rightGoalIcon.setOnTouchListener(this);
        leftScore.setOnTouchListener(this);
        rightScoreDisplay.setOnTouchListener(this);
        leftShotsLabel.setOnTouchListener(this);
        rightShotsLabel.setOnTouchListener(this);
        displayText.setOnTouchListener(this);

        // Long clicks start the hold-to-repeat threads for the four clock buttons.
        button.setOnLongClickListener(this);
        minuteDownControl.setOnLongClickListener(this);
        secondUpControl.setOnLongClickListener(this);
        secondDownControl.setOnLongClickListener(this);

        requestBluetoothPermissions();
    }
    // remaining milliseconds of the game timer
    static int timeoutRemainingMs;
    String labelString;
    String titleString;
    String nameString;
    TextView footerView;
    TextView titleView;
    Button primaryButton;
    int firstSetting;
    TextView subtitleView;
    Button secondaryButton;
    int secondSetting;
    String messageString;
    String valueString;
    AdView firstAd;
    AdView secondAd;
    String extraString;
    String captionString;
    String savedState;
    TextView summaryView;
    boolean lastPeriod;

    public void toggleEditMode() {
        // editModeOn true means edit mode is open. Leaving it restarts timeoutCountdown and reattaches the
        // touch listeners that entering removed, so taps do nothing while editing.
        if (editModeOn) {
            editModeOn = false;
            if (timeoutOverlayShown) timeoutCountdown.start();
            if (centerMode) centerGoalLayout.setOnTouchListener(this);
            editButton.setImageResource(altColorTheme ? R.drawable.edit2_button : R.drawable.edit_button);
            mainClockLabel.setOnTouchListener(this);
            // Leaving edit mode refits the main clock text.
            fitTimerText();
            editButtonRow.setVisibility(View.INVISIBLE);
        } else {
            editModeOn = true;
            // CountDownTimer cannot pause, so the timer is cancelled and rebuilt from the
            // remaining timeoutRemainingMs; leaving this mode later calls start() on the rebuilt one. For
            // example, 4230 ms left gives TimeoutCountdown(4230, 10).
            if (timeoutOverlayShown) { timeoutCountdown.cancel(); timeoutCountdown = new TimeoutCountdown(timeoutRemainingMs, 10); }
            if (centerMode) centerGoalLayout.setOnTouchListener(null);
            editButton.setImageResource(altColorTheme ? R.drawable.exit2_button : R.drawable.exit_button);
            // The edit row and the mainClockLabel listener change only when clockRunning is false.
            if (!clockRunning) {
                mainClockLabel.setOnTouchListener(null);
                editButtonRow.setVisibility(View.VISIBLE);
                // Sizes the edit clock text now that the edit row is visible.
                autoSizeEditText();
            }
        }
    }

    /**
     * Skips the horn when it is already playing or sound is off.
     */
    public void playPeriodEndSound() {
        if (soundEnabled && !hornPlayer.isPlaying()) hornPlayer.start();
    }

    public void showEndPenaltyDialog() {
        // The button labels come from the current text of leftTeamLabel and rightTeamLabel. Every choice,
        // cancel included, plays the click sound.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_endpenalty2))
                .setMessage(getString(R.string.string_endhelp2))
                .setPositiveButton(leftTeamLabel.getText().toString(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DigitimerM.playClickSound();
                                shortenLeftPenalty();
                            }
                        })
                .setNeutralButton(rightTeamLabel.getText().toString(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DigitimerM.playClickSound();
                                shortenRightPenalty();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        DigitimerM.playClickSound();
                    }
                })
                .show();
    }

    public void playTimeoutEndSound() {
        if (soundEnabled && !beepPlayer.isPlaying()) beepPlayer.start();
    }

    public void showLeftPenaltyAddDialog() {
        // Refuses when slot leftPenaltyTotal + 1 would fall outside leftTimes. With a length of 4, an
        // leftPenaltyTotal of 3 already shows the toast.
        if (leftPenaltyTotal + 1 >= leftTimes.length) {
            limitToast.show();
            return;
        }
        penaltyPlayerPreset = "00";
        penaltyTechnicalPreset = true;
        penaltyDialogAction = "leftAdd";
        penaltyPopup.show();
    }

    public void playPenaltySound() {
        // Besides sound, penalty sounds also need penaltySoundOn.
        if (penaltySoundOn && soundEnabled && !penaltyEndPlayer.isPlaying()) penaltyEndPlayer.start();
    }

    /**
     * Left counterpart of showRightGoalAddDialog, with leftAdd as the mode.
     */
    public void showLeftGoalAddDialog() {
        goalScorerPreset = "00";
        goalAssist1Preset = "";
        goalAssist2Preset = "";
        goalDialogMode = "leftAdd";
        goalPopup.show();
    }

    public void decreasePeriod() {
        if (currentPeriod > 1) {
            currentPeriod--;
            updatePeriodDisplay();
        }
    }

    /**
     * Main game or interval clock; every 10 ms tick stores clockMs and redraws it.
     */
    private class GameClockTimer extends CountDownTimer {
        public GameClockTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            clockMs = (int) millisUntilFinished;
            updateClock();
            // The notification is refreshed every tick, but only while notificationActive is set.
            if (notificationActive) showNotification(timerString);
        }

        @Override
        public void onFinish() {
            // clockMs is forced to 0 here, since the last tick can leave it above 0.
            clockMs = 0;
            updateClock();

            if (notificationActive) showNotification(timerString);
            playPeriodEndSound();
            // Marked stopped before the interval logic, which may start the clock again.
            setRunning(false);

            // pause the running penalty timers by recreating them with their remaining time
            if (!inInterval) {
                if (leftSlot1Active) {
                    leftSlot1Timer.cancel();
                    leftSlot1Timer = new LeftSlot1Timer(leftTimes[1], 10L);
                }

                if (leftSlot2Active) {
                    leftSlot2Timer.cancel();
                    leftSlot2Timer = new LeftSlot2Timer(leftTimes[2], 10L);
                }
                if (rightSlot1Active) {
                    rightSlot1Timer.cancel();
                    rightSlot1Timer = new RightSlot1Timer(rightTimes[1], 10L);
                }
                if (rightSlot2Active) {
                    rightSlot2Timer.cancel();
                    rightSlot2Timer = new RightSlot2Timer(rightTimes[2], 10L);
                }
            }
            // With intervals on, the end of an interval only clears the highlight and leaves 0:00,
            // so the next tap starts the next period; the end of a period loads the interval and
            // starts it when autoRestart is set.
            if (intervalOn) {
                if (inInterval) setHighlight(false);
                else {
                    prepareInterval();
                    if (autoRestart) {
                        setRunning(true);
                        countdownTimer.start();
                    }
                }
            }
        }
    }
}
