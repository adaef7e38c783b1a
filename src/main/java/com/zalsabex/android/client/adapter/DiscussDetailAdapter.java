/*
 * Shows a CaseDetailBean's discussion as an expandable list. Each date entry in discussList is a
 * group, and its children are the comments in that entry's discuzList. Group headers are
 * DiscussItemView instances that receive the whole detail plus their date entry. Children go
 * through a CommentAdapter that shares the listener, whose interface is declared here and also
 * used by CourseDetailAdapter.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DiscuzBean;
import com.zalsabex.android.client.discussdetail.DiscussItemView;
import com.zalsabex.android.client.utils.BaseTypeUtils;

public class DiscussDetailAdapter extends BaseExpandableListAdapter {

    private CommentAdapter mCommentAdapter;
    private CaseDetailBean detail;
    private Context mContext;
    private DiscussDetailListener mListener;


    /**
     * Callback for a like action; both detail adapters require one and hand it to their
     * CommentAdapter.
     */
    public interface DiscussDetailListener {
        void doZan();
    }


    public DiscussDetailAdapter(Context context, DiscussDetailListener listener) {
        mContext = context;
        mListener = listener;
        mCommentAdapter = new CommentAdapter(context, mListener);
        if (null == mListener) {
            throw new NullPointerException("DiscussDetailListener is Null");
        }
    }

    /**
     * Setting the detail and notifying rebuilds every group; null clears the list because the
     * group count becomes 0.
     */
    public void setCaseDetail(CaseDetailBean detail) {
        this.detail = detail;
        notifyDataSetChanged();
    }



    @Override
    public int getGroupCount() {
        return null == detail ? 0 : detail.discussList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group that exists always reports at least one child. A 0 here therefore means the
        // detail is unset or getGroup found nothing at that position.
        return null == detail || null == getGroup(groupPosition) ? 0 : Math.max(1, getGroup(groupPosition).discuzList.size());
    }

    @Override
    public CaseDetailBean.DateDiscussListBean getGroup(int groupPosition) {
        return null == detail ? null : BaseTypeUtils.getElementFromList(detail.discussList, groupPosition);
    }

    @Override
    public DiscuzBean getChild(int groupPosition, int childPosition) {
        return null == detail ? null : (null == getGroup(groupPosition) ? null : BaseTypeUtils.getElementFromList(getGroup(groupPosition).discuzList, childPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final int childCount = getChildrenCount(groupPosition);
        final CaseDetailBean.DateDiscussListBean date = getGroup(groupPosition);
        DiscussItemView view = DiscussItemView.get(mContext, this, convertView);
        // Because of that rule, plain comment_bg is used only for a group with no child rows; a
        // date with, say, 3 comments gets comment_bg_top.
        view.setBg(0 == childCount ? R.drawable.comment_bg : R.drawable.comment_bg_top);
        view.init(detail, date);

        return view.getContainView();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DiscuzBean discuz = getChild(groupPosition, childPosition);
        CaseDetailBean.DateDiscussListBean date = getGroup(groupPosition);
        int childCount = getChildrenCount(groupPosition);

        // Passes the group's own total and tid together with the case bean, so each comment row is
        // tied to its date entry.
        return mCommentAdapter.getViewContainNull(childPosition, convertView, parent,childCount, date.discuz_all, detail.mcase, date.tid, discuz);

    }
}
