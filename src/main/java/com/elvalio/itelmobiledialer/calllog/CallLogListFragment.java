/*
 * Shows call log rows from a loader in a list, with a context-menu delete and a multi-select
 * delete mode. onActivityCreated builds the adapter and posts InitialLoadRunnable. onCreateLoader
 * supplies a CallLogLoader. onLoadFinished swaps its cursor into the adapter and compares
 * currentCount with previousCount to set noMoreData. Deletes go through ImsDatabaseHelper,
 * followed by CallLogCursorLoader.changed. Selection mode is entered from the host activity
 * through toggleSelectionMode; it shows the select-all header and swaps the icon of the activity's
 * delete_call_log button.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

public final class CallLogListFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

	ListView listView = null;
	Handler handler = null;
	int savedPosition = 0;
	int loadCount = 1;
	CallLogSimpleAdapter adapter;
	private LinearLayout selectAllHeader;
	CheckBox selectAllBox;
	private final int pageSize = 50;
	int currentCount = 0;
	private int previousCount = 0;
	int savedOffset = 0;
	boolean noMoreData = false;
	ArrayList selectedIds = null;
	private boolean loading = false;
	Cursor cursor = null;
	boolean selectionMode = false;

	/**
	 * Goes two levels up: the hosting activity's parent must be a RootActivity, which places the
	 * call.
	 */
	void dialNumber(String number) {
		((RootActivity) getActivity().getParent()).dialNumber(number);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// savedState is static, so the bundle stored here is shared by every instance of this
		// fragment and outlives this one.
		savedState = savedInstanceState;
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
		((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
		selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
		selectAllBox.setOnClickListener(new SelectAllClickListener(this));
		selectedIds = new ArrayList();

		return this.rootView;

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		savedState = savedInstanceState;
		handler = new Handler();
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new CallLogSimpleAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		// Posting runs the first load later from this thread's message queue, after
		// onActivityCreated returns.
		handler.post(new InitialLoadRunnable(this));
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_menu_edit_options, menu);

	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.delete_item:

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if (info != null) {
				// info.id is the row id the adapter reports for the pressed item, passed as a
				// string holding that one id.
				ImsDatabaseHelper.getInstance(getActivity()).deleteCallLogs("" + info.id);
				CallLogCursorLoader.changed(getActivity());
			}
			return true;

		default:
			return super.onContextItemSelected(item);
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new CallLogLoader(this, getActivity());
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor = (Cursor) data;

		adapter.swapCursor(cursor);
		// The scroll position is restored only when the row count changed since the last load.
		// Otherwise noMoreData records that nothing new arrived.
		if (currentCount != previousCount) {
			// Example: previousCount 0 and currentCount 50 restore savedPosition and savedOffset,
			// then set previousCount to 50 and loadCount to 2; a later load still at 50 rows sets
			// noMoreData instead.
			listView.setSelectionFromTop(savedPosition, savedOffset);
			previousCount = currentCount;
			loadCount++;
			noMoreData = false;
		} else
			noMoreData = true;
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		adapter.swapCursor(null);

	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {

		case R.id.take_action:

			String ids = "";

			// Joins the ids with commas, so [4, 9, 12] gives "4,9,12" and an empty selection gives
			// "".
			for (int i = 0; i < selectedIds.size(); i++) {
				if (ids.length() == 0)
					ids += selectedIds.get(i);
				else
					ids += "," + selectedIds.get(i);
			}

			// A checked select-all box deletes every call log and ignores the collected ids.
			if (selectAllBox.isChecked()) {
				ImsDatabaseHelper.getInstance(getActivity()).deleteAllCallLogs();
			} else {
				ImsDatabaseHelper.getInstance(getActivity()).deleteCallLogs(ids);
			}
			selectAllHeader.setVisibility(View.GONE);
			selectAllBox.setChecked(false);
			adapter.notifyDataSetChanged();
			exitSelectionMode();
			CallLogCursorLoader.changed(getActivity());
			break;
		}

	}

	public final void toggleSelectionMode() { // to show and hide the check boxes
									// simultaneously
		if (selectionMode == false) {
			// Entering is refused when cursor has no rows, so an empty list never shows the
			// select-all header.
			if (cursor.getCount() == 0) {
				return;
			}
			selectionMode = true;
			selectAllHeader.setVisibility(View.VISIBLE);
			selectAllBox.setChecked(false);
			// The icon change targets the activity's delete button, found by id in the activity's
			// views, not in this fragment.
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
			adapter.notifyDataSetChanged();

		} else {
			exitSelectionMode();
		}

	}

	public final void exitSelectionMode() {
		// Returns without change when not in selection mode, so repeated calls have no effect.
		if (selectionMode == true) {
			selectionMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public final void onResume() {

		super.onResume();
		// Every resume leaves selection mode, so the fragment never comes back with check boxes
		// shown.
		exitSelectionMode();

	}

	static Bundle savedState;
	private ViewGroup rootView = null;

}
