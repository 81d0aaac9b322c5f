/*
 * Keeps one conversation row's views so the adapter does not look them up again. It also keeps
 * groupId and number, the two keys SelectAllClickListener chooses between.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A conversation row of HistoryCursorAdapter. */
final class ViewHolder {
	ImageView contactImage;
	LinearLayout contentLayout;
	TextView contentText;
	String groupId;
	String number;
	LinearLayout headerLayout;
	TextView headerText;
	TextView nameText;
	TextView notificationText;
	TextView numberText;
	CheckBox selectBox;
	TextView timeText;
	ImageView typeIcon;
}
