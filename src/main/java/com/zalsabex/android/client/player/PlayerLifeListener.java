/*
 * Callbacks for an activity's lifecycle and for screen orientation changes.
 */
package com.zalsabex.android.client.player;

public interface PlayerLifeListener {
    void onDestory();

    void onPause();

    void onResume();

    void onScreenChange();

    void onStart();

    void onStop();
}
