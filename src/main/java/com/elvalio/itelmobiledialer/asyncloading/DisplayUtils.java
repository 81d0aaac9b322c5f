/*
 * Converts density-independent lengths to pixels for the current screen.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

public final class DisplayUtils {
	private DisplayUtils() {
	}

	/** Pixels for a length in density-independent pixels on this screen, rounded. */
	public static int dpToPx(float dp, Context context) {
		// Example: 48 dp at density 1.5 gives 72 px; 10 dp at 0.75 gives 7.5, rounded to 8.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
