/*
 * Settings for one ImageCache; callers may change the public fields after construction and before
 * the cache is built.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

import java.io.File;

/**
 * How big an ImageCache may grow and where it keeps its files: the memory cache in kilobytes,
 * the disk cache in bytes, in a folder of the app's cache folder named after the cache.
 */
public class ImageCacheParams {
	/**
	 * In kilobytes: 4096 KB, which is 4 MB.
	 */
	public int memCacheSize = 4 * 1024;
	/**
	 * In bytes: 10 MB, the limit flush trims the disk cache to.
	 */
	public long diskCacheSize = 10 * 1024 * 1024;
	public File diskCacheDir;

	public ImageCacheParams(Context context, String uniqueName) {
		// A subfolder of the app's cache folder; the folder is created later by initDiskCache.
		diskCacheDir = new File(context.getCacheDir(), uniqueName);
	}
}
