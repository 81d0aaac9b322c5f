/*
 * Runs the invitation by SMS or by e-mail, as fixed at creation, when the confirm dialog's OK is
 * pressed; which button was pressed is ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class InviteConfirmListener implements DialogInterface.OnClickListener {
	final InviteFriendsActivity activity;
	final boolean sms;

	InviteConfirmListener(final InviteFriendsActivity activity, final boolean sms) {
		this.activity = activity;
		this.sms = sms;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.invite(sms);
	}
}
