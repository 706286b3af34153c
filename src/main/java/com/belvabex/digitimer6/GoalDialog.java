/*
 * Shows a full-screen keypad popup for entering or editing one goal entry for the left or right
 * side of the owning DigitimerM: a scorer number and two assist numbers, each with a checkbox.
 * Before show(), the owner must fill goalScorerPreset, goalAssist1Preset, goalAssist2Preset,
 * goalDialogMode and selectedGoalRow, because onStart reads them each time the dialog appears.
 * Keypad touches go through onTouch to appendDigit, advanceSelection and clearSelection. These
 * share selectedField and digitCount, so digits go into one highlighted field at a time. The add
 * or update button then hands the shown texts and box states back to the owner and dismisses the
 * dialog.
 */
package com.belvabex.digitimer6;

import static com.belvabex.digitimer6.DigitimerM.accentColor;
import static com.belvabex.digitimer6.DigitimerM.colorBlack;
import static com.belvabex.digitimer6.DigitimerM.fullScreen;
import static com.belvabex.digitimer6.DigitimerM.playClickSound;
import static com.belvabex.digitimer6.DigitimerM.typeface;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * One listener instance serves every key, field, box and action button; onTouch tells them apart
 * by reference.
 */
public class GoalDialog extends Dialog implements View.OnTouchListener {

    /**
     * The activity the dialog reads presets from and reports results to, fixed at construction.
     */
    final DigitimerM owner;
    /**
     * The row taken from owner.selectedGoalRow when the dialog starts, passed back by updateGoal
     * so the owner knows which entry to overwrite.
     */
    int entryIndex;

    TextView scorerView, assist1View, assist2View;
    Button digit1Button, digit2Button, digit3Button, digit4Button,digit5Button;
    Button digit6Button, digit7Button, digit8Button, digit9Button,clearButton,digit0Button,nextFieldButton;
    CheckBox scorerCheck,assist1Check,assist2Check;
    Button addButton, goalUpdateButton;
    TextView leftColorView, rightColorView;

    /**
     * Counts digits typed into the current field since it was selected or cleared; the second
     * digit moves the selection on.
     */
    int digitCount;
    int selectedField;// 1 - 3

    /**
     * Scratch strings reused by appendDigit; they carry nothing from one call to the next.
     */
    String fieldText,prefix,digits;

    /**
     * A copy of owner.goalDialogMode taken in onStart; addGoal and updateGoal read it again to
     * choose the left or right owner method.
     */
    String side;
    String scorerValue, assist1Value, assist2Value;

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // The title feature has to be requested before setContentView, because Android rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_goal);
        // The window fills the screen and gets a black backing at alpha 200 of 255, so the
        // activity shows dimly behind the keypad.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable((new ColorDrawable(Color.argb(200, 0, 0, 0))));

        scorerView =  findViewById(R.id.scorer_player);
        assist1View =  findViewById(R.id.assist1_player);
        assist2View =  findViewById(R.id.assist2_player);

        digit1Button=  findViewById(R.id.set_no1);
        digit2Button =  findViewById(R.id.set_no2);
        digit3Button = findViewById(R.id.set_no3);
        digit4Button = findViewById(R.id.set_no4);
        digit5Button = findViewById(R.id.set_no5);
        digit6Button  = findViewById(R.id.set_no6);
        digit7Button = findViewById(R.id.set_no7);
        digit8Button = findViewById(R.id.set_no8);
        digit9Button = findViewById(R.id.set_no9);
        clearButton = findViewById(R.id.set_noC);
        digit0Button = findViewById(R.id.set_no0);
        nextFieldButton = findViewById(R.id.set_noS);

        scorerCheck = findViewById(R.id.scorer_button);
        assist1Check = findViewById(R.id.assist1_button);
        assist2Check = findViewById(R.id.assist2_button);

        addButton = findViewById(R.id.goal_add);
        goalUpdateButton = findViewById(R.id.goal_update);
        leftColorView = findViewById(R.id.left_color);
        rightColorView = findViewById(R.id.right_color);

        // Keys, assist boxes, action buttons and the three number fields all route to onTouch, so
        // tapping a field also selects it.
        digit1Button.setOnTouchListener(this);
        digit2Button.setOnTouchListener(this);
        digit3Button.setOnTouchListener(this);
        digit4Button.setOnTouchListener(this);
        digit5Button.setOnTouchListener(this);
        digit6Button.setOnTouchListener(this);
        digit7Button.setOnTouchListener(this);
        digit8Button.setOnTouchListener(this);
        digit9Button.setOnTouchListener(this);

        digit0Button.setOnTouchListener(this);
        nextFieldButton.setOnTouchListener(this);
        clearButton.setOnTouchListener(this);

        assist1Check.setOnTouchListener(this);
        assist2Check.setOnTouchListener(this);
        addButton.setOnTouchListener(this);
        goalUpdateButton.setOnTouchListener(this);

