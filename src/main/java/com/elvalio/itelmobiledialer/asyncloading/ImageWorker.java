/*
 * Loads bitmaps into ImageView widgets off the UI thread, with an optional cache in front.
 * loadImage first asks imageCache for a drawable keyed by String.valueOf(data). On a miss it
 * attaches an AsyncDrawable to the view, holding the placeholder and a new ImageLoadTask, so the
 * view itself records which load it waits for. Subclasses supply processBitmap, and setPauseWork
 * lets loads be held and released through pauseLock.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.mobiledialer.nikola_it_sdn_bhd.i_max.R;

public abstract class ImageWorker {
	private ImageCacheParams cacheParams;
	ImageCache imageCache;
	protected int fadeDuration = 200;

	Bitmap loadingBitmap;
	boolean alternateEnabled = false;
	Drawable alternateDrawable;
	boolean fadeIn = true;
	boolean exitTasksEarly = false;
	protected boolean paused = false;
	/**
	 * Monitor guarding paused: setPauseWork calls notifyAll on it when work resumes, so every
	 * thread waiting on it wakes.
	 */
	final Object pauseLock = new Object();
	protected Resources resources;

	protected ImageWorker(Context context) {
		resources = context.getResources();
	}

	// Shows the loaded drawable, fading it in over the alternate or placeholder background when enabled
	void setImageDrawable(ImageView imageView, Drawable drawable) {
		if (fadeIn) {
			// Layer 0 is transparent and layer 1 is the new image, so the view's background shows
			// through while the image fades in; the background set below stays after the fade
			// ends.
			final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), drawable });
			Log.d("ImageWorker", " use alternate ? " + alternateEnabled + " alternate null ? " + alternateDrawable);
			if (alternateEnabled && alternateDrawable != null) {
				Log.d("ImageWorker", "alternate used as background");
				imageView.setBackgroundDrawable(alternateDrawable);
			} else {
				Log.d("ImageWorker", "placeholder used as background");
				imageView.setBackgroundDrawable(new BitmapDrawable(resources, loadingBitmap));
			}
			imageView.setImageDrawable(transitionDrawable);
			// Duration is in milliseconds: 200 by default, 400 after setSlowFadeDuration.
			transitionDrawable.startTransition(fadeDuration);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	public final void loadImage(Object data, ImageView imageView, boolean clearCache) {

		// Removing the entry before the lookup below forces a fresh load for this data.
		if (clearCache && imageCache != null) {
			imageCache.removeFromCache(String.valueOf(data));
		}

		// With null data nothing changes, so the view keeps whatever it showed before.
		if (data != null) {
			BitmapDrawable value = null;

			if (imageCache != null) {
				value = imageCache.getBitmapFromCache(String.valueOf(data));
			}

			if (value != null) {
				// A cache hit is shown directly, without the fade of setImageDrawable.
				imageView.setImageDrawable(value);
			} else {
				// Stays true when no task is attached to the view or the attached one was
				// cancelled; in both cases a new load starts.
				boolean bitmapWorkerCancelled = true;
				final ImageLoadTask task = getLoadTask(imageView);
				if (task != null) {
					final Object bitmapData = task.data;
					// If bitmapData is not yet set or it differs from the new
					// data
					if (bitmapData == null || !bitmapData.equals(data)) {
						task.cancel(true);
					} else {
						// The same work is already in progress
						bitmapWorkerCancelled = false;
					}
				}

				if (bitmapWorkerCancelled == true) {
					final ImageLoadTask asyncTask = new ImageLoadTask(this, imageView);
					// The view now holds the task through its drawable, which is how getLoadTask
					// finds it on the next call for this view.
					final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, asyncTask);
					imageView.setImageDrawable(asyncDrawable);
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
				}
			}
		}
	}

	public final void enableAlternate() {
		alternateEnabled = true;
	}

	public final void setDefaultAlternate() {
		alternateDrawable = resources.getDrawable(R.drawable.phonebook_contact_image_back);
	}

	public final void setLoadingImage(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

	public final void initCache(android.support.v4.app.FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		this.cacheParams = cacheParams;
		imageCache = ImageCache.getInstance(fragmentManager, this.cacheParams);
		// initCache, clearDiskCache and clearMemoryCache each start an ImageLoaderTask, passing
		// their own integer code (1, 2 or 3).
		new ImageLoaderTask(this).execute(new Object[] { 1 });
	}

	public final void enableFadeIn() {
		fadeIn = true;
	}

	public final void setSlowFadeDuration() {
		fadeDuration = 400;
	}

	public final void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Unpausing here keeps work that waits on pauseLock from staying blocked once tasks are
		// told to exit early.
		setPauseWork(false);
	}

	protected final ImageCache getImageCache() {
		return imageCache;
	}

	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Returns null when the view is null or its drawable is not an AsyncDrawable, for example
	 * after a cache hit.
	 */
	private static ImageLoadTask getLoadTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getLoadTask();
			}
		}
		return null;
	}

	public final void setPauseWork(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			if (!this.paused) {
				pauseLock.notifyAll();
			}
		}
	}

	public final void flushCache() {
		if (imageCache != null) {
			imageCache.flush();
		}
	}

	public final void closeCache() {
		if (imageCache != null) {
			imageCache.close();
		}
	}

	protected final void clearCache() {
		if (imageCache != null) {
			imageCache.clearCache();
		}
	}

	protected final void destroyCache() {
		if (imageCache != null) {
			imageCache.destroy();
			// With the field cleared, every later cache call here is a no-op and loadImage
			// bypasses the cache.
			imageCache = null;
		}
	}

	public final void clearDiskCache() {
		new ImageLoaderTask(this).execute(new Object[] { 2 });
	}

	public final void clearMemoryCache() {
		new ImageLoaderTask(this).execute(new Object[] { 3 });

	}
}
