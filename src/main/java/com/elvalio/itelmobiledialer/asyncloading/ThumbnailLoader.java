/*
 * An ImageWorker that turns file paths into thumbnails no larger than size on either side.
 * addImageCache only records the cache settings, and start then opens the cache through initCache,
 * so call add before start. processBitmap decodes in two passes, first the bounds and then the
 * pixels. It falls back to a video frame when the file is not an image, then scales down so the
 * longer side equals size.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;

/**
 * The chat's thumbnails: loadImage(filePath, view, ...) shows the image file, or a frame of the
 * video file, scaled to fit a size x size square.
 */
public class ThumbnailLoader extends ImageWorker {
	private final int size;
	/**
	 * Null until addImageCache; until then start does nothing.
	 */
	private FragmentManager fragmentManager;
	private ImageCacheParams cacheParams;

	public ThumbnailLoader(Context context, int size) {
		super(context);
		this.size = size;
	}

	/** The cache start() opens. */
	public final void addImageCache(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		this.fragmentManager = fragmentManager;
		this.cacheParams = cacheParams;
	}

	public final void start() {
		if (cacheParams != null) {
			initCache(fragmentManager, cacheParams);
		}
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String path = String.valueOf(data);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the dimensions into options; no pixels are allocated.
		BitmapFactory.decodeFile(path, options);
		// Decodes at the largest power-of-two reduction still at least size on both sides
		options.inSampleSize = 1;
		// Example: 3000 x 2000 with size 200 gives 1500 x 1000 (2), 750 x 500 (4), 375 x 250 (8),
		// then 187 fails, so sample 8. If the bounds could not be read, the loop never runs and
		// the sample stays 1.
		while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Null when the file is not a decodable image, as with a video.
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		if (bitmap == null) {
			return null;
		}
		// Example: 375 x 250 with size 200 gives scale 200/375, about 0.533, so 200 x 133. A
		// bitmap already within size keeps scale 1.
		float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Max 1 keeps a very thin bitmap from scaling to zero pixels, which createScaledBitmap
		// rejects.
		return scale == 1f ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
