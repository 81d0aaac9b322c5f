/*
 * Holds one More page entry. Its fields are final, and the intent is kept as passed in, so the
 * caller's reference to it stays live.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

/** An item of the More page: its title, icon and the screen it opens. */
final class MorePageItem {
	final String title;
	final int iconResource;
	final Intent action;

	MorePageItem(final String title, final int iconResource, final Intent action) {
		this.title = title;
		this.iconResource = iconResource;
		this.action = action;
	}
}
