/*
 * Views of one people-selection row: picture, name, notice, selection box, state icon and status
 * text.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** A row of the people selection list. */
final class ContactViewHolder {
	ImageView contactImage;
	TextView nameText;
	TextView notificationText;
	CheckBox selectionBox;
	ImageView stateImage;
	TextView statusText;
}
