/*
 * Provides a full-width icon menu for the DigitimerM activity, shown over a translucent black
 * backing. Each time it is shown, onStart enables or dims icons from clockRunning, editModeOn,
 * isConnectedMode, displayOnly and the link flags of the owner's Bluetooth helper. A press on an
 * icon calls the matching owner method and then closeMenu. The horn is the exception: it starts on
 * press and stops on release, and the menu stays open. The display and settings actions first
 * switch edit mode off if it is on.
 */
package com.belvabex.digitimer6;

import static com.belvabex.digitimer6.DigitimerM.playClickSound;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class MenuMDialog extends Dialog implements View.OnTouchListener {

	/**
	 * The activity whose fields decide the icon states and whose methods each action calls.
	 */
	final DigitimerM owner;

	ImageView resetTimerIcon, resetPenaltyIcon, resetAllIcon;
	ImageView changeScoreIcon, timeoutIcon, buzzerIcon;
	ImageView bluetoothIcon, deviceIcon, disconnectIcon;
	ImageView displayIcon, settingIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_digitimerm);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawable((new ColorDrawable(Color.argb(200, 0, 0, 0))));

		resetTimerIcon = findViewById(R.id.menu_reset_timer_image);
		resetPenaltyIcon = findViewById(R.id.menu_reset_penalty_image);
		resetAllIcon = findViewById(R.id.menu_reset_all_image);

		changeScoreIcon = findViewById(R.id.menu_change_score_image);
		timeoutIcon = findViewById(R.id.menu_timeout_image);
		buzzerIcon = findViewById(R.id.menu_buzzer_image);

		bluetoothIcon = findViewById(R.id.menu_bluetooth_image);
		deviceIcon = findViewById(R.id.menu_device_image);
		disconnectIcon = findViewById(R.id.menu_disconnect_image);

		displayIcon = findViewById(R.id.menu_display_image);
		settingIcon = findViewById(R.id.menu_setting_image);

		resetTimerIcon.setOnTouchListener(this);
		resetPenaltyIcon.setOnTouchListener(this);
		resetAllIcon.setOnTouchListener(this);

		changeScoreIcon.setOnTouchListener(this);
		timeoutIcon.setOnTouchListener(this);
		buzzerIcon.setOnTouchListener(this);

		bluetoothIcon.setOnTouchListener(this);
		deviceIcon.setOnTouchListener(this);
		disconnectIcon.setOnTouchListener(this);

		displayIcon.setOnTouchListener(this);
		settingIcon.setOnTouchListener(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Icon states are rebuilt on every show, so they match the owner's state at the moment the
	 * menu opens.
	 */
	public void onStart() {
		super.onStart();

		// Resets and timeout are blocked while clockRunning is set.
		if (owner.clockRunning){
			setIconEnabled(resetTimerIcon, false);
			setIconEnabled(resetPenaltyIcon, false);
			setIconEnabled(resetAllIcon, false);
			setIconEnabled(timeoutIcon, false);

		}else{
			setIconEnabled(resetTimerIcon, true);
			setIconEnabled(resetPenaltyIcon, true);
			setIconEnabled(resetAllIcon, true);
			setIconEnabled(timeoutIcon, true);
		}
		// Timeout is also blocked while editModeOn is set, even if clockRunning is not.
		if (owner.editModeOn){
			setIconEnabled(timeoutIcon, false);
		}
		// Without a connection, display and disconnect are dimmed here, and the device icon is
		// dimmed by the final line.
		if (owner.isConnectedMode){
			bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_on);
			setIconEnabled(displayIcon, true);

			setIconEnabled(disconnectIcon, true);
			setIconEnabled(deviceIcon, true);

			// The display icon mirrors displayOnly, which the display action toggles.
			if (owner.displayOnly){
				displayIcon.setImageResource(R.drawable.ic_display_active);
			}else{
				displayIcon.setImageResource(R.drawable.ic_display);
			}

			// Disconnect is offered only if at least one of the seven links is up.
			if(owner.bluetoothHelper.connected1 || owner.bluetoothHelper.connected2
					|| owner.bluetoothHelper.connected3 || owner.bluetoothHelper.connected4
					|| owner.bluetoothHelper.connected5
					|| owner.bluetoothHelper.connected6 || owner.bluetoothHelper.connected7
					) {
				disconnectIcon.setImageResource(R.drawable.ic_disconnect_on);
			}else{
				disconnectIcon.setImageResource(R.drawable.ic_disconnect_off);
				setIconEnabled(disconnectIcon, false);
			}

			// the device icon stays enabled only while the adapter is not discoverable
			if (owner.bluetoothHelper.adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
				deviceIcon.setImageResource(R.drawable.ic_device_off);
				// This return skips the final line of onStart; the discoverable branch and the
				// not-connected branch both reach it.
				return;
			} else {
				deviceIcon.setImageResource(R.drawable.ic_device_on);
			}
		}else{
			bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_off);
			setIconEnabled(displayIcon, false);
			setIconEnabled(disconnectIcon, false);
		}
		setIconEnabled(deviceIcon, false);
	}

	public MenuMDialog(DigitimerM activity) {
		super(activity);
		owner = activity;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the press triggers an action; the release matters only for the horn.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			if (view == resetTimerIcon) {
				owner.resetClock(0);
			} else if (view == resetPenaltyIcon) {
				owner.clearAllPenalties(0);
			} else if (view == resetAllIcon) {
				owner.resetMatch(0);
			} else if (view == timeoutIcon) {
				owner.showTimeoutTeamDialog();
			} else if (view == changeScoreIcon) {
				owner.swapSides();
			} else if (view == buzzerIcon) {
				owner.startHorn();
				// Returns before closeMenu so the menu stays open while the horn is held and its
				// release can stop it.
				return false;

			} else if (view == bluetoothIcon) {
                // Flips bluetoothOn, asks the owner for Bluetooth permissions, then saves the new
                // value under pref_bluetooth with a synchronous commit; the Digitimer6 menu writes
                // the same key.
                owner.bluetoothOn = !owner.bluetoothOn;
				owner.requestBluetoothPermissions();
				SharedPreferences.Editor prefsEditor = DigitimerM.prefs.edit();
				prefsEditor.putBoolean("pref_bluetooth", owner.bluetoothOn);
				prefsEditor.commit();

			} else if (view == deviceIcon) {
				owner.bluetoothHelper.requestDiscoverable();

			} else if (view == disconnectIcon) {
				owner.showDisconnectDialog();
			} else if (view == displayIcon) {
				// While running, edit mode is toggled before displayOnly changes and the views are
				// refreshed.
				if(owner.editModeOn) { owner.toggleEditMode();}
				owner.displayOnly = !owner.displayOnly;
				owner.refreshViews();

			} else if (view == settingIcon) {
				// Edit mode is switched off before the options dialog opens.
				if(owner.editModeOn) { owner.toggleEditMode();}
				owner.optionsDialogRef.show();
			}else{
                // Touches on any other view are ignored and leave the menu open.
                return false;
			}
			closeMenu();
			break;
			case MotionEvent.ACTION_UP:
			if (view == buzzerIcon) {
				owner.stopHorn();
			}
			break;
		}
		return false;
	}

	/**
	 * Every close, whether from an icon or from Back, plays the click before dismissing.
	 */
	public void closeMenu() {
		playClickSound();
		dismiss();
	}

	/**
	 * A disabled view does not pass touches to its OnTouchListener, so dimming also blocks the
	 * icon's action. The tint is black at alpha 200 when disabled and fully transparent when
	 * enabled.
	 */
	public void setIconEnabled(ImageView iconView, boolean flag) {
		iconView.setEnabled(flag);
		if (flag){
			iconView.setColorFilter(Color.argb(0, 0, 0, 0));
		}else{
			iconView.setColorFilter(Color.argb(200, 0, 0, 0));
		}
	}

	/**
	 * Back is handled on release: closeMenu runs and true is returned, so the dialog's default
	 * Back handling does not also run.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				closeMenu();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
