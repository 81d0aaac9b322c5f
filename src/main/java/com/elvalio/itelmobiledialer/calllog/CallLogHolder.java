/*
 * Row holder kept as the row view's tag, so binding skips findViewById. The listeners read id from
 * it to learn which call a reused row now shows.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one calllog_items row and the id of the call shown in it. */
class CallLogHolder {
	CheckBox selectBox;
	LinearLayout itemLayout;
	LinearLayout headerLayout;
	TextView headerText;
	TextView nameText;
	TextView numberText;
	TextView timeText;
	TextView durationText;
	ImageView typeIcon;
	ImageView contactImage;
	boolean showHeader;
	long id;
}
