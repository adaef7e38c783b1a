package com.zalsabex.android.client.imagedownload;

import android.graphics.Bitmap;

/**
 * The image download status listener.<br>
 * 
 */
public interface ImageDownloadStateListener {
	/**
	 * Loading.<br>
	 * 
	 */
	public static final int LOADING = 0;
	/**
	 * Load success.<br>
	 * 
	 */
	public static final int LOAD_SUCCESS = 1;
	/**
	 * Load error.<br>
	 * 
	 */
	public static final int LOAD_ERROR = 2;

	/**
	 * Loading.<br>
	 * 
	 */
	public void loading();

	/**
	 * Load success with the bitmap
	 * 
	 * @param bitmap
	 *            specified bitmap.
	 */
	public void loadSuccess(Bitmap bitmap);

	/**
	 * Load error.<br>
	 * 
	 */
	public void loadFailed();
}
