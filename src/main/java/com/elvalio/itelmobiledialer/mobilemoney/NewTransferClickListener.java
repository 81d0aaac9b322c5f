package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class NewTransferClickListener implements View.OnClickListener {
	final MoneyTransferLogFragment fragment;

	NewTransferClickListener(MoneyTransferLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
		activity.fragmentName = "MoneyTransferReportFragment";
		activity.showPage(new MoneyTransferInputFragment());
		// logs in for a fresh bank list
		new DataLoadTask(activity, (byte) 0).execute();
	}
}
