/*
 * Turns one request's fields into a single '|'-joined, newline-ended UTF-8 line and writes and
 * flushes it on the connection's output stream. A failed write is logged, and
 * RequestWriterClosedToast is posted to the activity's UI thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;

/** Writes the requests of one connection, one line each. */
final class RequestWriter {
    final Activity activity;
    private final OutputStream out;

    RequestWriter(Activity activity, OutputStream out) {
        this.activity = activity;
        this.out = out;
    }

    /**
     * synchronized, so lines from threads sending at the same time never interleave on the stream.
     */
    final synchronized void send(String... fields) {
        StringBuilder line = new StringBuilder();
        for (String field : fields) {
            // A '|' inside a field becomes a space and null becomes empty, so the line always
            // holds one field per argument: send("A", null, "x|y") writes "A||x y".
            line.append(line.length() > 0 ? "|" : "").append(field == null ? "" : field.replace('|', ' '));
        }
        try {
            out.write(line.append('\n').toString().getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            Log.d("LogMobileMoney", "send failed: " + e);
            activity.runOnUiThread(new RequestWriterClosedToast(this));
        }
    }
}
