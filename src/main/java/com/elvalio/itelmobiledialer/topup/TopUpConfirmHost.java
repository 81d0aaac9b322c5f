/*
 * A click starts the submit task. The TOP_UP_RESULT broadcast dismisses the progress dialog, posts
 * the message and status icon to the screen, and passes the broadcast intent on as the activity
 * result.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The confirmation's button and reply receiver: submits the top-up, then shows its result and
 * hands it back to the top-up screen.
 */
final class TopUpConfirmHost extends BroadcastReceiver implements View.OnClickListener {
	TopUpConfirmHost(final ConfirmTopUpActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(final View view) {
		new TopUpSubmitTask(this).execute("");
	}
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		TopUpSession.progressDialog.dismiss();
		activity.handler.post(new ConfirmSetInfoRunnable(activity, intent.getStringExtra("message")));
		activity.handler.post(new ConfirmSetStatusImageRunnable(activity, TopUpSession.statusIcon(intent.getIntExtra("status", 0))));
		// The whole reply intent becomes the result, so its message and status extras reach
		// MobileTopUpActivity's onActivityResult once this screen closes.
		activity.setResult(Activity.RESULT_OK, intent);
	}
	final ConfirmTopUpActivity activity;
}
