/*
 * Runs a Bluetooth RFCOMM server that lets up to seven remote clients mirror and drive the timer,
 * score and team display held by the Digitimer6 activity. Each slot has its own listener thread,
 * and when one accepts a client it hands the socket to a ConnectionThread. That thread's posted
 * setup marks the slot connected and starts the next free listener, so slots fill from 1 to 7.
 * Incoming text is passed to messageHandler, which applies team settings and commands to the
 * activity and echoes state back with sendToConnected. That output is held back by the ready flag
 * from each new connection until a client sends init_status, which triggers a full status
 * snapshot. Accept and read block on Bluetooth threads, while flag changes, toasts and slot
 * cleanup run through the handlers; disconnect or destroy tears everything down.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The constructor registers stateReceiver, and disconnect or destroy unregisters it. Android
 * throws when unregistering a receiver that is not registered, so only one of them should run per
 * instance, and the null-adapter path in the constructor already calls disconnect.
 */
public class BluetoothHub {
    private final Digitimer6 activity;
    /**
     * When true, handleMessage still applies team names and colors but skips every control command
     * and replies with ,blockcontrol instead; within this class it is only assigned false, in the
     * constructor.
     */
    boolean controlBlocked;
    /**
     * Stays null on a device without Bluetooth, in which case the constructor shuts the hub down
     * before any listener is created.
     */
    BluetoothAdapter adapter = null;
    /**
     * Service UUID registered by every listener; a client must connect with this same UUID to
     * reach any of the seven server slots.
     */
    protected static final UUID serviceUuid = UUID.fromString("12345678-0001-0001-0001-117ee74174e7");
    /**
     * Set on a ServerThread right after it accepts a client and cleared by the ConnectionThread's
     * posted setup, which takes the lowest-numbered flag that is set to decide which slot number
     * the new connection reports.
     */
    protected boolean pendingConnect1, pendingConnect2, pendingConnect3, pendingConnect4, pendingConnect5, pendingConnect6, pendingConnect7;
    /**
     * connectedN gates every write to connections[N-1] in broadcast and sendToConnected; it
     * becomes true in the posted setup and false on a write failure, on adapter shutdown or on
     * teardown.
     */
    protected boolean connected1, connected2, connected3, connected4, connected5, connected6, connected7;
    /**
     * Set when any listener constructor fails to open its server socket; disconnect and destroy
     * then switch the adapter off if it is still enabled, and clear the flag.
     */
    protected boolean listenFailed = false;
    /**
     * One field per server slot. Null means the slot is free for startNextServer, while a non-null
     * thread may be waiting in accept, or may already have ended after handing its client to
     * connections or after failing to listen.
     */
    protected ServerThread1 serverThread1;
    protected ServerThread2 serverThread2;
    protected ServerThread3 serverThread3;
    protected ServerThread4 serverThread4;
    protected ServerThread5 serverThread5;
    protected ServerThread6 serverThread6;
    protected ServerThread7 serverThread7;
    /**
     * Slot N's client lives at index N-1; when that slot's listener accepts again, the old entry
     * is closed before it is replaced.
     */
    protected ConnectionThread[] connections = new ConnectionThread[7];
    /**
     * Bound to the looper of the thread that builds the hub; Bluetooth threads post their toasts,
     * flag changes and slot cleanup here, so those run on that one thread.
     */
    protected final Handler mainHandler = new Handler();
    /**
     * While registered, an adapter turning on reruns enableBluetooth, which now finds the adapter
     * enabled and starts a listener; an adapter turning off tears down all sockets through
     * onBluetoothDisabled.
     */
    protected final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.bluetooth.adapter.action.STATE_CHANGED"
                    .equals(intent.getAction())) {
                int state = intent.getExtras().getInt(
                        BluetoothAdapter.EXTRA_STATE);
                if (state == BluetoothAdapter.STATE_ON) {
                    enableBluetooth();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    onBluetoothDisabled();
                }
            }
        }
    };

    /**
     * Unlike disconnect, this keeps stateReceiver registered, so switching Bluetooth on again
     * restarts listening; nulling every server field lets the next startNextServer begin again at
     * slot 1.
     */
    public void onBluetoothDisabled(){
        activity.bluetoothRunning = false;
        activity.displayTextShown = false;
        activity.updateLayoutMode();
        resetConnectionFlags();
        closeAllConnections();
        stopAllServers();
        showToast(R.string.message_bluetooth_finish);
    }

    //データを受け取った場合の処理
    final Handler messageHandler = new Handler(){
        // Runs on messageHandler's looper, once for each chunk that a ConnectionThread read.
        @Override
        public void handleMessage(Message receivedMessage) {
            // The text is whatever one read returned, decoded as UTF-8; it may carry several
            // comma-separated tokens and several commands at once.
            String message = (String) receivedMessage.obj;
            String[] messageArray = message.split(",");
            // Tokens are expected after commas, so element 0, the text before the first comma, is
            // skipped: i runs from 2 to length and reads index i-1. For ",lefcored,rignaTigers"
            // the split gives ["", "lefcored", "rignaTigers"], which sets the left color to red
            // and the right name to Tigers.
            for (int i = 2; i <= messageArray.length; i++) {
                // 送信
                if (messageArray[i-1].contains("lefco")) {
                    // substring(5) drops the five-letter key, so the value is everything after it
                    // in the token.
                    activity.leftTeamColor = messageArray[i-1].substring(5);
                    activity.applyColors();
                    // The applied value is echoed to every connected client so they all show the
                    // change; like all sendToConnected output, it is dropped while ready is false.
                    sendToConnected(",lefco" + activity.leftTeamColor);
                } else if (messageArray[i-1].contains("rigco")) {
                    activity.rightTeamColor = messageArray[i-1].substring(5);
                    activity.applyColors();
                    sendToConnected(",rigco" + activity.rightTeamColor);
                } else if (messageArray[i-1].contains("lefna")) {
                    activity.leftTeamText.setText(messageArray[i-1].substring(5));
                    // Names over eight characters get the long-name sizing; the length is read
                    // back from the view after setText.
                    if (activity.leftTeamText.getText().length() > 8) {
                        activity.fitLongNameSize(activity.leftTeamText);
                    } else {
                        activity.fitTextSize(activity.leftTeamText);
                    }
                    sendToConnected(",lefna" + activity.leftTeamText.getText());
                } else if (messageArray[i-1].contains("rigna")) {
                    activity.rightTeamText.setText(messageArray[i-1].substring(5));
                    if (activity.rightTeamText.getText().length() > 8) {
                        activity.fitLongNameSize(activity.rightTeamText);
                    } else {
                        activity.fitTextSize(activity.rightTeamText);
                    }
                    sendToConnected(",rigna" + activity.rightTeamText.getText());
                }
            }
            // Only the control commands are gated; the name and color tokens above, and
            // reset_mirror and init_status below, are handled even while control is blocked.
            if (!controlBlocked) {
                // Commands are matched with contains on the whole message rather than on the split
                // tokens, and each check is a separate if. A message holding several commands
                // therefore runs all of them in the order below, each at most once.
                if (message.contains("click_timer")) {
                    activity.toggleMainTimer();
                }
                if (message.contains("click_clocktimer")) {
                    activity.toggleClockTimer();
                }
                if (message.contains("left_up")) {
                    activity.incrementLeftScore();
                }
                if (message.contains("left_down")) {
                    activity.decrementLeftScore();
                }
                if (message.contains("right_up")) {
                    activity.incrementRightScore();
                }
                if (message.contains("right_down")) {
                    activity.decrementRightScore();
                }
                if (message.contains("minite_up")) {
                    activity.increaseMinute(1);
                }
                if (message.contains("minite_down")) {
                    activity.decreaseMinute(1);
                }
                if (message.contains("second_up")) {
                    activity.increaseSecond(1);
                }
                if (message.contains("second_down")) {
                    activity.decreaseSecond(1);
                }
                if (message.contains("reset_timer")) {
                    activity.resetPeriodTime(1);
                }
                if (message.contains("reset_score")) {
                    activity.resetScores();
                }
                if (message.contains("reset_all")) {
                    activity.resetAll(1);
                }
                if (message.contains("change_score")) {
                    activity.swapTeams();
                }
                if (message.contains("buzzer_button_action_down")) {
                    activity.startSound();
                }
                if (message.contains("buzzer_button_action_up")) {
                    activity.pauseSound();
                }
                if (message.contains("next_period")) {
                    activity.startNextPeriod(1);
                }
                if (message.contains("start_interval")) {
                    activity.startInterval(1);
                }
                if (message.contains("left_timeout_start")) {
                    activity.startLeftTimeout(1);
                }
                if (message.contains("left_timeout_reset")) {
                    activity.resetLeftTimeout();
                }
                if (message.contains("right_timeout_start")) {
                    activity.startRightTimeout(1);
                }
                if (message.contains("right_timeout_reset")) {
                    activity.resetRightTimeout();
                }
                if (message.contains("finish_timeout")) {
                    activity.finishTimeout();
                }
                if (message.contains("coin_frame")) {
                    activity.flipCoin(1);
                }
                if (message.contains("coin_visi")) {
                    // The three coin-area views only switch while display text is shown, and
                    // otherwise the request is ignored. coin_visi shows the coin frame and center
                    // text, coin_invi hides all three, and coin_clock shows only the clock layout.
                    if (activity.displayTextShown) {
                        activity.coinFrame.setVisibility(View.VISIBLE);
                        activity.clockLayout.setVisibility(View.INVISIBLE);
                        activity.centerButtonText.setVisibility(View.VISIBLE);
                    }
                }
                if (message.contains("coin_invi")) {
                    if (activity.displayTextShown) {
                        activity.coinFrame.setVisibility(View.INVISIBLE);
                        activity.clockLayout.setVisibility(View.INVISIBLE);
                        activity.centerButtonText.setVisibility(View.INVISIBLE);
                    }
                }
                if (message.contains("coin_clock")) {
                    if (activity.displayTextShown) {
                        activity.coinFrame.setVisibility(View.INVISIBLE);
                        activity.clockLayout.setVisibility(View.VISIBLE);
                        activity.centerButtonText.setVisibility(View.INVISIBLE);
                    }
                }
                // Each card token sets that side's card color before starting its penalty; if one
                // message names two colors for a side, the later check wins, in the order yellow,
                // red, green, and the penalty is started once per match.
                if (message.contains("left_timer_yellow")) {
                    activity.leftCardColor = "yellow";
                    activity.startLeftPenalty();
                }
                if (message.contains("right_timer_yellow")) {
                    activity.rightCardColor = "yellow";
                    activity.startRightPenalty();
                }
                if (message.contains("left_timer_red")) {
                    activity.leftCardColor = "red";
                    activity.startLeftPenalty();
                }
                if (message.contains("right_timer_red")) {
                    activity.rightCardColor = "red";
                    activity.startRightPenalty();
                }
                if (message.contains("left_timer_green")) {
                    activity.leftCardColor = "green";
                    activity.startLeftPenalty();
                }
                if (message.contains("right_timer_green")) {
                    activity.rightCardColor = "green";
                    activity.startRightPenalty();
                }
                if (message.contains("left_timer_finish")) {
                    activity.finishLeftPenalty();
                }
                if (message.contains("right_timer_finish")) {
                    activity.finishRightPenalty();
                }
            } else {
                // Sent, when ready, to every connected client and not only to the sender, because
                // the message carries only its text and not the connection it came from.
                sendToConnected(",blockcontrol");
            }
            // reset_mirror answers with sendPartialStatus, which leaves out the timer, period,
            // clock, coin and timeout settings.
            if (message.contains("reset_mirror")) {
                sendPartialStatus();
            }
            if (message.contains("init_status")) {
                // Setting ready before sendStatus is what lets the snapshot go out, since
                // sendToConnected drops everything while ready is false; ready then stays true
                // until the next client connects.
                ready = true;
                sendStatus();
            }
        }
    };

    /**
     * Clears both flag sets for all seven slots; sockets are closed separately by the callers, and
     * once every connected flag is false no write reaches a socket.
     */
    protected void resetConnectionFlags() {
        connected1 = connected2 = connected3 = connected4 = connected5 = connected6 = connected7 = false;
        pendingConnect1 = pendingConnect2 = pendingConnect3 = pendingConnect4 = pendingConnect5 = pendingConnect6 = pendingConnect7 = false;
    }



    /**
     * Owns one accepted client: run does the slot setup through mainHandler and then blocks
     * reading, while write is called from whichever thread is sending.
     */
    protected class ConnectionThread extends Thread{
        /**
         * Set in the posted setup to the connectN tag of the slot it took; write's failure handler
         * uses it to pick which flag and slot to clear, and matches nothing while it is still
         * unset.
         */
        protected String slotTag;
        protected final BluetoothSocket socket;
        protected final InputStream input;
        protected final OutputStream output;

        public ConnectionThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // If either stream cannot be obtained, the exception is ignored and that field is left
            // null.
            try{
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }
            input = tmpIn;
            output = tmpOut;
        }

        /**
         * Closing the socket also makes a read blocked in run throw, which ends that thread's
         * loop.
         */
        public void close(){
            try{
                socket.close();
            }catch(IOException e){
            }
        }

        /**
         * Write failures are not thrown to the caller; the cleanup is posted to mainHandler, so it
         * runs after the caller's current work on that thread, for example after the posted setup
         * has finished and set slotTag.
         */
        public void write(byte[] bytes){
            try{
                output.write(bytes);
            } catch(IOException e){
                mainHandler.post(new Runnable(){
                    public void run(){
                        if(slotTag == "connect1"){
                            connected1 = false;
                            showToast(R.string.message_disconnect1);
                            // closeSlot closes this socket and frees the slot's server field so
                            // that slot number can take a client again.
                            closeSlot(0);
                        }else if(slotTag == "connect2"){
                            connected2 = false;
                            showToast(R.string.message_disconnect2);
                            closeSlot(1);
                        }else if(slotTag == "connect3"){
                            connected3 = false;
                            showToast(R.string.message_disconnect3);
                            closeSlot(2);
                        }else if(slotTag == "connect4"){
                            connected4 = false;
                            showToast(R.string.message_disconnect4);
                            closeSlot(3);
                        }else if(slotTag == "connect5"){
                            connected5 = false;
                            showToast(R.string.message_disconnect5);
                            closeSlot(4);
                        }else if(slotTag == "connect6"){
                            connected6 = false;
                            showToast(R.string.message_disconnect6);
                            closeSlot(5);
                        }else if(slotTag == "connect7"){
                            connected7 = false;
                            showToast(R.string.message_disconnect7);
                            closeSlot(6);
                        }
                    }
                });
            }
        }

        //	データを受信するとwhile文中で起動し、ここの処理が実行される
        @Override
        public void run() {
            // The slot bookkeeping touches shared flags and the UI, so it is posted to
            // mainHandler; the read loop below starts at once without waiting for it.
            mainHandler.post(new Runnable() {
                public void run() {
                    // A new client resets ready, which holds back sendToConnected output to all
                    // clients until some client sends init_status.
                    ready = false;
                    // The first pending flag set, checked from 1 to 7, names this connection's
                    // slot. For example, when listener 2 accepts, it sets pendingConnect2; with
                    // pendingConnect1 clear, this branch is skipped and slot 2 is taken.
                    if(pendingConnect1){
                        pendingConnect1 = false;
                        showToast(R.string.message_connect1);
                        connected1 = true;
                        // broadcast ignores ready, so this announcement reaches every connected
                        // client, including the new one, whose connected flag was set just above.
                        broadcast("mode6 ads connect1");
                        slotTag = "connect1";
                    } else if(pendingConnect2) {
                        pendingConnect2 = false;
                        showToast(R.string.message_connect2);
                        connected2 = true;
                        broadcast("mode6 ads connect2");
                        slotTag = "connect2";
                    } else if(pendingConnect3) {
                        pendingConnect3 = false;
                        showToast(R.string.message_connect3);
                        connected3 = true;
                        broadcast("mode6 ads connect3");
                        slotTag = "connect3";
                    } else if(pendingConnect4) {
                        pendingConnect4 = false;
                        showToast(R.string.message_connect4);
                        connected4 = true;
                        broadcast("mode6 ads connect4");
                        slotTag = "connect4";
                    } else if(pendingConnect5) {
                        pendingConnect5 = false;
                        showToast(R.string.message_connect5);
                        connected5 = true;
                        broadcast("mode6 ads connect5");
                        slotTag = "connect5";
                    } else if(pendingConnect6) {
                        pendingConnect6 = false;
                        showToast(R.string.message_connect6);
                        connected6 = true;
                        broadcast("mode6 ads connect6");
                        slotTag = "connect6";
                    } else if(pendingConnect7) {
                        pendingConnect7 = false;
                        showToast(R.string.message_connect7);
                        connected7 = true;
                        broadcast("mode6 ads connect7");
                        slotTag = "connect7";
                    } else {
                        // With no pending flag, no slot is marked connected, yet the display is
                        // still switched on and the next listener is still started.
                        setConnectionReady();
                        startNextServer();
                        return;
                    }
                    setConnectionReady();
                    // Starting the next free listener after each connection keeps a listener
                    // waiting for the next client; once all seven fields are taken,
                    // startNextServer shows the full message instead.
                    startNextServer();
                }
            });
            // Each read returns up to 1024 bytes, and each chunk becomes one message, so text
            // split across two reads reaches handleMessage as two separate pieces.
            byte[] buffer = new byte[1024];
            while(true){
                try {
                    int bytes = input.read(buffer);
                    // End of stream (-1): the client closed its end, and this thread ends as on a
                    // read failure.
                    if (bytes < 0) {
                        break;
                    }
                    String readStr = new String(buffer, 0, bytes, "UTF-8");//文字列に変換

                    //受け取った文字列をどのように処理するかを
                    //Main側へ渡して行う
                    Message receivedMessage = Message.obtain();
                    receivedMessage.obj = readStr;
                    // sendMessage queues the text on messageHandler's looper, so all command
                    // handling runs on that thread, one message at a time.
                    messageHandler.sendMessage(receivedMessage);
                }catch (IOException e) {
                    // A failed read ends the thread without clearing any flags; the slot's
                    // connected flag is cleared only when a later write to this client fails.
                    break;
                }
            }
        }
    }

    /**
     * Listener for slot 1: it waits for one client, hands it to connections[0] and then closes its
     * server socket.
     */
    protected class ServerThread1 extends Thread{
        protected final BluetoothServerSocket serverSocket;

        /**
         * Runs on the thread that calls startNextServer, and the RFCOMM listener is opened there.
         * On failure, serverSocket stays null, listenFailed is set and run returns at once.
         */
        public ServerThread1 (){
            BluetoothServerSocket tmp = null;
            try{
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", serviceUuid);
            }catch(IOException e){
                listenFailed = true;
            }
            serverSocket = tmp;
        }

        public void close(){
            // Nothing to close when listening failed in the constructor.
            if(serverSocket == null)return;
            try{
                serverSocket.close();
            }catch(IOException e){}
        }

        public void run(){
            if(serverSocket == null)return;

            mainHandler.post(new Runnable(){
                public void run(){
                    showToast(R.string.message_server1);
                }
            });

            BluetoothSocket socket;
            // accept blocks until a client connects; closing the server socket from another thread
            // makes it throw, which ends this thread without touching any slot.
            while(true){
                try{
                    socket = serverSocket.accept();
                    if(socket != null)break;
                }catch(Exception e){
                    return;
                }
            }

            // The pending flag is set before the connection thread starts, so its posted setup can
            // find it.
            pendingConnect1 = true;
            // Any earlier client in this index is closed first, which ends its read loop.
            if(connections[0] != null){
                connections[0].close();
                connections[0] = null;
            }
            connections[0] = new ConnectionThread(socket);
            connections[0].start();
            try {
                // After one accept, this listener takes no more clients; the thread ends, but its
                // field stays non-null, so startNextServer moves on to the next slot.
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slot 2 listener, following the same steps as ServerThread1 with pendingConnect2 and
     * connections[1].
     */
    protected class ServerThread2 extends Thread{
        protected BluetoothServerSocket serverSocket;

        public ServerThread2(){
            BluetoothServerSocket tmp = null;
            try{
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", serviceUuid);
            }catch(IOException e){
                listenFailed = true;
            }
            serverSocket = tmp;
        }

        public void close(){
            if(serverSocket == null)return;
            try{
                serverSocket.close();
            }catch(IOException e){}
        }

        public void run(){
            if(serverSocket == null)return;

            mainHandler.post(new Runnable(){
                public void run(){
                    showToast(R.string.message_server2);
                }
            });

            BluetoothSocket socket;
            while(true){
                try{
                    socket = serverSocket.accept();
                    if(socket != null)break;
                }catch(Exception e){
                    return;
                }
            }

            pendingConnect2 = true;
            if(connections[1] != null){
                connections[1].close();
                connections[1] = null;
            }
            connections[1] = new ConnectionThread(socket);
            connections[1].start();
            try {
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Slot 3 listener, following the same steps as ServerThread1 with pendingConnect3 and
     * connections[2].
     */
    protected class ServerThread3 extends Thread{
        protected BluetoothServerSocket serverSocket;

        public ServerThread3(){
            BluetoothServerSocket tmp = null;
            try{
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", serviceUuid);
            }catch(IOException e){
                listenFailed = true;
            }
            serverSocket = tmp;
        }

        public void close(){
            if(serverSocket == null)return;
            try{
                serverSocket.close();
            }catch(IOException e){}
        }

        public void run(){
            if(serverSocket == null)return;

            mainHandler.post(new Runnable(){
                public void run(){
                    showToast(R.string.message_server3);
                }
            });

            BluetoothSocket socket;
            while(true){
                try{
                    socket = serverSocket.accept();
                    if(socket != null)break;
                }catch(Exception e){
                    return;
                }
            }

            pendingConnect3 = true;
            if(connections[2] != null){
                connections[2].close();
                connections[2] = null;
            }
            connections[2] = new ConnectionThread(socket);
            connections[2].start();
            try {
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slot 4 listener, following the same steps as ServerThread1 with pendingConnect4 and
     * connections[3].
     */
    protected class ServerThread4 extends Thread{
        protected BluetoothServerSocket serverSocket;

        public ServerThread4(){
            BluetoothServerSocket tmp = null;
            try{
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", serviceUuid);
            }catch(IOException e){
                listenFailed = true;
            }
            serverSocket = tmp;
        }

        public void close(){
            if(serverSocket == null)return;
            try{
                serverSocket.close();
            }catch(IOException e){}
        }

        public void run(){
            if(serverSocket == null)return;

            mainHandler.post(new Runnable(){
                public void run(){
                    showToast(R.string.message_server4);
                }
            });

            BluetoothSocket socket;
            while(true){
                try{
                    socket = serverSocket.accept();
                    if(socket != null)break;
                }catch(Exception e){
                    return;
                }
            }

            pendingConnect4 = true;
            if(connections[3] != null){
                connections[3].close();
                connections[3] = null;
            }
            connections[3] = new ConnectionThread(socket);
            connections[3].start();
            try {
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slot 5 listener, following the same steps as ServerThread1 with pendingConnect5 and
     * connections[4].
     */
    protected class ServerThread5 extends Thread{
        protected BluetoothServerSocket serverSocket;

        public ServerThread5(){
            BluetoothServerSocket tmp = null;
            try{
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", serviceUuid);
            }catch(IOException e){
                listenFailed = true;
            }
            serverSocket = tmp;
        }

        public void close(){
            if(serverSocket == null)return;
            try{
                serverSocket.close();
            }catch(IOException e){}
        }

        public void run(){
            if(serverSocket == null)return;

            mainHandler.post(new Runnable(){
                public void run(){
                    showToast(R.string.message_server5);
                }
            });

            BluetoothSocket socket;
            while(true){
                try{
                    socket = serverSocket.accept();
                    if(socket != null)break;
                }catch(Exception e){
                    return;
                }
            }

            pendingConnect5 = true;
            if(connections[4] != null){
                connections[4].close();
                connections[4] = null;
            }
            connections[4] = new ConnectionThread(socket);
            connections[4].start();
            try {
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slot 6 listener, following the same steps as ServerThread1 with pendingConnect6 and
     * connections[5].
     */
    protected class ServerThread6 extends Thread{
        protected BluetoothServerSocket serverSocket;

        public ServerThread6(){
            BluetoothServerSocket tmp = null;
            try{
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", serviceUuid);
            }catch(IOException e){
                listenFailed = true;
            }
            serverSocket = tmp;
        }

        public void close(){
            if(serverSocket == null)return;
            try{
                serverSocket.close();
            }catch(IOException e){}
        }

        public void run(){
            if(serverSocket == null)return;

            mainHandler.post(new Runnable(){
                public void run(){
                    showToast(R.string.message_server6);
                }
            });

            BluetoothSocket socket;
            while(true){
                try{
                    socket = serverSocket.accept();
                    if(socket != null)break;
                }catch(Exception e){
                    return;
                }
            }

            pendingConnect6 = true;
            if(connections[5] != null){
                connections[5].close();
                connections[5] = null;
            }
            connections[5] = new ConnectionThread(socket);
            connections[5].start();
            try {
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slot 7 listener, following the same steps as ServerThread1 with pendingConnect7 and
     * connections[6].
     */
    protected class ServerThread7 extends Thread{
        protected BluetoothServerSocket serverSocket;

        public ServerThread7(){
            BluetoothServerSocket tmp = null;
            try{
                tmp = adapter.listenUsingRfcommWithServiceRecord("Digitimer", serviceUuid);
            }catch(IOException e){
                listenFailed = true;
            }
            serverSocket = tmp;
        }

        public void close(){
            if(serverSocket == null)return;
            try{
                serverSocket.close();
            }catch(IOException e){}
        }

        public void run(){
            if(serverSocket == null)return;

            mainHandler.post(new Runnable(){
                public void run(){
                    showToast(R.string.message_server7);
                }
            });

            BluetoothSocket socket;
            while(true){
                try{
                    socket = serverSocket.accept();
                    if(socket != null)break;
                }catch(Exception e){
                    return;
                }
            }

            pendingConnect7 = true;
            if(connections[6] != null){
                connections[6].close();
                connections[6] = null;
            }
            connections[6] = new ConnectionThread(socket);
            connections[6].start();
            try {
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the display text the first time a client is set up; later calls find displayTextShown
     * already true and skip the layout update.
     */
    public void setConnectionReady() {
        if(!activity.displayTextShown) {
            activity.displayTextShown = true;
            activity.updateLayoutMode();
        }
    }

    /**
     * Closes and clears every client but leaves the connected flags as they are, so callers reset
     * those flags as well.
     */
    public void closeAllConnections(){
        if(connections[0] != null){
            connections[0].close();
            connections[0] = null;
        }
        if(connections[1] != null){
            connections[1].close();
            connections[1] = null;
        }
        if(connections[2] != null){
            connections[2].close();
            connections[2] = null;
        }
        if(connections[3] != null){
            connections[3].close();
            connections[3] = null;
        }
        if(connections[4] != null){
            connections[4].close();
            connections[4] = null;
        }
        if(connections[5] != null){
            connections[5].close();
            connections[5] = null;
        }
        if(connections[6] != null){
            connections[6].close();
            connections[6] = null;
        }
    }

    /**
     * Closing each listener aborts any blocked accept, and nulling the fields frees all seven
     * slots for startNextServer.
     */
    public void stopAllServers(){
        if(serverThread1 != null){
            serverThread1.close();
            serverThread1 = null;
        }
        if(serverThread2 != null){
            serverThread2.close();
            serverThread2 = null;
        }
        if(serverThread3 != null){
            serverThread3.close();
            serverThread3 = null;
        }
        if(serverThread4 != null){
            serverThread4.close();
            serverThread4 = null;
        }
        if(serverThread5 != null){
            serverThread5.close();
            serverThread5 = null;
        }
        if(serverThread6 != null){
            serverThread6.close();
            serverThread6 = null;
        }
        if(serverThread7 != null){
            serverThread7.close();
            serverThread7 = null;
        }
    }

    /**
     * Writes to every connected slot regardless of ready; it is used for the announcement of a new
     * connection.
     */
    public void broadcast(String message){
        if(connected1)connections[0].write(message.getBytes());
        if(connected2)connections[1].write(message.getBytes());
        if(connected3)connections[2].write(message.getBytes());
        if(connected4)connections[3].write(message.getBytes());
        if(connected5)connections[4].write(message.getBytes());
        if(connected6)connections[5].write(message.getBytes());
        if(connected7)connections[6].write(message.getBytes());
    }

    /**
     * Full snapshot, sent only once ready is true, with each token written separately to every
     * connected client; each token is a comma, a five-letter key and then the value.
     */
    public void sendStatus() {
        sendToConnected(",lefsc" + activity.leftScoreString);
        sendToConnected(",rigsc" + activity.rightScoreString);
        sendToConnected(",timer" + activity.timeText);
        sendToConnected(",lefna" + activity.leftTeamText.getText());
        sendToConnected(",lefti" + activity.leftTimeoutButton.getText());
        sendToConnected(",lefpc" + activity.leftPenaltyButton.getText());
        sendToConnected(",lefco" + activity.leftTeamColor);
        sendToConnected(",perio" + activity.periodText.getText());
        sendToConnected(",clock" + activity.clockDisplayText);
        // coinShowsHeads chooses whether heads or tails follows the coint key.
        if(activity.coinShowsHeads){
            sendToConnected(",cointheads");
        }else{
            sendToConnected(",cointtails");
        }
        sendToConnected(",rigna" + activity.rightTeamText.getText());
        sendToConnected(",rigti" + activity.rightTimeoutButton.getText());
        sendToConnected(",rigpc" + activity.rightPenaltyButton.getText());
        sendToConnected(",rigco" + activity.rightTeamColor);
        sendToConnected(",lefpe" + activity.leftPenaltyText.getText());
        sendToConnected(",rigpe" + activity.rightPenaltyText.getText());
        // Boolean states go out as SetTrue or SetFalse after their key.
        if(activity.timeoutActive) {
            sendToConnected(",settfSetTrue");
        } else {
            sendToConnected(",settfSetFalse");
        }
        sendToConnected(",settc" + activity.timeoutMaxCount);
        if(activity.leftPenaltyRunning) {
            sendToConnected(",setltSetTrue");
        } else {
            sendToConnected(",setltSetFalse");
        }
        if(activity.rightPenaltyRunning) {
            sendToConnected(",setrtSetTrue");
        } else {
            sendToConnected(",setrtSetFalse");
        }
        if(activity.mainTimerRunning) {
            sendToConnected(",settiSetTrue");
        } else {
            sendToConnected(",settiSetFalse");
        }
        // Yellow and red are reported as such; any other card color, including null, is reported
        // as green.
        if(activity.leftCardColor == "yellow") {
            sendToConnected(",lepcoyellow");
        } else if(activity.leftCardColor == "red") {
            sendToConnected(",lepcored");
        }else {
            sendToConnected(",lepcogreen");
        }
        if(activity.rightCardColor == "yellow") {
            sendToConnected(",ripcoyellow");
        } else if(activity.rightCardColor == "red") {
            sendToConnected(",ripcored");
        }else {
            sendToConnected(",ripcogreen");
        }

        // The timer color is white while an interval is active and red otherwise; the clock color
        // below is yellow while the shot clock runs and white otherwise.
        if(activity.intervalActive) {
            sendToConnected(",timcowhite");
        } else {
            sendToConnected(",timcored");
        }

        if(activity.shotClockRunning) {
            sendToConnected(",clocoyellow");
        } else {
            sendToConnected(",clocowhite");
        }
    }

    /**
     * Subset of sendStatus used for reset_mirror: scores, names, timeout and penalty buttons,
     * penalty texts, team and card colors, and the two penalty running flags, without the main
     * timer, period, clock, coin or timeout settings.
     */
    public void sendPartialStatus() {
        sendToConnected(",lefsc" + activity.leftScoreString);
        sendToConnected(",rigsc" + activity.rightScoreString);
        sendToConnected(",lefna" + activity.leftTeamText.getText());
        sendToConnected(",lefti" + activity.leftTimeoutButton.getText());
        sendToConnected(",lefpc" + activity.leftPenaltyButton.getText());
        sendToConnected(",lefco" + activity.leftTeamColor);
        sendToConnected(",rigna" + activity.rightTeamText.getText());
        sendToConnected(",rigti" + activity.rightTimeoutButton.getText());
        sendToConnected(",rigpc" + activity.rightPenaltyButton.getText());
        sendToConnected(",rigco" + activity.rightTeamColor);
        sendToConnected(",lefpe" + activity.leftPenaltyText.getText());
        sendToConnected(",rigpe" + activity.rightPenaltyText.getText());
        if(activity.leftPenaltyRunning) {
            sendToConnected(",setltSetTrue");
        } else {
            sendToConnected(",setltSetFalse");
        }
        if(activity.rightPenaltyRunning) {
            sendToConnected(",setrtSetTrue");
        } else {
            sendToConnected(",setrtSetFalse");
        }
        if(activity.leftCardColor == "yellow") {
            sendToConnected(",lepcoyellow");
        } else if(activity.leftCardColor == "red") {
            sendToConnected(",lepcored");
        }else {
            sendToConnected(",lepcogreen");
        }
        if(activity.rightCardColor == "yellow") {
            sendToConnected(",ripcoyellow");
        } else if(activity.rightCardColor == "red") {
            sendToConnected(",ripcored");
        }else {
            sendToConnected(",ripcogreen");
        }
    }


    /**
     * False after construction and after each new connection, until an init_status arrives; only
     * sendToConnected checks it.
     */
    protected boolean ready;
    /**
     * Same fan-out as broadcast, but it sends nothing while ready is false; a failing write is
     * cleaned up later through mainHandler, and the remaining slots are still written.
     */
    public void sendToConnected(String message) {
        if(ready) {
            if (connected1) connections[0].write(message.getBytes());
            if (connected2) connections[1].write(message.getBytes());
            if (connected3) connections[2].write(message.getBytes());
            if (connected4) connections[3].write(message.getBytes());
            if (connected5) connections[4].write(message.getBytes());
            if (connected6) connections[5].write(message.getBytes());
            if (connected7) connections[6].write(message.getBytes());
        }
    }

    /**
     * Closes one client and its server slot, from 0 to 6. A new listener is only started here when
     * no server thread is left waiting for a client.
     */
    public void closeSlot(int position){
        // Closing the client ends its read loop; the slot's connected flag must already be cleared
        // by the caller, as write's failure handler does.
        if(connections[position] != null){
            connections[position].close();
            connections[position] = null;
        }
        // Nulling the server field frees this slot number. For example, with clients on slots 1
        // and 2 and listener 3 waiting, a failure on slot 1 starts no listener here because
        // listener 3 is alive; when 3 accepts, its setup calls startNextServer, which reopens slot
        // 1.
        switch(position){
            case 0:
                if(serverThread1 != null){
                    serverThread1.close();
                    serverThread1 = null;
                }
                break;
            case 1:
                if(serverThread2 != null){
                    serverThread2.close();
                    serverThread2 = null;
                }
                break;
            case 2:
                if(serverThread3 != null){
                    serverThread3.close();
                    serverThread3 = null;
                }
                break;
            case 3:
                if(serverThread4 != null){
                    serverThread4.close();
                    serverThread4 = null;
                }
                break;
            case 4:
                if(serverThread5 != null){
                    serverThread5.close();
                    serverThread5 = null;
                }
                break;
            case 5:
                if(serverThread6 != null){
                    serverThread6.close();
                    serverThread6 = null;
                }
                break;
            case 6:
                if(serverThread7 != null){
                    serverThread7.close();
                    serverThread7 = null;
                }
                break;
        }
        // A server thread ends once it has accepted its client. When none is still running, as
        // when every slot has been cleared or all seven were in use, one listener is restarted so
        // new clients can still connect.
        if((serverThread1 == null || !serverThread1.isAlive()) && (serverThread2 == null || !serverThread2.isAlive())
                && (serverThread3 == null || !serverThread3.isAlive()) && (serverThread4 == null || !serverThread4.isAlive())
                && (serverThread5 == null || !serverThread5.isAlive()) && (serverThread6 == null || !serverThread6.isAlive())
                && (serverThread7 == null || !serverThread7.isAlive()))startNextServer();
    }

    public BluetoothHub(Digitimer6 activity) {
        this.activity = activity;
        controlBlocked = false;
        // Because ready starts false, sendToConnected sends nothing until a client asks with
        // init_status.
        ready = false;

        resetConnectionFlags();

        // The receiver is registered before the adapter check, and the null-adapter path below
        // unregisters it again through disconnect.
        activity.registerReceiver(stateReceiver, new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED));
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, the preference is switched off so the feature stays disabled
        // on later starts, and no listener is set up.
        if (adapter == null) {
            showToast(R.string.message_bluetooth_fail);
            SharedPreferences.Editor editor = Digitimer6.prefs.edit();
            editor.putBoolean("pref_bluetooth", false);
            editor.commit();
            // listenFailed is still false at this point, so disconnect skips the null adapter; it
            // only unregisters the receiver and clears state.
            disconnect();
            return;
        }
        enableBluetooth();
    }

    /**
     * If the adapter is off, the system enable request is started with request code 1 and nothing
     * else happens here; once the adapter reports STATE_ON, stateReceiver calls this again, and
     * the else branch starts listening.
     */
    public void enableBluetooth(){
        if (!adapter.isEnabled()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, 1);
        }else{
            startNextServer();
            activity.bluetoothRunning = true;
        }
    }

    /**
     * Starts the listener of the lowest-numbered free slot, whose constructor opens the server
     * socket on this thread before start. When all seven fields are set, whether their threads are
     * waiting or finished, only the full toast is shown.
     */
    public void startNextServer(){
        Thread thread;
        if(serverThread1 == null){
            serverThread1 = new ServerThread1();
            thread = serverThread1;
        }else if(serverThread2 == null){
            serverThread2 = new ServerThread2();
            thread = serverThread2;
        }else if(serverThread3 == null){
            serverThread3 = new ServerThread3();
            thread = serverThread3;
        }else if(serverThread4 == null){
            serverThread4 = new ServerThread4();
            thread = serverThread4;
        }else if(serverThread5 == null){
            serverThread5 = new ServerThread5();
            thread = serverThread5;
        }else if(serverThread6 == null) {
            serverThread6 = new ServerThread6();
            thread = serverThread6;
        }else if(serverThread7 == null) {
            serverThread7 = new ServerThread7();
            thread = serverThread7;
        }else{
            showToast(R.string.message_server_full);
            return ;
        }
        thread.start();
    }

    /**
     * Asks for discoverability only when the scan mode is not already connectable and
     * discoverable; otherwise it does nothing.
     */
    public void requestDiscoverable(){
        if(adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300); /* 300sec */
            activity.startActivity(intent);
        }
    }

    /**
     * If a listener ever failed to open, the adapter is switched off while it is enabled. The
     * method then unregisters stateReceiver, so later adapter state changes go unhandled, and
     * unlike destroy it leaves the layout as it is.
     */
    public void disconnect() {
        if (listenFailed) {
            if (adapter.isEnabled()) {
                adapter.disable();
                listenFailed = false;
            }
        }
        activity.unregisterReceiver(stateReceiver);
        activity.bluetoothRunning = false;
        activity.displayTextShown = false;
        resetConnectionFlags();
        closeAllConnections();
        stopAllServers();
    }

    /**
     * Same teardown as disconnect, plus updateLayoutMode, so the screen reflects displayTextShown
     * being cleared.
     */
    public void destroy(){
        if (listenFailed) {
            if (adapter.isEnabled()) {
                adapter.disable();
                listenFailed = false;
            }
        }
        activity.unregisterReceiver(stateReceiver);
        activity.bluetoothRunning = false;
        activity.displayTextShown = false;
        activity.updateLayoutMode();
        resetConnectionFlags();
        closeAllConnections();
        stopAllServers();
    }

    /**
     * Toast.makeText needs a thread with a Looper, and the Bluetooth threads in this class reach
     * it only through mainHandler.
     */
    public void showToast(int id){
        Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
    }
}
