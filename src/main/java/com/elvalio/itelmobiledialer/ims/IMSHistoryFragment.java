/*
 * Shows the conversation history list with search, group creation and an edit mode for deleting
 * conversations. Rows come from a HistoryLoader with id 0, whose cursor is swapped into the
 * adapter. The row code writes the scroll position into fields here and reads editMode, endReached
 * and selectedIds from them, so those fields are state shared between the fragment and its rows.
 * toggleEditMode enters edit mode; exitEditMode, a delete and every resume end it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.util.ContactsScrollListener;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class IMSHistoryFragment extends Fragment implements
		android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {

	String selectedNumber;
	private LinearLayout selectAllHeader;
	CheckBox selectAllCheckBox;
	private ContactsScrollListener scrollListener;
	EditText searchText;

	private ViewGroup rootView = null;
	private Handler handler = null;
	Bundle savedState = null;
	int firstVisiblePosition = 0;
	/**
	 * Starts at 1 and goes up by one for each load that changed itemCount.
	 */
	int loadGeneration = 1;
	final int pageSize = 50;
	int itemCount = 0;
	private int previousItemCount = 0;
	int firstVisibleTop = 0;
	boolean endReached = false;
	/**
	 * Holds the conversation keys (group id or number) checked in edit mode; it is recreated empty
	 * whenever the view is created.
	 */
	ArrayList selectedIds = null;
	private boolean selectionPending = false;
	Cursor cursor = null;
	boolean editMode = false;

	ListView historyList;
	/** ImsHistoryAdapter's contact names and pictures by number. */
	HashMap<String, String> contactNameCache;
	HashMap<String, Bitmap> contactImageCache;
	ImsHistoryAdapter historyAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		// ImsHistoryAdapter asks again with the same id 0 when the last row is bound.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout,
				null);

		searchText = (EditText) rootView.findViewById(R.id.searchText);
		SearchTextWatcher searchWatcher = new SearchTextWatcher(this);

		searchText.addTextChangedListener(searchWatcher);

		ImageButton createGroup = (ImageButton) rootView
				.findViewById(R.id.create_group_button);
		createGroup
				.setOnClickListener(new CreateGroupClickListener(this));

		Button take_action = (Button) rootView
				.findViewById(R.id.take_action);
		take_action.setOnClickListener(this);

		selectAllHeader = (LinearLayout) rootView
				.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox) rootView
				.findViewById(R.id.edit_option_select_all);

		selectedIds = new ArrayList();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler = new Handler();
		historyList = (ListView) rootView.findViewById(R.id.ims_history);
		historyAdapter = new ImsHistoryAdapter(IMSHistoryFragment.this);
		// The scroll listener wraps the adapter, so the adapter must be built first.
		scrollListener = new ContactsScrollListener(historyAdapter);
		historyList.setOnScrollListener(scrollListener);

		historyList.setAdapter(historyAdapter);
		selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts outside edit mode, with the select-all header hidden.
		exitEditMode();
		hideKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token, so it needs the view from onCreateView to exist.
		inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// The id is ignored; each call builds a new HistoryLoader for this fragment.
		return new HistoryLoader(this,
				getActivity());
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object result) {
		Cursor data = (Cursor) result;

		historyAdapter.swapCursor(data);
		// A load that changed itemCount restores the saved scroll position, counts a new
		// generation and allows further paging. A load that left it unchanged sets endReached, so
		// binding the last row no longer restarts the loader. For example, 50 rows then 100 rows
		// restores and continues, while 100 rows then 100 rows stops.
		if (itemCount != previousItemCount) {

			historyList.setSelectionFromTop(firstVisiblePosition,
					firstVisibleTop);

			previousItemCount = itemCount;
			loadGeneration++;
			endReached = false;
		} else {
			endReached = true;
		}

	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		historyAdapter.swapCursor(null);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SendMessageActivity.PICK_CONTACTS_TO_CREATE_GROUP) {
			if (resultCode == Activity.RESULT_OK) {

				ArrayList<String> selectedNumbers = data
						.getStringArrayListExtra("selectednumbers");
				String grpName = data.getStringExtra("groupname");

				Log.d("MobileDialer", "Selected numbers " + selectedNumbers);

				Intent intent = new Intent(getActivity(),
						SendMessageActivity.class);
				// The result holds an ArrayList extra, but it is passed on as a String array,
				// together with the group name and a create_group flag.
				intent.putExtra("selectednumbers",
						selectedNumbers.toArray(new String[selectedNumbers
								.size()]));
				intent.putExtra("groupname", grpName);
				intent.putExtra("create_group", true);
				startActivity(intent);
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(),
						R.string.selection_cancelled, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {

		case R.id.take_action:

			String ids = "";

			// Joins the selected keys with commas, so ["a", "b"] gives "a,b"; an empty selection
			// gives an empty string.
			for (int i = 0; i < selectedIds.size(); i++) {

				if (ids.length() == 0) {
					ids = ids + selectedIds.get(i);
				} else {
					ids = ids + "," + selectedIds.get(i);
				}
			}

			// Select-all deletes every message whatever selectedIds holds; otherwise only the
			// joined keys are passed to the database.
			if (selectAllCheckBox.isChecked()) {
				ImsDatabaseHelper.getInstance(getActivity()).deleteAllMessages();
			} else {

				ImsDatabaseHelper.getInstance(getActivity()).deleteMessagesOfGroups(ids);
			}

			((IMSFragmentActivity) getActivity()).reloadConversations();
			exitEditMode();

			break;

		}

	}

	public final void toggleEditMode() {
		if (!editMode) {
			// Edit mode is entered only when the cursor has rows. The delete button switches to
			// the plain delete drawable, and the list is rebound so rows are drawn again with
			// editMode set.
			if (cursor.getCount() != 0) {
				editMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllCheckBox.setChecked(false);
				getActivity().findViewById(R.id.delete_ims_log)
						.setBackgroundResource(android.R.drawable.ic_delete);
				historyAdapter.notifyDataSetChanged();
			}
		} else {
			exitEditMode();
		}
	}

	public final void exitEditMode() {
		// Does nothing outside edit mode; otherwise it restores the menu delete icon and rebinds
		// the rows. selectedIds is left as it is.
		if (editMode) {
			editMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity()
					.findViewById(R.id.delete_ims_log)
					.setBackgroundResource(android.R.drawable.ic_menu_delete);
			historyAdapter.notifyDataSetChanged();
		}
	}

}
