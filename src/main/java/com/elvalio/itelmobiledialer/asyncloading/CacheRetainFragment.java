/*
 * Keeps an ImageCache in a retained, viewless fragment so the cache outlives activity recreation.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.support.v4.app.Fragment;

/**
 * A fragment without a view that keeps an activity's ImageCache across configuration changes.
 */
public final class CacheRetainFragment extends Fragment {
	/**
	 * Set by ImageCache.getInstance; null until then.
	 */
	ImageCache cache;

	public CacheRetainFragment() {
		setRetainInstance(true);
	}
}
