package com.zalsabex.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.android.client.R;

/**
 * A ListView with pull-down-to-refresh. The pull header (layout_pull_header) is the first list
 * header; it stays collapsed until the user drags the list down from its top. Releasing past the
 * header's height starts a refresh (SimpleOnRefreshListener.onRefresh), which lasts until
 * onRefreshComplete.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private PullHeader mPullHeader;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullHeader = new PullHeader(this);
        setOnScrollListener(this);
    }

    public void setonRefreshListener(SimpleOnRefreshListener listener) {
        mPullHeader.mListener = listener;
    }

    /**
     * Ends the refresh and collapses the header. The flag is accepted for the callers (false after
     * a failed refresh) and does not change the result.
     */
    public void onRefreshComplete(boolean success) {
        mPullHeader.onRefreshComplete();
    }

    public void disablePullToRefresh() {
        mPullHeader.disable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mPullHeader.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * The pull itself is handled by touch; subclasses that take over the scroll listener (such as
     * PaginationListView) call these through super.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Receives the pull-to-refresh callback. Override onRefresh.
     */
    public static class SimpleOnRefreshListener {
        public void onRefresh() {
        }
    }

    /**
     * The pull logic shared by PullToRefreshListView and PullToRefreshExpandableListView.
     */
    static class PullHeader {
        private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
        /**
         * The header moves by a third of the finger's distance.
         */
        private static final int RATIO = 3;

        private final ListView mList;
        private final View mHeaderView;
        private final TextView mText;
        private final View mProgress;
        private final int mHeaderHeight;
        private int mState = DONE;
        private boolean mRecording;
        private float mStartY;
        private boolean mEnable = true;
        SimpleOnRefreshListener mListener;

        PullHeader(ListView list) {
            mList = list;
            mHeaderView = LayoutInflater.from(list.getContext()).inflate(R.layout.layout_pull_header, null);
            mText = mHeaderView.findViewById(R.id.pull_header_text);
            mProgress = mHeaderView.findViewById(R.id.pull_header_progress);
            mHeaderView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = mHeaderView.getMeasuredHeight();
            if (height <= 0) {
                height = (int) (50 * list.getResources().getDisplayMetrics().density + 0.5f);
            }
            mHeaderHeight = height;
            list.addHeaderView(mHeaderView, null, false);
            setState(DONE);
        }

        void onTouchEvent(MotionEvent ev) {
            if (!mEnable || mState == REFRESHING) {
                return;
            }
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mRecording = isAtTop();
                    mStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The list may only see the gesture once it has intercepted it, so recording
                    // can also start on a move.
                    if (!mRecording) {
                        if (isAtTop()) {
                            mRecording = true;
                            mStartY = ev.getY();
                        }
                        return;
                    }
                    int distance = (int) ((ev.getY() - mStartY) / RATIO);
                    if (distance <= 0) {
                        if (mState != DONE) {
                            setState(DONE);
                        }
                        if (!isAtTop()) {
                            mRecording = false;
                        }
                        return;
                    }
                    mHeaderView.setPadding(0, distance - mHeaderHeight, 0, 0);
                    setState(distance >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                    mList.setSelection(0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mState == RELEASE_TO_REFRESH && mListener != null) {
                        setState(REFRESHING);
                        mListener.onRefresh();
                    } else if (mState != DONE) {
                        setState(DONE);
                    }
                    mRecording = false;
                    break;
                default:
                    break;
            }
        }

        void onRefreshComplete() {
            setState(DONE);
        }

        void disable() {
            mEnable = false;
            mRecording = false;
            setState(DONE);
        }

        private boolean isAtTop() {
            if (mList.getFirstVisiblePosition() != 0) {
                return false;
            }
            return mList.getChildCount() == 0 || mList.getChildAt(0).getTop() >= 0;
        }

        private void setState(int state) {
            if (mState == state && state != DONE) {
                return;
            }
            mState = state;
            switch (state) {
                case PULL_TO_REFRESH:
                    mProgress.setVisibility(View.GONE);
                    mText.setText("下拉刷新");
                    break;
                case RELEASE_TO_REFRESH:
                    mProgress.setVisibility(View.GONE);
                    mText.setText("松开刷新");
                    break;
                case REFRESHING:
                    mHeaderView.setPadding(0, 0, 0, 0);
                    mProgress.setVisibility(View.VISIBLE);
                    mText.setText("正在刷新…");
                    break;
                default:
                    mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
                    mProgress.setVisibility(View.GONE);
                    mText.setText("下拉刷新");
                    break;
            }
        }
    }
}
