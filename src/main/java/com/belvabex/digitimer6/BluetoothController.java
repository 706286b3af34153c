/*
 * Runs a Bluetooth RFCOMM server that accepts up to seven remote clients, applies their text
 * commands to the owning DigitimerM activity and sends its scoreboard state back to them. Listener
 * threads open one at a time through startNextListener. Each waits for a single client, hands the
 * socket to a ClientConnection thread stored in the matching connections slot, and then closes its
 * server socket. Each ClientConnection finishes its setup on the main handler, marks its slot
 * connected and starts the next listener, then reads text and posts it to messageHandler, which
 * turns tagged fields and keywords into activity calls. Outgoing text goes through
 * sendToConnections, or through sendIfReady once a client has sent init_status; a failed write
 * closes that slot and may reopen listening.
 */
package com.belvabex.digitimer6;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Built with its owning activity, which registers the state receiver in the constructor; shutdown
 * or stopAndReset must run to unregister it and close every thread and socket.
 */
public class BluetoothController {

    /**
     * Owning activity; every parsed command and every outgoing state value goes through its fields
     * and methods.
     */
    private final DigitimerM activity;

    /**
     * One field per listening slot, 1 to 7, matching connections[0] to connections[6]. A field
     * stays non-null after its thread has accepted and ended, so startNextListener skips that slot
     * until closeSlot or closeAllListeners sets the field back to null.
     */
    protected ListenerThread1 listener1;
    protected ListenerThread2 listener2;
    protected ListenerThread3 listener3;
    protected ListenerThread4 listener4;
    protected ListenerThread5 listener5;
    protected ListenerThread6 listener6;
    protected ListenerThread7 listener7;
    /**
     * Set by any listener constructor whose server socket could not be opened; shutdown and
     * stopAndReset then turn the adapter off and clear it.
     */
    protected boolean serverFailed = false;

    /**
     * connectedN is true while connections[N-1] holds a client that sends should reach; both send
     * methods write only to slots whose flag is set.
     */
    protected boolean connected1, connected2, connected3, connected4, connected5, connected6, connected7;
    /**
     * pendingConnectN is raised by listener N right after accept and cleared when the new
     * ClientConnection claims it on the main handler, which gives that connection its slot number
     * and tag.
     */
    protected boolean pendingConnect1, pendingConnect2, pendingConnect3, pendingConnect4, pendingConnect5, pendingConnect6, pendingConnect7;
    /**
     * Gate for sendIfReady: cleared whenever a new client connects and set again only when some
     * client sends init_status.
     */
    protected boolean ready;

    /**
     * Service UUID in every listener's service record; a client must connect with this same value
     * to reach any slot.
     */
    protected static final UUID SPP_UUID = UUID.fromString("12345678-0001-0001-0001-117ee74174e7");
    /**
     * Filled in by the constructor; it stays null only when the device has no adapter, and the
     * constructor then shuts down before any listener is made.
     */
    BluetoothAdapter adapter = null;
    /**
     * Slot N-1 holds the reader thread for the client accepted by listener N; the listener,
     * closeSlot and closeAllConnections close and null its entries.
     */
    protected ClientConnection[] connections = new ClientConnection[7];

    /**
     * Created without a Looper argument, so it posts to the thread that built the controller;
     * listener and connection threads use it for toasts and flag changes.
     */
    protected final Handler mainHandler = new Handler();

