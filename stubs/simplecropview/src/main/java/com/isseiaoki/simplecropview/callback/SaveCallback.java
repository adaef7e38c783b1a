/*
 * Small replacement for simplecropview (com.isseiaoki.simplecropview), which no registry serves.
 * Written for this project from activity/CropActivity's calls alone; it is not the library's code.
 */
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * The saving of the cut-out square by CropImageView.startCrop, on the main thread.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
