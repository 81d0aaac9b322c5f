/*
 * Holds one volatile flag: every resume name sets it and every pause name clears it, so the flag
 * shows the most recent report from any screen.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Whether one of the app's screens is in front. Screens report their resume and pause under several
 * names.
 */
public final class ForegroundTracker {
	private static volatile boolean inForeground;

	private ForegroundTracker() {
	}

	public static void activityResumed() {
		inForeground = true;
	}

	public static void onActivityResumed() {
		activityResumed();
	}

	public static void markResumed() {
		activityResumed();
	}

	public static void activityPaused() {
		inForeground = false;
	}

	public static void onActivityPaused() {
		activityPaused();
	}

	public static void activityLeft() {
		activityPaused();
	}
}
