package com.zalsabex.android.client.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An endless pager. With more than one item the internal adapter repeats the list many times and
 * starts in the middle, so the user can swipe either way without reaching an end.
 * <p>
 * Everything the outside sees is a real index 0..n-1: {@link #getCurrentItem()}, the positions
 * given to the listener of {@link #setLoopOnPageChangeListener} and the realPosition of
 * {@link #setPrimaryItem(ViewGroup, int, int, Object)}.
 */
public abstract class LoopViewPager<T> extends ViewPager {

    /**
     * How many times the list is repeated; the pager starts in the middle repetition.
     */
    private static final int LOOP_ROUNDS = 1000;

    protected Context mContext;

    private final List<T> mDataList = new ArrayList<T>();

    private ViewPager.OnPageChangeListener mLoopListener;

    /**
     * While true, getCurrentItem answers with the virtual position (ViewPager itself reads it
     * while re-laying out after a size change).
     */
    private boolean mInSizeChange;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mLoopListener != null && !mDataList.isEmpty()) {
                    mLoopListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mLoopListener != null && !mDataList.isEmpty()) {
                    mLoopListener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mLoopListener != null) {
                    mLoopListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Builds one page for the item. Called for every page the pager instantiates, so the same item
     * may be asked for more than once.
     */
    protected abstract View fetchView(T item);

    /**
     * Called when the page at realPosition (virtual position original) becomes the primary page.
     * object is the View made by fetchView. Does nothing by default.
     */
    protected void setPrimaryItem(ViewGroup container, int realPosition, int original, Object object) {
    }

    public void setDataForPager(List<T> list) {
        setDataForPager(list, 0);
    }

    /**
     * Replaces the pages with the given list (null means none) and shows the item at startIndex.
     * May be called again at any time, e.g. on every refresh.
     */
    public void setDataForPager(List<T> list, int startIndex) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        setAdapter(new LoopAdapter());
        int size = mDataList.size();
        if (size > 1) {
            int index = startIndex >= 0 && startIndex < size ? startIndex : 0;
            setCurrentItem(size * (LOOP_ROUNDS / 2) + index, false);
        }
    }

    public void setLoopOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mLoopListener = listener;
    }

    /**
     * The real index of the current page (0 when there is no data).
     */
    @Override
    public int getCurrentItem() {
        int current = super.getCurrentItem();
        if (mInSizeChange || mDataList.isEmpty()) {
            return current;
        }
        return toRealPosition(current);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mInSizeChange = true;
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } finally {
            mInSizeChange = false;
        }
    }

    private int toRealPosition(int position) {
        int size = mDataList.size();
        return size == 0 ? 0 : position % size;
    }

    private class LoopAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int size = mDataList.size();
            return size > 1 ? size * LOOP_ROUNDS : size;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = fetchView(mDataList.get(toRealPosition(position)));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            LoopViewPager.this.setPrimaryItem(container, toRealPosition(position), position, object);
        }
    }
}
