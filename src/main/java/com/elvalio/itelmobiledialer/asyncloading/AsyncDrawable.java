/*
 * Placeholder drawable that remembers the ImageLoadTask started for its view. ImageLoadTask reads
 * it back to learn whether the view still waits for that task.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder an ImageView shows while its image loads; it ties the view to its load task.
 */
final class AsyncDrawable extends BitmapDrawable {
	/**
	 * Weak, so the placeholder alone does not keep a task alive; getLoadTask then returns null.
	 */
	private final WeakReference<ImageLoadTask> taskReference;

	AsyncDrawable(Resources resources, Bitmap bitmap, ImageLoadTask task) {
		super(resources, bitmap);
		taskReference = new WeakReference<ImageLoadTask>(task);
	}

	ImageLoadTask getLoadTask() {
		return taskReference.get();
	}
}
