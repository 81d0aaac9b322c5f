/*
 * Runnable that starts loader 0, with the fragment as its callbacks, once it is run after the
 * views exist.
 */
package com.elvalio.itelmobiledialer.calllog;

/** Starts the page's first load once its views are set up. */
final class CallLogLoadTask implements Runnable {
	final CallLogFragment fragment;

	CallLogLoadTask(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
