package com.zalsabex.android.client.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.zalsabex.android.client.utils.Utils;

/**
 * The course detail list whose first header is the player. In landscape the player fills the
 * screen, so the list scrolls to its top and remembers where it was; back in portrait it returns
 * there.
 */
public class PlayerListView extends ExpandableListView implements PlayerLifeListener {

    private int mSavedPosition = -1;
    private int mSavedTop;

    public PlayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScreenChange() {
        if (Utils.isLandscape()) {
            if (mSavedPosition < 0) {
                mSavedPosition = getFirstVisiblePosition();
                mSavedTop = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    setSelectionFromTop(0, 0);
                }
            });
        } else if (mSavedPosition >= 0) {
            final int position = mSavedPosition;
            final int top = mSavedTop;
            mSavedPosition = -1;
            post(new Runnable() {
                @Override
                public void run() {
                    setSelectionFromTop(position, top);
                }
            });
        }
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
