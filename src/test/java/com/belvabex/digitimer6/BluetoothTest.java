/*
 * These tests drive the mode 6 and mode M screens, opened through Host.open, with Robolectric's
 * Bluetooth shadows standing in for the radio. A client socket comes from deviceConnected() on one
 * of the app's server sockets. The test writes to that socket's input-stream feeder and reads its
 * output-stream sink. The app's listener and reader threads run off the test thread, so pause(),
 * settle() and the polling helpers wait until their posted work has run on the main looper before
 * anything is asserted. Each scenario is a private method that runs once for "mode6" and once for
 * "modeM". An uncaught-exception handler records thread deaths, and the @After method fails the
 * test if any occurred.
 */
package com.belvabex.digitimer6;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bluetooth remote control; Robolectric's shadows are the radio, a socket's feeder and sink the client. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class BluetoothTest {

	/**
	 * These are always granted or denied together, so every permission request is answered in one
	 * piece.
	 */
	private static final String[] PERMISSIONS = {"android.permission.BLUETOOTH_SCAN",
			"android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT",
			"android.permission.BLUETOOTH_ADMIN"};

	/**
	 * This is read when each test instance is built, before watchThreads() replaces it, so
	 * hangUp() can restore it and the capture does not reach later test classes.
	 */
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * This is volatile because a background thread's handler writes it and the test thread reads
	 * it in hangUp().
	 */
	private volatile Throwable crash;
	private Activity activity;

	@Before
	public void watchThreads() {
		// An exception on a Bluetooth thread would not fail the test by itself, because it is not
		// on the test thread, so it is kept here for hangUp() to check.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
	}

	@After
	public void hangUp() {
		// A closed server socket does not wake a waiting accept(), so the threads are ended here.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is nested in BluetoothHub or BluetoothController match.
			// Top-level thread classes give null here and are left running.
			Class<?> owner = thread.getClass().getEnclosingClass();
			if (owner == BluetoothHub.class || owner == BluetoothController.class) {
				thread.interrupt();
			}
		}
		// The handler is restored before the assertion, so a failing assertion still leaves the
		// default handler in place.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull("a Bluetooth thread died", crash);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void adapter(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
	}

	/** Opens the mode's screen with the adapter on, the permissions granted and pref_bluetooth as given. */
	private void open(String mode, boolean setting) {
		adapter(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// The preferences are committed, not applied, so they are on disk before the activity
		// reads them. Setting pref_start to false keeps the first-start question from opening.
		prefs().edit().putBoolean("pref_bluetooth", setting).putBoolean("pref_start", false).commit();
		activity = Host.open(mode);
	}

	private void run(int seconds) {
		// idleFor() moves the looper's clock forward, which runs delayed tasks such as clock ticks
		// that fall within the given seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Gives the Bluetooth threads a moment, then runs what they posted to the main looper. */
	private void pause() {
		// Parks for 2 ms of real time so background threads can post. idle() then runs only what
		// is already due, without moving the clock.
		LockSupport.parkNanos(2_000_000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// DOWN and UP carry the same time and the point (1, 1) inside the view, so they make a
		// plain tap rather than a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		pause();
	}

	/** Opens the menu from its button and taps one of its icons. */
	private void menu(int icon) {
		tap(activity.findViewById(R.id.menu_button));
		// The latest dialog is the menu that the tap before this one just opened.
		tap(ShadowDialog.getLatestDialog().findViewById(icon));
	}

	/** Answers the last permission request as the system would. */
	private void answerPermissions(int result) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Every requested permission gets the same result, so a request is granted or refused as a
		// whole.
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, result);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		pause();
	}

	private void adapterState(int state) {
		// Sends ACTION_STATE_CHANGED with the given state to the app's receivers, then lets the
		// Bluetooth threads react.
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		pause();
	}

	/** What the views show, joined by "|". */
	private String shown(int... ids) {
		StringBuilder shown = new StringBuilder();
		for (int id : ids) {
			// A separator goes only before the second and later texts, so the left and right
			// scores give " 2| 1".
			shown.append(shown.length() > 0 ? "|" : "").append(((TextView) activity.findViewById(id)).getText());
		}
		return shown.toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** Whether the toast was shown; those from the listener threads come through the main looper. */
	private boolean toasted(int id) {
		String text = activity.getString(id);
		// Toasts posted from listener threads arrive late, so this polls up to 500 pauses (about a
		// second or more). If the toast never shows, it returns false.
		for (int i = 0; i < 500 && !ShadowToast.showedToast(text); i++) {
			pause();
		}
		return ShadowToast.showedToast(text);
	}

	/** A remote client connects to the listener of slot 1 or 2; returns once the app has greeted it. */
	private BluetoothSocket connect(int slot) throws IOException {
		BluetoothServerSocket server;
		// Both activities keep their helper in a field named bluetoothHelper, but the helper types
		// and listener field names differ, hence the branch.
		if (activity instanceof Digitimer6) {
			BluetoothHub hub = ((Digitimer6) activity).bluetoothHelper;
			server = slot == 1 ? hub.serverThread1.serverSocket : hub.serverThread2.serverSocket;
		} else {
			BluetoothController controller = ((DigitimerM) activity).bluetoothHelper;
			server = slot == 1 ? controller.listener1.serverSocket : controller.listener2.serverSocket;
		}
		BluetoothSocket client = shadowOf(server).deviceConnected(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:5" + slot));
		// Waits until the greeting bytes reach the sink, up to 1000 pauses. If they never come, it
		// returns anyway and later assertions fail.
		for (int i = 0; i < 1000 && shadowOf(client).getOutputStreamSink().available() == 0; i++) {
			pause();
		}
		return client;
	}

	/** What the app has sent the client since the last call (the sink holds at most 1 KiB). */
	private String received(BluetoothSocket client) throws IOException {
		PipedInputStream sink = shadowOf(client).getOutputStreamSink();
		// Reads exactly what is available, so it never blocks. With nothing sent, it returns "".
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes, 0, bytes.length);
		return new String(bytes, UTF_8);
	}

	/** The client sends each chunk in one write; each is read and handled before the next. */
	private void send(BluetoothSocket client, String... chunks) throws IOException {
		OutputStream feeder = shadowOf(client).getInputStreamFeeder();
		for (String chunk : chunks) {
			feeder.write(chunk.getBytes(UTF_8));
			feeder.flush();
			settle(client);
		}
	}

	/** Waits until the app has read what the client sent and every reader waits for more. */
	private void settle(BluetoothSocket client) throws IOException {
		for (int i = 0; i < 1000; i++) {
			// The app is busy while unread bytes remain on its side of the socket.
			boolean busy = client.getInputStream().available() > 0;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Any reader not in TIMED_WAITING counts as busy, so this check relies on idle
				// readers waiting with a timeout.
				busy |= (thread instanceof BluetoothHub.ConnectionThread || thread instanceof BluetoothController.ClientConnection)
						&& thread.getState() != Thread.State.TIMED_WAITING;
			}
			// The pause comes before the return, so work a reader posted just before going idle
			// still runs. After 1000 busy rounds the loop gives up without failing.
			pause();
			if (!busy) {
				return;
			}
		}
	}

	// 1. On from the setting at start; the adapter's change to off tears it down.
	private void settingOn(String mode) throws IOException {
		open(mode, true);
		// The toast shows that the first listener opened from the saved setting.
		assertTrue(toasted(R.string.message_server1));
		BluetoothSocket client = connect(1);
		// The adapter going off must close the connected client as well as stop listening.
		adapterState(BluetoothAdapter.STATE_OFF);
		assertTrue(toasted(R.string.message_bluetooth_finish));
		assertFalse(client.isConnected());
	}

	@Test
	public void settingStartsAndAdapterOffStops6() throws IOException {
		settingOn("mode6");
	}

	@Test
	public void settingStartsAndAdapterOffStopsM() throws IOException {
		settingOn("modeM");
	}

	// 1. The menu icon: a refusal turns the setting off; granted, the adapter is asked on; off closes.
	private void menuSwitches(String mode) throws IOException {
		open(mode, false);
		// The permissions are denied and the adapter turned off, so the icon has to ask for both.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
		adapter(false);
		menu(R.id.menu_bluetooth_image);
		// Refused, the setting must not stay on.
		answerPermissions(PackageManager.PERMISSION_DENIED);
		assertFalse(prefs().getBoolean("pref_bluetooth", true));
		menu(R.id.menu_bluetooth_image);
		answerPermissions(PackageManager.PERMISSION_GRANTED);
		// Once granted with the adapter off, the app asks the system to turn Bluetooth on.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(prefs().getBoolean("pref_bluetooth", false));
		adapter(true);
		// Turning the adapter on and broadcasting STATE_ON is what lets the listener open, so
		// connect(1) finds a server socket.
		adapterState(BluetoothAdapter.STATE_ON);
		BluetoothSocket client = connect(1);
		// A tap while connected switches Bluetooth off, closes the client and clears the setting.
		menu(R.id.menu_bluetooth_image);
		assertFalse(client.isConnected());
		assertFalse(prefs().getBoolean("pref_bluetooth", true));
	}

	@Test
	public void menuIconSwitchesBluetooth6() throws IOException {
		menuSwitches("mode6");
	}

	@Test
	public void menuIconSwitchesBluetoothM() throws IOException {
		menuSwitches("modeM");
	}

	/** A radio that cannot open a listener. */
	@Implements(BluetoothAdapter.class)
	public static class RefusingAdapter extends ShadowBluetoothAdapter {
		/**
		 * Every listen call throws, so neither listener ever gets a server socket.
		 */
		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			throw new IOException("listen refused");
		}
	}

	// 1. A device with no Bluetooth: the setting is turned off with a toast, and the screen opens.
	private void noAdapter(String mode) {
		// The preferences and permissions are set by hand here because open() would also turn the
		// adapter on.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		prefs().edit().putBoolean("pref_bluetooth", true).putBoolean("pref_start", false).commit();
		activity = Host.open(mode);
		assertTrue(toasted(R.string.message_bluetooth_fail));
		assertFalse(prefs().getBoolean("pref_bluetooth", true));
	}

	@Test
	public void noAdapterTurnsTheSettingOff6() {
		noAdapter("mode6");
	}

	@Test
	public void noAdapterTurnsTheSettingOffM() {
		noAdapter("modeM");
	}

	// 1. The listener could not be opened; the menu icon still turns Bluetooth off.
	private void failedListenerSwitchesOff(String mode) {
		open(mode, true);
		menu(R.id.menu_bluetooth_image);
		assertFalse(prefs().getBoolean("pref_bluetooth", true));
	}

	@Test
	@Config(shadows = RefusingAdapter.class)
	public void failedListenerSwitchesOff6() {
		failedListenerSwitchesOff("mode6");
	}

	@Test
	@Config(shadows = RefusingAdapter.class)
	public void failedListenerSwitchesOffM() {
		failedListenerSwitchesOff("modeM");
	}

	/** Ticks or unticks Bluetooth in mode M's settings and saves. */
	private void switchInSettings() {
		menu(R.id.menu_setting_image);
		Dialog settings = ShadowDialog.getLatestDialog();
		// performClick() flips the checkbox, so the same call ticks on the first pass and unticks
		// on the second.
		settings.findViewById(R.id.set_bluetooth).performClick();
		tap(settings.findViewById(R.id.set_save));
	}

	// 1. Mode M's settings: the saved setting starts the listener when they close, and off ends the client.
	@Test
	public void settingsDialogSwitchesBluetoothM() throws IOException {
		open("modeM", false);
		// The first pass turns Bluetooth on, and the listener starts when the dialog is saved.
		switchInSettings();
		assertTrue(toasted(R.string.message_server1));
		BluetoothSocket client = connect(1);
		switchInSettings();
		assertFalse(client.isConnected());
	}

	// 2. A client gets the greeting and the toast, and the next slot listens.
	private void connectGreets(String mode) throws IOException {
		open(mode, true);
		// The greeting is the mode name, " ads connect" and the slot number, for example "mode6
		// ads connect1".
		assertEquals(mode + " ads connect1", received(connect(1)));
		assertTrue(toasted(R.string.message_connect1));
		assertEquals(mode + " ads connect2", received(connect(2)));
		assertTrue(toasted(R.string.message_connect2));
	}

	@Test
	public void clientIsGreetedAndNextSlotListens6() throws IOException {
		connectGreets("mode6");
	}

	@Test
	public void clientIsGreetedAndNextSlotListensM() throws IOException {
		connectGreets("modeM");
	}

	// 3. init_status gives the full status, reset_mirror the partial one (nothing before the client is ready),
	// in mode M with the time that left penalty slot 2 shows.
	private void status(String mode) throws IOException {
		open(mode, true);
		BluetoothSocket client = connect(1);
		// Before init_status the client is not ready, so reset_mirror adds nothing and only the
		// greeting is in the sink.
		send(client, "reset_mirror");
		assertEquals(mode + " ads connect1", received(client));
		if (activity instanceof DigitimerM) {
			// The second add, number 34 with 60000, lands in penalty slot 2 and shows "34" and
			// "1:00".
			send(client, ",lpadd12min120000", ",lpadd34min60000");
		}
		send(client, "init_status");
		String full = received(client);
		send(client, "reset_mirror");
		String partial = received(client);
		if (activity instanceof DigitimerM) {
			// This gives ",lp2ti1:00," when slot 2 shows 1:00; the commas keep it from matching a
			// longer field.
			String slot2 = ",lp2ti" + shown(R.id.left_penalty2_timer) + ",";
			assertEquals("34|1:00", shown(R.id.left_penalty2_no, R.id.left_penalty2_timer));
			assertTrue(full, full.contains(slot2));
			assertTrue(partial, partial.contains(slot2));
		}
		// Fields are a five-letter key followed by the text as shown, for example ",timer25:00".
		assertTrue(full, full.contains(",timer" + shown(R.id.timer)) && full.contains(",perio" + shown(R.id.center_period)));
		// The partial answer begins with the two scores and leaves out the timer and period.
		assertTrue(partial, partial.startsWith(",lefsc" + shown(R.id.left_score) + ",rigsc" + shown(R.id.right_score)));
		assertFalse(partial, partial.contains(",timer") || partial.contains(",perio"));
	}

	@Test
	public void initStatusAndResetMirrorAnswer6() throws IOException {
		status("mode6");
	}

	@Test
	public void initStatusAndResetMirrorAnswerM() throws IOException {
		status("modeM");
	}

	// 4. Command words and fields work the scoreboard as taps would.
	@Test
	public void commandsWorkTheScoreboard6() throws IOException {
		open("mode6", true);
		BluetoothSocket client = connect(1);
		// Traced: scores go 2−1 = 1 and 3−1 = 2, and the clock goes 25:00 +2−1 min and +2−1 s =
		// 26:01. change_score then swaps the sides, so the names read AWAY|HOME and the scores
		// 2|1.
		send(client, ",lefnaHOME,rignaAWAY", "left_up", "left_up", "left_down", "right_up", "right_up", "right_up", "right_down",
				"minite_up", "minite_up", "minite_down", "second_up", "second_up", "second_down", "change_score", "buzzer_button_action_down");
		assertEquals("AWAY|HOME| 2| 1|26:01", shown(R.id.center_left_team, R.id.center_right_team, R.id.left_score, R.id.right_score, R.id.timer));
		// buzzer_button_action_down plays the mode 6 buzzer sound.
		assertTrue(shadowOf(Digitimer6.soundPool).wasResourcePlayed(R.raw.beep3));
		send(client, ",lefcored", "left_timeout_start");
		assertEquals(Digitimer6.redColor, ((TextView) activity.findViewById(R.id.timer)).getCurrentTextColor());
		send(client, "finish_timeout", "right_timeout_start");
		// Each side has used one timeout, so both counters read 1.
		assertEquals("1|1", shown(R.id.center_left_timeout, R.id.center_right_timeout));
		send(client, "finish_timeout", "left_timeout_reset", "right_timeout_reset", "next_period", "click_timer");
		// click_timer started the game clock, and one second of looper time makes it 24:5x, so
		// only the prefix is checked.
		run(1);
		assertTrue(shown(R.id.center_left_timeout, R.id.center_right_timeout, R.id.center_period, R.id.timer).startsWith("Timeout|Timeout|2nd half|24:5"));
		send(client, "click_timer", "reset_timer", "left_timer_yellow", "right_timer_red", "left_timer_finish", "coin_visi");
		// After reset_timer the clock reads 25:00, and the right red card shows 360.
		// left_timer_finish hides the left penalty.
		assertEquals("25:00|360", shown(R.id.timer, R.id.right_penalty));
		assertEquals(View.INVISIBLE, visibility(R.id.left_penalty));
		assertEquals(View.VISIBLE, visibility(R.id.coin_frame));
		send(client, "right_timer_finish", "coin_clock", "reset_score", "reset_all", "start_interval", "click_clocktimer");
		run(1);
		// reset_all zeroes the scores and period. After start_interval and one second, the clock
		// reads 9:5x and the shot clock has started counting in the 20s.
		assertTrue(shown(R.id.left_score, R.id.right_score, R.id.center_period, R.id.timer).startsWith(" 0| 0|1st half| 9:5"));
		assertTrue(shown(R.id.clocktimer).startsWith("2"));
		assertEquals(View.INVISIBLE, visibility(R.id.right_penalty));
		assertEquals(View.VISIBLE, visibility(R.id.clock_relative));
	}

	@Test
	public void commandsWorkTheScoreboardM() throws IOException {
		open("modeM", true);
		BluetoothSocket client = connect(1);
		// Traced: shots 3+1 = 4 and 4+1 = 5, period 1+2−1 = 2, and the clock 20:00 +1 min +1 s =
		// 21:01. change_score swaps everything, so the left side shows 2 and 5.
		send(client, ",lefnaHOME,rignaAWAY,lefsh3,rigsh4", "left_up", "left_up", "left_down", "right_up", "right_up", "right_up", "right_down",
				"left_shots_up", "right_shots_up", "period_plus", "period_plus", "period_minus", "left_timeout_plus", "right_timeout_minus",
				"minite_up", "minite_up", "minite_down", "second_up", "second_up", "second_down", "change_score", "buzzer_button_action_down");
		int[] board = {R.id.center_left_team, R.id.center_right_team, R.id.left_score, R.id.right_score, R.id.left_shots, R.id.right_shots,
				R.id.center_period, R.id.left_timeout, R.id.right_timeout, R.id.timer, R.id.left_penalty1_no, R.id.right_penalty1_no};
		assertEquals("AWAY|HOME| 2| 1| 5| 4|2|1|1|21:01|00|00", shown(board));
		assertTrue(shadowOf(DigitimerM.soundPool).wasResourcePlayed(R.raw.horn11));
		// ",lefsc5,rigsc7" sets both scores directly. The two adds fill slot 1 with 12 and 34.
		send(client, "left_timeout_minus", "right_timeout_plus", ",lefsc5,rigsc7", ",lpadd12min120000,rpadd34min60000");
		assertEquals("AWAY|HOME| 5| 7| 5| 4|2|0|0|21:01|12|34", shown(board));
		// Both minor resets empty penalty slot 1. Each goal field raises its side's score by one,
		// 5 to 6 and 7 to 8.
		send(client, "left_minor_reset", "right_minor_reset", ",lgadd010203TTT", ",rgadd040506TFF", "click_scorer");
		assertEquals("AWAY|HOME| 6| 8| 5| 4|2|0|0|21:01|00|00|04", shown(board) + "|" + shown(R.id.center_scorer));
		assertEquals(DigitimerM.colorDarkGray, ((TextView) activity.findViewById(R.id.center_scorer)).getCurrentTextColor());
		// Deleting goal 1 on each side brings the scores back to 5 and 7. The right penalty is
		// added and then deleted, so slot 1 stays "00".
		send(client, ",lgdel1", ",rgdel1", "right_timeout_start", ",timeo10000", ",rpadd78min60000", ",rpdel1");
		// ",timeo10000" during the right timeout sets the timeout timer to 10, and the right count
		// becomes 1.
		assertEquals("AWAY|HOME| 5| 7| 5| 4|2|0|1|21:01|00|00|10", shown(board) + "|" + shown(R.id.timeouttimer));
		assertEquals(View.VISIBLE, visibility(R.id.timeout_relative));
		send(client, "finish_timeout", "left_timeout_start", "finish_timeout", "right_timeout_reset", "click_timer");
		run(1);
		send(client, "click_timer", "reset_timer", "next_period", "reset_score", "left_timeout_reset", ",lpadd56min120000", "reset_penalty");
		// reset_timer brings back 20:00 and next_period moves to 3. reset_penalty clears the
		// penalty just added.
		assertEquals("AWAY|HOME| 0| 0| 5| 4|3|0|0|20:00|00|00", shown(board));
		assertEquals(View.INVISIBLE, visibility(R.id.timeout_relative));
		send(client, "reset_all", "start_interval");
		run(1);
		// reset_all also zeroes the shots and period. After start_interval and one second, the
		// clock reads 1:5x.
		assertTrue(shown(board).startsWith("AWAY|HOME| 0| 0| 0| 0|1|0|0| 1:5"));
	}

	// 5. Every display change goes out, once the client is ready.
	private void changesGoOut(String mode, int scoreButton) throws IOException {
		open(mode, true);
		BluetoothSocket client = connect(1);
		// Drains the greeting so the next read shows only what the tap caused.
		received(client);
		tap(activity.findViewById(scoreButton));
		// A client that has not sent init_status gets no display changes.
		assertEquals("", received(client));
		send(client, "init_status");
		// Drains the full status that init_status returned.
		received(client);
		tap(activity.findViewById(scoreButton));
		assertTrue(received(client).startsWith(",lefsc" + shown(R.id.left_score)));
	}

	@Test
	public void displayChangesReachReadyClients6() throws IOException {
		changesGoOut("mode6", R.id.left_up);
	}

	@Test
	public void displayChangesReachReadyClientsM() throws IOException {
		changesGoOut("modeM", R.id.left_score);
	}

	// 6. Make discoverable asks the system for 300 s.
	private void discoverable(String mode) {
		open(mode, true);
		menu(R.id.menu_device_image);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
		// The request must carry a duration of 300 seconds.
		assertEquals(300, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
	}

	@Test
	public void deviceIconAsksFor300sDiscoverable6() {
		discoverable("mode6");
	}

	@Test
	public void deviceIconAsksFor300sDiscoverableM() {
		discoverable("modeM");
	}

	// 7. The disconnect dialog closes the picked client; a client that closes its end is cleaned up.
	private void disconnects(String mode, int scoreButton) throws IOException {
		open(mode, true);
		BluetoothSocket first = connect(1);
		BluetoothSocket second = connect(2);
		menu(R.id.menu_disconnect_image);
		// Row 0 is the first client, so only its slot should close.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(toasted(R.string.message_disconnect1));
		assertFalse(first.isConnected());
		assertTrue(second.isConnected());
		// The ready client closes its end: its reader ends, and the next change sent finds it gone.
		send(second, "init_status");
		received(second);
		shadowOf(second).getInputStreamFeeder().close();
		shadowOf(second).getOutputStreamSink().close();
		// Waits until the reader has seen the closed stream and ended.
		settle(second);
		// The score change makes the app write to the closed client, and that write failing is
		// what brings the toast.
		tap(activity.findViewById(scoreButton));
		assertTrue(toasted(R.string.message_disconnect2));
		assertFalse(second.isConnected());
	}

	@Test
	public void disconnectDialogAndClosedClient6() throws IOException {
		disconnects("mode6", R.id.left_up);
	}

	@Test
	public void disconnectDialogAndClosedClientM() throws IOException {
		disconnects("modeM", R.id.left_score);
	}
}
