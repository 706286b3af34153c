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
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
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
import androidx.core.app.f;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class DigitimerM extends ComponentActivity implements View.OnTouchListener,
        View.OnLongClickListener {
    static int phaseIndex;
    static MediaPlayer hornPlayer;
    static MediaPlayer beepPlayer;
    static MediaPlayer buttonPlayer;
    static MediaPlayer hornLoopPlayer;
    static SoundPool soundPool;
    static int[] soundIds;
    static int streamId;
    static boolean soundLoaded;
    static Typeface typeface;
    static int colorAqua;
    static int colorWhite;
    static int colorDarkGray;
    static int colorBlack;
    static int colorBlue;
    static int colorTextDefault;
    static int activeColor;
    static int activeColor2;
    static int accentColor;
    static SharedPreferences prefs;
    static Drawable indicatorDrawable;
    static Drawable borderDrawable;
    static boolean vibrationOn;
    static boolean scoreReset;
    static boolean screenLock;
    static int langSetting;
    static boolean fullScreen;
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
    boolean centerText;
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
    BeepOneTimer beepOneTimer;
    TextView textView18;
    String text5;
    boolean bluetoothEnabled;
    TextView textView19;
    BeepTwoTimer beepTwoTimer;
    ImageView imageView1;
    boolean flag8;
    String text6;
    int number1;
    FirstSubTimer firstSubTimerField;
    ImageView imageView2;
    Thread activeThread;
    int number2;
    int offsetCount;
    PenaltyTimerTwo penaltyTimerTwo;
    TextView textView20;
    boolean holdingFourth;
    int number3;
    String text7;
    boolean flag9;
    TextView textView21;
    boolean clockStopped;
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
    f.d_2 notificationBuilder;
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
    private ActivityResultLauncher<String[]> permissionLauncher;
    int stepCount;
    TextView textView25;
    String[] textList10;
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
    PollTimer pollTimer;
    String text17;
    TextView textView32;
    String entryFirstText;
    BuzzerTimer blinkTimer;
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
    Drawable activeBorderDrawable;
    TextView textView47;
    TextView textView48;
    String text21;
    Drawable activeIcon;
    AdView adView;
    ImageView imageView5;
    TextView textView49;
    TextView textView50;
    Drawable iconDrawable;
    AdView adViewAlt;
    String text22;
    int number9;
    TextView textView51;
    Drawable redButton1;
    AdView adViewExtra;
    String text23;
    int rightPenaltyCount;
    GameTimer mainTimer;
    Drawable redButton2;
    boolean flag22;
    String text24;
    String[] textList12;
    RelativeLayout relativeLayout2;
    Drawable orangeButton1;
    c.a.a.b.c_2 libraryComponent;
    TextView textView52;
    String[] textList13;
    TextView textView53;
    Drawable greenButton1;
    boolean flag23;
    TextView textView54;
    int[] leftTimes;
    TextView textView55;
    Drawable greenButton2;
    MainTimer countdownTimer;
    TextView textView56;
    int[] rightTimes;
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
    Context context = this;
    public Handler uiHandler = new Handler();
    // Repeats the step every 100 ms while the button is held.
    public Runnable countdownRunnableFour = new Runnable() {
        @Override
        public void run() {
            // The flag is checked only before each sleep. If it is cleared during the sleep, one
            // more step is still posted.
            while (holdingFourth) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                threadStopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClickSound();
                        decreaseTime(0);
                    }
                });
            }
        }
    };
    public Runnable countdownRunnableThree = new Runnable() {
        @Override
        public void run() {
            // Same pattern as the fourth loop. It steps the time up instead of down while
            // clockStopped stays true.
            while (clockStopped) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                threadStopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClickSound();
                        increaseTime(0);
                    }
                });
            }
        }
    };
    public Runnable holdRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The step is posted back to the UI thread because this loop runs on a worker thread.
            while (holdingValue) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                threadStopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClickSound();
                        stepHeldValue(0);
                    }
                });
            }
        }
    };
    public Runnable holdRepeatRunnableAlt = new Runnable() {
        @Override
        public void run() {
            // Same as holdRepeatRunnable but drives the alternate value while holdingValueAlt
            // stays true.
            while (holdingValueAlt) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                threadStopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playClickSound();
                        stepHeldValueAlt(0);
                    }
                });
            }
        }
    };
    /**
     * Built with the no-argument Handler constructor while the activity is being created, so
     * posted work runs on that thread's Looper. This is how the hold loops get their UI steps onto
     * the main thread.
     */
    private Handler threadStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Thread thread = activeThread;
            if (thread != null) {
                // Only a Message delivered through sendMessage reaches handleMessage. The
                // Runnables that the hold loops post run directly on this Handler's thread and
                // never call this code.
                thread.stop();
                activeThread = null;
            }
        }
    };
    private String[] PERMISSIONS = {
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADMIN" };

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
            // Remaining milliseconds are stored as int. This holds for any duration under about
            // 24.8 days.
            rightTimes[1] = (int) millisUntilFinished;
            updateRightTimer1Display();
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

    protected class BuzzerTimer extends CountDownTimer {
        public BuzzerTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // A fresh 10 ms one-shot replaces the finished one before the cycle starts. This
            // leaves blinkTimer ready for the next start.
            blinkTimer = new BuzzerTimer(10L, 10L);
            // Index 3 is used when centerText is set, otherwise 2.
            startCycle(centerText ? 3 : 2);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    protected class PollTimer extends CountDownTimer {
        public PollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Rearmed the same way as BuzzerTimer. The sound and the text fit use the same index,
            // 3 or 2.
            pollTimer = new PollTimer(10L, 10L);
            int idx = centerText ? 3 : 2;
            playSoundAsync(idx);
            fitTextSize(idx);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    protected class GameTimer extends CountDownTimer {
        public GameTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setOverlayVisible(false);
            // Set explicitly because the last onTick usually arrives before the count reaches
            // zero.
            DigitimerM.phaseIndex = 0;
            updateSeconds();
            playEndSound();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // phaseIndex holds the main clock's remaining milliseconds. It is static, so every
            // instance of this activity sees it.
            DigitimerM.phaseIndex = (int) millisUntilFinished;
            updateSeconds();
        }
    }

    private void registerPermissionLauncher() {
        // registerForActivityResult must run before the activity reaches STARTED, so this has to
        // be called early in creation.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), map -> {
                    // A single denied permission counts as a refusal. The choice is written with
                    // commit() so it is on disk before the flag flips.
                    if (map.containsValue(false)) {
                        SharedPreferences.Editor editor;
                        editor = prefs.edit();
                        editor.putBoolean("pref_bluetooth", false);
                        editor.commit();
                        // This toggles rather than assigns, so it ends up false only if it was
                        // true on entry.
                        bluetoothEnabled = !bluetoothEnabled;
                    } else {
                        // The controller is created only when every requested permission was
                        // granted.
                        bluetoothHelper = new BluetoothController(this);
                    }
                });
    }

    public static void playClickSound() {
        // A new thread is started per click. soundPool and soundIds must be set up before any
        // click while sound is enabled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (soundEnabled) {
                    // Plays slot 2 at full volume on both channels with no loop, at a playback
                    // rate of 1.01.
                    soundPool.play(soundIds[2], 1.0F, 1.0F, 0, 0, 1.01F);
                }
            }
        }).start();
    }

    private void setUpAdView() {
        // The ad SDK is initialized before the first ad request below.
        MobileAds.initialize(this, status -> {});
        LinearLayout layout = (LinearLayout) findViewById(R.id.ad);
        AdRequest request = new AdRequest.Builder().build();
        (adView = new AdView(this)).setDescendantFocusability(393216);
        adView.setAdSize(AdSize.o);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        layout.addView(adView);
        adView.loadAd(request);
    }

    public void editLeftTeamName() {
        EditText input = new EditText(this);
        // Only prefill when the name is not the default "HOME".
        if (!leftNameView.getText().toString().contains("HOME") || leftNameView.getText().length() != 4) {
            input.setText(leftNameView.getText().toString());
        }
        // Input type 1 is TYPE_CLASS_TEXT.
        input.setInputType(1);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(teamNameTitle).setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                leftNameView.setText(input.getText().toString());
                // An empty entry falls back to "HOME", so the name is never blank.
                if (leftNameView.getText().length() <= 0) {
                    leftNameView.setText("HOME");
                }
                applyTeamNames();
                // The new name is broadcast with the ",lefna" prefix after the local views are
                // updated.
                sendCommand(",lefna" + leftNameView.getText());
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                playClickSound();
            }
        }).create();
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    EditText text = input;
                    // Places the cursor after any prefilled text.
                    text.setSelection(text.getText().length());
                    // Soft input mode 5 keeps the keyboard shown while the field has focus.
                    dialog.getWindow().setSoftInputMode(5);
                }
            }
        });
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter key confirms the name like the OK button.
                if (event.getAction() == 0 && keyCode == 66) {
                    playClickSound();
                    leftNameView.setText(input.getText().toString());
                    if (leftNameView.getText().length() <= 0) {
                        leftNameView.setText("HOME");
                    }
                    applyTeamNames();
                    sendCommand(",lefna" + leftNameView.getText());
                    dialog.dismiss();
                    // Returning true consumes the key, so Enter inserts no newline.
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    public void incrementStepCount() {
        stepCount++;
        showStepCount();
    }

    public void showTallyDialog() {
        // getButton returns null until the dialog is shown, so the button is fetched from the
        // result of show(). -1 is BUTTON_POSITIVE.
        Button button = new AlertDialog.Builder(this).setTitle(tallyTitle)
                .setPositiveButton(tallyTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                addLeftTally();
                onTallyChanged(0);
            }
        }).setNeutralButton(tallyAltLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                showTallyMenu();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                playClickSound();
            }
        }).show().getButton(-1);
        // The add button is disabled once the left tally reaches tallyLimit or while input is
        // locked.
        if (leftTally >= tallyLimit) {
            button.setEnabled(false);
        }
        if (inputLocked) {
            button.setEnabled(false);
        }
    }

    public void decrementOffsetCount() {
        offsetCount--;
        showOffsetCount();
    }

    public void showTeamTallyDialog() {
        String leftName = leftNameView.getText().toString();
        String rightName = rightNameView.getText().toString();
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(tallyTitle)
                .setPositiveButton(leftName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                addLeftTally();
                onTallyChanged(0);
            }
        }).setNeutralButton(rightName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                addRightTally();
                onTallyChanged(0);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                playClickSound();
            }
        }).show();
        Button positiveButton = dialog.getButton(-1);
        // -3 is BUTTON_NEUTRAL. Each team's button is disabled on its own limit, and both are
        // disabled while input is locked.
        Button neutralButton = dialog.getButton(-3);
        if (inputLocked) {
            positiveButton.setEnabled(false);
            neutralButton.setEnabled(false);
        }
        if (leftTally >= tallyLimit) {
            positiveButton.setEnabled(false);
        }
        if (rightTally >= tallyLimit) {
            neutralButton.setEnabled(false);
        }
    }

    public void incrementOffsetCount() {
        offsetCount++;
        showOffsetCount();
    }

    public void showResetDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(confirmTitle)
                .setMessage(confirmMessage + "\n" + confirmDetail)
                .setPositiveButton(confirmTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                // The positive button applies reset mode 0. The neutral button resets every value
                // instead.
                applyReset(0);
            }
        }).setNeutralButton(confirmAltLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                playClickSound();
                resetAllValues();
                // The countdown resumes after a full reset only when resumeAfterReset is set.
                if (resumeAfterReset) {
                    setClockRunning(true);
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
        if (inputLocked) {
            positiveButton.setEnabled(false);
            neutralButton.setEnabled(false);
        }
    }

    public void incrementExtraCount() {
        extraCount++;
        showExtraCount();
    }

    public void showRightPenaltyDialog() {
        // Indexes 1 and 2 are used for right-side slots. With rightTimes.length 3, the dialog
        // opens only while rightPenaltyCount is 0 or 1, and otherwise shows the toast.
        if (rightPenaltyCount + 1 >= rightTimes.length) {
            toast.show();
            return;
        }
        // Every add starts from "00" and is flagged as new.
        penaltyMinutes = "00";
        penaltyIsNew = true;
        penaltyDialogMode = "rightAdd";
        penaltyDialog.show();
    }

    public void removeRightTally() {
        // The tally wraps within 0..tallyLimit. With tallyLimit 3, removing from 0 gives 3.
        if (--rightTally < 0) {
            rightTally = tallyLimit;
        }
        showRightTally();
    }

    public void showRightEntryDialog() {
        entryTime = "00";
        entryFirstText = "";
        entrySecondText = "";
        entryDialogMode = "righAdd";
        entryDialog.show();
    }

    public void addRightTally() {
        // With tallyLimit 3, adding to 3 wraps to 0.
        if (++rightTally > tallyLimit) {
            rightTally = 0;
        }
        showRightTally();
    }
}
