/*
 * Click handler that behaves like AttachmentOpenClickListener. With a non-null path it opens an
 * existing file through ChatFragment.openFile, or shows a short toast from the application context
 * when the file is gone; a null path is ignored.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;

final class FileOpenClickListener implements View.OnClickListener {
	final ChatFragment chatFragment;
	final String filePath;

	FileOpenClickListener(ChatFragment chatFragment, String filePath) {
		this.chatFragment = chatFragment;
		this.filePath = filePath;
	}

	@Override
	public final void onClick(View v) {

		if (filePath != null) {
			File f = new File(filePath);
			if (f.exists()) {
				chatFragment.openFile(f);
			} else {
				Toast.makeText(chatFragment.activity.getApplicationContext(),
						R.string.file_does_not_exist, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
