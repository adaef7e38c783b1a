/*
 * Lists favourite courses as title-only rows; tapping a row opens CourseDetailActivity for that
 * item's id.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.bean.SkinItem;

public class FavCourseAdapter extends BaseArrayAdapter<SkinItem> {

    public FavCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.course_list_item);

        TextView title = holder.getView(R.id.home_cursor_title);
        View topLin = holder.getView(R.id.home_cursor_top_line);

        final SkinItem item = getItem(position);

        // A null item leaves whatever title the recycled view last showed.
        if (null != item) {
            title.setText(item.title);
        }

        // INVISIBLE rather than GONE hides the top divider while keeping its space in the row.
        topLin.setVisibility(View.INVISIBLE);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailActivity.launch(mContext, item.id);
            }
        });

        return holder.getConvertView();
    }
}
