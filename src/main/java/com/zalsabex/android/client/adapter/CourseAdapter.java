/*
 * Backs an expandable course list: groups come from the course list's groupList, and each group's
 * children are found in its map under the group's className. Tapping a group rewrites the isExpand
 * flags so that, after the tap, at most the tapped group is open; the adapter then refreshes and
 * hands the list to ExpandListener. Tapping a course clears its red dot and opens the course
 * detail page. The adapter changes the beans it was given, so the caller sees the same flags.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.bean.CourseListBean;
import com.zalsabex.android.client.bean.SkinItem;
import com.zalsabex.android.client.utils.BaseTypeUtils;

public class CourseAdapter extends BaseExpandableListAdapter {

    private CourseListBean mCourseList;
    private ExpandListener mListener;
    private Context mContext;

    public CourseAdapter(Context context, ExpandListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Replacing the list redraws at once; passing null empties the view, because the counts treat
     * a null list as zero groups.
     */
    public void setCourseList(CourseListBean courseList) {
        mCourseList = courseList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mCourseList == null ? 0 : BaseTypeUtils.getListSize(mCourseList.groupList);
    }

    /**
     * A null group has zero children; otherwise the count is the size of the map entry under the
     * group's className.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        CourseListBean.CourseGroupBean group = getGroup(groupPosition);
        return group == null ? 0 : BaseTypeUtils.getListSize(BaseTypeUtils.getElementFromMap(mCourseList.map, group.className));
    }

    @Override
    public CourseListBean.CourseGroupBean getGroup(int groupPosition) {
        return mCourseList == null ? null : BaseTypeUtils.getElementFromList(mCourseList.groupList, groupPosition);
    }

    @Override
    public SkinItem getChild(int groupPosition, int childPosition) {
        CourseListBean.CourseGroupBean group = getGroup(groupPosition);

        return group == null ? null : BaseTypeUtils.getElementFromList(BaseTypeUtils.getElementFromMap(mCourseList.map, group.className), childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    // The ids above are all 0, so they tell no rows apart.
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.course_group);

        TextView mTitle = holder.getView(R.id.course_group_title);
        ImageView mRow = holder.getView(R.id.course_group_row);
        View mLine = holder.getView(R.id.course_group_line);
        View mRed = holder.getView(R.id.course_group_reddot);

        final CourseListBean.CourseGroupBean groupBean = getGroup(groupPosition);
        mTitle.setText(groupBean.className);
        mRow.setImageResource(groupBean.isExpand ? R.drawable.row_up : R.drawable.row_down);
        // The bottom divider shows only under the last group and only while that group is
        // collapsed; when it is open, the last child row draws the line instead.
        mLine.setVisibility(groupPosition == getGroupCount() - 1 && !groupBean.isExpand ? View.VISIBLE : View.GONE);
        mRed.setVisibility(groupBean.red ? View.VISIBLE : View.GONE);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse this group, or expand it and collapse all others
                if (groupBean.isExpand) {
                    groupBean.isExpand = false;
                } else {
                    // Groups are matched by index, not by reference, so indexes must be unique for
                    // only one group to end up open.
                    for (CourseListBean.CourseGroupBean item : mCourseList.groupList) {
                        item.isExpand = (item.index == groupBean.index);
                    }
                }
                notifyDataSetChanged();
                // The adapter only changes the flags; the listener gets the whole list so it can
                // act on the new expand state.
                if (mListener != null ) {
                    mListener.expand(mCourseList);
                }
            }
        });

        return holder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.course_list_item);
        TextView mTitle = holder.getView(R.id.home_cursor_title);
        View mLine = holder.getView(R.id.home_cursor_line);
        View mRed = holder.getView(R.id.home_cursor_reddot);

        final SkinItem item = getChild(groupPosition, childPosition);
        if (item != null) {
            mTitle.setText(item.title);
        }

        // Only the last child of the last group shows the divider; other rows use INVISIBLE, which
        // keeps the line's space so that row heights stay equal.
        mLine.setVisibility(
                groupPosition == getGroupCount() - 1
                        && childPosition == getChildrenCount(groupPosition) - 1 ? View.VISIBLE : View.INVISIBLE);
        // A missing child leaves the recycled title text unchanged and hides the dot.
        mRed.setVisibility(item != null && item.red ? View.VISIBLE : View.GONE);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap clears the dot, tells the listener and recomputes the group dots
                // before refreshing. The detail page opens either way; a missing course opens none.
                if (item == null) {
                    return;
                }
                if (item.red) {
                    item.red = false;
                    if (mListener != null) {
                        mListener.clickRed();
                    }
                    mCourseList.updateGroupRed();
                    notifyDataSetChanged();
                }
                CourseDetailActivity.launch(mContext, item.id);
            }
        });

        return holder.getConvertView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Callbacks from the adapter: expand comes after a group tap and carries the updated list, and
     * clickRed comes after a course's red dot is cleared, before the group dots are recomputed.
     */
    public interface ExpandListener {
        public void expand(CourseListBean courseList);

        public void clickRed();
    }
}
