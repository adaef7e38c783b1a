/*
 * Lists items with a thumbnail on the left and title, presenter and date text on the right. The
 * type passed to the constructor picks the date layout and which detail screen a tap opens.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.activity.PassThroughDetailActivity;
import com.zalsabex.android.client.bean.SkinItem;
import com.zalsabex.android.client.imagedownload.ImageDownloader;

public class LeftPicRightTextAdapter extends BaseArrayAdapter<SkinItem> {

    /**
     * Only TYPE_DISCUSS is tested below; TYPE_REVIEW, TYPE_FAV and any other value take the same
     * path.
     */
    public static final int TYPE_DISCUSS = 1;
    public static final int TYPE_REVIEW = 2;
    public static final int TYPE_FAV = 3;

    private int type;


    public LeftPicRightTextAdapter(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.left_pic_right_text_layout);
        ImageView picImage = holder.getView(R.id.left_pic);

        TextView title = holder.getView(R.id.right_text_title);
        TextView presenter = holder.getView(R.id.right_text_presenter);
        TextView date = holder.getView(R.id.right_text_date);
        TextView date2 = holder.getView(R.id.right_text_date_style2);

        final SkinItem item = getItem(position);


        ImageDownloader.getInstance().download(picImage, item.thumb);
        title.setText(item.title);
        presenter.setText(String.format(mContext.getString(R.string.presenter), item.turename));

        // Discussion rows put the input time in the second date field and a view count in the
        // first. Other types hide the second field and put the input time in the first.
        if (type == TYPE_DISCUSS) {
            date2.setVisibility(View.VISIBLE);
            date2.setText(item.inputtime);
            date.setText(mContext.getString(R.string.look_count) + " " + item.allLook);
        } else {
            date2.setVisibility(View.GONE);
            date.setText(item.inputtime);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discussion items open DiscussDetailActivity; every other type opens
                // PassThroughDetailActivity with the same id.
                if (type == TYPE_DISCUSS) {
                    DiscussDetailActivity .launch(mContext, item.id);
                } else {
                    PassThroughDetailActivity .launch(mContext, item.id);
                }
            }
        });

        return holder.getConvertView();
    }
}
