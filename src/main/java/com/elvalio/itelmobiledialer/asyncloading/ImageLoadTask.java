/*
 * Loads the image for one view request. doInBackground blocks on worker.pauseLock while the worker
 * is paused, then checks that it is still wanted. It then reads the disk cache and falls back to
 * processBitmap. onPostExecute, on the main thread, sets the result only if the view still shows
 * this task's AsyncDrawable. The view is held weakly.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one view's image off the main thread: from the disk cache, else from the worker's
 * processBitmap, caching what it made. It waits while the worker is paused and gives up once the
 * view has moved on to another load.
 */
final class ImageLoadTask extends AsyncTask<Object, Void, BitmapDrawable> {
	final ImageWorker worker;
	private final WeakReference<ImageView> viewReference;
	/**
	 * The request, stored when the task starts; String.valueOf of it is the cache key.
	 */
	Object data;

	ImageLoadTask(ImageWorker worker, ImageView imageView) {
		this.worker = worker;
		viewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected BitmapDrawable doInBackground(Object... params) {
		data = params[0];
		String key = String.valueOf(data);
		// The loop re-checks paused after every wakeup, and cancelling ends the wait.
		synchronized (worker.pauseLock) {
			while (worker.paused && !isCancelled()) {
				try {
					worker.pauseLock.wait();
				} catch (InterruptedException e) {
					// An interrupt, such as the one cancel(true) delivers, ends the task with no
					// image.
					return null;
				}
			}
		}
		// Checked again after the wait, since the view may have been given another request
		// meanwhile.
		if (isCancelled() || worker.exitTasksEarly || attachedView() == null) {
			return null;
		}
		ImageCache cache = worker.imageCache;
		// The cache is read once into a local, so the lookup and the store below use the same
		// cache.
		Bitmap bitmap = cache == null ? null : cache.getBitmapFromDiskCache(key);
		if (bitmap == null) {
			bitmap = worker.processBitmap(data);
		}
		if (bitmap == null) {
			return null;
		}
		BitmapDrawable drawable = new BitmapDrawable(worker.resources, bitmap);
		if (cache != null) {
			// Stored even if the view has moved on since, so the next request for this key is a
			// hit.
			cache.addBitmapToCache(key, drawable);
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		ImageView imageView = attachedView();
		// Re-checked on the main thread, where the view's drawable can no longer change under it.
		if (drawable != null && imageView != null && !isCancelled() && !worker.exitTasksEarly) {
			worker.setImageDrawable(imageView, drawable);
		}
	}

	// The view, while it still waits for this task's image
	private ImageView attachedView() {
		ImageView imageView = viewReference.get();
		Drawable drawable = imageView == null ? null : imageView.getDrawable();
		// A reused view gets a new AsyncDrawable for its new task, so this identity test fails for
		// the old task.
		if (drawable instanceof AsyncDrawable && ((AsyncDrawable) drawable).getLoadTask() == this) {
			return imageView;
		}
		return null;
	}
}
