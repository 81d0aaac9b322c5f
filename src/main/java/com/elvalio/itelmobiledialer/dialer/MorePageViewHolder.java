/*
 * Caches a More grid cell's icon and title views, together with the intent the cell opens.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

final class MorePageViewHolder {
	ImageView iconImage;
	TextView titleText;
	Intent action;

	MorePageViewHolder(byte unused) {
	}
}
