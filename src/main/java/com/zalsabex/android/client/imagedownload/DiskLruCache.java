package com.zalsabex.android.client.imagedownload;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bounds the image directory that ImgFileManager writes into. Each entry is one file named by its
 * key (the MD5 of the url). Trimming drops the least recently used files (by modification time,
 * which ImgFileManager refreshes on every read) until the directory fits in maxSize.
 */
public class DiskLruCache {

	private final File mDirectory;
	private final long mMaxSize;
	private boolean mClosed;

	private DiskLruCache(File directory, long maxSize) {
		mDirectory = directory;
		mMaxSize = maxSize;
	}

	/**
	 * Opens the cache over directory (created if missing) and trims it once. appVersion and
	 * valueCount are accepted for the caller; every entry here holds one value.
	 */
	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) {
		if (!directory.exists()) {
			directory.mkdirs();
		}
		DiskLruCache cache = new DiskLruCache(directory, maxSize);
		cache.trimToSize();
		return cache;
	}

	/**
	 * Trims the directory to the size limit.
	 */
	public synchronized void flush() throws IOException {
		checkNotClosed();
		trimToSize();
	}

	/**
	 * Trims a last time; afterwards flush and remove throw.
	 */
	public synchronized void close() throws IOException {
		if (!mClosed) {
			trimToSize();
			mClosed = true;
		}
	}

	/**
	 * Deletes the entry of key. Returns false when there was none.
	 */
	public synchronized boolean remove(String key) throws IOException {
		checkNotClosed();
		File file = new File(mDirectory, key);
		if (!file.exists()) {
			return false;
		}
		if (!file.delete()) {
			throw new IOException("failed to delete " + file);
		}
		return true;
	}

	private void checkNotClosed() throws IOException {
		if (mClosed) {
			throw new IOException("cache is closed");
		}
	}

	private void trimToSize() {
		File[] files = mDirectory.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		if (size <= mMaxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long diff = a.lastModified() - b.lastModified();
				return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
			}
		});
		for (File file : files) {
			if (size <= mMaxSize) {
				break;
			}
			long length = file.length();
			if (file.isFile() && file.delete()) {
				size -= length;
			}
		}
	}
}
