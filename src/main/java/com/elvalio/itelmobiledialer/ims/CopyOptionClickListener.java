/*
 * Copy option of the message popup. The text comes from the static composeText set by the chat's
 * long press, not from the view clicked, so it copies the message last long-pressed. A short toast
 * confirms the copy and the popup closes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Puts the message's text on the clipboard. */
final class CopyOptionClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	CopyOptionClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onClick(View view) {
		((ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.composeText));
		Toast.makeText(popup.context, R.string.ims_copied, Toast.LENGTH_SHORT).show();
		popup.dismiss();
	}
}
