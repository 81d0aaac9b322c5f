/*
 * Runs one cache chore for ImageWorker on a background thread, chosen by a number.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.AsyncTask;

/**
 * Cache work kept off the main thread, chosen by ImageWorker's number: 1 opens the disk cache,
 * 2 clears the disk cache, 3 clears the memory cache.
 */
final class ImageLoaderTask extends AsyncTask<Object, Void, Void> {
	final ImageWorker worker;

	ImageLoaderTask(ImageWorker worker) {
		this.worker = worker;
	}

	@Override
	protected Void doInBackground(Object... params) {
		ImageCache cache = worker.imageCache;
		// Unboxing fails on a null or non-Integer argument; any number other than 1, 2 or 3 does
		// nothing.
		int work = (Integer) params[0];
		// With no cache yet, there is nothing to do.
		if (cache == null) {
			return null;
		}
		if (work == 1) {
			cache.initDiskCache();
		} else if (work == 2) {
			cache.clearDiskCache();
		} else if (work == 3) {
			cache.clearMemoryCache();
		}
		return null;
	}
}
