package com.elvalio.itelmobiledialer.afilechooser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Files picked for sending: the chooser returns the file. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Test
	public void pickingAFileInAFolderReturnsItsUri() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Docs");
		folder.mkdirs();
		new File(folder, "b.txt").createNewFile();
		new File(folder, "A.txt").createNewFile();
		FileChooserActivity chooser = Robolectric.setupActivity(FileChooserActivity.class);
		ListView list = chooser.getListView();
		shadowOf(list).performItemClick(0);
		assertEquals("../", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(2);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(new File(folder, "b.txt").getPath(), FileChooserUtils.getPath(chooser, shadowOf(chooser).getResultIntent().getData()));
	}

	/** Serves one row whose only column is named by the URI's path (the IM test's picked video). */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { uri.getLastPathSegment() });
			cursor.addRow(new Object[] { "/sdcard/DCIM/a.jpg" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
