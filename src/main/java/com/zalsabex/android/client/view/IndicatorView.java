/*
 * Draws a horizontal row of page dots and highlights the dot at the current index. setCount
 * rebuilds the row and resets the highlight to index 0. setCurrIndex only swaps images, so it has
 * no visible effect until setCount has created dots.
 */
package com.zalsabex.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout {

    private List<ImageView> mDotViewList = new ArrayList<ImageView>();
    private Context mContext;
    private int mCurrIndex;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setCount(int count) {

        removeAllViews();
        mDotViewList.clear();
        // A single page gets no dots at all, so a count of 0 or 1 leaves the row empty and
        // getCount returns 0.
        if (count > 1) {

            for (int i = 0; i < count; ++i) {
                mDotViewList.add(addDotView());
            }
        }
        setCurrIndex(0);
    }

    /**
     * Out-of-range indexes are not rejected; they just leave every dot unselected.
     */
    public void setCurrIndex(int index) {

        mCurrIndex = index;

        for (int i = 0; i < mDotViewList.size(); ++i) {

            ImageView view = mDotViewList.get(i);
            view.setImageResource(i == index ? R.drawable.dot_select : R.drawable.dot);
        }
    }

    public int getCount() {
        return BaseTypeUtils.getListSize(mDotViewList);
    }
    
    public int getMarginRight() {
    	// Each dot takes 6dp plus a 5dp left margin, 11dp in all, and 30dp is added on top; for
    	// example, 3 dots give 33dp + 30dp = 63dp, in pixels.
    	return getCount() * Utils.dipToPx(11) + Utils.dipToPx(30);
    }

    private ImageView addDotView() {

        // Each dot is a fixed 6dp square with a 5dp gap to its left.
        LayoutParams lp = new LinearLayout.LayoutParams(Utils.dipToPx(6), Utils.dipToPx(6));
        lp.leftMargin = Utils.dipToPx(5);

        ImageView view = new ImageView(mContext);
        view.setImageResource(R.drawable.dot);

        addView(view, lp);

        return view;
    }
}
