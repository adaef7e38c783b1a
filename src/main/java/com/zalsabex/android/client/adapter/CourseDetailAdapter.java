/*
 * Feeds an expandable list from a single CourseDetailBean. Once a bean is set there is exactly one
 * group, drawn from an empty layout, and its children are the course's discussion entries. Child
 * rows are built by a CommentAdapter that shares the constructor's listener, so a caller passes a
 * listener and then calls setCourseDetail before anything shows.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.CourseDetailBean;
import com.zalsabex.android.client.bean.DiscuzBean;
import com.zalsabex.android.client.utils.BaseTypeUtils;

public class CourseDetailAdapter extends BaseExpandableListAdapter {

    private CourseDetailBean mCourseDetail;
    private Context mContext;
    private DiscussDetailAdapter.DiscussDetailListener mListener;
    private CommentAdapter mCommentAdapter;




    /**
     * A null listener makes the constructor throw NullPointerException, after the CommentAdapter
     * has already been created with it.
     */
    public CourseDetailAdapter(Context context, DiscussDetailAdapter.DiscussDetailListener listener) {
        mContext = context;
        mListener = listener;

        mCommentAdapter = new CommentAdapter(context, mListener);
        if (null == mListener) {
            throw new NullPointerException("DiscussDetailListener is Null");
        }
    }

    /**
     * Replacing the bean and notifying redraws the group and its children; passing null empties
     * the list because both counts then return 0.
     */
    public void setCourseDetail(CourseDetailBean courseDetail) {
        mCourseDetail = courseDetail;
        notifyDataSetChanged();
    }



    @Override
    public int getGroupCount() {
        return null == mCourseDetail ? 0 : 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Math.max keeps at least one child row: 0 discussions give a count of 1, and 4 give 4.
        return null == mCourseDetail ? 0 : Math.max(1, mCourseDetail.discuzList.size());
    }

    @Override
    public CourseDetailBean getGroup(int groupPosition) {
        return mCourseDetail;
    }

    @Override
    public DiscuzBean getChild(int groupPosition, int childPosition) {
        return null == mCourseDetail ? null : BaseTypeUtils.getElementFromList(mCourseDetail.discuzList, childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.empty);
        return holder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DiscuzBean discuz = getChild(groupPosition, childPosition);
        int childCount = getChildrenCount(groupPosition);

        // Unlike DiscussDetailAdapter, which passes a date group's tid, this passes an empty
        // string and takes the total and the bean from mCourseDetail.course. It is only reached
        // when a child exists, which needs mCourseDetail to be set.
        return mCommentAdapter.getViewContainNull(childPosition, convertView, parent, childCount,
                mCourseDetail.course.discuz_all, mCourseDetail.course, "", discuz);
    }
}
