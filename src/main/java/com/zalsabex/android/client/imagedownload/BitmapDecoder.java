package com.zalsabex.android.client.imagedownload;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes image bytes with an inSampleSize, so large pictures are never decoded at full size.
 * Returns null when the bytes are no image or memory runs out.
 */
public class BitmapDecoder {

	/**
	 * Decodes bounded by the screen size.
	 */
	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		int side = Math.max(metrics.widthPixels, metrics.heightPixels);
		return decodeSampledBitmapFromByteArray(data, offset, length, side, side);
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least
	 * reqWidth x reqHeight (a non-positive bound does not limit).
	 */
	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset, int length, int reqWidth, int reqHeight) {
		if (data == null || length <= 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, offset, length, options);
			options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, offset, length, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The largest power-of-two sample size that keeps both sides at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
