package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class TransactionTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	final MoneyTransferInputFragment fragment;

	TransactionTypeSelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (position < fragment.transactionTypes.size()) {
			fragment.loadAccountTypes((String) fragment.transactionTypes.get(position));
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
