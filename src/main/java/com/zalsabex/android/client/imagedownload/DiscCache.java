/*
 * Loads bitmaps from disk or from the network and decodes them, sampled to a BitmapConfig's width
 * and height when one is given. Both reads and downloads go through ImgFileManager, keyed by url.
 * The DiskLruCache opened in the constructor is used only by the flush, close and remove methods.
 */
package com.zalsabex.android.client.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.MD5;

import java.io.File;
import java.io.IOException;

/**
 * Cache the bitmap object to disk.<br>
 * 
 */
public class DiscCache {

	private final DiskLruCache mDiskLruCache;
	private Context mContext;
	/**
	 * Set the max file size.
	 */
	private final static int MAX = 50 * 1024 * 1024;

	public DiscCache(Context context) {
		mContext = context;
		String bitmapPath = FileUtils.getBitmapCachePath();
		File cacheFile = new File(bitmapPath);
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		// The directory is created first because the cache is opened inside it.
		mDiskLruCache = DiskLruCache.open(cacheFile, 1, 1, MAX);
	}

	/**
	 * Download from the net and save the image to disk.
	 */
	public Bitmap getBitmapFromNetwork(String url, ImageDownloader.BitmapConfig bitmapConfig) {
		return getBitmapFromNetworkWithoutLru(url, bitmapConfig);
	}

	private Bitmap getBitmapFromNetworkWithoutLru(String url, ImageDownloader.BitmapConfig bitmapConfig) {
		Bitmap bitmap = null;
		byte[] bytes = DownloaderFromHttp.download(url);
		// A null or empty download returns null without saving. Otherwise the bytes are stored
		// before decoding, so the file is kept even if decoding yields no bitmap.
		if (bytes != null && bytes.length > 0) {
			ImgFileManager.saveImage(mContext, url, bytes);
			if (bitmapConfig == null) {
				bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length);
			} else {
				bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length, bitmapConfig.width, bitmapConfig.height);
			}
		}
		return bitmap;
	}

	/**
	 * Get the image file from disk.<br>
	 */
	public Bitmap getBitmapFromDisk(String key, ImageDownloader.BitmapConfig bitmapConfig) {
		return getBitmapFromDiskWithoutLru(key, bitmapConfig);
	}

	private Bitmap getBitmapFromDiskWithoutLru(String key, ImageDownloader.BitmapConfig bitmapConfig) {
		Bitmap bitmap = null;
		byte[] bytes = ImgFileManager.getImage(key);
		// A missing image gives null. With no config the bytes are decoded without a target size.
		if (bytes == null) {
			return null;
		}
		if (bitmapConfig == null) {
			bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length);
		} else {
			bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(bytes, 0, bytes.length, bitmapConfig.width, bitmapConfig.height);
		}
		return bitmap;
	}

	/**
	 * Flush cache.<br>
	 * 
	 */
	public void fluchCache() {
		if (mDiskLruCache != null) {
			try {
				mDiskLruCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Close cache.
	 */
	public void closeCache() {
		if (mDiskLruCache != null) {
			try {
				mDiskLruCache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Remove file by url.<br>
	 */
	public void remove(String url) {
		if (mDiskLruCache != null) {
			try {
				// Entries are removed under MD5.MD5Encode(url), not under the raw url.
				mDiskLruCache.remove(MD5.MD5Encode(url));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
