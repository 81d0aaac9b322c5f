/*
 * Two-level bitmap cache: an LRU in memory and a folder of PNG files. getInstance keeps one cache
 * per activity in a retained fragment. Writes always go to memory, and also to disk once
 * initDiskCache has set diskDir. diskDir is null, meaning the disk is off, before initDiskCache,
 * when the folder cannot be made, and after close. All disk work holds diskLock. Disk size is kept
 * only by trimDisk, which flush and close run.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Bitmaps by key, in memory and in a folder on disk (one PNG file per key). The disk cache opens
 * with initDiskCache, off the main thread; until then and after close only memory is used.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	private final ImageCacheParams params;
	private final BitmapMemoryCache memoryCache;
	/**
	 * Guards diskDir and every file access, so writes, reads, deletes and trims never interleave.
	 */
	private final Object diskLock = new Object();
	/**
	 * Null means the disk is not used; every disk method checks it under diskLock.
	 */
	private File diskDir;

	ImageCache(ImageCacheParams params) {
		this.params = params;
		memoryCache = new BitmapMemoryCache(params.memCacheSize);
	}

	/** The activity's cache, the same one across its configuration changes. */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		CacheRetainFragment fragment = (CacheRetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new CacheRetainFragment();
			// commitAllowingStateLoss lets this run even after the activity has saved its state.
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		// A fragment kept across recreation already holds its cache, and the params given now are
		// then ignored.
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	public void initDiskCache() {
		synchronized (diskLock) {
			File dir = params.diskCacheDir;
			// An existing folder is used and a missing one is created; if neither works, diskDir
			// keeps its earlier value.
			if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
				diskDir = dir;
			}
		}
	}

	// Keys become file names through their MD5 digest
	private File diskFile(String key) {
		try {
			// key.getBytes uses the platform charset. Sign 1 makes BigInteger read the digest as
			// positive, and toString(16) drops leading zeros, so names run up to 32 hex digits.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
			return new File(diskDir, new BigInteger(1, digest).toString(16));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public void addBitmapToCache(String key, BitmapDrawable drawable) {
		// Memory always takes the drawable, replacing any earlier one for the key.
		memoryCache.put(key, drawable);
		synchronized (diskLock) {
			// An existing file is left as is, so on disk the first bitmap stored for a key stays.
			if (diskDir == null || diskFile(key).exists()) {
				return;
			}
			try {
				OutputStream out = new FileOutputStream(diskFile(key));
				try {
					// PNG is lossless, so the quality argument 100 has no effect.
					drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					// Closed even when compress throws.
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "could not cache " + key, e);
			}
		}
	}

	/** From memory only, so the main thread may ask. */
	public BitmapDrawable getBitmapFromCache(String key) {
		return memoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		synchronized (diskLock) {
			// The decode runs under the lock, so a trim or delete cannot remove the file midway.
			File file = diskDir == null ? null : diskFile(key);
			// decodeFile gives null for an unreadable file, which callers treat as a miss.
			return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		}
	}

	public void removeFromCache(String key) {
		memoryCache.remove(key);
		synchronized (diskLock) {
			if (diskDir != null) {
				// The delete result is ignored; a key never written simply has no file.
				diskFile(key).delete();
			}
		}
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	public void clearDiskCache() {
		// A limit of 0 deletes every file in the folder.
		trimDisk(0);
	}

	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}

	/** Files are written at once, so flushing keeps the disk cache to its size, oldest files out. */
	public void flush() {
		trimDisk(params.diskCacheSize);
	}

	/**
	 * Sums all file sizes, then deletes oldest files first until the total is within maxBytes.
	 * Example: files of 4, 3 and 5 MB, oldest first, with a 10 MB limit: the total is 12 MB,
	 * deleting the 4 MB file leaves 8 MB, and the loop stops.
	 */
	private void trimDisk(long maxBytes) {
		synchronized (diskLock) {
			// listFiles gives null if the folder is gone or unreadable, and then nothing is
			// trimmed.
			File[] files = diskDir == null ? null : diskDir.listFiles();
			if (files == null) {
				return;
			}
			long total = 0;
			for (File file : files) {
				total += file.length();
			}
			Arrays.sort(files, new OldestFirst());
			for (int i = 0; i < files.length && total > maxBytes; i++) {
				total -= files[i].length();
				files[i].delete();
			}
		}
	}

	/** Flushes and stops using the disk; memory still serves. */
	public void close() {
		// Must come first, because trimDisk does nothing once diskDir is null.
		flush();
		synchronized (diskLock) {
			diskDir = null;
		}
	}

	/** Empties both caches and stops using the disk. */
	public void destroy() {
		// Order matters: clearDiskCache needs diskDir, which close then sets to null.
		clearCache();
		close();
	}
}
