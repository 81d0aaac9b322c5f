/*
 * Comparator trimDisk sorts by, so eviction starts at the least recently written file.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import java.io.File;
import java.util.Comparator;

/** Orders the disk cache's files by last change, oldest first. */
final class OldestFirst implements Comparator<File> {
	@Override
	public int compare(File a, File b) {
		// Long.compare keeps the full difference, which subtracting and casting to int would cut.
		return Long.compare(a.lastModified(), b.lastModified());
	}
}
