/*
 * Runnable that sets a drawable resource as the background of the registration_status ImageView of
 * a MobileTopUpActivity when it is run.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class MobileTopUpSetStatusImageRunnable implements Runnable{
	MobileTopUpSetStatusImageRunnable(final MobileTopUpActivity activity, final int resourceId) {
		this.activity = activity;
		this.statusResId = resourceId;
	}
	@Override
	public final void run() {
		ImageView status = (ImageView)activity.findViewById(R.id.registration_status);
		status.setBackgroundResource(statusResId);
	}
	
	final MobileTopUpActivity activity;
	/**
	 * Drawable resource id, applied as the view's background rather than its image.
	 */
	final int statusResId;
}
