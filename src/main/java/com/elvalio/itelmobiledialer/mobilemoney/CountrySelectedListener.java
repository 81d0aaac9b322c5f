package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

final class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
	final MoneyTransferInputFragment fragment;

	CountrySelectedListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		ArrayList banks = ((MoneyTransferActivity) fragment.getActivity()).bankItems;
		if (position >= banks.size()) {
			return;
		}
		// the chosen bank's transaction and account types come from the server
		fragment.selectedCountryIndex = position;
		fragment.selectedBankId = ((BankItem) banks.get(position)).getId();
		new RequestAmountTask(fragment, (byte) 0).execute();
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
