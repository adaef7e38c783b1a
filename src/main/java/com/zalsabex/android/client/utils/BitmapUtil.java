package com.zalsabex.android.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 按目标尺寸采样解码 / Sampled decoding of picture files.
 */
public class BitmapUtil {

    /**
     * Decodes path at the largest power-of-two sample size that keeps it at least reqW x reqH.
     * Null when the file is missing or cannot be decoded.
     */
    public static Bitmap getBitmapByPath(String path, int reqW, int reqH) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqW, reqH);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int calculateInSampleSize(int width, int height, int reqW, int reqH) {
        int sample = 1;
        if (reqW <= 0 || reqH <= 0 || width <= 0 || height <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqW && height / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }
}
