/*
 * Fragment counterpart of ActivityPhoneAdapter: each number row uses the adapter as its click
 * listener, and a tap stores the number in the fragment and shows the fragment's options layout.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

/** The contact's numbers; a tap offers call, SMS and IM for it until Back or a choice. */
final class FragmentPhoneAdapter extends ArrayAdapter implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	FragmentPhoneAdapter(ShowDetailsFragment fragment, Context context, ArrayList phones) {
		super(context, R.layout.phonebook_number_item, phones);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		row.setOnClickListener(this);
		return row;
	}

	@Override
	public final void onClick(View row) {
		fragment.phoneNumber = ((TextView) row).getText().toString();
		// The views are looked up in the fragment's view on each tap, so the fragment must still
		// have a view; getView() is null once that view is destroyed.
		fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
		// The phoneno list stops taking clicks while the options are shown.
		fragment.getView().findViewById(R.id.phoneno).setClickable(false);
	}
}
