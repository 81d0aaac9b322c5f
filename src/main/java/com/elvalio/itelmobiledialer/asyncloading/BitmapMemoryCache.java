/*
 * Memory LRU whose budget and entry sizes are both counted in kilobytes.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

/** Least recently used bitmaps, sized in kilobytes. */
final class BitmapMemoryCache extends LruCache<String, BitmapDrawable> {
	BitmapMemoryCache(int kilobytes) {
		// Kept at least 1, since LruCache rejects a maximum size of zero or less.
		super(Math.max(1, kilobytes));
	}

	@Override
	protected int sizeOf(String key, BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();
		// Example: 400 row bytes times 100 rows is 40000 bytes, 39 KB; a tiny bitmap still costs
		// 1.
		return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
	}
}
