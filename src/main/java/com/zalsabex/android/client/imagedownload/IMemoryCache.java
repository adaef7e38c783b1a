/*
 * Key-to-bitmap memory store that BitmapCache fills, queries and clears with url-derived keys.
 */
package com.zalsabex.android.client.imagedownload;

import android.graphics.Bitmap;

public interface IMemoryCache {
	public void put(String key, Bitmap bitmap);

	public Bitmap get(String key);

	public void remove(String key);

	public void clear();

}
