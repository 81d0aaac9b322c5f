/*
 * Holds the views of one top-up log entry and its id. viewType tells a row, with its icons and
 * texts, from a header, which uses only the text view.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a top-up log row's views, or a header's text view.
 */
final class LogItemViewHolder {
	int viewType;
	TextView nameView;
	ImageView typeIcon;
	TextView numberView;
	TextView textView;
	ImageView contactImage;
	TextView amountView;
	long id;
}
