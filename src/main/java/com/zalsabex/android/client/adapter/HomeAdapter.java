/*
 * Builds the home screen as a fixed two-group expandable list from a HomeBean. Group 0 shows cases
 * two per row as image tiles, and group 1 shows courses one per row. Tapping a group header
 * switches MainActivity's tab, a case tile opens DiscussDetailActivity and a course row opens
 * CourseDetailActivity. Nothing but the headers shows until setHome supplies a bean, because every
 * child count is 0 before that.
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
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.activity.MainActivity;
import com.zalsabex.android.client.bean.HomeBean;
import com.zalsabex.android.client.bean.SkinItem;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.Utils;

public class HomeAdapter extends BaseExpandableListAdapter {

    private HomeBean home;
    private Context mContext;
    /**
     * Pixel height for every case tile image, computed once in the constructor from the screen
     * width.
     */
    private int imageHeight;





    public HomeAdapter(Context context) {
        mContext = context;
        int imageWidth = Utils.getScreenWidth() / 2 - Utils.dipToPx(2);
        // Each tile gets half the screen width minus 2dp, and the height is width * 377 / 536 in
        // integer math. For example, a 536px tile gives 377px, and a 1072px tile gives 754px.
        imageHeight = imageWidth * 377 / 536;


    }

    public void setHome(HomeBean home) {
        this.home = home;
        notifyDataSetChanged();
    }


    @Override
    public int getGroupCount() {
        // Both headers are drawn even without data; only their children depend on home.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Cases are paired, so the row count rounds up: 5 cases give (5+1)/2 = 3 rows, and 4 give
        // 2.
        return null == home ? 0 : (groupPosition == 0 ? (home.caseList.size() + 1) / 2 : home.courseList.size());
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For group 0 the child is a two-slot array of the cases at childPosition*2 and
        // childPosition*2+1. With 5 cases, row 2 asks for indices 4 and 5, the second past the
        // end. Group 1 returns a single course.
        return groupPosition == 0 ?
                new SkinItem[]{BaseTypeUtils.getElementFromList(home.caseList, childPosition * 2), BaseTypeUtils.getElementFromList(home.caseList, (childPosition * 2 + 1))} :
                BaseTypeUtils.getElementFromList(home.courseList, childPosition);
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
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.home_group);
        TextView title = holder.getView(R.id.home_group_title);
        View lin = holder.getView(R.id.home_group_line);

        title.setText(groupPosition == 0 ? R.string.classic_cases : R.string.classic_course);

        lin.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group 0 switches to tab 2 and group 1 to tab 3; with any other Context the tap
                // does nothing.
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).changeTab(groupPosition + 2);
                }
            }
        });

        return holder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (groupPosition == 0) {
            holder =  ViewHolder.get(mContext, convertView, R.layout.home_grid_layout);
            SkinItem[] arr = (SkinItem[]) getChild(groupPosition, childPosition);
            fillGrid(holder, R.id.home_grid_1, arr[0]);
            fillGrid(holder, R.id.home_grid_2, arr[1]);
        } else {
            holder = ViewHolder.get(mContext, convertView, R.layout.course_list_item);
            TextView title = holder.getView(R.id.home_cursor_title);
            View line = holder.getView(R.id.home_cursor_line);

            final SkinItem item = (SkinItem) getChild(groupPosition, childPosition);

            if (null != item) {
                title.setText(item.title);
            }

            // Only the last course row shows the line.
            if (childPosition == (getChildrenCount(groupPosition) - 1)) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseDetailActivity.launch(mContext, item.id);
                }
            });
        }

        return holder.getConvertView();
    }

    /**
     * Fills one tile of a case row. An empty slot, such as the second tile of the last row when
     * the case count is odd, is hidden but keeps its space. It also gets a no-op click listener in
     * place of the one left from the view's earlier use, so a recycled tile does not open an old
     * case.
     */
    private void fillGrid(ViewHolder holder, final int parentId, final SkinItem item) {
        View parent = holder.getView(parentId);
        if (null == item) {
            parent.setVisibility(View.INVISIBLE);
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return;
        }
        parent.setVisibility(View.VISIBLE);
        ImageView imageView = holder.getView(parentId, R.id.home_grid_image);
        // The height is set on the layout params before the image load, so every tile uses the
        // computed size whatever image arrives.
        imageView.getLayoutParams().height = imageHeight;
        TextView title = holder.getView(parentId, R.id.home_grid_title);
        TextView presenter = holder.getView(parentId, R.id.home_grid_presenter);

        ImageDownloader.getInstance().download(imageView, item.thumb);
        title.setText(item.title);
        presenter.setText(String.format(mContext.getString(R.string.presenter) ,item.turename));

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DiscussDetailActivity.launch(mContext, item.id);
            }
        });
    }


}
