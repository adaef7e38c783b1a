package com.zalsabex.android.client.imagedownload;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The memory cache of BitmapCache: a least-recently-used map of bitmaps bounded by their size in
 * bytes (an eighth of the heap the VM allows).
 */
public class LruMemoryCache implements IMemoryCache {

	private final LruCache<String, Bitmap> mCache;

	public LruMemoryCache() {
		int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mCache.put(key, bitmap);
		}
	}

	@Override
	public Bitmap get(String key) {
		return key == null ? null : mCache.get(key);
	}

	@Override
	public void remove(String key) {
		if (key != null) {
			mCache.remove(key);
		}
	}

	@Override
	public void clear() {
		mCache.evictAll();
	}
}
