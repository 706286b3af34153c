/*
 * Provides a full-width icon menu for the Digitimer6 activity, shown over a translucent black
 * backing. Each time it is shown, onStart dims and disables icons according to the owner's timer
 * and Bluetooth state, so only the actions that fit that moment respond. A press on an icon runs
 * the matching owner action and then closeMenu. The buzzer is the exception: it starts the sound
 * on press and pauses it on release, and the menu stays open. Back is caught in dispatchKeyEvent
 * and also goes through closeMenu.
 */
package com.belvabex.digitimer6;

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

public class Menu6Dialog extends Dialog implements View.OnTouchListener {

	/**
	 * The activity whose fields decide the icon states and whose methods each action calls.
	 */
	final Digitimer6 owner;

	ImageView resetTimerIcon, resetScoreIcon, resetAllIcon;
	ImageView changeScoreIcon, buzzerIcon;
	ImageView bluetoothIcon, deviceIcon, disconnectIcon;
	ImageView displayIcon, settingIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_digitimer6);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawable((new ColorDrawable(Color.argb(200, 0, 0, 0))));

		resetTimerIcon = findViewById(R.id.menu_reset_timer_image);
		resetScoreIcon = findViewById(R.id.menu_reset_score_image);
		resetAllIcon = findViewById(R.id.menu_reset_all_image);

		changeScoreIcon = findViewById(R.id.menu_change_score_image);
		buzzerIcon = findViewById(R.id.menu_buzzer_image);

		bluetoothIcon = findViewById(R.id.menu_bluetooth_image);
		deviceIcon = findViewById(R.id.menu_device_image);
		disconnectIcon = findViewById(R.id.menu_disconnect_image);

		displayIcon = findViewById(R.id.menu_display_image);
		settingIcon = findViewById(R.id.menu_setting_image);

		resetTimerIcon.setOnTouchListener(this);
		resetScoreIcon.setOnTouchListener(this);
		resetAllIcon.setOnTouchListener(this);

		changeScoreIcon.setOnTouchListener(this);
		buzzerIcon.setOnTouchListener(this);

		bluetoothIcon.setOnTouchListener(this);
		deviceIcon.setOnTouchListener(this);
		disconnectIcon.setOnTouchListener(this);

		displayIcon.setOnTouchListener(this);
		settingIcon.setOnTouchListener(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * State is read fresh on every show, so icons reflect the timer and links at the moment the
	 * menu opens.
	 */
	public void onStart() {
		super.onStart();

		// Resetting and swapping are blocked while the main timer runs.
		if (owner.mainTimerRunning){
			setIconEnabled(resetTimerIcon, false);
			setIconEnabled(resetAllIcon, false);
			setIconEnabled(changeScoreIcon, false);

		}else{
			setIconEnabled(resetTimerIcon, true);
			setIconEnabled(resetAllIcon, true);
			setIconEnabled(changeScoreIcon, true);
		}
		// With Bluetooth off, display and disconnect are dimmed here, and the device icon is
		// dimmed by the final line.
		if (owner.bluetoothRunning){
			bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_on);
			setIconEnabled(displayIcon, true);

			setIconEnabled(disconnectIcon, true);
			setIconEnabled(deviceIcon, true);

			if (owner.displayTextShown){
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
				// Bluetooth-off branch both reach it.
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

	public Menu6Dialog(Digitimer6 activity) {
		super(activity);
		owner = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the press triggers an action; the release matters only for the buzzer.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			if (view == resetTimerIcon) {
				owner.resetPeriodTime(0);
			} else if (view == resetScoreIcon) {
				owner.resetScores();
			} else if (view == resetAllIcon) {
				owner.resetAll(0);
			} else if (view == changeScoreIcon) {
				owner.swapTeams();
			} else if (view == buzzerIcon) {
				// Returns before closeMenu so the menu stays open while the buzzer is held and the
				// release can pause the sound.
				owner.startSound();
				return false;

			} else if (view == bluetoothIcon) {
                // Flips the flag, calls initBluetooth, then saves the new value under
                // pref_bluetooth; commit writes synchronously before the menu closes.
                owner.bluetoothEnabled = !owner.bluetoothEnabled;
                owner.initBluetooth();
				SharedPreferences.Editor prefsEditor = Digitimer6.prefs.edit();
				prefsEditor.putBoolean("pref_bluetooth", owner.bluetoothEnabled);
				prefsEditor.commit();

			} else if (view == deviceIcon) {
				owner.bluetoothHelper.requestDiscoverable();

			} else if (view == disconnectIcon) {
				owner.showDisconnectDialog();
			} else if (view == displayIcon) {
				// Toggles whether display text is shown and has the owner redo its layout; the
				// icon picks up the new state on the next show.
				owner.displayTextShown = !owner.displayTextShown;
				owner.updateLayoutMode();

			} else if (view == settingIcon) {
				owner.settingsDialog.show();
			}else{
                // Touches on any other view are ignored and leave the menu open.
                return false;
			}
			closeMenu();
			break;
			case MotionEvent.ACTION_UP:
			if (view == buzzerIcon) {
				owner.pauseSound();
			}
			break;
		}
		return false;
	}

	/**
	 * Used for every close, including Back, so playMenuCloseClick always runs together with the
	 * dismiss.
	 */
	public void closeMenu() {
		Digitimer6.playMenuCloseClick();
		dismiss();
	}

	/**
	 * A disabled view does not pass touches to its OnTouchListener, so dimming an icon also blocks
	 * its action. The filter is black at alpha 200 when disabled and fully transparent, which
	 * means no tint, when enabled.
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
