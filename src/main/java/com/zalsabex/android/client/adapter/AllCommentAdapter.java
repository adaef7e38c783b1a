/*
 * Lists every comment of a case discussion by handing each row to one shared CommentAdapter,
 * together with the case and the thread id, so likes and replies are aimed at that thread.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DiscuzBean;

public class AllCommentAdapter extends BaseArrayAdapter<DiscuzBean> {
    private CaseDetailBean.Case mCase;
    private String tid;
    private CommentAdapter mCommentAdapter;
    private DiscussDetailAdapter.DiscussDetailListener mListener;

    public AllCommentAdapter(Context context, CaseDetailBean.Case mCase, String tid, DiscussDetailAdapter.DiscussDetailListener listener) {
        super(context);
        this.mCase = mCase;
        this.tid = tid;
        mListener = listener;
        mCommentAdapter = new CommentAdapter(context, mListener);
        if (mListener == null)
            throw new NullPointerException("DiscussDetailListener is Null");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item count goes in as both count and positionMax, so each row's top or bottom
        // background and its header or footer follow its place in the whole list.
        return mCommentAdapter.getView(position, convertView, parent, getCount(), getCount(), mCase, tid, getItem(position));
    }
}
