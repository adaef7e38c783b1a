/*
 * Builds one day's row in an expandable list: a date above a stack of discussion entries, each
 * rendered by its type-specific class. get reuses the holder stored in a recycled view's tag. init
 * clears and refills the entry container on every call, so a recycled row shows only the new day.
 */
package com.zalsabex.android.client.discussdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.utils.LogInfo;

public class DiscussItemView {
    private Context mContext;
    private View mContainView;
    private BaseExpandableListAdapter mAdapter;

    public DiscussItemView(Context context, BaseExpandableListAdapter adapter) {
        this.mContext = context;
        this.mAdapter=adapter;
        mContainView = LayoutInflater.from(mContext).inflate(R.layout.layout_discuss_detail_item, null);
        // The tag lets get recognise this view and its holder when the list recycles it.
        mContainView.setTag(this);
    }

    public static DiscussItemView get(Context context, BaseExpandableListAdapter adapter, View existedView) {
        DiscussItemView itemView;
        // Only views inflated here carry this tag. A null view or any other view leads to a fresh
        // inflate. A reused holder keeps the context and adapter it was first created with.
        if (existedView != null && existedView.getTag() instanceof DiscussItemView) {
            LogInfo.log("skin", "DiscussItemView");
            itemView = (DiscussItemView) existedView.getTag();
        } else {
            itemView = new DiscussItemView(context, adapter);
        }
        return itemView;
    }

    public View getContainView() {
        return mContainView;
    }

    public void setBg(int resid) {
        mContainView.findViewById(R.id.discuss_item_bg).setBackgroundResource(resid);
    }

    /**
     * If either argument is null it returns at once, leaving whatever the row showed before.
     */
    public void init(CaseDetailBean response, CaseDetailBean.DateDiscussListBean data) {
        if (response == null || data == null) {
            return;
        }
        TextView tv_date = mContainView.findViewById(R.id.discuss_article_date);
        tv_date.setText(data.day);
        LinearLayout dynamic = mContainView.findViewById(R.id.discuss_item_dynamic);
        // Old entries are removed before new ones are added, so a recycled row never mixes two
        // days.
        dynamic.removeAllViews();
        for (CaseDetailBean.DateDiscussBean discussBean : data.discussList) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Type 1 is an article, type 2 a question (which also gets the adapter and the whole
            // response), and type 3 an answer. Any other type adds nothing.
            if (discussBean.type == 1) {
                dynamic.addView(new DiscussTypeArticle(mContext, discussBean).getContainView(), layoutParams);
            } else if (discussBean.type == 2) {
                dynamic.addView(new DiscussTypeQuestion(mContext, mAdapter,response, discussBean).getContainView(), layoutParams);
            } else if (discussBean.type == 3) {
                dynamic.addView(new DiscussTypeAnswer(mContext, discussBean).getContainView(), layoutParams);
            }
        }
    }
}
