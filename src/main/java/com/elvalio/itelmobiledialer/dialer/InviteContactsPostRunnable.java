/*
 * When run, starts the fragment's contact loader with id 0 and the fragment as its callbacks,
 * rather than at creation.
 */
package com.elvalio.itelmobiledialer.dialer;

final class InviteContactsPostRunnable implements Runnable {
	final InviteFriendsFragment fragment;

	InviteContactsPostRunnable(final InviteFriendsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
