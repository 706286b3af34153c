package com.belvabex.digitimer6;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.app.f;

import com.google.android.gms.ads.i;

import java.util.ArrayList;
import java.util.List;

public class DigitimerM extends ComponentActivity implements View.OnLongClickListener, View.OnTouchListener
{
    //タイマー
    GameTimer mainTimer;
    BeepOneTimer beepOneTimer;
    BeepTwoTimer beepTwoTimer;
    GameClockTimer countdownTimer;
    ImageView imageI;
    ImageView imageJ;
    ImageView editButton;

    BluetoothController bluetoothHelper;

    static boolean fullScreen;
    boolean fullScreenOff;
    boolean isConnectedMode;
    boolean penaltyEnabled;
    boolean englishMode;
    boolean centerOff;
    boolean centerText;
    boolean bluetoothOn;
    boolean fullDisplay;
    boolean goalEnabled;
    boolean penaltyTimerOn;
    boolean altIconStyle;
    boolean bannerHidden;
    boolean panelShown;
    boolean editMode;

    i adView;
    TextView colorText;

    LinearLayout centerGoalLayout;

    Intent intent;
    /**
     * Lets anonymous listeners reach the activity, where this would mean the listener itself.
     */
    Context context = this;
    c.a.a.b.c_2 adHelper;
    i interstitialAd;
    int period;
    int overtimeMillis;
    static int defaultClockTime;
    int intervalMillis;
    int maxTime;
    int timeoutDuration;
    int periodNumber;

    static int phaseIndex;

    static int accentColor;
    static int colorBlue;
    static int activeColor;
    static int colorGreen;
    static int colorAqua;
    static int colorWhite;
    static int colorDarkGray;
    static int activeColor2;
    static int colorBlack;

    static SharedPreferences prefs;

    static Drawable borderDrawable;
    static Drawable activeBorderDrawable;
    Drawable greenButton1;
    Drawable greenButton2;
    Drawable indicatorDrawable;
    Drawable orangeButton1;
    Drawable activeIcon;
    Drawable redButton1;
    Drawable redButton2;
    Drawable aquaButton2;
    Drawable iconDrawable;
    Drawable whiteButton2;

    static boolean isBusy;

    static boolean isRunning2;

    static boolean soundEnabled;
    boolean autoRestart;
    boolean screenLock;
    boolean intervalOn;

    Toast limitToast;

    boolean blockStarted;
    TextView centerPeriod;
    TextView buttonA;
    TextView bigLabel;
    TextView labelT0;
    TextView leftScore;
    TextView buttonB;
    TextView buttonU;
    TextView rightAdd;
    TextView rightTimeout;
    Button buttonB2;
    TextView labelV;
    Button buttonC;
    TextView labelF2;
    TextView labelV0b;
    TextView actionLabel;
    TextView labelQ2;
    TextView goalLabel;
    TextView leftAdd;
    TextView buzzerTimer;
    TextView goalsLabel;
    TextView labelE2;
    TextView infoLabel;
    TextView statusLabel;
    TextView displayText;
    ImageView bannerIcon;
    Button button;
    Button confirmButton;
    ImageView iconOn;
    Dialog optionsDialogRef;
    String defaultTitle;
    String followPeriodText;
    String periodReset1Text;
    String dialogTitle2;
    String timeoutStartText;
    String resetText;
    String clockText;
    String constantTitle1;
    String baseTitleD;
    String label1;
    String periodEditText;
    String resetMessage;
    String threePeriodText;
    String finishTimeoutText;
    String overtimePeriodText;
    String deleteText;
    String emptyLabel;
    String labelLeft;
    String labelRight;
    String penaltyMinorText;
    String label1Prefix;
    String deleteAssistText;
    String statusText;
    Dialog editDialog;
    Dialog adjustDialog;
    Dialog addDialog;
    f.d_2 notificationBuilder;
    PendingIntent pendingIntent;

