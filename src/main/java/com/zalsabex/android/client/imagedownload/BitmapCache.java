/*
 * Two-level bitmap cache. The first level is an in-memory LRU store keyed by the url, or by the
 * key a CustomConfig derives from it. The second is a DiscCache that reads bitmaps from disk or
 * downloads and saves them. Put, get and remove on memory always derive the key the same way, so a
 * bitmap is found again only with the same url and config.
 */
package com.zalsabex.android.client.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Cache the bitmap object.<br>
 * 
 */
public class BitmapCache {

	public static enum CacheType {
		SOFT, LRU
	}

	private final IMemoryCache memoryCache;
	private final DiscCache discCache;

	public BitmapCache(Context context) {
		memoryCache = new LruMemoryCache();
		discCache = new DiscCache(context);
	}

	public void addToMemoryCahce(String url, Bitmap bitmap, ImageDownloader.CustomConfig config) {
		// An empty url or a null bitmap is ignored rather than stored.
		if (!TextUtils.isEmpty(url) && bitmap != null && memoryCache != null) {
			memoryCache.put(config != null ? config.getKey(url) : url, bitmap);
		}

	}

	public Bitmap getBitmapFromMemoryCache(String url, ImageDownloader.CustomConfig config) {
		return memoryCache != null ? memoryCache.get(config != null ? config.getKey(url) : url) : null;
	}

	public void removeBitmapFromMemoryCache(String url, ImageDownloader.CustomConfig config) {
		if (!TextUtils.isEmpty(url) && memoryCache != null) {
			memoryCache.remove(config != null ? config.getKey(url) : url);
		}
	}

	public void clearMemoryCache() {
		if (memoryCache != null) {
			memoryCache.clear();
		}
	}

	/**
	 * Disk and network lookups pass the raw url, not the config key, and give null for an empty
	 * url.
	 */
	public Bitmap getBitmapFromDiscCache(String url, ImageDownloader.BitmapConfig config) {
		return discCache != null && !TextUtils.isEmpty(url) ? discCache.getBitmapFromDisk(url, config) : null;
	}

	/**
	 * 
	 * Get the image bitmap from the net.<br>
	 */
	public Bitmap getBitmapFromNetwork(String url, ImageDownloader.BitmapConfig config) {
		return discCache != null && !TextUtils.isEmpty(url) ? discCache.getBitmapFromNetwork(url, config) : null;
	}

	public DiscCache getDiscCache() {
		return discCache;
	}

}
