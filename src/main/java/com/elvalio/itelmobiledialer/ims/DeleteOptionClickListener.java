package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class DeleteOptionClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	DeleteOptionClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View v) {
		// The target message comes from static fields of SendMessageActivity. Group messages are
		// found by groupId and others by pendingNumber; pendingId must be non-null in both cases.
		if (SendMessageActivity.isGroup == true)

			popup.store.deleteGroupMessage(SendMessageActivity.groupId,
					SendMessageActivity.pendingId.longValue());

		else

			popup.store.deleteMessage(SendMessageActivity.pendingNumber,
					SendMessageActivity.pendingId.longValue());

		Toast.makeText(popup.context, R.string.deleted, Toast.LENGTH_SHORT)
				.show();
		popup.dismiss();

	}
}
