package com.belvabex.digitimer6;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import lib.ads.core.settings.AdHelper;

public class DigitimerM extends ComponentActivity
        implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * Shared by all instances. typeface and prefs must be set before fitTimerText runs, because
     * its worker thread reads them.
     */
    static Typeface typeface;
    static SharedPreferences prefs;

    static int colorDarkGray;
    static int activeColor;
    static int activeColor2;
    static int accentColor;

    //タイマー表示を画面サイズ一杯に合わせる
    public void fitTimerText() {
        new Thread(new Runnable() {
            @Override
            public void run(){
                int w = clockView.getWidth();
                int h = clockView.getHeight();
                float size = labelV.getTextSize();
                String text = labelV.getText().toString();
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
                // The grow loop always adds at least one step and stops at the first size that
                // overflows the width or the height. The shrink loop below always removes at least
                // one step. The result is the largest whole-step size that fits. Example: start
                // 40, fits up to 52. Growth stops at 53 and shrinking ends at 52.
                while (repeat) {
                    // Caps each loop at 10000 passes, so a view of width or height 0 cannot spin
                    // forever. After the cap the loop exits with whatever size it reached.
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
                    // Height is judged by the ascent above the baseline plus leading.
                    // fitTextToView uses top plus bottom against half the view height instead.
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

                final float size2 = size;
                // Measuring runs on a worker thread. The new size is applied through uiHandler so
                // the views are changed on the thread that owns them.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run(){
                        buttonU.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
                        labelV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("size_digim_timer", String.valueOf(size2));
                        // commit writes synchronously, so the next fit starts from this size. The
                        // value is stored as a string, matching the "0" default read above.
                        editor.commit();
                    }
                });
            }
        }).start();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it. Posts made from the
     * worker threads therefore run on that thread.
     */
    public Handler uiHandler = new Handler();

    //指定されたTextViewの内容がはみ出ないようにテキストサイズを合わせる
    public void fitTextToView(final TextView textView) {
        new Thread(new Runnable() {
            @Override
            public void run(){
                // Only the first six characters are measured, so the text must be at least six
                // characters long or substring throws. No typeface is set here, so the default
                // font's metrics are used.
                String text = textView.getText().toString().substring(0,6);
                int w = textView.getWidth();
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
     * OK plays the click and quits. Cancelling only plays the click, and the activity stays open.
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

    BeepTwoTimer beepTwoTimer;

    boolean isRunning;

    boolean[] boolEnabledArr;
    String[] enabledArr;

    /** スーパークラスメソッド等のオーバーライド  */
    /** キーを押した際の制御 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-up and consumed by returning true, so the default back behaviour
        // never runs. While running it toggles edit mode instead of offering to quit.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
            playClickSound();
            if (isRunning) {
                toggleEditMode();
            }
            else{showFinishDialog();}
            return true;
        }
        else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Every key-down retries applyLandscapeLayout until it has succeeded in landscape,
            // which sets adEnabled. Key-down events still reach super.
            if (!adEnabled) {
                applyLandscapeLayout();
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                playClickSound();
                bottomDialog.show();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    TextView labelV0b;
    TextView labelX0;
    TextView hourView;
    String penaltyCategories[];
    String assistNames[];
    String namesQ[];
    String penaltyTimes[];
    String assistLog[];
    int entryCount;
    int itemCount;

    String[] entryNamesP;
    String[] entryLabels;
    int[] leftTimes;
    int[] rightTimes;
    String leftInfo;

    public void updateTimeDisplay(){
        // leftTimes[1] is in milliseconds. At 600000 (ten minutes) or more, minutes are padded to
        // width 2. Examples: 754000 shows "12:34" and 65000 shows "1:05".
        if(leftTimes[1] >= 600000) {
            int min = leftTimes[1] / 1000 / 60;
            leftInfo = String.format("%1$2d", min) + ":" + String.format("%1$02d", (leftTimes[1] / 1000) % 60);
        } else{
            int min = leftTimes[1] / 1000 / 60;
            leftInfo = String.format("%1$1d", min) + ":" + String.format("%1$02d", (leftTimes[1] / 1000) % 60);
        }
        logEvent( ",lp1ti" + leftInfo);
        leftDot.setText(leftInfo);
    }

    public void updateCountLabels(){
        logEvent( ",lefad" + String.valueOf(entryCount) );
        leftAdd.setText( String.valueOf(entryCount) );
        // Switches to activeColor once the count reaches the last usable slot. Example: with
        // length 5, a count of 4 highlights.
        if (entryCount+1 >= leftTimes.length) {
            hourView.setTextColor(activeColor);
            leftAdd.setTextColor(activeColor);
        }
        else{
            hourView.setTextColor(activeColor2);
            leftAdd.setTextColor(activeColor2);
        }

        logEvent( ",rigad" + String.valueOf(itemCount) );
        rightAdd.setText( String.valueOf(itemCount) );
        if (itemCount+1 >= rightTimes.length) {
            labelR0b.setTextColor(activeColor);
            rightAdd.setTextColor(activeColor);
        }
        else{
            labelR0b.setTextColor(activeColor2);
            rightAdd.setTextColor(activeColor2);
        }
    }

    boolean leftPlayer2Active = false;
    public void setLeftPlayer2Active(boolean b) {
        leftPlayer2Active = b;
        if(leftPlayer2Active){
            logEvent( ",lp2no" + leftPenalty2No.getText().toString() );
            logEvent( ",lp2ti" + leftPlayer2TimeText );
        }
        else{
            logEvent( ",lp2noinvino" );
            logEvent( ",lp2ti0:00" );
        }
    }

    boolean defaultName2 = false;
    public void setRightPlayer1Active(boolean b){
        defaultName2 = b;
        if(defaultName2){
            logEvent( ",rp1no" + bottomText.getText().toString() );
            logEvent( ",rp1ti" + rightPlayer1TimeText );
        }
        else{
            logEvent( ",rp1noinvino" );
            logEvent( ",rp1ti0:00" );
        }
    }

    boolean editing = false;

    public void setLeftPlayer1Active(boolean b){
        editing = b;
        if(editing){
            logEvent( ",lp1no" + leftPenalty1No.getText().toString() );
            logEvent( ",lp1ti" + leftInfo );
        }
        else{
            logEvent( ",lp1noinvino" );
            logEvent( ",lp1ti0:00" );
        }
    }

    public void removeLeftEntry(int n) {
        if (n != 0) {
            decrementPage();
            int index = 0;
            int found = 0;
            // n番目の"left"を探して消し、後ろを詰める
            for(int j = 0; j < penaltyCodes.length; j++){
                if(penaltyCodes[j] == "left"){
                    found++;
                    if(found == n){
                        penaltyCodes[j] = "";
                        index = j;
                        break;
                    }
                }
            }
            for(int i = index; i < penaltyCodes.length; i++){
                if(i == penaltyCodes.length - 1){break;}
                penaltyCodes[i] = penaltyCodes[i+1];
            }
        }
        else{
            // n == 0 only blanks the first code; nothing is shifted.
            penaltyCodes[0] = "";
        }
        enabledArr[n] = "";
        goalLog[n] = "";
        labelsN[n] = "";
        labelsO[n] = "";

        leftLines[n] = enabledArr[n];
    }

    public void removeLeftTime(int n) {
        // Frees slot n and marks it enabled again. The count must have been above zero.
        entryCount = entryCount - 1;
        entryNamesP[n] = "";
        leftTimes[n] = 0;
        boolEnabledArr[n] = true;
    }

    public void addRightEntry(String name, int time, boolean enabled) {
        // Increments before writing, so the first added entry lands at index 1 and slot 0 is never
        // filled here. itemCount + 1 must stay below the array lengths.
        itemCount = itemCount + 1;
        entryLabels[itemCount] = name;
        rightTimes[itemCount] = time;
        entryChecked[itemCount] = enabled;
        restartTimers();
    }

    public void setRightEntry(String name, int time, boolean enabled, int n) {
        entryLabels[n] = name;
        rightTimes[n] = time;
        entryChecked[n] = enabled;
        restartTimers();
    }

    public void refreshDisplay(){
        int p;
        logEvent( (goalEnabled) ? ",setgovisigo" : ",setgoinvigo" );
        if(goalEnabled) {
            // 空いた番号を詰めて並べ直す
            p = 0;
            // Compacts rows from index 1 upward. Every row whose number is not blank moves down to
            // slot p and is renumbered p. Index 0 is never touched. Example: numbers "1", "", "3"
            // become "1", "2", and the third slot is reset to "3" with empty fields.
            for (int i1 = 1; i1 < goalLog.length; i1++) {
                if (enabledArr[i1] != "") {
                    p = p + 1;
                    enabledArr[p] = String.valueOf(p);
                    goalLog[p] = goalLog[i1];
                    labelsN[p] = labelsN[i1];
                    labelsO[p] = labelsO[i1];
                    leftLines[p] = enabledArr[p] + "- " + label1Prefix + "：" + goalLog[p] + "   " + deleteAssistText + "：" + labelsN[p] + " " + labelsO[p];
                }
            }
            // Slots past the last kept row get back their own index as their number, with all text
            // cleared.
            for (int i1 = p + 1; i1 < goalLog.length; i1++) {
                enabledArr[i1] = String.valueOf(i1);
                goalLog[i1] = "";
                labelsN[i1] = "";
                labelsO[i1] = "";
                leftLines[i1] = enabledArr[i1];
            }

            p = 0;
            for (int i1 = 1; i1 < assistNames.length; i1++) {
                if (penaltyCategories[i1] != "") {
                    p = p + 1;
                    penaltyCategories[p] = String.valueOf(p);
                    assistNames[p] = assistNames[i1];
                    namesQ[p] = namesQ[i1];
                    penaltyTimes[p] = penaltyTimes[i1];
                    assistLog[p] = penaltyCategories[p] + "- " + label1Prefix + "：" + assistNames[p] + "   " + deleteAssistText + "：" + namesQ[p] + " " + penaltyTimes[p];
                }
            }
            for (int i1 = p + 1; i1 < assistNames.length; i1++) {
                penaltyCategories[i1] = String.valueOf(i1);
                assistNames[i1] = "";
                namesQ[i1] = "";
                penaltyTimes[i1] = "";
                assistLog[i1] = penaltyCategories[i1];
            }
        }

        if (goalEnabled) {
            // With goalEnabled, the current event sits at slot leftCount + rightCount of
            // penaltyCodes. Its details sit at row leftCount for the left side or rightCount for
            // the right side. Without it, everything uses slot 0.
            if (penaltyCodes[leftCount + rightCount] != ""){
                if (penaltyCodes[leftCount + rightCount] == "left") {
                    if (goalLog[leftCount] != "") {
                        centerScorer.setText(goalLog[leftCount]);
                        assist1Text.setText(labelsN[leftCount]);
                        assist2Text.setText(labelsO[leftCount]);
                    }
                } else {
                    if (assistNames[rightCount] != "") {
                        centerScorer.setText(assistNames[rightCount]);
                        assist1Text.setText(namesQ[rightCount]);
                        assist2Text.setText(penaltyTimes[rightCount]);
                    }
                }
            }
            else{
                // An empty current code clears dirty, so the block below shows both icons
                // unfocused and greys the text.
                dirty = false;
            }
        }
        else {
            if (penaltyCodes[0] != "") {
                if (penaltyCodes[0] == "left") {
                    if (goalLog[0] != "") {
                        centerScorer.setText(goalLog[0]);
                        assist1Text.setText(labelsN[0]);
                        assist2Text.setText(labelsO[0]);
                    }
                } else {
                    if (assistNames[0] != "") {
                        centerScorer.setText(assistNames[0]);
                        assist1Text.setText(namesQ[0]);
                        assist2Text.setText(penaltyTimes[0]);
                    }
                }
            }
            else{
                dirty = false;
            }
        }

        if(dirty) {
            if (goalEnabled) {
                if (penaltyCodes[leftCount + rightCount] == "left") {
                    if (goalLog[leftCount] != ""){
                        logEvent( ",lefgovisiss" );
                        logEvent( ",riggoinviss" );
                        if (!altIconStyle) {
                            imageI.setImageResource(R.drawable.ic_goal_focused);
                            imageJ.setImageResource(R.drawable.ic_goal);
                        } else {
                            imageI.setImageResource(R.drawable.ic_goal2_focused);
                            imageJ.setImageResource(R.drawable.ic_goal2);
                        }
                    }
                }
                else if (penaltyCodes[leftCount + rightCount] == "right"){
                    if (assistNames[rightCount] != ""){
                        logEvent( ",lefgoinviss" );
                        logEvent( ",riggovisiss" );
                        if (altIconStyle) {
                            imageI.setImageResource(R.drawable.ic_goal2);
                            imageJ.setImageResource(R.drawable.ic_goal2_focused);
                        } else {
                            imageI.setImageResource(R.drawable.ic_goal);
                            imageJ.setImageResource(R.drawable.ic_goal_focused);
                        }
                    }
                }
            } else {
                if (penaltyCodes[0] == "left") {
                    if (goalLog[0] != ""){
                        logEvent( ",lefgovisiss" );
                        logEvent( ",riggoinviss" );
                        if (!altIconStyle) {
                            imageI.setImageResource(R.drawable.ic_goal_focused);
                            imageJ.setImageResource(R.drawable.ic_goal);
                        } else {
                            imageI.setImageResource(R.drawable.ic_goal2_focused);
                            imageJ.setImageResource(R.drawable.ic_goal2);
                        }
                    }
                }
                else if (penaltyCodes[0] == "right"){
                    if (assistNames[0] != ""){
                        logEvent( ",lefgoinviss" );
                        logEvent( ",riggovisiss" );
                        if (altIconStyle) {
                            imageI.setImageResource(R.drawable.ic_goal2);
                            imageJ.setImageResource(R.drawable.ic_goal2_focused);
                        } else {
                            imageI.setImageResource(R.drawable.ic_goal);
                            imageJ.setImageResource(R.drawable.ic_goal_focused);
                        }
                    }
                }
            }
            logEvent( ",sscor" + centerScorer.getText().toString() );
            logEvent( ",sass1" + assist1Text.getText().toString() );
            logEvent( ",sass2" + assist2Text.getText().toString() );

            centerScorer.setTextColor( accentColor );
            assist1Text.setTextColor( accentColor );
            assist2Text.setTextColor( accentColor );
        }else{
            logEvent( ",lefgoinviss" );
            logEvent( ",riggoinviss" );
            logEvent( ",sscorinviss" );
            logEvent( ",sass1inviss" );
            logEvent( ",sass2inviss" );

            if (!altIconStyle) {
                imageI.setImageResource(R.drawable.ic_goal);
                imageJ.setImageResource(R.drawable.ic_goal);
            } else {
                imageI.setImageResource(R.drawable.ic_goal2);
                imageJ.setImageResource(R.drawable.ic_goal2);
            }
            centerScorer.setTextColor(colorDarkGray);
            assist1Text.setTextColor(colorDarkGray);
            assist2Text.setTextColor(colorDarkGray);
        }
    }

    public void addSideEntry(String p0, String p1, String time, boolean enabledP0, boolean enabledP1, boolean enabledTime){
        int j = 0;
        int row = 0;
        // With goalEnabled, the new right-side event goes to the next combined slot and row
        // rightCount, after incrementK. Otherwise slot 0 and row 0 are overwritten.
        if(goalEnabled) {
            removePenalty(0);
            this.incrementK();
            j = leftCount + rightCount;
            row = rightCount;
        }
        penaltyCodes[j] = "right";
        // A disabled field is stored as an empty string, so the summary line shows a blank in its
        // place.
        if (enabledP0){
            assistNames[row] = p0;
        }
        else{assistNames[row] = "";}

        if (enabledP1) {
            namesQ[row] = p1;
        }
        else {namesQ[row] = "";}

        if (enabledTime) {
            penaltyTimes[row] = time;
        }
        else{penaltyTimes[row]="";}
        assistLog[row] = penaltyCategories[row] + "- " + label1Prefix + "：" + assistNames[row] + "   " + deleteAssistText + "：" + namesQ[row] + " " + penaltyTimes[row];

        dirty = true;
        refreshDisplay();
    }

    /**
     * Edits row n in place and leaves penaltyCodes unchanged. It only rebuilds that row's summary
     * line.
     */
    public void setSideEntry(String p0, String p1, String time, boolean enabledP0, boolean enabledP1, boolean enabledTime, int n) {
        if(goalEnabled) {
            removePenalty(0);
        }
        if (enabledP0) {
            assistNames[n] = p0;
        }
        else{assistNames[n] = "";}

        if (enabledP1) {
            namesQ[n] = p1;
        }
        else{namesQ[n] = "";}

        if (enabledTime) {
            penaltyTimes[n] = time;
        }
        else {penaltyTimes[n] = "";}
        assistLog[n] = penaltyCategories[n] + "- " + label1Prefix + "：" + assistNames[n] + "   " + deleteAssistText + "：" + namesQ[n] + " " + penaltyTimes[n];
        dirty = true;
        refreshDisplay();
    }

    String[] goalLog;
    String[] leftLines;
    String[] labelsN;
    String[] labelsO;

    int markForReverse = 0;
    int clockMs;

    boolean overlayVisible;

    public void cancelRound(int round){
        // Round 1 with the overlay hidden is a no-op. Any other call stops the timer, hides the
        // overlay and plays the end sound.
        if (round == 1 && !overlayVisible) {
            return;
        }
        mainTimer.cancel();
        setOverlayVisible(false);
        playEndSound();
    }

    boolean isConnectedMode;
    BluetoothHelper bluetoothHelper;
    /**
     * Messages are sent only in connected mode and are dropped otherwise. Each starts with a comma
     * and a short tag.
     */
    public void logEvent(String msg){
        if(isConnectedMode){bluetoothHelper.sendIfReady(msg);}
    }

    GameTimer mainTimer;

    boolean dirty = false;
    int comparison = 0;

    TextView leftDot;
    TextView rightDot;
    TextView leftPenalty1No;
    TextView leftPenalty2No;
    TextView leftAdd;
    TextView rightAdd;

    String leftPlayer2TimeText;
    String rightPlayer1TimeText;

    LinearLayout middleOverlay;

    TextView labelE1;

    TextView buttonE1;
    TextView timeDataHolder;
    String savedLabel;
    String titleText;
    String subtitleText;
    String noteText;
    String extraText;
    String statusText;
    TextView labelR0b;
    TextView labelV;
    TextView buttonU;

    TextView bigLabel;
    TextView newPenaltyLabel;

    boolean goalEnabled = false;
    boolean altIconStyle;

    boolean[] entryChecked;

    TextView centerScorer;
    TextView assist1Text;
    TextView assist2Text;
    TextView bottomText;
    TextView clockView;

    String label1Prefix;
    String deleteAssistText;
    String[] penaltyCodes;

    Dialog bottomDialog;

    ImageView imageI;
    ImageView imageJ;

    int leftCount;
    int rightCount;

    boolean autoEnabled;
    AdHelper adHelper;
    boolean adEnabled;

    public void applyLandscapeLayout(){
        int orientation = getResources().getConfiguration().orientation;
        // Only a landscape configuration does anything. In portrait adEnabled stays false, so the
        // next key-down tries again. Resources and prefs are loaded before the layout, views and
        // colours are rebuilt.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            loadResourcesAndPrefs();
            adEnabled = true;
            refreshLayout();
            refreshViews();
            applyColorTheme();
            // Ads load only when autoEnabled is set and the helper allows them.
            if (autoEnabled && adHelper.canShowAds()) {
                loadAd();
            }
        }
    }
}
