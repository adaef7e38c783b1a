/*
 * Activity base that passes its lifecycle callbacks on to the registered PlayerLifeListener
 * objects, each after the superclass call and in registration order.
 */
package com.zalsabex.android.client.player;

import com.zalsabex.android.client.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlayerActivity extends BaseActivity {
    /**
     * Listeners are never removed, and one registered twice gets each callback twice.
     */
    protected List<PlayerLifeListener> mPlayerListenerList = new ArrayList<>();

    public void addPlayerLiftListener(PlayerLifeListener listener) {
        this.mPlayerListenerList.add(listener);
    }

    protected void onResume() {
        super.onResume();
        for (PlayerLifeListener listener : this.mPlayerListenerList) {
            listener.onResume();
        }
    }

    protected void onStart() {
        super.onStart();
        for (PlayerLifeListener listener : this.mPlayerListenerList) {
            listener.onStart();
        }
    }

    protected void onPause() {
        super.onPause();
        for (PlayerLifeListener listener : this.mPlayerListenerList) {
            listener.onPause();
        }
    }

    protected void onStop() {
        super.onStop();
        for (PlayerLifeListener listener : this.mPlayerListenerList) {
            listener.onStop();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        for (PlayerLifeListener listener : this.mPlayerListenerList) {
            // onScreenChange is not dispatched here, only the five lifecycle callbacks.
            listener.onDestory();
        }
    }
}
