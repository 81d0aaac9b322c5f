/*
 * Refreshes the invite-friends list after every search edit by restarting loader 0, with the
 * fragment itself as the loader callbacks. The text is not passed along, and the other two
 * callbacks do nothing. The byte argument of the package constructor is ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	final InviteFriendsFragment fragment;

	private SearchTextWatcher(final InviteFriendsFragment fragment) {
		this.fragment = fragment;
	}

	SearchTextWatcher(final InviteFriendsFragment fragment, byte unused) {
		this(fragment);
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// the loader reads the search field afresh
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
