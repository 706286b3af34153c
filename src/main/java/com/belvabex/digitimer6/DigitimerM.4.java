package com.belvabex.digitimer6;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.f;

public class DigitimerM extends ComponentActivity
   implements View.OnLongClickListener, View.OnTouchListener {

  static int phaseIndex;
  static Typeface typeface;
  static int activeColor;
  static int colorWhite;
  static SharedPreferences prefs;
  TextView buttonA;
  boolean addDialogOpen;
  boolean dirty;
  TextView buttonB;
  PowerManager.WakeLock wakeLock;
  TextView leftScore;
  String labelLeft;
  boolean goalEnabled;
  TextView actionLabel;
  TextView leftPenalty1No;
  String labelRight;
  TextView frameLabel;
  TextView leftPenalty1TimerBack;
  String penaltyMinorText;
  TextView clipLabel;
  String label1Prefix;
  boolean screenLock;
  TextView hintLabel;
  String deleteAssistText;
  int leftCount;
  int rightCount;
  String[] goalLog;
  String[] minuteLabels;
  String[] secondLabels;
  String[] assistNames;
  NotificationManager notificationManager;
  String[] assistUnits;
  Notification notification;
  String[] penaltyTimes;
  f.d_2 notificationBuilder;
  String[] penaltyCodes;
  String label2Prefix;
  TextView leftPenalty2No;
  String[] entryNumbers;
  String label3Prefix;
  TextView leftPenalty2Timer;
  int currentPeriod;
  String[] leftLines;
  ImageView bannerIcon;
  String[] assistLog;
  Dialog editDialog;
  TextView hourView;
  Dialog adjustDialog;
  int savedValue;
  TextView leftDot;
  String actionName;
  int maxValue;
  TextView assist2Label;
  int selectedIndex;
  String color;
  TextView counterView;
  String editLabel;
  String lastLog;
  String editUnit;
  String baseTitle;
  String editValue;
  String shidoTitle;
  TextView valueView;
  boolean gameOver;
  LinearLayout buttonPanel;
  int leftShidoCount;
  TextView bigLabel;
  int rightShidoCount;
  Button confirmButton;
  String helpTitle;
  TextView dummyTimer;
  ImageView iconOn;
  Drawable iconDrawable;
  String emptyLabel;
  int entryCount;
  String clockText;
  int itemCount;
  GameTimer mainTimer;
  String cancelLabel;
  String[] leftNames;
  TextView statusView;
  String[] entryLabels;
  boolean finishRequested;
  int[] leftTimes;
  int[] rightTimes;
  int startMinutes;
  boolean[] boolEnabledArr;
  TextView editTimerView;
  boolean[] entryChecked;
  int leftTimeoutCount;
  TextView editTimerBackView;
  Dialog addDialog;
  int rightTimeoutCount;
  String editMode;
  int selectedItem;
  String addLeft;
  int timerMaxValue;
  boolean highlighted;
  int editNumber;
  String resetMessage;
  TextView goalLabel;
  TextView actionView;
  public Handler uiHandler = new Handler();

  private class FirstSubTimer extends CountDownTimer {
    public FirstSubTimer(long millis, long intervalMillis) {
      super(millis, intervalMillis);
    }

    @Override
    public void onTick(long millis) {
      // Slot 1 of rightTimes belongs to this timer.
      rightTimes[1] = (int)millis;
      updateRightTimer1Display();
    }

    @Override
    public void onFinish() {
      setRightPlayer1Active(false);
      // Set to 0 before redrawing: the last onTick may have left a value above zero, and the
      // display must end at 0:00.
      rightTimes[1] = 0;
      updateRightTimer1Display();
      clearRightTimer(1);
      restartTimers();
      playPenaltySound();
    }
  }

  protected class GameTimer extends CountDownTimer {
    public GameTimer(long millis, long intervalMillis) {
      super(millis, intervalMillis);
    }

    @Override
    public void onTick(long millis) {
      // Stores the remaining milliseconds in the static phaseIndex so editors and displays can
      // read it.
      phaseIndex = (int)millis;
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

  private class PenaltyTimerTwo extends CountDownTimer {
    public PenaltyTimerTwo(long millis, long intervalMillis) {
      super(millis, intervalMillis);
    }

    @Override
    public void onTick(long millis) {
      // Slot 2 of rightTimes belongs to this timer.
      rightTimes[2] = (int)millis;
      updateRightTimer2Display();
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
  }

  public void showItemDialog() {
    // Starts at 1 to match row 0, which is preselected by setSingleChoiceItems(lines, 0, ...).
    selectedItem = 1;
    int lineCount = itemCount;
    // Always build at least one row, so the dialog has something to show when there are no
    // entries.
    if(lineCount == 0) {
      lineCount = 1;
    }
    String[] lines = new String[lineCount];
    int index = 0;
    while(index < lines.length) {
      if(entryChecked[index + 1]) {
        // Entries are 1-based, so row i shows slot i+1. Milliseconds become m:ss; for example,
        // 125000 ms shows as "2:05". Checked entries also get penaltyMinorText.
        lines[index] = String.valueOf(index + 1) + "- " + labelLeft + "：" + entryLabels[index + 1] + "   " + labelRight + "：" + String.format("%1$1d", Integer.valueOf(rightTimes[index + 1] / 1000 / 60)) + ":" + String.format("%1$02d", Integer.valueOf(rightTimes[index + 1] / 1000 % 60)) + penaltyMinorText;
      }
      else {
        lines[index] = String.valueOf(index + 1) + "- " + labelLeft + "：" + entryLabels[index + 1] + "   " + labelRight + "：" + String.format("%1$1d", Integer.valueOf(rightTimes[index + 1] / 1000 / 60)) + ":" + String.format("%1$02d", Integer.valueOf(rightTimes[index + 1] / 1000 % 60));
      }

      ++index;
    }

    if(entryLabels[1] == "") {
      lines[0] = emptyLabel;
    }

    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(buttonB.getText().toString()).setSingleChoiceItems(lines, 0, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        selectedItem = which + 1;
      }
    }).setPositiveButton(clockText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        editNumber = rightTimes[selectedItem];
        addLeft = entryLabels[selectedItem];
        addDialogOpen = true;
        editMode = "rightEdit";
        addDialog.show();
      }
    }).setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        clearRightTimer(selectedItem);
        restartTimers();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
      }
    }).show();
    // -1 and -2 are the positive and negative buttons. They exist only after show(), so these
    // calls must follow it. With no entries both stay disabled, so the placeholder row can be
    // neither edited nor cleared.
    Button positiveButton = dialog.getButton(-1);
    Button negativeButton = dialog.getButton(-2);
    if(itemCount == 0) {
      positiveButton.setEnabled(false);
      negativeButton.setEnabled(false);
    }
  }

  public void updateWakeLock() {
    // The isHeld checks keep acquire and release paired. A reference-counted wake lock acquired
    // twice would need two releases.
    if(screenLock) {
      if(!wakeLock.isHeld()) {
        wakeLock.acquire();
      }
    }
    else if(wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  public void showRightItemDialog() {
    // With goalEnabled the list holds slots 1..rightCount; otherwise it shows only slot 0.
    if(goalEnabled) {
      selectedIndex = 1;
    }
    else {
      selectedIndex = 0;
    }

    String[] lines;
    if(goalEnabled) {
      if(rightCount == 0) {
        lines = new String[1];
        lines[0] = emptyLabel;
      }
      else {
        lines = new String[rightCount];
        int index = 0;
        while(index < rightCount) {
          lines[index] = assistLog[index + 1];
          ++index;
        }
      }
    }
    else {
      lines = new String[1];
      lines[0] = assistLog[0];
      if(penaltyCodes[0] != "right") {
        lines[0] = emptyLabel;
      }
    }

    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(buttonB.getText().toString()).setSingleChoiceItems(lines, 0, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        if(goalEnabled) {
          selectedIndex = which + 1;
        }
        else {
          selectedIndex = 0;
        }
      }
    }).setPositiveButton(clockText, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        if(goalEnabled) {
          editLabel = assistNames[selectedIndex];
          editUnit = assistUnits[selectedIndex];
          editValue = penaltyTimes[selectedIndex];
        }
        else {
          editLabel = assistNames[0];
          editUnit = assistUnits[0];
          editValue = penaltyTimes[0];
        }

        actionName = "rightEdit";
        adjustDialog.show();
      }
    }).setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        int removeIndex = 0;
        if(goalEnabled) {
          removeIndex = selectedIndex;
        }

        removePenalty(removeIndex);
        refreshDisplay();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
      }
    }).show();
    Button positiveButton = dialog.getButton(-1);
    Button negativeButton = dialog.getButton(-2);
    if(goalEnabled) {
      if(rightCount == 0) {
        positiveButton.setEnabled(false);
        negativeButton.setEnabled(false);
      }

      return;
    }

    if(penaltyCodes[0] != "right") {
      positiveButton.setEnabled(false);
      negativeButton.setEnabled(false);
    }
  }

  public void resetSecondaryCounters() {
    leftShidoCount = 0;
    rightShidoCount = 0;
    updateShidoDisplay();
  }

  public void showRightCountEditor() {
    savedValue = rightCount;
    // Upper limit for the count editors.
    maxValue = 99;
    color = "orange";
    lastLog = baseTitle + "(" + buttonB.getText().toString() + ")";
    editDialog.setTitle(baseTitle + "(" + buttonB.getText().toString() + ")");
    // Dismissing the dialog in any way copies savedValue back, so the count is always updated on
    // close. Each editor replaces the listener, so only the last one set runs.
    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
        rightCount = savedValue;
        updateScores();
      }
    });
    editDialog.show();
  }

  public void resetTertiaryCounters() {
    leftTimeoutCount = 0;
    rightTimeoutCount = 0;
    updateTimeouts();
  }

  public void showRightShidoEditor() {
    savedValue = rightShidoCount;
    maxValue = 99;
    color = "orange";
    lastLog = shidoTitle + "(" + buttonB.getText().toString() + ")";
    editDialog.setTitle(shidoTitle + "(" + buttonB.getText().toString() + ")");
    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
        rightShidoCount = savedValue;
        updateShidoDisplay();
      }
    });
    editDialog.show();
  }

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
        // Run off the UI thread; only the final size is applied, through uiHandler, because views
        // may only be changed on the UI thread. A saved nonzero size from an earlier fit is the
        // starting point, so a repeat fit usually takes few steps.
        float savedSize = Float.valueOf(prefs.getString("size_digim_edit", "0")).floatValue();
        if(savedSize != 0f) {
          size = savedSize;
        }

        // Grow until the text no longer fits, then shrink until it fits again
        boolean widthFits = true;
        int iterations = 0;
        while(widthFits) {
          if(++iterations > 10000) {
            widthFits = false;
          }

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
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            // Unit 0 is pixels, the same unit Paint.setTextSize used while measuring. The fitted
            // size is stored as a string and read back as the next starting size.
            editTimerView.setTextSize(0, fittedSize);
            editTimerBackView.setTextSize(0, fittedSize);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("size_digim_edit", String.valueOf(fittedSize));
            editor.commit();
          }
        });
      }
    }).start();
  }

  public void showAdjustDialog() {
    // Positive is the minus button and negative is the plus button; the button positions decide
    // where each appears.
    new AlertDialog.Builder(this).setTitle(resetMessage).setPositiveButton("\uff0d", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        decrementTimer();
      }
    }).setNegativeButton("\uff0b", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
        DigitimerM.playClickSound();
        incrementTimer();
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
      }
    }).show();
  }

  public void autoSizeScoreTexts() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int targetWidth = hintLabel.getWidth();
        int targetHeight = hintLabel.getHeight();
        float textSize = frameLabel.getTextSize();
        String label = frameLabel.getText().toString();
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
            leftScore.setTextSize(0, fittedSize);
            frameLabel.setTextSize(0, fittedSize);
            actionLabel.setTextSize(0, fittedSize);
            clipLabel.setTextSize(0, fittedSize);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("size_digim_score", String.valueOf(fittedSize));
            prefsEditor.commit();
          }
        });
      }
    }).start();
  }

  public void showTimerEditor() {
    // phaseIndex holds the remaining milliseconds written by GameTimer.onTick.
    savedValue = phaseIndex;
    maxValue = timerMaxValue;
    color = "green";
    lastLog = resetMessage;
    editDialog.setTitle(resetMessage);
    editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        DigitimerM.playClickSound();
        phaseIndex = savedValue;
        updateSeconds();
        // Builds a timer for the edited remaining time with 10 ms ticks; it is not started here.
        mainTimer = new GameTimer(phaseIndex, 10L);
      }
    });
    editDialog.show();
  }

  public void refreshLayout() {
    fitTimerText();
    autoSizeScoreTexts();
    autoSizeLabels();
  }

  public void quitActivity() {
    // Set before finish() so the flag is already true when the lifecycle callbacks triggered by
    // finish() run.
    finishRequested = true;
    finish();
  }

  public void autoSizeLabels() {
    // Labels longer than 6 characters are sized by fitTextToView; shorter ones by the
    // grow-and-shrink fit.
    if(buttonA.getText().length() > 6) {
      fitTextToView(buttonA);
    }
    else {
      autoSizeText(buttonA);
    }

    if(buttonB.getText().length() > 6) {
      fitTextToView(buttonB);
    }
    else {
      autoSizeText(buttonB);
    }
  }

  public void autoSizeText(final TextView view) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The extra "1" reserves room for one more character, so the fitted size still holds when
        // the label grows by a digit. No typeface is set, so this measures with the default font.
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

          // Height here is abs(top) plus bottom, not plus leading as in the timer and score fits,
          // so labels keep room for descenders.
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
            view.setTextSize(0, fittedSize);
          }
        });
      }
    }).start();
  }

  public void showNotification(String message) {
    try {
      notificationBuilder.a((CharSequence) message);
      notification = notificationBuilder.a();
      // Assigning the flag replaces all other flags on the notification. Using id 0 makes each
      // call replace the previous notification.
      notification.flags = Notification.FLAG_ONGOING_EVENT;
      notificationManager.notify(0, notification);
    }
    catch(Exception e) {
    }
  }

  public void addEntry(String name, int duration, boolean enabled) {
    // Pre-incrementing makes entries 1-based: the first one goes in slot 1, and slot 0 is never
    // written here.
    ++entryCount;
    leftNames[entryCount] = name;
    leftTimes[entryCount] = duration;
    boolEnabledArr[entryCount] = enabled;
    restartTimers();
  }

  /**
   * Overwrites an existing slot without changing entryCount.
   */
  public void setEntry(String name, int duration, boolean enabled, int index) {
    leftNames[index] = name;
    leftTimes[index] = duration;
    boolEnabledArr[index] = enabled;
    restartTimers();
  }

  public void setLeftItem(String goal, String minutes, String seconds, boolean goalEnabled1, boolean minutesEnabled, boolean secondsEnabled) {
    // penaltyCodes is indexed past the right-side entries, the other arrays by leftCount
    int codeIndex = 0;
    int index;
    // This is the goalEnabled field, not the goalEnabled1 parameter. When the field is false, the
    // item always goes in slot 0.
    if(goalEnabled) {
      removeLeftEntry(0);
      incrementPage();
      index = leftCount;
      codeIndex = rightCount + index;
    }
    else {
      index = 0;
    }

    // The side is recorded before the texts are filled in, at codeIndex, which is 0 when
    // goalEnabled is off.
    penaltyCodes[codeIndex] = "left";
    if(goalEnabled1) {
      goalLog[index] = goal;
    }
    else {
      // Disabled parts are stored as "" so the line below keeps its separators. For example, the
      // line reads "<number>- <prefix>：   <text>： " when all three are off.
      goalLog[index] = "";
    }

    if(minutesEnabled) {
      minuteLabels[index] = minutes;
    }
    else {
      minuteLabels[index] = "";
    }

    if(secondsEnabled) {
      secondLabels[index] = seconds;
    }
    else {
      secondLabels[index] = "";
    }

    StringBuilder line = new StringBuilder();
    line.append(entryNumbers[index]);
    line.append("- ");
    line.append(label1Prefix);
    line.append("：");
    line.append(goalLog[index]);
    line.append("   ");
    line.append(deleteAssistText);
    line.append("：");
    line.append(minuteLabels[index]);
    line.append(" ");
    line.append(secondLabels[index]);
    leftLines[index] = line.toString();
    // The dirty flag is set before the display refresh.
    dirty = true;
    refreshDisplay();
  }

  public void setItemAt(String goal, String minutes, String seconds, boolean goalEnabled1, boolean minutesEnabled, boolean secondsEnabled, int index) {
    // Here goalEnabled clears slot 0 but does not move to a new page; the given index is
    // overwritten in place.
    if(goalEnabled) {
      removeLeftEntry(0);
    }

    if(goalEnabled1) {
      goalLog[index] = goal;
    }
    else {
      goalLog[index] = "";
    }

    if(minutesEnabled) {
      minuteLabels[index] = minutes;
    }
    else {
      minuteLabels[index] = "";
    }

    if(secondsEnabled) {
      secondLabels[index] = seconds;
    }
    else {
      secondLabels[index] = "";
    }

    StringBuilder line = new StringBuilder();
    line.append(entryNumbers[index]);
    line.append("- ");
    line.append(label1Prefix);
    line.append("：");
    line.append(goalLog[index]);
    line.append("   ");
    line.append(deleteAssistText);
    line.append("：");
    line.append(minuteLabels[index]);
    line.append(" ");
    line.append(secondLabels[index]);
    leftLines[index] = line.toString();
    dirty = true;
    refreshDisplay();
  }

  public void setHighlight(boolean highlight) {
    highlighted = highlight;
    String mode;
    if(highlight) {
      editTimerView.setTextColor(colorWhite);
      // Only the text colour and the logged tag change; the tags start with a comma.
      mode = ",timcowhite";
    }
    else {
      editTimerView.setTextColor(activeColor);
      mode = ",timcored";
    }

    logEvent(mode);
  }
}
