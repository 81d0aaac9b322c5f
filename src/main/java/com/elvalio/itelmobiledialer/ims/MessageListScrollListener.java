/*
 * Scroll callbacks of the chat list: reaching the top pages in older messages through the
 * activity's loader, and a fling pauses thumbnail loading.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Loads the next older page when the top of a full page is reached, and holds thumbnail work
 * while flinging.
 */
final class MessageListScrollListener implements AbsListView.OnScrollListener {
	final SendMessageActivity activity;

	MessageListScrollListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paused only while flinging; idle or touch scrolling resumes it.
		activity.thumbLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// allLoaded is set once a load came short of a page, that is when nothing older is left; a
		// page still loading leaves fewer rows than asked
		if (firstVisibleItem == 0 && visibleItemCount > 0 && visibleItemCount < totalItemCount && !activity.allLoaded
				&& totalItemCount >= activity.requestOffset * activity.pageSize) {
			// Trace: with pageSize 25 and requestOffset 2 the list needs 50 rows, so at the top
			// with 10 of 50 shown it asks for 75. A list that fits on the screen never pages.
			activity.requestOffset++;
			activity.pendingReload = true;
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
	}
}
