package com.zalsabex.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView with the same pull-down-to-refresh as PullToRefreshListView, sharing its
 * listener type and pull header.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    private PullToRefreshListView.PullHeader mPullHeader;

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullHeader = new PullToRefreshListView.PullHeader(this);
    }

    public void setonRefreshListener(PullToRefreshListView.SimpleOnRefreshListener listener) {
        mPullHeader.mListener = listener;
    }

    /**
     * Ends the refresh and collapses the header. The flag does not change the result.
     */
    public void onRefreshComplete(boolean success) {
        mPullHeader.onRefreshComplete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mPullHeader.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
