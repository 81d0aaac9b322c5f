/*
 * Lets the user walk the external storage folder by folder and pick one file. onCreate starts at
 * the storage root, and show fills the list and records the folder on screen in folder.
 * onListItemClick reads that folder to resolve a tapped name. A tapped folder is shown in turn,
 * while a tapped file ends the activity with RESULT_OK. The up entry is offered everywhere except
 * at root, so browsing never climbs above the starting folder.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Browses the folders of the external storage; the file picked comes back as the result's data,
 * a file: URI.
 */
public class FileChooserActivity extends ListActivity {
	/**
	 * Entry that means "go up"; clicks compare names against it by value.
	 */
	private static final String PARENT = "../";
	/**
	 * The top of browsing: show leaves out the up entry here.
	 */
	private File root;
	/**
	 * The folder now listed, read by onListItemClick to resolve a tapped name.
	 */
	private File folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser);
		root = Environment.getExternalStorageDirectory();
		show(root);
	}

	// Lists the folder: its parent, then its folders, then its files, each by name, hidden ones left out
	private void show(File dir) {
		folder = dir;
		((TextView) findViewById(R.id.file_chooser_path)).setText(dir.getPath());
		ArrayList<String> folders = new ArrayList<String>();
		ArrayList<String> files = new ArrayList<String>();
		// listFiles gives null when the folder cannot be read, and the loop condition turns that
		// into an empty list.
		File[] entries = dir.listFiles();
		for (int i = 0; entries != null && i < entries.length; i++) {
			if (entries[i].isDirectory() && !entries[i].isHidden()) {
				// The trailing slash sets folders apart in the list; File normalises it away when
				// the name is resolved on click.
				folders.add(entries[i].getName() + "/");
			} else if (!entries[i].isHidden()) {
				files.add(entries[i].getName());
			}
		}
		Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
		// File.equals compares paths, and getParentFile from a child of root yields a path equal
		// to root, so the up entry stops there.
		if (!dir.equals(root)) {
			folders.add(0, PARENT);
		}
		folders.addAll(files);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		String name = (String) list.getItemAtPosition(position);
		// The up entry only appears below root, so the parent here always exists.
		File picked = name.equals(PARENT) ? folder.getParentFile() : new File(folder, name);
		if (picked.isDirectory()) {
			show(picked);
		} else {
			// Uri.fromFile builds a file: URI from the picked file, which FileChooserUtils.getPath
			// turns back into a path.
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			finish();
		}
	}
}