    public void showDisconnectDialog (){
        List<String> items = new ArrayList<String>();
        // slot index of each listed item
        final List<Integer> slots = new ArrayList<Integer>();
        String[] tt;
        // Outside connected mode both lists stay empty and the dialog opens with only its title
        // and no entries.
        if (isConnectedMode){
            if (bluetoothHelper.connected1 ) { items.add(getString(R.string.disconnect1)); slots.add(0); }
            if (bluetoothHelper.connected2 ) { items.add(getString(R.string.disconnect2)); slots.add(1); }
            if (bluetoothHelper.connected3 ) { items.add(getString(R.string.disconnect3)); slots.add(2); }
            if (bluetoothHelper.connected4 ) { items.add(getString(R.string.disconnect4)); slots.add(3); }
            if (bluetoothHelper.connected5 ) { items.add(getString(R.string.disconnect5)); slots.add(4); }
            if (bluetoothHelper.connected6 ) { items.add(getString(R.string.disconnect6)); slots.add(5); }
            if (bluetoothHelper.connected7 ) { items.add(getString(R.string.disconnect7)); slots.add(6); }
        }
        tt = items.toArray(new String[0]);
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.disconnect))
                .setItems(tt, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        playClickSound();
                        // which is the position among the listed entries, not the slot, because
                        // only connected slots were added; slots maps it back, so entry 0 may be
                        // slot 4 when only the fifth slot is connected.
                        switch (slots.get(which)) {
                            case 0:
                                // The connected flag is cleared before closeSlot, so the slot no
                                // longer counts as connected even while it is still being closed.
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

    public void startTimer(int mode){
        if (mode == 1){
            // A start that would advance the slot is refused while blockStarted is set; only the
            // log entry is written.
            if (blockStarted){ logEvent(",blockstarted"); return;}
            nextSlot();
        }
        else if (mode == 2){
            if (blockStarted){ logEvent(",blockstarted"); return;}
            incrementV2Wrap();
        }
        // Only when bannerHidden is the running timer cancelled; the field is replaced just below,
        // so a timer not cancelled here can no longer be cancelled through mainTimer.
        if (bannerHidden) mainTimer.cancel();
        // Every start begins from the full timeout length, and the display is refreshed before the
        // first tick arrives.
        phaseIndex = timeoutDuration;
        updateSeconds();
        // Ticks every 10 ms so phaseIndex follows the remaining time at hundredth-second
        // resolution.
        mainTimer = new GameTimer(phaseIndex, 10);
        setRunning(true);
        mainTimer.start();
    }

    /**
     * Counts one timeout down, mirroring the remaining milliseconds into the static phaseIndex on
     * every tick.
     */
    protected class GameTimer extends CountDownTimer
    {
        public GameTimer(long total, long interval)
        {
            super(total, interval);
        }

        @Override
        public void onFinish()
        {
            // Running is cleared before the end sound plays.
            setRunning(false);
            // CountDownTimer does not tick at exactly zero, so zero is written here, or the
            // display would stop at the last tick's small remainder.
            phaseIndex = 0;
            updateSeconds();
            playEndSound();
        }

        @Override
        public void onTick(long total)
        {
            phaseIndex = (int) total;
            updateSeconds();
        }
    }

    /**
     * Used only for its delay: ticks do nothing and all the work happens in onFinish.
     */
    protected class BuzzerTimer extends CountDownTimer
    {
        public BuzzerTimer(long total, long interval)
        {
            super(total, interval);
        }

        @Override
        public void onFinish()
        {
            // A fresh 10 ms timer replaces blinkTimer; it is not started here.
            blinkTimer = new BuzzerTimer(10, 10);
            // The next cycle is 3 when centerText is set, otherwise 2.
            if (centerText) startCycle(3);
            else startCycle(2);
        }

        @Override
        public void onTick(long total)
        {
        }
    }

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
        label1 = getString(R.string.string_teamname);
        defaultTitle = getString(R.string.string_periodnext);
        followPeriodText = getString(R.string.string_periodfollow);
        periodReset1Text = getString(R.string.string_periodreset1);
        dialogTitle2 = getString(R.string.string_intervalstart);
        getString(R.string.string_resetpenalty);
        resetMessage = getString(R.string.string_timeoutedit);
        constantTitle1 = getString(R.string.string_scoreedit);
        baseTitleD = getString(R.string.string_shotsedit);
        getString(R.string.string_goaledit);
        timeoutStartText = getString(R.string.string_timeoutstart);
        finishTimeoutText = getString(R.string.string_finishtimeout);
        resetText = getString(R.string.string_reset);
        clockText = getString(R.string.string_edit);
        deleteText = getString(R.string.string_delete);
        emptyLabel = getString(R.string.string_nodata);
        labelLeft = getString(R.string.string_penaltyno);
        labelRight = getString(R.string.string_penaltytime);
        penaltyMinorText = getString(R.string.string_penalty_minor);
        label1Prefix = getString(R.string.string_scorer);
        deleteAssistText = getString(R.string.string_deleteassist);

        //Background resource
        borderDrawable = getResources().getDrawable(R.drawable.list_border);
        activeBorderDrawable = getResources().getDrawable(R.drawable.list_border_active);
        orangeButton1 = getResources().getDrawable(R.drawable.orange_button1);
        activeIcon = getResources().getDrawable(R.drawable.orange_button2);
        redButton1 = getResources().getDrawable(R.drawable.red_button1);
        redButton2 = getResources().getDrawable(R.drawable.red_button2);
        iconDrawable = getResources().getDrawable(R.drawable.aqua_button1);
        aquaButton2 = getResources().getDrawable(R.drawable.aqua_button2);
        greenButton1 = getResources().getDrawable(R.drawable.green_button1);
        greenButton2 = getResources().getDrawable(R.drawable.green_button2);
        indicatorDrawable = getResources().getDrawable(R.drawable.white_button1);
        whiteButton2 = getResources().getDrawable(R.drawable.white_button2);
        getResources().getDrawable(R.drawable.orange_button3);
        getResources().getDrawable(R.drawable.orange_button4);
        getResources().getDrawable(R.drawable.orange_button5);
        getResources().getDrawable(R.drawable.orange_button6);

        colorText = (TextView) findViewById(R.id.color_text);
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
        // Created once and kept, so the same toast object can be shown again.
        limitToast = Toast.makeText(this,
                R.string.message_penaltymax, Toast.LENGTH_SHORT);
        // prefs must already be set before this runs. Each stored text goes through
        // Integer.valueOf, so a non-numeric value throws NumberFormatException.
        String m1 = prefs.getString("pref_minite8", "20");
        String s1 = prefs.getString("pref_second8", "00");
        // With the defaults "20" and "00": 20 * 60 * 1000 = 1,200,000 ms.
        defaultClockTime = (Integer.valueOf(m1) * 60 * 1000) + (Integer.valueOf(s1) * 1000);
        String f1 = prefs.getString("pref_timeout8", "30");
        // Default "30" gives 30,000 ms; phaseIndex starts out equal to the full timeout.
        phaseIndex = timeoutDuration = Integer.valueOf(f1) * 1000;
        periodNumber = 1;
        boolean ff1 = prefs.getBoolean("pref_interval_flg8", false);
        intervalOn = ff1;
        String m2 = prefs.getString("pref_interval_minite8", "02");
        String s2 = prefs.getString("pref_interval_second8", "00");
        // Defaults "02" and "00" give 120,000 ms.
        intervalMillis = (Integer.valueOf(m2) * 60 * 1000) + (Integer.valueOf(s2) * 1000);
        boolean ff2 = prefs.getBoolean("pref_interval_auto8", true);
        autoRestart = ff2;
        boolean ff3 = prefs.getBoolean("pref_center_flg8", false);
        centerText = ff3;
        // Kept as the inverse of centerText as read at load time.
        centerOff = !ff3;
        boolean ff4 = prefs.getBoolean("pref_goal_flg8", true);
        goalEnabled = ff4;
        boolean ff5 = prefs.getBoolean("pref_color_flg8", false);
        altIconStyle = ff5;
        boolean ff6 = prefs.getBoolean("pref_english_flg8", false);
        englishMode = ff6;
        String pe = prefs.getString("pref_period8", "4");
        period = Integer.valueOf(pe);
        Integer.valueOf(prefs.getString("pref_overtime_minite8", "05"));
        Integer.valueOf(prefs.getString("pref_overtime_second8", "00"));
        penaltyTimerOn = prefs.getBoolean("pref_penalty_timer8", true);
        penaltyEnabled = prefs.getBoolean("pref_penalty_sound8", true);
        String p1 = prefs.getString("pref_penalty_minite8", "99");
        String p2 = prefs.getString("pref_penalty_second8", "00");
        // Defaults "99" and "00" give 99 * 60 * 1000 = 5,940,000 ms.
        maxTime = (Integer.valueOf(p1) * 60 * 1000) + (Integer.valueOf(p2) * 1000);
        boolean ff7 = prefs.getBoolean("pref_penalty_zero8", false);
        fullDisplay = ff7;
        boolean ff8 = prefs.getBoolean("pref_bluetooth", false);
        bluetoothOn = ff8;
        boolean ff9 = prefs.getBoolean("pref_screen_full", true);
        fullScreen = ff9;
        // Kept as the inverse of fullScreen as read at load time.
        fullScreenOff = !ff9;

        // Hardware volume keys then adjust the music stream the sounds play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // These calls come only after every preference field above has been filled.
        resetMatch(0);
        updateWakeLock();
        updateDigitVisibility();

        //Notification
        intent = new Intent(this, DigitimerM.class);
        // Newer Android versions require an explicit mutability flag on a PendingIntent. The
        // intent targets this activity, so tapping the notification returns here.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        notificationBuilder = new f.d_2(this);
        notificationBuilder.b(R.drawable.ic_launcher);
        notificationBuilder.b(getResources().getString(R.string.notification_start));
        String title = getResources().getString(R.string.app_name);
        notificationBuilder.b(title);
        notificationBuilder.a(pendingIntent);

        editDialog = new EditPopup(this);
        editDialog.setCanceledOnTouchOutside(true);
        adjustDialog = new GoalDialog(this);
        Window window = adjustDialog.getWindow();
        // The window attribute is changed before the dialog is shown, so the dialog opens at the
        // bottom of the screen.
        window.getAttributes().gravity = Gravity.BOTTOM;
        adjustDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                playClickSound();
            }
        });
        addDialog = new PenaltyDialog(this);
        window = addDialog.getWindow();
        window.getAttributes().gravity = Gravity.BOTTOM;
        addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
                // The sound setting is reread first, so the click just after already follows the
                // new value.
                soundEnabled = prefs.getBoolean("pref_sound", true);
                playClickSound();
                // While busy, none of the other settings are reread.
                if (isBusy) return;
                // While running, only restartWithMode is done and the remaining settings are left
                // as they were.
                if (isRunning2) {
                    restartWithMode();
                    return;
                }
                String m1 = prefs.getString("pref_minite8", "20");
                String s1 = prefs.getString("pref_second8", "00");
                defaultClockTime = (Integer.valueOf(m1) * 60 * 1000) + (Integer.valueOf(s1) * 1000);
                boolean ff1 = prefs.getBoolean("pref_interval_flg8", false);
                intervalOn = ff1;
                String m2 = prefs.getString("pref_interval_minite8", "02");
                String s2 = prefs.getString("pref_interval_second8", "00");
                intervalMillis = (Integer.valueOf(m2) * 60 * 1000) + (Integer.valueOf(s2) * 1000);
                boolean ff2 = prefs.getBoolean("pref_interval_auto8", true);
                autoRestart = ff2;
                boolean ff3 = prefs.getBoolean("pref_center_flg8", false);
                centerText = ff3;
                boolean ff4 = prefs.getBoolean("pref_goal_flg8", true);
                goalEnabled = ff4;
                boolean ff5 = prefs.getBoolean("pref_color_flg8", false);
                altIconStyle = ff5;
                boolean ff6 = prefs.getBoolean("pref_english_flg8", false);
                englishMode = ff6;
                boolean ff7 = prefs.getBoolean("pref_penalty_timer8", true);
                penaltyTimerOn = ff7;
                boolean ff8 = prefs.getBoolean("pref_penalty_sound8", true);
                penaltyEnabled = ff8;
                String pe = prefs.getString("pref_period8", "4");
                period = Integer.valueOf(pe);
                String po1 = prefs.getString("pref_overtime_minite8", "05");
                String po2 = prefs.getString("pref_overtime_second8", "00");
                overtimeMillis = (Integer.valueOf(po1) * 60 * 1000) + (Integer.valueOf(po2) * 1000);
                boolean ff9 = prefs.getBoolean("pref_screen_full", true);
                fullScreen = ff9;
                boolean ff10 = prefs.getBoolean("pref_screen_lock", true);
                screenLock = ff10;
                boolean ff11 = prefs.getBoolean("pref_penalty_zero8", false);
                fullDisplay = ff11;

                // Logs the whole seconds of the timeout, the last two digits only, padded to width
                // 2: 30,000 ms gives ",timax30", 5,000 ms gives ",timax 5", and 120,000 ms gives
                // ",timax20". timeoutDuration is not reread here.
                logEvent(",timax" + String.format("%1$2d", timeoutDuration / 1000 % 100));
                // Redraw, wake lock, colours and digit visibility run only after all settings
                // above are reread.
                refreshDisplay();
                    refreshViews();
                updateWakeLock();
                applyColorTheme();
                updateDigitVisibility();
            }
        });

        // One handler, this activity, serves touches for all of these views.
        buttonU.setOnTouchListener(this);
        labelQ2.setOnTouchListener(this);
        button.setOnTouchListener(this);
        buttonB2.setOnTouchListener(this);
        buttonC.setOnTouchListener(this);
        confirmButton.setOnTouchListener(this);
        buttonA.setOnTouchListener(this);
        buttonB.setOnTouchListener(this);
        centerPeriod.setOnTouchListener(this);
        leftAdd.setOnTouchListener(this);
        rightAdd.setOnTouchListener(this);
        iconOn.setOnTouchListener(this);
        editButton.setOnTouchListener(this);
        bannerIcon.setOnTouchListener(this);
        buzzerTimer.setOnTouchListener(this);
        rightTimeout.setOnTouchListener(this);
        centerGoalLayout.setOnTouchListener(this);
        imageI.setOnTouchListener(this);
        imageJ.setOnTouchListener(this);
        leftScore.setOnTouchListener(this);
        actionLabel.setOnTouchListener(this);
        labelE2.setOnTouchListener(this);
        labelF2.setOnTouchListener(this);
        displayText.setOnTouchListener(this);

        // Only these four buttons also respond to long presses.
        button.setOnLongClickListener(this);
        buttonB2.setOnLongClickListener(this);
        buttonC.setOnLongClickListener(this);
        confirmButton.setOnLongClickListener(this);

        // Asked for last, after every listener above is in place.
        requestBluetoothPermissions();
    }
}
