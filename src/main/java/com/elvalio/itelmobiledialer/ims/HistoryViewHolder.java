/*
 * Views and identity of one ImsHistoryAdapter conversation row, kept as the row view's tag.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A conversation row of ImsHistoryAdapter. */
final class HistoryViewHolder {
	ImageView contactImage;
	LinearLayout contentLayout;
	/**
	 * Null for one-to-one rows, whose number then serves as the selection key.
	 */
	String groupId;
	LinearLayout headerLayout;
	TextView headerText;
	TextView messageText;
	TextView nameText;
	TextView notificationText;
	String number;
	TextView numberText;
	CheckBox selectBox;
	TextView timeText;
	ImageView typeView;
}
