/*
 * Runnable that starts loader 0 for the access-number page, with the fragment as its callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

/** Starts the page's first load once its views are set up. */
final class InitialLoadRunnable implements Runnable {
	final CallLogListFragment fragment;

	InitialLoadRunnable(CallLogListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
