/*
 * Runs on its own thread for one socket. It reads UTF-8 lines and passes each, with the socket, to
 * session.onReply, until readLine returns null or throws. Afterwards it tears the session down
 * only if the session still holds this socket. A reader for an older connection therefore ends
 * quietly and leaves the newer one alone.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

/** Reads the server's reply lines for the session until the connection ends. */
final class ReplyReader implements Runnable {
    final Activity activity;
    private final SessionState session;
    private final Socket socket;

    ReplyReader(SessionState session, Socket socket) {
        // Taken from the session at construction, for the toast posted when the connection ends.
        this.activity = session.activity;
        this.session = session;
        this.socket = socket;
    }

    @Override
    public final void run() {
        try {
            // Lines are read as UTF-8 whatever the device's default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                Log.d("LogMobileMoney", "reply: " + line);
                session.onReply(line, socket);
            }
        } catch (Exception e) {
            Log.d("LogMobileMoney", "connection ended: " + e);
        }
        // the server closed it, not disconnect()
        if (session.socket == socket) {
            session.disconnect();
            // A toast must be shown on the UI thread, so it is handed over rather than shown here.
            activity.runOnUiThread(new ReplyReaderClosedToast(this));
        }
    }
}
