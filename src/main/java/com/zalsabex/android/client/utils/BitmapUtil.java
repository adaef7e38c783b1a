package com.zalsabex.android.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalsabex.android.client.imagedownload.BitmapDecoder;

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
            options.inSampleSize = BitmapDecoder.calculateInSampleSize(options.outWidth, options.outHeight, reqW, reqH);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
