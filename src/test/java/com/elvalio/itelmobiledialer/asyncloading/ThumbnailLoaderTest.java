package com.elvalio.itelmobiledialer.asyncloading;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The chat's thumbnails: made once, then served from memory, then from disk, until removed. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {
	private FragmentActivity activity;
	private ThumbnailLoader loader;

	@Test
	public void thumbnailsComeFromTheCachesUntilRemoved() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.setupActivity(FragmentActivity.class);
		File photo = new File(activity.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CacheParams params = new CacheParams(activity, "thumbs");
		loader = new ThumbnailLoader(activity, 100);
		loader.addImageCache(activity.getSupportFragmentManager(), params);
		loader.start();

		Bitmap made = load(photo, false);
		assertEquals(100, made.getWidth());
		assertEquals(50, made.getHeight());
		assertSame(made, load(photo, false));
		assertEquals(1, params.diskCacheDir.list().length);

		// The host decodes a missing file as a 100 x 100 picture: only the disk cache still
		// holds the 100 x 50 thumbnail, until it is removed
		photo.delete();
		loader.clearMemoryCache();
		assertEquals(50, load(photo, false).getHeight());
		assertEquals(100, load(photo, true).getHeight());
	}

	private Bitmap load(File photo, boolean clearCache) {
		ImageView view = new ImageView(activity);
		loader.loadImage(photo.getPath(), view, clearCache);
		shadowOf(getMainLooper()).idle();
		Object shown = view.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) view.getDrawable()).getDrawable(1) : view.getDrawable();
		return ((BitmapDrawable) shown).getBitmap();
	}
}
