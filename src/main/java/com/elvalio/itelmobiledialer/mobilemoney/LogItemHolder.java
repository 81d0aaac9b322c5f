/*
 * Keeps one log row's views, its view type and its transaction id, so the adapter can reuse them
 * for that row.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.ImageView;
import android.widget.TextView;

final class LogItemHolder {
    int viewType;
    TextView nameView, numberView, timeView, amountView;
    ImageView typeIcon, contactImage;
    long transactionId;
}