        scorerView.setOnTouchListener(this);
        assist1View.setOnTouchListener(this);
        assist2View.setOnTouchListener(this);

        // The number fields use the owner's shared typeface.
        scorerView.setTypeface(typeface);
        assist1View.setTypeface(typeface);
        assist2View.setTypeface(typeface);

        // While this dialog has focus, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Runs on every show, so presets, mode and highlight are reapplied each time, not just once as
     * in onCreate.
     */
    public void onStart() {
        super.onStart();
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Starting from 0, advanceSelection steps to 1, so each opening highlights the scorer
        // field with a fresh digit count.
        selectedField = 0;
        advanceSelection();

        // The row is copied now, so a later change to owner.selectedGoalRow while the dialog is
        // open does not affect updateGoal.
        entryIndex = owner.selectedGoalRow;

        // A preset that is the empty-string literal shows "00" with its box cleared; any other
        // preset is shown as given, with its box ticked.
        scorerValue = owner.goalScorerPreset;
        if(scorerValue == ""){
            scorerView.setText("00");
            scorerCheck.setChecked(false);
        }else{
            scorerView.setText(scorerValue);
            scorerCheck.setChecked(true);
        }
        // Same rule as the scorer, for the first assist.
        assist1Value = owner.goalAssist1Preset;
        if(assist1Value == ""){
            assist1View.setText("00");
            assist1Check.setChecked(false);
        }else {
            assist1View.setText(assist1Value);
            assist1Check.setChecked(true);
        }
        // Same rule again, for the second assist.
        assist2Value = owner.goalAssist2Preset;
        if(assist2Value == ""){
            assist2View.setText("00");
            assist2Check.setChecked(false);
        }else {
            assist2View.setText(assist2Value);
            assist2Check.setChecked(true);
        }

        // goalDialogMode carries two flags as substrings. "left" picks the highlighted side and which
        // owner method is called; "Add" picks the add button over the update button.
        side = owner.goalDialogMode;
        if(side.contains("left")){
            leftColorView.setBackgroundColor(accentColor);
            rightColorView.setBackgroundColor(colorBlack);
        }else{
            leftColorView.setBackgroundColor(colorBlack);
            rightColorView.setBackgroundColor(accentColor);
        }
        if(side.contains("Add")){
            addButton.setVisibility(View.VISIBLE);
            goalUpdateButton.setVisibility(View.GONE);
        }else{
            addButton.setVisibility(View.GONE);
            goalUpdateButton.setVisibility(View.VISIBLE);
        }
        // Reapplies the fullscreen flag after the views are filled.
        applyFullscreen();
    }

