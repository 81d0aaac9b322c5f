/*
 * Click handler that first validates the activity's input, then runs an OperatorLoadTask if
 * operator data is loaded. Missing operator data shows a short toast instead, and no task runs.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

final class OperatorLoadClickListener implements View.OnClickListener {
	OperatorLoadClickListener(final MobileTopUpActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(final View view) {
		if (activity.validateInput()) {
			if (activity.session.operatorData == null) {
				Toast toast = Toast.makeText(activity, R.string.operator_not_loaded, Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			OperatorLoadTask task = new OperatorLoadTask(this);
			task.execute("");
		}
	}
	
	final MobileTopUpActivity activity;
}
