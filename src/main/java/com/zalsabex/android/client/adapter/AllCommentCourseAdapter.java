/*
 * Lists every comment of a course through a shared CommentAdapter; the empty thread id it passes
 * makes CommentAdapter send like requests the course way, without a tid.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DiscuzBean;

public class AllCommentCourseAdapter extends BaseArrayAdapter<DiscuzBean> {

    private CommentAdapter mCommentAdapter;
    private DiscussDetailAdapter.DiscussDetailListener mListener;
    private CaseDetailBean.Case mCase;
    public AllCommentCourseAdapter(Context context, CaseDetailBean.Case mCase, DiscussDetailAdapter.DiscussDetailListener listener) {
        super(context);
        this.mCase = mCase;
        mListener = listener;
        mCommentAdapter = new CommentAdapter(context, mListener);
        // Construction fails with NullPointerException when no listener is given, because like
        // results are reported only through it.
        if (mListener == null)
            throw new NullPointerException("DiscussDetailListener is Null");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mCommentAdapter.getView(position, convertView, parent, getCount(), getCount(), mCase, "", getItem(position));
    }
}