    /**
     * Acts only on ACTION_DOWN and always returns false, so the touched view still handles the
     * event itself and a checkbox still toggles on its own.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (view == digit1Button) {
                playClickSound();
                appendDigit(1);
            } else if (view == digit2Button) {
                playClickSound();
                appendDigit(2);
            } else if (view == digit3Button) {
                playClickSound();
                appendDigit(3);
            } else if (view == digit4Button) {
                playClickSound();
                appendDigit(4);
            } else if (view == digit5Button) {
                playClickSound();
                appendDigit(5);
            } else if (view == digit6Button) {
                playClickSound();
                appendDigit(6);
            } else if (view == digit7Button) {
                playClickSound();
                appendDigit(7);
            } else if (view == digit8Button) {
                playClickSound();
                appendDigit(8);
            } else if (view == digit9Button) {
                playClickSound();
                appendDigit(9);
            } else if (view == digit0Button) {
                playClickSound();
                appendDigit(0);
            } else if (view == nextFieldButton) {
                playClickSound();
                advanceSelection();
            } else if (view == clearButton) {
                playClickSound();
                clearSelection();
            } else if (view == scorerView) {
                playClickSound();
                selectedField = 0;
                advanceSelection();
            } else if (view == assist1View) {
                playClickSound();
                selectedField = 1;
                advanceSelection();
            } else if (view == assist2View) {
                playClickSound();
                selectedField = 2;
                advanceSelection();
            } else if (view == assist1Check || view == assist2Check) {
                playClickSound();
            } else if (view == addButton) {
                addGoal();
            } else if (view == goalUpdateButton) {
                updateGoal();
            }
        }
        return false;
    }

    /**
     * Adds or clears FLAG_FULLSCREEN to match the owner's static fullScreen setting.
     */
    public void applyFullscreen(){
        if (fullScreen){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shifts the highlighted field's text left by one character and appends the digit, so the text
     * keeps its length. For example, "00" then 7 gives "07", and a following 3 gives "73".
     */
    public void appendDigit(int digit){
        if (selectedField == 1){
            fieldText = scorerView.getText().toString();
            prefix = fieldText.substring(1);
            digits = String.valueOf(digit);

            scorerView.setText(prefix + digits);
        }else if (selectedField == 2){
            fieldText = assist1View.getText().toString();
            prefix = fieldText.substring(1);
            digits = String.valueOf(digit);
            assist1View.setText(prefix + digits);
        }else if (selectedField == 3) {
            fieldText = assist2View.getText().toString();
            prefix = fieldText.substring(1);
            digits = String.valueOf(digit);
            assist2View.setText(prefix + digits);
        }
        // Typing into an assist field ticks its box; the scorer box is left as it is.
        if(selectedField == 2){
            assist1Check.setChecked(true);
        }else if(selectedField == 3){
            assist2Check.setChecked(true);
        }

        // After two digits the highlight moves on: once the scorer reads "73", the first assist is
        // selected with its count back at 0.
        digitCount = (digitCount +1);
        if (digitCount == 2){
            advanceSelection();
        }
    }

    /**
     * Moves the highlight to the next field and resets digitCount. Past the second assist it
     * wraps: 3 plus 1 gives 4, which becomes 1. The selected field gets black text on accentColor,
     * and the other two get the reverse.
     */
    public void advanceSelection(){
        digitCount = 0;
        selectedField = (selectedField+1);
        if (selectedField > 3){
            selectedField = 1;
        }
        if (selectedField == 1){
            scorerView.setTextColor(colorBlack);
            scorerView.setBackgroundColor(accentColor);

            assist1View.setTextColor(accentColor);
            assist1View.setBackgroundColor(colorBlack);

            assist2View.setTextColor(accentColor);
            assist2View.setBackgroundColor(colorBlack);

        }else if (selectedField == 2){
            scorerView.setTextColor(accentColor);
            scorerView.setBackgroundColor(colorBlack);

            assist1View.setTextColor(colorBlack);
            assist1View.setBackgroundColor(accentColor);

            assist2View.setTextColor(accentColor);
            assist2View.setBackgroundColor(colorBlack);

        }else if (selectedField == 3) {
            scorerView.setTextColor(accentColor);
            scorerView.setBackgroundColor(colorBlack);

            assist1View.setTextColor(accentColor);
            assist1View.setBackgroundColor(colorBlack);

            assist2View.setTextColor(colorBlack);
            assist2View.setBackgroundColor(accentColor);
        }
    }

    /**
     * Resets only the highlighted field to "00" and restarts its digit count, keeping the
     * selection. Clearing an assist also unticks its box; clearing the scorer leaves its box
     * alone.
     */
    public void clearSelection(){
        digitCount = 0;
        if (selectedField == 1){
            scorerView.setText("00");
        }else if (selectedField == 2){
            assist1View.setText("00");
            assist1Check.setChecked(false);
        }else if (selectedField == 3) {
            assist2View.setText("00");
            assist2Check.setChecked(false);
        }
    }

    /**
     * Sends the three numbers and box states to the owner as a new entry, through addLeftGoal for
     * the left side and addRightGoal otherwise, then closes. Text is sent as shown, so an
     * untouched field sends "00".
     */
    public void addGoal(){

        String goalPlayer = scorerView.getText().toString();
        boolean scorerChecked = scorerCheck.isChecked();

        String assist1Player = assist1View.getText().toString();
        boolean assist1Checked = assist1Check.isChecked();

        String assist2Player = assist2View.getText().toString();
        boolean assist2Checked = assist2Check.isChecked();

        if(side.contains("left")){
            owner.addLeftGoal(goalPlayer,assist1Player,assist2Player,scorerChecked,assist1Checked,assist2Checked);
        }else{
            owner.addRightGoal(goalPlayer,assist1Player,assist2Player,scorerChecked,assist1Checked,assist2Checked);
        }
        dismiss();
    }

    /**
     * Same as addGoal, but passes entryIndex through setLeftGoal or setRightGoal.
     */
    public void updateGoal(){

        String goalPlayer = scorerView.getText().toString();
        boolean scorerChecked = scorerCheck.isChecked();

        String assist1Player = assist1View.getText().toString();
        boolean assist1Checked = assist1Check.isChecked();

        String assist2Player = assist2View.getText().toString();
        boolean assist2Checked = assist2Check.isChecked();

        if(side.contains("left")) {
            owner.setLeftGoal(goalPlayer, assist1Player, assist2Player, scorerChecked, assist1Checked, assist2Checked, entryIndex);
        }else{
            owner.setRightGoal(goalPlayer, assist1Player, assist2Player, scorerChecked, assist1Checked, assist2Checked, entryIndex);
        }
        dismiss();
    }

    /**
     * The dialog is built on the activity's context, and owner keeps the typed DigitimerM
     * reference for presets and callbacks.
     */
    public GoalDialog (DigitimerM parent){
        super(parent);
        owner = parent;
    }
}
