/*
 * Select-all handler shared by the three call log pages. It picks the page's selectedIds by the
 * fragment's type, then fills it from the list.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

/** Ticks every row of the page, or none, as the select-all box is. */
final class SelectAllClickListener implements View.OnClickListener {
	final Fragment fragment;

	SelectAllClickListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// Any fragment that is neither CallLogFragment nor VoipCallLogFragment is cast to
		// CallLogListFragment.
		ArrayList ids = fragment instanceof CallLogFragment ? ((CallLogFragment) fragment).selectedIds
				: fragment instanceof VoipCallLogFragment ? ((VoipCallLogFragment) fragment).selectedIds
				: ((CallLogListFragment) fragment).selectedIds;
		ListView list = (ListView) fragment.getView().findViewById(R.id.list_call_logs);
		// Cleared first, so an unticked box leaves nothing selected.
		ids.clear();
		// Adds only the rows loaded so far. A cursor adapter's item id is its _id, which matches
		// what the row listeners store, and rebinding then makes every visible box follow the
		// list.
		for (int i = 0; ((CheckBox) view).isChecked() && i < list.getCount(); i++)
			ids.add(list.getItemIdAtPosition(i));
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
	}
}