    /**
     * Follows adapter power changes: turning on restarts listening through onAdapterOn, turning
     * off tears every slot down through onAdapterOff, and intermediate states such as turning on
     * or off are ignored.
     */
    protected final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Bundle extras = intent.getExtras();
                // For ACTION_STATE_CHANGED broadcasts, EXTRA_STATE carries the adapter state just
                // reached.
                int state = extras.getInt(BluetoothAdapter.EXTRA_STATE);
                if (state == BluetoothAdapter.STATE_ON) {
                    onAdapterOn();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onAdapterOff();
                }
            }
        }
    };

    /**
     * Receives each text chunk read by a ClientConnection as msg.obj and applies it to the
     * activity on the thread this handler was created on, so view changes do not run on the
     * reading thread.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String incoming = (String) msg.obj;

            // Fields are tagged by their first five characters. A chunk such as ",lefnaEAGLES"
            // splits into an empty first element and "lefnaEAGLES"; the loop reads words[1] to
            // words[words.length-1], so text before the first comma is not parsed as a field.
            String[] words = incoming.split(",");
            for (int i=2; i<=words.length; i++){
                try {
                // Tags are matched with contains and tested in this fixed order, so a field goes
                // to the first branch whose tag it includes; the value always starts at position
                // 5.
                if(words[i-1].contains("lefna")) { //[,lefnaxxxxxx]
                    //左ここから
                    activity.leftTeamLabel.setText(words[i-1].substring(5));
                    // A name longer than six characters is fitted to the view, otherwise sized
                    // normally; for example "lefnaEAGLES1" sets "EAGLES1", seven characters, and
                    // takes fitTextToView.
                    if(activity.leftTeamLabel.getText().length()>6){
                        activity.fitTextToView(activity.leftTeamLabel);
                    } else {
                        activity.autoSizeText(activity.leftTeamLabel);
                    }
                    // The label's resulting text is echoed to every connected client, the sender
                    // included, but only once ready is set.
                    sendIfReady(",lefna" + activity.leftTeamLabel.getText());
                    //左ここまで

                } else if(words[i-1].contains("rigna")) { //[,rignaxxxxxx]
                    //右ここから
                    activity.rightTeamLabel.setText(words[i-1].substring(5));
                    // Same six-character rule as the left label, applied to the right one.
                    if(activity.rightTeamLabel.getText().length()>6){
                        activity.fitTextToView(activity.rightTeamLabel);
                    } else {
                        activity.autoSizeText(activity.rightTeamLabel);
                    }
                    sendIfReady(",rigna" + activity.rightTeamLabel.getText());
                    //右ここまで

                } else if(words[i-1].contains("lpadd")) {
                    //左ペナルティ追加ここから
                    String leftPlayerNo;
                    int leftPenaltyTime;
                    boolean leftTechnical;
                    // Layout is a tag, then two characters for leftPlayerNo, three characters skipped,
                    // then the number. For example, "lpadd12min5" gives side "12", leftTechnical true
                    // and 5. Without "min", three filler characters must still fill positions 7 to
                    // 9.
                    leftPlayerNo = words[i-1].substring(5,7);
                    // The number runs from position 10 to the end and is trimmed, so "lpadd12min
                    // 5" still parses as 5; a field too short for these positions throws before
                    // queueLeftPenalty is reached and adds nothing.
                    leftPenaltyTime = Integer.parseInt(words[i-1].substring(10).trim());
                    // "min" is searched from position 5 onward, so it also matches if it appears
                    // in leftPlayerNo or in the number part.
                    if (words[i-1].substring(5).contains("min")) {
                        leftTechnical = true;
                        // Both branches make the same call and differ only in the technical flag
                        // passed.
                        activity.queueLeftPenalty(leftPlayerNo, leftPenaltyTime, leftTechnical);
                    } else {
                        leftTechnical = false;
                        activity.queueLeftPenalty(leftPlayerNo, leftPenaltyTime, leftTechnical);
                    }
                    //左ペナルティ追加ここまで

                } else if(words[i-1].contains("rpadd")) {
                    //右ペナルティ追加ここから
                    String rightPlayerNo;
                    int rightPenaltyTime;
                    boolean rightTechnical;
                    // Parsed by the same fixed positions as the left branch: "rpadd07min2" gives
                    // player "07", technical true and time 2.
                    rightPlayerNo = words[i-1].substring(5,7);
                    rightPenaltyTime = Integer.parseInt(words[i-1].substring(10).trim());
                    if (words[i-1].substring(5).contains("min")) {
                        rightTechnical = true;
                        activity.queueRightPenalty(rightPlayerNo, rightPenaltyTime, rightTechnical);
                    } else {
                        rightTechnical = false;
                        activity.queueRightPenalty(rightPlayerNo, rightPenaltyTime, rightTechnical);
                    }
                    //右ペナルティ追加ここまで

                } else if(words[i-1].contains("lpdel")) { //[,lpdelxxxxxx]
                    //左ペナルティ削除ここから
                    int leftPenaltySlot;
                    // The slot number is everything after the tag, trimmed; for example "lpdel 2"
                    // gives 2.
                    leftPenaltySlot = Integer.parseInt(words[i-1].substring(5).trim());
                    // restartTimers runs only after the slot has been freed, and neither runs when
                    // the number fails to parse, because the exception leaves the branch first.
                    activity.freeLeftPenaltySlot(leftPenaltySlot);
                    //左ペナルティ削除ここまで
                    activity.restartTimers();
                } else if(words[i-1].contains("rpdel")) { //[,rpdelxxxxxx]
                    //右ペナルティ削除ここから
                    int rightPenaltySlot;
                    // Same parsing as lpdel; a non-numeric value skips both the free and the
                    // restart.
                    rightPenaltySlot = Integer.parseInt(words[i-1].substring(5).trim());
                    activity.freeRightPenaltySlot(rightPenaltySlot);
                    //右ペナルティ削除ここまで
                    activity.restartTimers();
                } else if(words[i-1].contains("timeo")) { //[,timeoxxxxxx]
                    int phaseMillis;
                    // The number after the tag goes to setTimeoutRemaining as received, with no
                    // scaling.
                    phaseMillis = Integer.parseInt(words[i-1].substring(5).trim());
                    activity.setTimeoutRemaining(phaseMillis);

                } else if(words[i-1].contains("lefsc")) { //[,lefscxxxxxx]
                    //スコア変化ここから
                    activity.leftScoreCount = Integer.parseInt(words[i-1].substring(5).trim());
                    // The count was replaced by the received number, not adjusted; updateScores
                    // runs only when parsing succeeded, and nothing is echoed back here.
                    activity.updateScores();
                    //スコア変化ここまで
                } else if(words[i-1].contains("rigsc")) { //[,rigscxxxxxx]
                   //スコア変化ここから
                    activity.rightScoreCount = Integer.parseInt(words[i-1].substring(5).trim());
                    // Right score follows the same replace-then-redraw rule.
                    activity.updateScores();
                    //スコア変化ここまで

                } else if(words[i-1].contains("lefsh")) { //[,lefshxxxxxx]
                    //左タイムアウトシュート回数表示ここから
                    activity.leftShotCount = Integer.parseInt(words[i-1].substring(5).trim());
                    // Shot counts are likewise replaced by the received value before updateShots
                    // redraws them.
                    activity.updateShots();
                    //左タイムアウトシュート回数表示ここまで

                } else if(words[i-1].contains("rigsh")) { //[,rigshxxxxxx]
                    //右タイムアウトシュート回数表示ここから
                    activity.rightShotCount = Integer.parseInt(words[i-1].substring(5).trim());
                    activity.updateShots();
                    //右タイムアウトシュート回数表示ここまで

                } else if(words[i-1].contains("lgdel")) { //[,lgdelxxxxxx]
                    int leftGoalIndex;
                    // The received index is removed and the panel refreshed afterwards; a bad
                    // number skips both calls.
                    leftGoalIndex = Integer.parseInt(words[i-1].substring(5).trim());
                    activity.removeLeftGoal(leftGoalIndex);
                    activity.refreshGoalPanel();
                } else if(words[i-1].contains("rgdel")) { //[,rgdelxxxxxx]
                    int rightGoalIndex;
                    // Right goal removal, in the same order as the left one.
                    rightGoalIndex = Integer.parseInt(words[i-1].substring(5).trim());
                    activity.removeRightGoal(rightGoalIndex);
                    activity.refreshGoalPanel();
                } else if(words[i-1].contains("lgadd")) { //[,lgaddxxxxxxTTT] or [,lgaddxxxxxxTTF] or [,lgaddxxxxxxTFT] or [,lgaddxxxxxxTFF]
                    String leftScorer, leftAssist1, leftAssist2;
                    boolean leftAssist1On, leftAssist2On, leftScorerOn;
                    // Fixed two-character fields: scorer at 5 to 6, assist 1 at 7 to 8, assist 2
                    // at 9 to 10. For "lgadd102030TTF" this gives "10", "20" and "30"; a field
                    // shorter than eleven characters throws here and adds nothing.
                    leftScorer = words[i-1].substring(5,7);
                    leftAssist1 = words[i-1].substring(7,9);
                    leftAssist2 = words[i-1].substring(9,11);
                    // The flag triple is searched anywhere after the tag in the order TTT, TTF,
                    // TFT, TFF. The first match sets the two assist flags, the scorer flag is true
                    // in all four, and a field with none of them adds no goal. "lgadd102030TTF"
                    // takes the second branch: assist 1 on, assist 2 off.
                    if (words[i-1].substring(5).contains("TTT")) {
                        leftAssist1On = true;
                        leftAssist2On = true;
                        leftScorerOn = true;
                        activity.addLeftGoal(leftScorer, leftAssist1, leftAssist2, leftScorerOn, leftAssist1On, leftAssist2On);
                    } else if (words[i-1].substring(5).contains("TTF")) {
                        leftAssist1On = true;
                        leftAssist2On = false;
                        leftScorerOn = true;
                        activity.addLeftGoal(leftScorer, leftAssist1, leftAssist2, leftScorerOn, leftAssist1On, leftAssist2On);
                    } else if (words[i-1].substring(5).contains("TFT")) {
                        leftAssist1On = false;
                        leftAssist2On = true;
                        leftScorerOn = true;
                        activity.addLeftGoal(leftScorer, leftAssist1, leftAssist2, leftScorerOn, leftAssist1On, leftAssist2On);
                    } else if (words[i-1].substring(5).contains("TFF")) {
                        leftAssist1On = false;
                        leftAssist2On = false;
                        leftScorerOn = true;
                        activity.addLeftGoal(leftScorer, leftAssist1, leftAssist2, leftScorerOn, leftAssist1On, leftAssist2On);
                    }
                } else if(words[i-1].contains("rgadd")) { //[,rgaddxxxxxxTTT] or [,rgaddxxxxxxTTF] or [,rgaddxxxxxxTFT] or [,rgaddxxxxxxTFF]
                    String rightScorer, rightAssist1, rightAssist2;
                    boolean rightAssist1On, rightAssist2On, rightScorerOn;
                    // Same positions and flag order as the left goal branch.
                    rightScorer = words[i-1].substring(5,7);
                    rightAssist1 = words[i-1].substring(7,9);
                    rightAssist2 = words[i-1].substring(9,11);
                    if (words[i-1].substring(5).contains("TTT")) {
                        rightAssist1On = true;
                        rightAssist2On = true;
                        rightScorerOn = true;
                        activity.addRightGoal(rightScorer, rightAssist1, rightAssist2, rightScorerOn, rightAssist1On, rightAssist2On);
                    } else if (words[i-1].substring(5).contains("TTF")) {
                        rightAssist1On = true;
                        rightAssist2On = false;
                        rightScorerOn = true;
                        activity.addRightGoal(rightScorer, rightAssist1, rightAssist2, rightScorerOn, rightAssist1On, rightAssist2On);
                    } else if (words[i-1].substring(5).contains("TFT")) {
                        rightAssist1On = false;
                        rightAssist2On = true;
                        rightScorerOn = true;
                        activity.addRightGoal(rightScorer, rightAssist1, rightAssist2, rightScorerOn, rightAssist1On, rightAssist2On);
                    } else if (words[i-1].substring(5).contains("TFF")) {
                        rightAssist1On = false;
                        rightAssist2On = false;
                        rightScorerOn = true;
                        activity.addRightGoal(rightScorer, rightAssist1, rightAssist2, rightScorerOn, rightAssist1On, rightAssist2On);
                    }


                }
                } catch (NumberFormatException e) {
                } catch (IndexOutOfBoundsException e) {
                }
            }

            // The keyword checks below scan the whole received chunk rather than single fields,
            // and they run after the field loop, so field updates in the same chunk apply first.
            // None excludes another: each keyword present fires its action once, however often it
            // appears, in the order written here.
            if (incoming.contains("click_timer")) {
                activity.toggleTimers();
            }

            if (incoming.contains("left_up")) {
                activity.incrementLeftScore();
            }

            if (incoming.contains("left_down")) {
                activity.decrementLeftScore();
            }

            if (incoming.contains("right_up")) {
                activity.incrementRightScore();
            }

            if (incoming.contains("right_down")) {
                activity.decrementRightScore();
            }

            if (incoming.contains("minite_up")) {
                activity.plusMinute(1);
            }

            if (incoming.contains("minite_down")) {
                activity.minusMinute(1);
            }

            if (incoming.contains("second_up")) {
                activity.plusSecond(1);
            }

            if (incoming.contains("second_down")) {
                activity.minusSecond(1);
            }

            if (incoming.contains("reset_timer")) {
                activity.resetClock(1);
            }

            if (incoming.contains("reset_score")) {
                activity.resetScoreCounts();
            }

            if (incoming.contains("reset_penalty")) {
                activity.clearAllPenalties(1);
            }

            if (incoming.contains("reset_all")) {
                activity.resetMatch(1);
            }

            if (incoming.contains("change_score")) {
                activity.swapSides();
            }

            if (incoming.contains("left_timeout_start")) {
                // Left timeouts pass 1 and right timeouts pass 2 to the same startTimeout method.
                activity.startTimeout(1);
            }

            if (incoming.contains("left_timeout_reset")) {
                activity.resetLeftTimeoutCount();
            }

            if (incoming.contains("right_timeout_start")) {
                activity.startTimeout(2);
            }

            if (incoming.contains("right_timeout_reset")) {
                activity.resetRightTimeoutCount();
            }

            if (incoming.contains("left_timeout_plus")) {
                activity.nextLeftTimeout();
            }

            if (incoming.contains("left_timeout_minus")) {
                activity.previousLeftTimeout();
            }

            if (incoming.contains("right_timeout_plus")) {
                activity.nextRightTimeout();
            }

            if (incoming.contains("right_timeout_minus")) {
                activity.previousRightTimeout();
            }

            if (incoming.contains("left_minor_reset")) {
                activity.shortenLeftPenalty();
            }

            if (incoming.contains("right_minor_reset")) {
                activity.shortenRightPenalty();
            }

            if (incoming.contains("left_shots_up")) {
                activity.incrementLeftShots();
            }

            if (incoming.contains("right_shots_up")) {
                activity.incrementRightShots();
            }

            if (incoming.contains("click_scorer")) {
                activity.toggleScorerPanel();
            }

            if (incoming.contains("period_plus")) {
                activity.increasePeriod();
            }

            if (incoming.contains("period_minus")) {
                activity.decreasePeriod();
            }

            if (incoming.contains("next_period")) {
                activity.startNextPeriod(1);
            }

            if (incoming.contains("finish_timeout")) {
                activity.endTimeout(1);
            }

            if (incoming.contains("buzzer_button_action_down")) {
                // The horn runs from the down keyword until the up keyword; a chunk holding both
                // starts it and then stops it, in that order.
                activity.startHorn();
            }

            if (incoming.contains("buzzer_button_action_up")) {
                activity.stopHorn();
            }

            if (incoming.contains("start_interval")) {
                activity.startInterval(1);
            }

            if (incoming.contains("reset_mirror")) {
                // Sends the reduced state of sendMirrorState; nothing goes out unless ready is
                // already set.
                sendMirrorState();
            }

            if (incoming.contains("init_status")) {
                // ready must be set before sendFullState, since every send in it goes through
                // sendIfReady.
                ready = true;
                sendFullState();
                // The landscape layout is applied only when layoutReady is false.
                if (!activity.layoutReady) {
                    activity.applyLandscapeLayout();
                }
            }
        }
    };

    /**
     * First listening slot: its accepted client goes to connections[0] and raises pendingConnect1.
     * ListenerThread2 to ListenerThread7 repeat this shape for slots 1 to 6, each with its own
     * toast and flag.
     */
    protected class ListenerThread1 extends Thread {

        protected final BluetoothServerSocket serverSocket;

        public ListenerThread1() {
            BluetoothServerSocket tmp = null;
            try {
                // Runs in the constructor, so the server socket is opened on the thread that calls
                // startNextListener, before this thread starts.
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", SPP_UUID);

            } catch (IOException e) {
                // On failure serverSocket stays null, run does nothing, and the failure is
                // recorded only in serverFailed.
                serverFailed = true;
            }
            serverSocket = tmp;
        }

        /**
         * Closing from another thread makes a blocked accept throw, which breaks the loop in run
         * and ends the thread.
         */
        public void closeServer() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            BluetoothSocket socket = null;
            if (serverSocket != null) {
                // This plain Thread has no Looper, so the toast is posted to mainHandler to be
                // shown there.
                mainHandler.post(new Runnable() {
                    public void run() {
                        showToast(R.string.message_server1);
                    }
                });

                while (true) {
                    try {
                        // Blocks until a client connects or the socket is closed; any exception
                        // ends the thread without accepting.
                        socket = serverSocket.accept();
                    } catch (Exception e) {
                        break;
                    }

                    if (socket != null) {
                        // The flag is raised before the ClientConnection starts, so its posted
                        // setup finds it.
                        pendingConnect1 = true;
                        // A leftover connection in this slot is closed and replaced by the new
                        // one.
                        if (connections[0] != null) {
                            connections[0].close();
                            connections[0] = null;
                        }

                        connections[0] = new ClientConnection(socket);
                        connections[0].start();
                        try {
                            // After one client is accepted the server socket is closed and the
                            // thread ends; the next slot is opened by the new ClientConnection
                            // through startNextListener, not here.
                            serverSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Slot 2: same steps as ListenerThread1 with connections[1], pendingConnect2 and
     * message_server2.
     */
    protected class ListenerThread2 extends Thread {

        protected BluetoothServerSocket serverSocket;

        public ListenerThread2() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", SPP_UUID);
            } catch (IOException e) {
                serverFailed = true;
            }
            serverSocket = tmp;
        }

        public void closeServer() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            BluetoothSocket socket = null;
            if (serverSocket != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        showToast(R.string.message_server2);
                    }
                });

                while (true) {
                    try {
                        socket = serverSocket.accept();
                    } catch (Exception e) {
                        break;
                    }

                    if (socket != null) {
                        pendingConnect2 = true;

                        if (connections[1] != null) {
                            connections[1].close();
                            connections[1] = null;
                        }

                        connections[1] = new ClientConnection(socket);
                        connections[1].start();
                        try {
                            serverSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Slot 3: same steps with connections[2], pendingConnect3 and message_server3.
     */
    protected class ListenerThread3 extends Thread {
        protected BluetoothServerSocket serverSocket;

        public ListenerThread3() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", SPP_UUID);
            } catch (IOException e) {
                serverFailed = true;
            }
            serverSocket = tmp;
        }

        public void closeServer() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            BluetoothSocket socket = null;
            if (serverSocket != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        showToast(R.string.message_server3);
                    }
                });

                while (true) {
                    try {
                        socket = serverSocket.accept();
                    } catch (Exception e) {
                        break;
                    }

                    if (socket != null) {
                        pendingConnect3 = true;

                        if (connections[2] != null) {
                            connections[2].close();
                            connections[2] = null;
                        }

                        connections[2] = new ClientConnection(socket);
                        connections[2].start();
                        try {
                            serverSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Slot 4: same steps with connections[3], pendingConnect4 and message_server4.
     */
    protected class ListenerThread4 extends Thread {
        protected BluetoothServerSocket serverSocket;

        public ListenerThread4() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", SPP_UUID);
            } catch (IOException e) {
                serverFailed = true;
            }
            serverSocket = tmp;
        }

        public void closeServer() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            BluetoothSocket socket = null;
            if (serverSocket != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        showToast(R.string.message_server4);
                    }
                });

                while (true) {
                    try {
                        socket = serverSocket.accept();
                    } catch (Exception e) {
                        break;
                    }

                    if (socket != null) {
                        pendingConnect4 = true;

                        if (connections[3] != null) {
                            connections[3].close();
                            connections[3] = null;
                        }

                        connections[3] = new ClientConnection(socket);
                        connections[3].start();
                        try {
                            serverSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Slot 5: same steps with connections[4], pendingConnect5 and message_server5.
     */
    protected class ListenerThread5 extends Thread {
        protected BluetoothServerSocket serverSocket;

        public ListenerThread5() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", SPP_UUID);
            } catch (IOException e) {
                serverFailed = true;
            }
            serverSocket = tmp;
        }

        public void closeServer() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            BluetoothSocket socket = null;
            if (serverSocket != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        showToast(R.string.message_server5);
                    }
                });

                while (true) {
                    try {
                        socket = serverSocket.accept();
                    } catch (Exception e) {
                        break;
                    }

                    if (socket != null) {
                        pendingConnect5 = true;

                        if (connections[4] != null) {
                            connections[4].close();
                            connections[4] = null;
                        }

                        connections[4] = new ClientConnection(socket);
                        connections[4].start();
                        try {
                            serverSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Slot 6: same steps with connections[5], pendingConnect6 and message_server6.
     */
    protected class ListenerThread6 extends Thread {
        protected BluetoothServerSocket serverSocket;

        public ListenerThread6() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", SPP_UUID);
            } catch (IOException e) {
                serverFailed = true;
            }
            serverSocket = tmp;
        }

        public void closeServer() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            BluetoothSocket socket = null;
            if (serverSocket != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        showToast(R.string.message_server6);
                    }
                });

                while (true) {
                    try {
                        socket = serverSocket.accept();
                    } catch (Exception e) {
                        break;
                    }

                    if (socket != null) {
                        pendingConnect6 = true;

                        if (connections[5] != null) {
                            connections[5].close();
                            connections[5] = null;
                        }

                        connections[5] = new ClientConnection(socket);
                        connections[5].start();
                        try {
                            serverSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Slot 7, the last one: same steps with connections[6], pendingConnect7 and message_server7.
     */
    protected class ListenerThread7 extends Thread {
        protected BluetoothServerSocket serverSocket;

        public ListenerThread7() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", SPP_UUID);
            } catch (IOException e) {
                serverFailed = true;
            }
            serverSocket = tmp;
        }

        public void closeServer() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            BluetoothSocket socket = null;
            if (serverSocket != null) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        showToast(R.string.message_server7);
                    }
                });

                while (true) {
                    try {
                        socket = serverSocket.accept();
                    } catch (Exception e) {
                        break;
                    }

                    if (socket != null) {
                        pendingConnect7 = true;

                        if (connections[6] != null) {
                            connections[6].close();
                            connections[6] = null;
                        }

                        connections[6] = new ClientConnection(socket);
                        connections[6].start();
                        try {
                            serverSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Owns one accepted socket. Its run sets up the slot on the main handler and then reads text
     * until the stream ends; write sends bytes and, on failure, tears the slot down.
     */
    protected class ClientConnection extends Thread {
        protected final BluetoothSocket socket;
        protected final InputStream input;
        protected final OutputStream output;
        /**
         * Set on the main handler during setup to one of connect1 to connect7; write uses it to
         * find its own slot after a failure.
         */
        protected String connectTag;

        public ClientConnection(BluetoothSocket sock) {
            socket = sock;
            InputStream tmpin = null;
            OutputStream tmpout = null;

            // If either stream cannot be obtained, the matching field stays null.
            try {
                tmpin = socket.getInputStream();
                tmpout = socket.getOutputStream();
            } catch (IOException e) {
            }

            input = tmpin;
            output = tmpout;
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        /**
         * Writes raw bytes with no framing; messages are told apart only by the leading commas
         * that callers add.
         */
        public void write(byte[] data) {
            try {
                output.write(data);
            } catch (IOException e) {
                // The failure is handled on the main handler, where connectTag, set during setup,
                // picks which connected flag to clear and which slot closeSlot frees; before setup
                // has run the tag is null and nothing changes.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (connectTag == "connect1") {
                            getOuter().connected1 = false;
                            getOuter().showToast(R.string.message_disconnect1);
                            closeSlot(0);
                        } else if (connectTag == "connect2") {
                            getOuter().connected2 = false;
                            getOuter().showToast(R.string.message_disconnect2);
                            closeSlot(1);
                        } else if (connectTag == "connect3") {
                            getOuter().connected3 = false;
                            getOuter().showToast(R.string.message_disconnect3);
                            closeSlot(2);
                        } else if (connectTag == "connect4") {
                            getOuter().connected4 = false;
                            getOuter().showToast(R.string.message_disconnect4);
                            closeSlot(3);
                        } else if (connectTag == "connect5") {
                            getOuter().connected5 = false;
                            getOuter().showToast(R.string.message_disconnect5);
                            closeSlot(4);
                        } else if (connectTag == "connect6") {
                            getOuter().connected6 = false;
                            getOuter().showToast(R.string.message_disconnect6);
                            closeSlot(5);
                        } else if (connectTag == "connect7") {
                            getOuter().connected7 = false;
                            getOuter().showToast(R.string.message_disconnect7);
                            closeSlot(6);
                        }
                    }
                });
            }
        }

        public void run() {
            // Setup runs on the main handler, posted before reading starts.
            mainHandler.post(new Runnable() {
                public void run() {
                    // Each new connection clears ready, so sendIfReady stays silent until a client
                    // sends init_status.
                    ready = false;
                    // The lowest raised pending flag is claimed; with one listener accepting at a
                    // time that is this connection's own slot. The connected flag is set before
                    // the announcement, so the new client receives it too.
                    if (pendingConnect1) {
                        pendingConnect1 = false;
                        showToast(R.string.message_connect1);
                        connected1 = true;
                        sendToConnections("modeM ads connect1");
                        connectTag = "connect1";
                    } else if (pendingConnect2) {
                        pendingConnect2 = false;
                        showToast(R.string.message_connect2);
                        connected2 = true;
                        sendToConnections("modeM ads connect2");
                        connectTag = "connect2";
                    } else if (pendingConnect3) {
                        pendingConnect3 = false;
                        showToast(R.string.message_connect3);
                        connected3 = true;
                        sendToConnections("modeM ads connect3");
                        connectTag = "connect3";
                    } else if (pendingConnect4) {
                        pendingConnect4 = false;
                        showToast(R.string.message_connect4);
                        connected4 = true;
                        sendToConnections("modeM ads connect4");
                        connectTag = "connect4";
                    } else if (pendingConnect5) {
                        pendingConnect5 = false;
                        showToast(R.string.message_connect5);
                        connected5 = true;
                        sendToConnections("modeM ads connect5");
                        connectTag = "connect5";
                    } else if (pendingConnect6) {
                        pendingConnect6 = false;
                        showToast(R.string.message_connect6);
                        connected6 = true;
                        sendToConnections("modeM ads connect6");
                        connectTag = "connect6";
                    } else if (pendingConnect7) {
                        pendingConnect7 = false;
                        showToast(R.string.message_connect7);
                        connected7 = true;
                        sendToConnections("modeM ads connect7");
                        connectTag = "connect7";
                    } else {
                        // With no pending flag no slot is marked, but serving is still enabled and
                        // the next listener started.
                        enableServing();
                        startNextListener();
                        return;
                    }

                    // Each connection switches the activity to display-only serving and opens the
                    // next free listener, so up to seven clients can join one after another.
                    enableServing();
                    startNextListener();
                }
            });

            // Each read returns at most 1024 bytes, which are decoded as UTF-8 and posted as one
            // message, so a message is whatever one read returned.
            byte[] buffer = new byte[1024];
            int bytes = 0;

            while (true) {
                try {
                    bytes = input.read(buffer);
                    // read returns -1 when the stream ends, which ends this thread.
                    if (bytes < 0) {
                        break;
                    }
                    String st = new String(buffer, 0, bytes, "UTF-8");
                    Message msg = Message.obtain();
                    msg.obj = st;
                    messageHandler.sendMessage(msg);
                } catch (IOException e) {
                    // An IOException, such as the one caused by close, also ends the thread.
                    break;
                }
            }
        }

        /**
         * Lets the Runnable posted from write reach the controller instance.
         */
        final BluetoothController getOuter() {
            return BluetoothController.this;
        }
    }

    /**
     * Sends one message to every connected slot, but only after ready is set; getBytes uses the
     * platform default charset. A failed write on one slot posts that slot's teardown and does not
     * stop the sends to the others.
     */
    public void sendIfReady(String message) {
        if(ready) {
            if (connected1) {
                connections[0].write(message.getBytes());
            }

            if (connected2) {
                connections[1].write(message.getBytes());
            }

            if (connected3) {
                connections[2].write(message.getBytes());
            }

            if (connected4) {
                connections[3].write(message.getBytes());
            }

            if (connected5) {
                connections[4].write(message.getBytes());
            }

            if (connected6) {
                connections[5].write(message.getBytes());
            }

            if (connected7) {
                connections[6].write(message.getBytes());
            }
        }
    }

    /**
     * Same fan-out as sendIfReady without the ready gate; connection setup uses it because ready
     * has just been cleared there.
     */
    public void sendToConnections(String message) {

        if (connected1) {
            connections[0].write(message.getBytes());
        }

        if (connected2) {
            connections[1].write(message.getBytes());
        }

        if (connected3) {
            connections[2].write(message.getBytes());
        }

        if (connected4) {
            connections[3].write(message.getBytes());
        }

        if (connected5) {
            connections[4].write(message.getBytes());
        }

        if (connected6) {
            connections[5].write(message.getBytes());
        }

        if (connected7) {
            connections[6].write(message.getBytes());
        }

    }

    public BluetoothController(DigitimerM ownerActivity) {
        activity = ownerActivity;
        // Until some client sends init_status, sendIfReady sends nothing.
        ready = false;

        resetFlags();

        IntentFilter filterState = new IntentFilter();
        filterState.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered before the adapter check, so the unregisterReceiver in
        // shutdown has something to remove even when no adapter exists.
        activity.registerReceiver(stateReceiver, filterState);

        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Without an adapter, pref_bluetooth is stored false and everything is shut down;
            // serverFailed is still false here, so shutdown never reaches adapter.isEnabled on the
            // null adapter.
            showToast(R.string.message_bluetooth_fail);
            SharedPreferences.Editor editor = DigitimerM.prefs.edit();
            editor.putBoolean("pref_bluetooth", false);
            editor.commit();
            shutdown();
            return;
        }

        // Takes the same path as a STATE_ON broadcast.
        onAdapterOn();
    }

    /**
     * A disabled adapter only triggers the enable request with request code 1; listening starts
     * once the STATE_ON broadcast calls this again with the adapter enabled.
     */
    public void onAdapterOn() {
        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, 1);
        } else {
            startNextListener();
            // Connected mode is set only on the branch where listening has started.
            activity.isConnectedMode = true;
        }
    }

    /**
     * Leaves connected and display-only modes and redraws, then clears flags before closing
     * sockets, so no send targets a slot that is being closed.
     */
    public void onAdapterOff() {
        activity.isConnectedMode = false;
        activity.displayOnly = false;
        activity.refreshViews();

        resetFlags();
        closeAllConnections();
        closeAllListeners();
        showToast(R.string.message_bluetooth_finish);
    }

    /**
     * Clears the connected and pending flags of all seven slots; ready is left as it is.
     */
    public void resetFlags() {
        connected1 = false;
        connected2 = false;
        connected3 = false;
        connected4 = false;
        connected5 = false;
        connected6 = false;
        connected7 = false;
        pendingConnect1 = false;
        pendingConnect2 = false;
        pendingConnect3 = false;
        pendingConnect4 = false;
        pendingConnect5 = false;
        pendingConnect6 = false;
        pendingConnect7 = false;
    }

    /**
     * Asks the user for discoverability, for 300 seconds, only when the adapter is not already
     * connectable and discoverable.
     */
    public void requestDiscoverable() {
        if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            activity.startActivity(discoverableIntent);
        }
    }

    /**
     * Switches the activity to display-only once, and redraws only on that change.
     */
    public void enableServing() {
        if (!activity.displayOnly) {
            activity.displayOnly = true;
            activity.refreshViews();
        }
    }

    /**
     * Starts the lowest-numbered listener whose field is null. Fields stay set after their thread
     * accepts, so with seven clients connected every field is set and only the full toast is
     * shown.
     */
    public void startNextListener() {

        if (listener1 == null) {
            listener1 = new ListenerThread1();
            listener1.start();
        } else if (listener2 == null) {
            listener2 = new ListenerThread2();
            listener2.start();
        } else if (listener3 == null) {
            listener3 = new ListenerThread3();
            listener3.start();
        } else if (listener4 == null) {
            listener4 = new ListenerThread4();
            listener4.start();
        } else if (listener5 == null) {
            listener5 = new ListenerThread5();
            listener5.start();
        } else if (listener6 == null) {
            listener6 = new ListenerThread6();
            listener6.start();
        } else if (listener7 == null) {
            listener7 = new ListenerThread7();
            listener7.start();
        } else {
            // Reached when all seven listener fields are set, whether they are waiting or already
            // connected.
            showToast(R.string.message_server_full);
        }
    }


    /**
     * Closes every client socket and empties the array; closing makes each reading thread's read
     * fail, which ends it.
     */
    public void closeAllConnections() {
        if (connections[0] != null) {
            connections[0].close();
            connections[0] = null;
        }

        if (connections[1] != null) {
            connections[1].close();
            connections[1] = null;
        }

        if (connections[2] != null) {
            connections[2].close();
            connections[2] = null;
        }

        if (connections[3] != null) {
            connections[3].close();
            connections[3] = null;
        }

        if (connections[4] != null) {
            connections[4].close();
            connections[4] = null;
        }

        if (connections[5] != null) {
            connections[5].close();
            connections[5] = null;
        }

        if (connections[6] != null) {
            connections[6].close();
            connections[6] = null;
        }
    }

    /**
     * Closes every server socket, which ends any listener still blocked in accept, and clears the
     * fields so startNextListener can reuse them.
     */
    public void closeAllListeners() {
        if (listener1 != null) {
            listener1.closeServer();
            listener1 = null;
        }

        if (listener2 != null) {
            listener2.closeServer();
            listener2 = null;
        }

        if (listener3 != null) {
            listener3.closeServer();
            listener3 = null;
        }

        if (listener4 != null) {
            listener4.closeServer();
            listener4 = null;
        }

        if (listener5 != null) {
            listener5.closeServer();
            listener5 = null;
        }

        if (listener6 != null) {
            listener6.closeServer();
            listener6 = null;
        }

        if (listener7 != null) {
            listener7.closeServer();
            listener7 = null;
        }

    }

    /**
     * slot is 0 to 6, matching connections[] and listener1 to listener7. A new listener is started
     * only when no listener thread is still waiting for a client.
     */
    public void closeSlot(int slot) {
        // The client socket is closed first, which ends its reading thread.
        if (connections[slot] != null) {
            connections[slot].close();
            connections[slot] = null;
        }

        // The slot's listener field is cleared so startNextListener can pick this slot again.
        switch (slot) {
            case 0:
                if (listener1 != null) {
                    listener1.closeServer();
                    listener1 = null;
                }
                break;
            case 1:
                if (listener2 != null) {
                    listener2.closeServer();
                    listener2 = null;
                }
                break;
            case 2:
                if (listener3 != null) {
                    listener3.closeServer();
                    listener3 = null;
                }
                break;
            case 3:
                if (listener4 != null) {
                    listener4.closeServer();
                    listener4 = null;
                }
                break;
            case 4:
                if (listener5 != null) {
                    listener5.closeServer();
                    listener5 = null;
                }
                break;
            case 5:
                if (listener6 != null) {
                    listener6.closeServer();
                    listener6 = null;
                }
                break;
            case 6:
                if (listener7 != null) {
                    listener7.closeServer();
                    listener7 = null;
                }
                break;
        }

        // A listener thread ends once it has accepted its client, so with all seven slots used
        // none is left waiting, and the freed slot is listened on again.
        if ((listener1 == null || !listener1.isAlive()) && (listener2 == null || !listener2.isAlive())
                && (listener3 == null || !listener3.isAlive()) && (listener4 == null || !listener4.isAlive())
                && (listener5 == null || !listener5.isAlive()) && (listener6 == null || !listener6.isAlive())
                && (listener7 == null || !listener7.isAlive())) {
            // Example: slots 1 to 3 connected and listener4 waiting. Dropping slot 2 clears
            // listener2, but listener4 is alive, so nothing starts here; when listener4 accepts,
            // its connection calls startNextListener, which picks listener2 as the first null
            // field.
            startNextListener();
        }
    }

    /**
     * Sends the whole scoreboard, one message per item in a fixed order, each a comma, a
     * five-character tag and a value; every send goes through sendIfReady, so nothing leaves
     * before ready is set.
     */
    public void sendFullState(){
        sendIfReady(",timer" + activity.timerString);
        if (activity.inInterval) {
            // The timer colour marker depends only on inInterval.
            sendIfReady(",timcowhite");
        } else {
            sendIfReady(",timcored");
        }
        sendIfReady(",lefsc" + activity.leftScoreText);
        sendIfReady(",rigsc" + activity.rightScoreText);
        sendIfReady(",lefna" + activity.leftTeamLabel.getText());
        sendIfReady(",rigna" + activity.rightTeamLabel.getText());
        sendIfReady(",perio" + activity.centerPeriod.getText());
        sendIfReady(",perte" + activity.centerDummyPeriod.getText());
        // Penalty totals are sent as decimal text through String.valueOf.
        sendIfReady(",lefad" + String.valueOf(activity.leftPenaltyTotal));
        sendIfReady(",rigad" + String.valueOf(activity.rightPenaltyTotal));
        if(activity.leftSlot1Active){
            sendIfReady(",lp1no" + activity.leftPenalty1No.getText().toString());
            sendIfReady(",lp1ti" + activity.leftSlot1TimeText);
        }else{
            // An inactive penalty slot sends fixed placeholder values instead of its labels.
            sendIfReady(",lp1noinvino");
            sendIfReady(",lp1ti0:00");
        }
        if(activity.leftSlot2Active){
            sendIfReady(",lp2no" + activity.leftPenalty2No.getText().toString());
            sendIfReady(",lp2ti" + activity.leftPenalty2TimeText);
        }else{
            sendIfReady(",lp2noinvino");
            sendIfReady(",lp2ti0:00");
        }
        if(activity.rightSlot1Active){
            sendIfReady(",rp1no" + activity.rightPenalty1NoLabel.getText().toString());
            sendIfReady(",rp1ti" + activity.rightPenalty1TimeText);
        }else{
            sendIfReady(",rp1noinvino");
            sendIfReady(",rp1ti0:00");
        }
        if(activity.rightSlot2Active){
            sendIfReady(",rp2no" + activity.rightPenalty2No.getText().toString());
            sendIfReady(",rp2ti" + activity.rightPenalty2TimeText);
        }else{
            sendIfReady(",rp2noinvino");
            sendIfReady(",rp2ti0:00");
        }
        sendIfReady(",lefti" + activity.leftTimeoutCountLabel.getText());
        sendIfReady(",rigti" + activity.rightTimeout.getText());
        sendIfReady(",lefsh" + activity.leftShotText);
        sendIfReady(",rigsh" + activity.rightShotText);
        // Goal markers depend on the scorer panel first and on goalEnabled second.
        if(activity.scorerShown) {
            if (activity.goalEnabled) {
                // The goal index is the sum of both counts. For example, leftScoreCount 2 and
                // rightScoreCount 1 read goalSides[3], and an index outside the array sends no goal
                // marker.
                int goalIndex = activity.leftScoreCount + activity.rightScoreCount;
                boolean inRange = goalIndex >= 0 && goalIndex < activity.goalSides.length;
                if(inRange && activity.goalSides[goalIndex] == "left") {
                    sendIfReady(",lefgovisiss");
                    sendIfReady(",riggoinviss");
                } else if (inRange && activity.goalSides[goalIndex] == "right") {
                    sendIfReady(",lefgoinviss");
                    sendIfReady(",riggovisiss");
                }
            } else {
                // When goalEnabled is false, only goalSides[0] decides which marker is visible.
                if(activity.goalSides[0] == "left") {
                    sendIfReady(",lefgovisiss");
                    sendIfReady(",riggoinviss");
                } else if (activity.goalSides[0] == "right") {
                    sendIfReady(",lefgoinviss");
                    sendIfReady(",riggovisiss");
                }
            }
        }else{
            // With the scorer panel hidden, both goal markers are sent invisible.
            sendIfReady(",lefgoinviss");
            sendIfReady(",riggoinviss");
        }
        if(activity.scorerShown){
            sendIfReady(",sscor" + activity.centerScorer.getText().toString());
            sendIfReady(",sass1" + activity.assist1Text.getText().toString());
            sendIfReady(",sass2" + activity.assist2Text.getText().toString());
        }else{
            sendIfReady(",sscorinviss");
            sendIfReady(",sass1inviss");
            sendIfReady(",sass2inviss");
        }
        if(activity.timeoutOverlayShown){
            sendIfReady(",timvivisiti");
            // Remaining timeout milliseconds are sent as whole seconds, last two digits, padded to
            // width 2: 45300 gives "45", 7000 gives " 7" and 125000 gives "25".
            sendIfReady(",timeo" + String.format("%1$2d", DigitimerM.timeoutRemainingMs/1000%100));
        }else{
            sendIfReady(",timviinviti");
        }
        // Setting markers are sent after the timeout overlay, one for centerMode and one for
        // goalEnabled.
        if(activity.centerMode){
            sendIfReady(",setcevisice");
        }else{
            sendIfReady(",setceinvice");
        }
        if(activity.goalEnabled){
            sendIfReady(",setgovisigo");
        }else{
            sendIfReady(",setgoinvigo");
        }
        // The configured timeout length uses the same seconds format; 30000 gives "30".
        sendIfReady(",timax" + String.format("%1$2d", activity.timeoutDuration/1000%100));
    }

    /**
     * Subset of sendFullState: scores, names, penalties, timeouts, shots and the scorer panel.
     * Timer, colour, period, timeout overlay, setting markers and timax are not sent, and an
     * inactive penalty slot sends nothing instead of placeholders.
     */
    public void sendMirrorState() {
        sendIfReady(",lefsc" + activity.leftScoreText);
        sendIfReady(",rigsc" + activity.rightScoreText);
        sendIfReady(",lefna" + activity.leftTeamLabel.getText());
        sendIfReady(",rigna" + activity.rightTeamLabel.getText());
        sendIfReady(",lefad" + String.valueOf(activity.leftPenaltyTotal));
        sendIfReady(",rigad" + String.valueOf(activity.rightPenaltyTotal));
        if(activity.leftSlot1Active){
            sendIfReady(",lp1no" + activity.leftPenalty1No.getText().toString());
            sendIfReady(",lp1ti" + activity.leftSlot1TimeText);
        }
        if(activity.leftSlot2Active){
            sendIfReady(",lp2no" + activity.leftPenalty2No.getText().toString());
            sendIfReady(",lp2ti" + activity.leftPenalty2TimeText);
        }
        if(activity.rightSlot1Active){
            sendIfReady(",rp1no" + activity.rightPenalty1NoLabel.getText().toString());
            sendIfReady(",rp1ti" + activity.rightPenalty1TimeText);
        }
        if(activity.rightSlot2Active){
            sendIfReady(",rp2no" + activity.rightPenalty2No.getText().toString());
            sendIfReady(",rp2ti" + activity.rightPenalty2TimeText);
        }
        sendIfReady(",lefti" + activity.leftTimeoutCountLabel.getText());
        sendIfReady(",rigti" + activity.rightTimeout.getText());
        sendIfReady(",lefsh" + activity.leftShotText);
        sendIfReady(",rigsh" + activity.rightShotText);
        if(activity.scorerShown) {
            if (activity.goalEnabled) {
                int goalIndex = activity.leftScoreCount + activity.rightScoreCount;
                boolean inRange = goalIndex >= 0 && goalIndex < activity.goalSides.length;
                if(inRange && activity.goalSides[goalIndex] == "left") {
                    sendIfReady(",lefgovisiss");
                    sendIfReady(",riggoinviss");
                } else if (inRange && activity.goalSides[goalIndex] == "right") {
                    sendIfReady(",lefgoinviss");
                    sendIfReady(",riggovisiss");
                }
            } else {
                if(activity.goalSides[0] == "left") {
                    sendIfReady(",lefgovisiss");
                    sendIfReady(",riggoinviss");
                } else if (activity.goalSides[0] == "right") {
                    sendIfReady(",lefgoinviss");
                    sendIfReady(",riggovisiss");
                }
            }
        }else{
            sendIfReady(",lefgoinviss");
            sendIfReady(",riggoinviss");
        }
        if(activity.scorerShown){
            sendIfReady(",sscor" + activity.centerScorer.getText().toString());
            sendIfReady(",sass1" + activity.assist1Text.getText().toString());
            sendIfReady(",sass2" + activity.assist2Text.getText().toString());
        }else{
            sendIfReady(",sscorinviss");
            sendIfReady(",sass1inviss");
            sendIfReady(",sass2inviss");
        }
    }

    /**
     * Full teardown: turns the adapter off only if a listener failed to open its server socket,
     * unregisters the receiver, leaves both activity modes and closes every slot and listener.
     */
    public void shutdown() {
        if (serverFailed && adapter.isEnabled()) {
            adapter.disable();
            serverFailed = false;
        }

        // Removes the receiver registered in the constructor.
        activity.unregisterReceiver(stateReceiver);
        activity.isConnectedMode = false;
        activity.displayOnly = false;

        resetFlags();
        closeAllConnections();
        closeAllListeners();
    }

    /**
     * Same teardown as shutdown, plus refreshViews, so the activity redraws after leaving
     * display-only mode.
     */
    public void stopAndReset() {
        if (serverFailed && adapter.isEnabled()) {
            adapter.disable();
            serverFailed = false;
        }

        activity.unregisterReceiver(stateReceiver);
        activity.isConnectedMode = false;
        activity.displayOnly = false;
        activity.refreshViews();

        resetFlags();
        closeAllConnections();
        closeAllListeners();
    }

    /**
     * Short toast on the activity; it needs a thread with a Looper, which is why the threads above
     * post it through mainHandler.
     */
    public void showToast(int resourceId) {
        Toast.makeText(activity, resourceId, Toast.LENGTH_SHORT).show();
    }
}
