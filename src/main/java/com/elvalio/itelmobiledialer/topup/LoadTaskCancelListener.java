/*
 * Cancel listener for MobileTopUpLoadTask's dialog: cancelling finishes the task's activity, then
 * shows a request-cancelled toast using the application context, which outlives the finished
 * activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
	LoadTaskCancelListener(final MobileTopUpLoadTask loadTask) {
		this.loadTask = loadTask;
	}
	@Override
	public final void onCancel(final DialogInterface dialog) {
		loadTask.activity.finish();
		Toast.makeText(loadTask.activity.getApplicationContext(), R.string.request_cancelled, Toast.LENGTH_SHORT).show();
	}
	final MobileTopUpLoadTask loadTask;
}
