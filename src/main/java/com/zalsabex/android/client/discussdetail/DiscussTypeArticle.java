/*
 * Builds the view for one article-type discussion item. It inflates a layout, lets
 * DiscussTemplateAdapter fill the article body from the bean's mb data, sets the question title,
 * and places a looping picture pager with a page indicator in the focus area. The constructor does
 * all the work through init, so callers only take the finished view from getContainView. Pager
 * thumbnails load from each picture's smallurl, and a tap opens a full-screen viewer over the list
 * of full urls.
 */
package com.zalsabex.android.client.discussdetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.FullScreenPicActivity;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.view.IndicatorView;
import com.zalsabex.android.client.view.LoopViewPager;

import java.util.ArrayList;

public class DiscussTypeArticle {
    
    private DiscussTemplateAdapter mAdapter;
    private View mContainView;
    private Context mContext;
    /**
     * Kept so initLoopView can detach an earlier pager before adding a new one; the click handler
     * also reads it to find the page on screen.
     */
    private LoopViewPager<CaseDetailBean.PicBean> mLoopView;
    
    public DiscussTypeArticle(Context context,CaseDetailBean.DateDiscussBean bean)
    {
        mContext = context;
        mAdapter = new DiscussTemplateAdapter();
        mContainView = LayoutInflater.from(mContext).inflate(R.layout.layout_discuss_detail_article, null);
        init(bean);
    }
    
    public View getContainView()
    {
        return mContainView;
    }
    
    private void init(CaseDetailBean.DateDiscussBean bean)
    {
        if(null != bean)
        {
            LinearLayout parent = mContainView.findViewById(R.id.layout_discuss_article_bg);
            // When the container holds more than two children, the last one is dropped before the
            // adapter fills it; with three children, the one at index 2 goes.
            if(parent.getChildCount() > 2)
            {
                parent.removeViewAt(parent.getChildCount() - 1);
            }
            mAdapter.adapt(bean.mb, parent);
            initLoopView(bean);
            ((TextView)mContainView.findViewById(R.id.layout_discuss_detail_question_title)).setText(bean.qusetion_title);
        }
    }
    
    private void initLoopView(CaseDetailBean.DateDiscussBean bean)
    {
        RelativeLayout focusView = (RelativeLayout)mContainView
                .findViewById(R.id.discuss_article_focusview);
        // Detaches any earlier pager so focusView never holds two.
        if(mLoopView != null){
            focusView.removeView(mLoopView);
        }
        // With no pictures the whole focus area is hidden, and neither a pager nor an indicator
        // count is set up.
        if(BaseTypeUtils.isListEmpty(bean.picList)){
            focusView.setVisibility(View.GONE);
        }else{
            // Full-size urls are gathered in picList order, so position n in this list matches
            // picture n handed to the pager.
            final ArrayList<String> bigPicList = new ArrayList<String>();
            for(CaseDetailBean.PicBean picBean : bean.picList)
            {
                bigPicList.add(picBean.url);
            }
            focusView.setVisibility(View.VISIBLE);
            final IndicatorView indicatorView = mContainView.findViewById(R.id.discuss_article_indicator);
            mLoopView = new LoopViewPager<CaseDetailBean.PicBean>(mContext) {
                @Override
                protected View fetchView(CaseDetailBean.PicBean item) {
                    View view = LayoutInflater.from(mContext).inflate(
                            R.layout.home_headview_item, null);
                    ImageView imageView = (ImageView)view
                            .findViewById(R.id.home_headview_item_image);
                    view.findViewById(R.id.home_headview_item_image_bg).setVisibility(
                            View.GONE);
                    view.findViewById(R.id.list_loop_image_bg).setVisibility(
                            View.VISIBLE);
                    imageView.setTag(R.id.scale_type, ImageView.ScaleType.CENTER_CROP);
                    ImageDownloader.getInstance().download(imageView,
                            item.smallurl);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the pager's current item at tap time, not the item this view
                            // was built for, as the start index into bigPicList.
                            FullScreenPicActivity.launch(mContext, bigPicList, DiscussTypeArticle.this.mLoopView.getCurrentItem());
                        }
                    });
                    return view;
                }
            };
            mLoopView
                    .setLoopOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int currentPager) {
                            // Keeps the indicator in step with the page the loop pager reports as
                            // selected.
                            indicatorView.setCurrIndex(currentPager);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
            // Index 0 makes the pager the first child of focusView, so the indicator and other
            // siblings draw on top of it.
            focusView.addView(mLoopView, 0);
            mLoopView.setDataForPager(bean.picList);
            // The indicator gets one slot per picture; three pictures give a count of 3.
            indicatorView.setCount(bean.picList.size());
        
        }
        
    }
    
}
