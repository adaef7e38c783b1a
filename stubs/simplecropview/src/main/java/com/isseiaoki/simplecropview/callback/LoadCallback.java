/*
 * Small replacement for simplecropview (com.isseiaoki.simplecropview), which no registry serves.
 * Written for this project from activity/CropActivity's calls alone; it is not the library's code.
 */
package com.isseiaoki.simplecropview.callback;

/**
 * The result of CropImageView.startLoad, on the main thread.
 */
public interface LoadCallback {
    void onSuccess();

    void onError();
}
