/*
 * Lets screens that hold an object report a resume; getInstance ignores its context and always
 * returns the one shared tracker, which forwards to ForegroundTracker.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * The instance face of ForegroundTracker, for screens that report through an object.
 */
public final class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();

	public static ActivityTracker getInstance(Context context) {
		return instance;
	}

	public void onActivityResumed() {
		ForegroundTracker.activityResumed();
	}
}
