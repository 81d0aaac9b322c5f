/*
 * Click handler that holds a ChatFragment and one file path. A null path does nothing, an existing
 * file is passed to ChatFragment.openFile, and a missing one shows a short toast through the
 * activity's application context.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

import java.io.File;

/** Opens the file at the given path if it exists. */
final class AttachmentOpenClickListener implements View.OnClickListener {
	final ChatFragment chatFragment;
	final String filePath;

	AttachmentOpenClickListener(ChatFragment chatFragment, String filePath) {
		this.chatFragment = chatFragment;
		this.filePath = filePath;
	}

	@Override
	public final void onClick(View view) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				chatFragment.openFile(file);
			} else {
				Toast.makeText(chatFragment.activity.getApplicationContext(),
						R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
