/*
 * Builds the header of a pass-through detail list: an image carousel of the case's pictures with a
 * page indicator, followed by an introduction text. The constructor inflates the layout,
 * getContainView hands it out to be added to a list, and init fills it. The carousel is created
 * only inside init and only when there are pictures, so mLoopView stays null until then, or for
 * good when the list is empty.
 */
package com.zalsabex.android.client.passthroughdetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.FullScreenPicActivity;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.IndicatorView;
import com.zalsabex.android.client.view.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class PassThroughHeadView {
    private Context mContext;
    private View mContainView;
    private LoopViewPager<CaseDetailBean.PicBean> mLoopView;

    public PassThroughHeadView(Context context) {
        this.mContext = context;
        this.mContainView = LayoutInflater.from(this.mContext).inflate(R.layout.pass_through_headview, null);
    }

    public View getContainView() {
        return this.mContainView;
    }

    public void init(List<CaseDetailBean.PicBean> data, String introduce) {
        initLoopView(data);
        TextView introduceView = this.mContainView.findViewById(R.id.layout_passthrough_detail_question_title);
        // An empty or null introduction clears the padding so the blank text view adds no height;
        // the text itself is left as it is.
        if (TextUtils.isEmpty(introduce)) {
            introduceView.setPadding(0, 0, 0, 0);
            return;
        }
        introduceView.setPadding(0, Utils.dipToPx(12.0f), 0, Utils.dipToPx(17.0f));
        introduceView.setText(introduce);
    }

    private void initLoopView(List<CaseDetailBean.PicBean> data) {
        RelativeLayout loopFrame = this.mContainView.findViewById(R.id.discuss_article_focusview);
        // With no pictures the whole carousel frame is hidden and no pager is created.
        if (BaseTypeUtils.isListEmpty(data)) {
            loopFrame.setVisibility(View.GONE);
            return;
        }
        // Full-size URLs are collected in list order, so a tapped page index points to the same
        // picture in the full-screen viewer.
        final ArrayList<String> bigPicList = new ArrayList<>();
        for (CaseDetailBean.PicBean bean : data) {
            bigPicList.add(bean.url);
        }
        loopFrame.setVisibility(View.VISIBLE);
        final IndicatorView indicatorView = this.mContainView.findViewById(R.id.discuss_article_indicator);
        // Each page shows the small URL fitted to center, and the item layout's home background
        // layer is swapped for the list one.
        this.mLoopView = new LoopViewPager<CaseDetailBean.PicBean>(this.mContext) {
            protected View fetchView(CaseDetailBean.PicBean item) {
                View view = LayoutInflater.from(PassThroughHeadView.this.mContext).inflate(R.layout.home_headview_item, null);
                ImageView imageView = view.findViewById(R.id.home_headview_item_image);
                view.findViewById(R.id.home_headview_item_image_bg).setVisibility(View.GONE);
                view.findViewById(R.id.list_loop_image_bg).setVisibility(View.VISIBLE);
                imageView.setTag(R.id.scale_type, ImageView.ScaleType.FIT_CENTER);
                ImageDownloader.getInstance().download(imageView, item.smallurl);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The start index is read from the pager when the tap happens rather than
                        // captured when the page is built.
                        FullScreenPicActivity.launch(PassThroughHeadView.this.mContext, bigPicList, PassThroughHeadView.this.mLoopView.getCurrentItem());
                    }
                });
                return view;
            }
        };
        this.mLoopView.setLoopOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Keeps the indicator dot in step with the selected page, using the position
                // LoopViewPager reports as it is.
                indicatorView.setCurrIndex(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        // Adding at index 0 places the pager beneath the frame's other children, such as the
        // indicator.
        loopFrame.addView(this.mLoopView, 0);
        // The frame keeps a 985:692 aspect, so on a 1080 px wide screen it is 1080*692/985 = 758
        // px tall.
        loopFrame.getLayoutParams().height = (Utils.getScreenWidth() * 692) / 985;
        this.mLoopView.setDataForPager(data);
        // The indicator gets one dot per picture, matching the pages set just before.
        indicatorView.setCount(data.size());
    }
}
