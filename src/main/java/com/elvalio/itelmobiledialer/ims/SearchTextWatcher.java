/*
 * Only afterTextChanged acts: once an edit is done, it restarts loader 0 with the fragment as
 * callbacks and no arguments. The fragment's callbacks must therefore get the search text
 * themselves.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/** Reloads the conversation list as the search text changes. */
final class SearchTextWatcher implements TextWatcher {
	final IMSHistoryFragment fragment;

	SearchTextWatcher(IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Until the adapter exists there is no list to refill, so edits made before then are
		// ignored.
		if (fragment.historyAdapter != null) {
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		}
	}
}
