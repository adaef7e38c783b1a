package com.zalsabex.android.client.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches of the view it listens to (the video surface) into gestures for the player
 * controls. Only the single tap is reported.
 */
public class PlayerGestureView extends View implements View.OnTouchListener {

    public interface PlayerGestureCallback {
        void onSingleTapUp();
    }

    private PlayerGestureCallback mGestureCallback;
    private final GestureDetector mGestureDetector;

    public PlayerGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mGestureCallback != null) {
                    mGestureCallback.onSingleTapUp();
                }
                return true;
            }
        });
    }

    public void setGestureCallback(PlayerGestureCallback callback) {
        mGestureCallback = callback;
    }

    /**
     * Always true, so the touched view keeps sending the rest of the gesture here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
