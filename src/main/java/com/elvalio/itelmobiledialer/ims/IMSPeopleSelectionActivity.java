/*
 * Selection screen. onCreate fills a PeopleSelectionAdapter from the presence list, or from a
 * MatrixCursor built over the "members" it was given, and onClick returns the ticked numbers
 * together with the typed group name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.ImsDatabaseHelper;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.util.HashSet;

/**
 * Picks people: the IM contacts with their presence, or, given "members", those numbers (to remove
 * from a group). Returns "selectednumbers" and, when a new group is named, "groupname".
 */
public class IMSPeopleSelectionActivity extends Activity {
	/** Numbers whose picture changed: reloaded once, past the cache. */
	static HashSet refreshImageNumbers = new HashSet();
	ContactImageLoader imageLoader;
	private PeopleSelectionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_people_selection);
		// Thumbnails are 48 dp converted to pixels, e.g. 96 px at density 2.0.
		imageLoader = new ContactImageLoader(this, (int) (48 * getResources().getDisplayMetrics().density));
		String[] members = getIntent().getStringArrayExtra("members");
		Cursor people = ImsDatabaseHelper.getInstance(this).getPresenceList();
		if (members != null) {
			findViewById(R.id.group_name).setVisibility(View.GONE);
			// _id, which cursor adapters require, is the member's index; the note column is always
			// empty.
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
			for (int i = 0; i < members.length; i++) {
				// The name may be null when the number is not in the contacts; presence comes from
				// the stored table.
				rows.addRow(new Object[] { i, members[i], ContactUtils.getContactName(this, members[i]),
						ImsDatabaseHelper.getInstance(this).getPresenceStatus(members[i]), "" });
			}
			people = rows;
		}
		adapter = new PeopleSelectionAdapter(this);
		adapter.swapCursor(people);
		((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
	}

	public void onClick(View view) {
		// With nothing ticked a short toast appears, and the screen stays open with no result set.
		if (adapter.getSelectedNumbers().isEmpty()) {
			Toast.makeText(this, R.string.ims_select_people, Toast.LENGTH_SHORT).show();
			return;
		}
		// groupname is sent every time, also when the field is hidden for removing members.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers())
				.putExtra("groupname", ((EditText) findViewById(R.id.group_name)).getText().toString()));
		finish();
	}
}
