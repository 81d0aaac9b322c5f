/*
 * Trims the input before checking it, so text of only spaces counts as empty and gets the toast.
 * Any other text goes to sendMessage, which takes no argument and so works from the activity's own
 * state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

/** Sends the typed text; an empty one is refused with a word why. */
final class SendClickListener implements View.OnClickListener {
	final SendMessageActivity activity;

	SendClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.messageInput.getText().toString().trim().length() == 0) {
			Toast.makeText(activity, R.string.ims_empty_message, Toast.LENGTH_SHORT).show();
		} else {
			activity.sendMessage();
		}
	}
}
