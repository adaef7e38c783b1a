/*
 * Small replacement for simplecropview (com.isseiaoki.simplecropview), which no registry serves.
 * Written for this project from activity/CropActivity's calls alone; it is not the library's code.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * The cut-out square of CropImageView.startCrop, on the main thread.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
