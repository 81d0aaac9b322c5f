/*
 * Lists the VoIP call logs (types 0, 1 and 2) through VoipCallLogLoader and lets the user delete
 * them, one at a time from a context menu or several at once in edit mode. The loader writes each
 * result's row count into itemCount and its cursor into cursor before onLoadFinished runs.
 * onLoadFinished compares that count with the previous one to decide whether to raise loadCount,
 * which the loader passes to the query on the next load. Edit mode shows a select-all header, and
 * the take-action button deletes either the selected ids or every call log. Edit mode is left on
 * resume and whenever the pager moves away from this page.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;

/**
 * The VoIP page: outgoing, incoming and missed calls, in pages of 50 like the first page, with the
 * same edit mode for deleting them.
 */
public final class VoipCallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

	/**
	 * Static, so it holds the last bundle seen by any instance; both onCreateView and
	 * onActivityCreated overwrite it.
	 */
	static Bundle savedState;
	ListView listView;
	Handler handler;
	/**
	 * The scroll position that setSelectionFromTop restores after a load brings in new rows; this
	 * class only reads it and savedTop.
	 */
	int savedFirstVisible;
	int savedTop;
	/**
	 * Passed to the query by VoipCallLogLoader at load time; it rises by one only when a load
	 * returns a different row count than the load before.
	 */
	int loadCount = 1;
	/**
	 * Written by VoipCallLogLoader.deliverResult before the cursor reaches onLoadFinished.
	 */
	int itemCount;
	private int lastItemCount;
	boolean noMoreData;
	boolean editMode;
	/**
	 * Row ids, which onClick joins with commas into the list that deleteCallLogs expects.
	 */
	ArrayList selectedIds;
	/**
	 * Set by the loader; toggleEditMode reads its count to refuse edit mode on an empty list.
	 */
	Cursor cursor;
	private VoipCallLogAdapter adapter;
	private ViewGroup rootView;
	private View selectAllHeader;
	private CheckBox selectAllBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		savedState = state;
		rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
		rootView.findViewById(R.id.take_action).setOnClickListener(this);
		selectAllHeader = rootView.findViewById(R.id.select_all_header);
		selectAllBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
		selectAllBox.setOnClickListener(new SelectAllClickListener(this));
		selectedIds = new ArrayList();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		savedState = state;
		handler = new Handler();
		listView = (ListView) rootView.findViewById(R.id.list_call_logs);
		adapter = new VoipCallLogAdapter(this);
		listView.setAdapter(adapter);
		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		// The id is ignored by onCreateLoader, which always builds a VoipCallLogLoader.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.delete_item)
			return super.onContextItemSelected(item);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null) {
			// info.id is the row's adapter id, so the id list holds that single id, e.g. "12".
			ImsDatabaseHelper.getInstance(getActivity()).deleteCallLogs("" + info.id);
			CallLogCursorLoader.changed(getActivity());
		}
		return true;
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		return new VoipCallLogLoader(this, getActivity());
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		adapter.swapCursor((Cursor) data);
		// as on the first page: keep the scroll spot when rows came in, else stop asking for more
		noMoreData = itemCount == lastItemCount;
		if (!noMoreData) {
			listView.setSelectionFromTop(savedFirstVisible, savedTop);
			lastItemCount = itemCount;
			loadCount++;
		}
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		// Drops the adapter's cursor so no rows are drawn from a cursor the loader has released.
		adapter.swapCursor(null);
	}

	@Override
	public void onClick(View view) {
		// select-all deletes every call log, as on the other pages
		if (selectAllBox.isChecked())
			ImsDatabaseHelper.getInstance(getActivity()).deleteAllCallLogs();
		else
			ImsDatabaseHelper.getInstance(getActivity()).deleteCallLogs(TextUtils.join(",", selectedIds));
		// Unchecked before edit mode is left, so select-all is off the next time edit mode is
		// entered.
		selectAllBox.setChecked(false);
		exitEditMode();
		CallLogCursorLoader.changed(getActivity());
	}

	/**
	 * Enters edit mode only when the loaded cursor has rows; in edit mode it leaves it.
	 */
	public void toggleEditMode() {
		if (editMode) {
			exitEditMode();
		} else if (cursor.getCount() != 0) {
			editMode = true;
			selectAllHeader.setVisibility(View.VISIBLE);
			selectAllBox.setChecked(false);
			// The delete button lives in the activity's layout, not in this fragment's, and its
			// icon shows which mode is on.
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
			// Redraws the rows for the new mode.
			adapter.notifyDataSetChanged();
		}
	}

	public void exitEditMode() {
		// Does nothing outside edit mode, so onResume and setUserVisibleHint can call it at any
		// time.
		if (editMode) {
			editMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		exitEditMode();
	}

	/** The pager leaves this page: a tab tap's scroll states reach only the other pages' exits (CallLogPageListener). */
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// Leaving the page ends edit mode, so no selection carries over to the page's next
		// showing.
		if (!visible)
			exitEditMode();
	}
}
