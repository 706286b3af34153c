package com.belvabex.digitimer6;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

/**
 * Scoreboard activity. Entry arrays are indexed from 1 for listed entries; slot 0 is used only
 * when goalEnabled is false.
 */
public class DigitimerM extends ComponentActivity implements
        View.OnLongClickListener, View.OnTouchListener {

    /**
     * Static fields are shared by every instance of this activity and outlive a single instance
     * within the process.
     */
    static int settingValue;
    static int modeValue;
    /**
     * 全画面表示にするか否かのフラッグ
     */
    static boolean fullScreen;
    TextView buttonA;
    TextView subLabelView;
    boolean addDialogOpen;
    TextView buttonB;
    boolean centerText;
    String labelLeft;
    boolean goalEnabled;
    String labelRight;
    String penaltyMinorText;
    int leftCount;
    /**
     * 選手1のタイマー
     */
    FirstSubTimer firstSubTimerField;
    int rightCount;
    /**
     * 選手2のタイマー
     */
    PenaltyTimerTwo leftTimer;
    /**
     * Compared directly with rightTimes, so it is in milliseconds; adjustTimers caps a slot at one
     * or two multiples of it.
     */
    int maxTime;
    String headerText;
    boolean firstOption;
    String[] goalLog;
    boolean fullDisplay;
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
    String[] penaltyCodes;
    int currentPeriod;
    String[] leftLines;
    ImageView iconOn;
    String[] rightLines;
    Dialog editDialog;
    TextView leftDot;
    Dialog adjustDialog;
    boolean halfTime;
    /**
     * Working copy for the shared editDialog; the dismiss listener installed by the last editor
     * opened copies it back into that editor's counter.
     */
    int savedValue;
    TextView leftPenalty2Timer;
    String actionName;
    TextView displayText;
    int maxValue;
    int selectedIndex;
    String color;
    String editLabel;
    String lastLog;
    String editUnit;
    BlinkTimer blinkTimer;
    String baseTitle;
    String editValue;
    /**
     * Last fullScreen value applied to the window, so refreshViews only changes window flags on a
     * transition.
     */
    boolean fullScreenOff;
    String shidoTitle;
    TextView detailView;
    RelativeLayout centerLayout;
    /**
     * Last centerText value applied to the layout; same transition check as fullScreenOff.
     */
    boolean centerOff;
    ImageView editButton;
    /**
     * Last halfTime value applied to the views; same transition check.
     */
    boolean gameOver;
    boolean stateFlag;
    TextView leftDotA;
    LinearLayout buttonRow;
    TextView rightDotB;
    int shidoCount;
    TextView infoView;
    int storedCount;
    TextView extraView;
    Button confirmButton;
    TextView statusView;
    ImageView bannerIcon;
    Drawable iconDrawable;
    String emptyLabel;
    /**
     * 選手名の登録数
     */
    int entryCount;
    String clockText;
    String cancelLabel;
    /**
     * 選手名文字列
     */
    String[] entryNames;
    TextView hourView;
    TextView clockLabelA;
    /**
     * 選手のタイマー残り時間(単位：ミリ秒)
     */
    int[] leftTimes;
    TextView bottomCountLabel;
    /**
     * サブタイマーの残り時間(単位：ミリ秒)
     */
    int[] rightTimes;
    int stepValue;
    TextView clockLabelB;
    boolean[] boolEnabledArr;
    boolean bannerHidden;
    TextView hundredthView;
    boolean[] entryChecked;
    int firstTimeouts;
    TextView clockLabelC;
    Dialog addDialog;
    int secondTimeouts;
    TextView centerDummyPeriod;
    String editMode;
    int selectedItem;
    boolean blockStarted;
    String addLeft;
    boolean paused;
    TextView blankView;
    int editNumber;
    String resetMessage;

    /**
     * Lists entries for removal; checked row i maps to slot i+1, or to slot 0 when goalEnabled is
     * false.
     */
    public void showRightSelectDialog() {
        boolean[] checkedItems;
        String[] entryNamesFiltered;
        if (goalEnabled) {
            // With no entries a placeholder row is shown, and the positive button is disabled
            // below so removePenalty(1) never runs on a placeholder.
            if (rightCount == 0) {
                entryNamesFiltered = new String[1];
                entryNamesFiltered[0] = emptyLabel;
                checkedItems = new boolean[1];
            } else {
                entryNamesFiltered = new String[rightCount];
                checkedItems = new boolean[rightCount];

                // rightLines must hold at least rightCount+1 elements, because slot 0 is skipped.
                for (int i = 0; i < rightCount;i++)
                 {
                    entryNamesFiltered[i] = rightLines[i + 1];
                    checkedItems[i] = false;
                }

            }
        } else {
            entryNamesFiltered = new String[1];
            checkedItems = new boolean[1];
            entryNamesFiltered[0] = rightLines[0];
            checkedItems[0] = false;
            // Slot 0 is listed only when penaltyCodes[0] marks the right side; otherwise the
            // placeholder is shown and removal is disabled below.
            if (penaltyCodes[0] != "right") {
                entryNamesFiltered[0] = emptyLabel;
            }
        }


        // The positive button carries cancelLabel but removes every checked entry and then
        // refreshes the display.
        Button positiveButton = new AlertDialog.Builder(this).setTitle(buttonB.getText().toString())
                .setMultiChoiceItems(entryNamesFiltered, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        playClickSound();
                        checkedItems[which] = isChecked;
                    }
                }).setPositiveButton(cancelLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        if (goalEnabled) {

                            for ( int i = 0; i < entryNamesFiltered.length; ++i) {
                                if (checkedItems[i]) {
                                    removePenalty(i+1);
                                }
                            }
                        } else if (checkedItems[0]) {
                            removePenalty(0);
                        }

                        refreshDisplay();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        playClickSound();
                    }
                })

                .show().getButton(DialogInterface.BUTTON_POSITIVE);
        // Disabling must follow show(), because getButton returns null before the dialog is
        // created.
        if (!goalEnabled) {
            if (penaltyCodes[0] != "right") {
                positiveButton.setEnabled(false);
            }
        } else if (rightCount == 0) {
            positiveButton.setEnabled(false);
        }
    }

    public void resetTickCount() {
        firstTimeouts = 0;
        updateTimeouts();
    }

    /**
     * Single-choice list of entries with their remaining time. The positive button edits the
     * selected slot; the negative button removes it.
     */
    public void showLeftChoiceDialog() {
        final Button widgetButton;
        final Button widgetButton2;
        // Matches row 0, which is preselected, so confirming without a tap targets slot 1.
        selectedItem = 1;

        String[] items = new String[1];
        // With no entries a one-row array is still built for the placeholder; the buttons are
        // disabled below.
        if (entryCount != 0) {
            items = new String[entryCount];
        }
        // entryNames, boolEnabledArr and leftTimes need at least items.length+1 elements. For
        // example, 125000 ms is shown as "2:05".
        for (int k= 0;k< items.length; k++) {
            if (boolEnabledArr[k+1]) {
                items[k] = (k+1) + "- " + labelLeft + "：" + entryNames[k+1] + "   " + labelRight + "："
                        + String.format("%1$1d", leftTimes[k+1] / 1000 / 60) + ":"
                        + String.format("%1$02d", (leftTimes[k+1] / 1000 % 60)) + penaltyMinorText;
            } else {
                items[k] = (k+1) + "- " + labelLeft + "：" + entryNames[k+1] + "   " + labelRight + "："
                        + String.format("%1$1d", leftTimes[k+1] / 1000 / 60) + ":"
                        + String.format("%1$02d", (leftTimes[k+1] / 1000 % 60));
            }
        }
        if (entryNames[1] == "") {
            items[0] = emptyLabel;
        }
        AlertDialog choiceDialog = new AlertDialog.Builder(this)
                .setTitle(buttonA.getText().toString()).setSingleChoiceItems(items, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                playClickSound();
                                // Rows are 0-based and slots are 1-based.
                                selectedItem = which + 1;
                            }
                        }).setPositiveButton(clockText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        editNumber = leftTimes[selectedItem];
                        addLeft = entryNames[selectedItem];
                        addDialogOpen = true;
                        editMode = "leftEdit";
                        addDialog.show();
                    }
                }).setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        removeLeftTime(selectedItem);
                        // Runs after removal, so the timers restart without the removed slot.
                        restartTimers();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        playClickSound();
                    }
                }).show();
        widgetButton = choiceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        widgetButton2 = choiceDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (entryCount == 0) {
            widgetButton.setEnabled(false);
            widgetButton2.setEnabled(false);
        }
    }

    /**
     * Applies each display flag only when it differs from the last applied state, then restarts
     * blinkTimer once if anything changed.
     */
    public void refreshViews() {
        int viewsChanged = 0;
        if (halfTime != gameOver) {
            gameOver = halfTime;
            if (gameOver) {
                displayText.setVisibility(View.VISIBLE);
                iconOn.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.INVISIBLE);
                bannerIcon.setVisibility(View.INVISIBLE);
            } else {
                displayText.setVisibility(View.INVISIBLE);
                iconOn.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                // Leaving half time shows the banner again only if it has not been hidden.
                if (!bannerHidden) {
                    bannerIcon.setVisibility(View.VISIBLE);
                }
            }
            viewsChanged = 1;
        }
        int centerChanged = 0;
        if (centerText != centerOff) {
            centerOff = centerText;
            if (centerOff) {
                logEvent(",setcevisice");
                centerLayout.setVisibility(View.VISIBLE);
                hourView.setVisibility(View.GONE);
                bottomCountLabel.setVisibility(View.GONE);
                hundredthView.setVisibility(View.GONE);
                clockLabelA.setVisibility(View.GONE);
                clockLabelB.setVisibility(View.GONE);
                clockLabelC.setVisibility(View.GONE);
                centerDummyPeriod.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
            } else {
                logEvent(",setceinvice");
                centerLayout.setVisibility(View.GONE);
                hourView.setVisibility(View.VISIBLE);
                bottomCountLabel.setVisibility(View.VISIBLE);
                hundredthView.setVisibility(View.VISIBLE);
                clockLabelA.setVisibility(View.VISIBLE);
                clockLabelB.setVisibility(View.VISIBLE);
                clockLabelC.setVisibility(View.VISIBLE);
                centerDummyPeriod.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.VISIBLE);
            }
            centerChanged = 1;
        }
        int screenChanged = 0;
        if (fullScreen != fullScreenOff) {
            fullScreenOff = fullScreen;
            if (fullScreenOff) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            screenChanged = 1;
        }
        if ((viewsChanged != 0) || (centerChanged != 0) || (screenChanged != 0)) {
            blinkTimer.start();
        }
    }

    /**
     * Despite its name, this lists left-side entries from leftLines/leftCount for editing or
     * removal.
     */
    public void showRightChoiceDialog() {
        if (goalEnabled==true) {
            // Default matches the preselected row 0: slot 1 with goals, slot 0 without.
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }
        String[] items = new String[1];
        if (goalEnabled==true) {
            if (leftCount == 0) {
                items = new String[1];
                items[0]=emptyLabel;
            } else {
                items = new String[leftCount];
                for (int i2 = 0; i2 < leftCount; i2++) {
                    items[i2] = leftLines[i2+1];
                }
            }
        } else {
            items[0] = leftLines[0];
            if (penaltyCodes[0] != "left") {
                items[0] = emptyLabel;
            }
        }
        AlertDialog.Builder builder8 = new AlertDialog.Builder(this)
                .setTitle(buttonA.getText().toString()).setSingleChoiceItems(
                        items, 0,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                playClickSound();
                                if (goalEnabled) {
                                    selectedIndex = which + 1;
                                } else {
                                    selectedIndex = 0;
                                }

                            }
                        }).setPositiveButton(clockText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                playClickSound();
                                if (goalEnabled==true) {
                                    // Loads the chosen slot into the edit fields before
                                    // adjustDialog is shown, so the dialog opens with this slot's
                                    // values.
                                    editLabel = goalLog[selectedIndex];
                                    editUnit = unitLog[selectedIndex];
                                    editValue = valueLog[selectedIndex];
                                } else {
                                    editLabel = goalLog[0];
                                    editUnit = unitLog[0];
                                    editValue = valueLog[0];
                                }
                                actionName = "leftEdit";
                                adjustDialog.show();
                            }
                        }).setNegativeButton(cancelLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                playClickSound();
                                if (goalEnabled==true) {
                                    removeLeftEntry(selectedIndex);
                                } else {
                                    removeLeftEntry(0);
                                }

                                refreshDisplay();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        playClickSound();
                    }
                });
        AlertDialog choiceDialog = builder8.show();
        Button button = choiceDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button button2 = choiceDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Nothing real to act on, so both buttons are disabled; the placeholder row must never
        // reach removeLeftEntry.
        if ((goalEnabled==true)) {
            if (leftCount == 0) {
                button.setEnabled(false);
                button2.setEnabled(false);
            }
        } else {
            if (penaltyCodes[0] != "left") {
                button.setEnabled(false);
                button2.setEnabled(false);
            }
        }
    }

    /**
     * In full display, a digit view is hidden when its time is 0 and shown otherwise. Otherwise
     * zero-time views are made visible and non-zero ones are left as they are. The isShown checks
     * skip setVisibility calls when the state already matches.
     */
    public void updateDigitVisibility() {
        if (fullDisplay) {
            if (leftTimes[1] == 0) {
                if (leftDot.isShown()) {
                    leftDot.setVisibility(View.INVISIBLE);
                }
            } else if (!leftDot.isShown()) {
                leftDot.setVisibility(View.VISIBLE);
            }


            if (leftTimes[2] == 0) {
                if (leftPenalty2Timer.isShown()) {
                    leftPenalty2Timer.setVisibility(View.INVISIBLE);
                }
            } else if (!leftPenalty2Timer.isShown()) {
                leftPenalty2Timer.setVisibility(View.VISIBLE);
            }

            // leftDotA follows rightTimes[1], and rightDotB follows rightTimes[2].
            if (rightTimes[1]==0) {
                if (leftDotA.isShown()) {
                    leftDotA.setVisibility(View.INVISIBLE);
                }
            } else if (!leftDotA.isShown()) {
                leftDotA.setVisibility(View.VISIBLE);
            }

            if (rightTimes[2]==0) {
                if (rightDotB.isShown()) {
                    rightDotB.setVisibility(View.INVISIBLE);
                }
            } else if (!rightDotB.isShown()) {
                rightDotB.setVisibility(View.VISIBLE);
            }
        } else {
            if ((leftTimes[1] == 0) && !leftDot.isShown()) {
                leftDot.setVisibility(View.VISIBLE);
            }
            if ((leftTimes[2] == 0) && !leftPenalty2Timer.isShown()) {
                leftPenalty2Timer.setVisibility(View.VISIBLE);
            }
            if ((rightTimes[1] == 0) && !leftDotA.isShown()) {
                leftDotA.setVisibility(View.VISIBLE);
            }
            if ((rightTimes[2] == 0) && !rightDotB.isShown()) {
                rightDotB.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Edits leftCount through the shared editDialog, capped at 99. The dismiss listener is
     * replaced on every call, and any dismissal, including cancel, writes savedValue back.
     */
    public void showLeftEditor() {
        savedValue = leftCount;
        maxValue = 99;
        color = "orange";
        lastLog = baseTitle + "(" + buttonA.getText().toString() + ")";
        editDialog.setTitle(baseTitle + "(" + buttonA.getText().toString() + ")");
        editDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        playClickSound();
                        leftCount = savedValue;
                        updateScores();
                    }
                });
        editDialog.show();
    }

    public void resetModeToOne() {
        currentPeriod = 1;
        updatePeriodDisplay();
    }

    /**
     * Same as showLeftEditor, but for shidoCount.
     */
    public void showRightEditor() {
        savedValue = shidoCount;
        maxValue = 99;
        color = "orange";
        lastLog = shidoTitle + "(" + buttonA.getText().toString() + ")";
        editDialog.setTitle(shidoTitle + "(" + buttonA.getText().toString() + ")");
        editDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        playClickSound();
                        shidoCount = savedValue;
                        updateShidoDisplay();

                    }
                });
        editDialog.show();
    }

    /**
     * Shortens one running sub-timer. If both slots are running and checked, the one with less
     * time left is chosen; if only one is checked, that one is chosen. Slot 1 alone qualifies when
     * slot 2 is at 0.
     */
    public void adjustTimers() {
        int idx = 0;
        if ((rightTimes[1] != 0) && (rightTimes[2] != 0)) {
            if ((entryChecked[1]) && (entryChecked[2])) {
                if (rightTimes[1] <= rightTimes[2]) {
                    idx = 1;
                } else {
                    idx = 2;
                }
            } else if ((entryChecked[1]) && !(entryChecked[2])) {
                idx = 1;
            } else if (!(entryChecked[1]) && (entryChecked[2])) {
                idx = 2;
            }
        } else if ((rightTimes[1] != 0) && (rightTimes[2] == 0) && entryChecked[1]
        ) {
            idx = 1;
        }
        if (idx != 0) {
            // A CountDownTimer's duration cannot be changed, so a running one is cancelled before
            // it is replaced. While paused or before the block starts, nothing is ticking.
            if (blockStarted && (!paused)) {
                if (idx == 1) {
                    firstSubTimerField.cancel();
                } else if (idx == 2) {
                    leftTimer.cancel();
                }


            }
            // Over 2*maxTime clamps to 2*maxTime, and over maxTime clamps to maxTime; at or below
            // maxTime the slot is cleared. With maxTime 120000: 250000 becomes 240000, 150000
            // becomes 120000, and 90000 is cleared.
            if (rightTimes[idx] > maxTime * 2) {
                rightTimes[idx] = maxTime * 2;
                if (idx == 1) {
                    // A new instance with 10 ms ticks is created from the clamped value.
                    firstSubTimerField = new FirstSubTimer(rightTimes[1],
                            10);
                } else if (idx == 2) {
                    leftTimer = new PenaltyTimerTwo(rightTimes[2],
                            10);
                }
            } else if (rightTimes[idx] > maxTime) {
                rightTimes[idx] = maxTime ;
                if (idx == 1) {
                    firstSubTimerField = new FirstSubTimer(rightTimes[1],
                            10);
                } else if (idx == 2) {
                    leftTimer = new PenaltyTimerTwo(rightTimes[2],
                            10);
                }
            } else if (rightTimes[idx] <= maxTime){
                clearRightTimer(idx);
            }
            restartTimers();
        }
    }

    /**
     * Each "－" or "＋" press moves one slot, and the dialog closes after each press, as AlertDialog
     * buttons do.
     */
    public void showLeftAdjustDialog() {
        AlertDialog.Builder builder4 = new AlertDialog.Builder(this).setTitle(
                resetMessage).setPositiveButton("－",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        previousSlot();
                    }
                }).setNegativeButton("＋",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        nextSlot();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                playClickSound();
            }
        });
        builder4.show();
    }

    public void clearResetValue() {
        secondTimeouts = 0;
        updateTimeouts();
    }

    /**
     * Each press changes the level by one step and closes the dialog.
     */
    public void showRightResetDialog() {
        AlertDialog levelDialog = new AlertDialog.Builder(
                DigitimerM.this).setTitle(levelTitle).setPositiveButton("－",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        decreaseLevel();
                    }
                }).setNegativeButton("＋",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        playClickSound();
                        increaseLevel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                playClickSound();
            }
        }).show();
    }

    public void clearCounts() {
        leftCount = 0;
        rightCount = 0;
        updateScores();
    }
    /**
     * Counts down slot 1 of rightTimes, writing the remaining time on each tick.
     */
    private class FirstSubTimer extends CountDownTimer { //最初の選手タイマー
        public FirstSubTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The slot is marked inactive and zeroed before clearRightTimer and restartTimers, so
            // restarting does not pick up this slot again.
            setRightPlayer1Active(false);
            rightTimes[1] = 0;
            updateRightTimer1Display();
            clearRightTimer(1);
            restartTimers();
            playPenaltySound();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Fits in an int, since durations come from int rightTimes values.
            rightTimes[1] = (int)millisUntilFinished;
            updateRightTimer1Display();
        }
    }
    /**
     * Counts down slot 2 of rightTimes; its finish sequence is the same as FirstSubTimer's, for
     * slot 2.
     */
    private class PenaltyTimerTwo extends CountDownTimer {//選手2のタイマー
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
            rightTimes[2] = (int)millisUntilFinished;
            updateRightTimer2Display();
        }
    }
}
