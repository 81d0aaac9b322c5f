/*
 * Row holder for VoipCallLogAdapter. newView fills the views and tags the row with the holder,
 * bindView refreshes showHeader and id, and the tick-box listener reaches id through the row's
 * tag.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one calllog_items row on the VoIP page and the id of the call shown in it. */
final class CallLogViewHolder {
	CheckBox checkBox;
	LinearLayout logItem;
	LinearLayout headerLayout;
	TextView headerText;
	TextView nameText;
	TextView numberText;
	TextView timeText;
	TextView durationText;
	ImageView typeIcon;
	ImageView photoView;
	/**
	 * Whether this row opens a new day and so shows the date header.
	 */
	boolean showHeader;
	/**
	 * The _id of the call last bound into this row.
	 */
	long id;
}
