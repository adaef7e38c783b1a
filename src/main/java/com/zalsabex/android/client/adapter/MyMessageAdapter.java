/*
 * Binds each message notice into a my_message_item row. The top half shows the other user's round
 * avatar, name and time, then either a like marker or their reply text. The bottom half shows the
 * user's own avatar, name and original content. Rows are recycled through ViewHolder.get, so every
 * view in the row is set on each call, including both visibility states.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.MessageListBean;
import com.zalsabex.android.client.bean.MessageListBean.MessageBean;
import com.zalsabex.android.client.imagedownload.ImageDownloader;

public class MyMessageAdapter extends BaseArrayAdapter<MessageListBean.MessageBean> {

    public MyMessageAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.my_message_item);
        ImageView friendAvatar = holder.getView(R.id.friend_avatar);
        TextView friendName = holder.getView(R.id.friend_name);
        TextView friendDate = holder.getView(R.id.friend_date);
        TextView zan = holder.getView(R.id.message_zan);
        TextView reply = holder.getView(R.id.message_reply);
        ImageView mineAvatar = holder.getView(R.id.message_mine_avatar);
        TextView mineName = holder.getView(R.id.message_mine_name);
        TextView mineContent = holder.getView(R.id.message_mine_content);

        MessageBean message = getItem(position);
        // The friend avatar is fetched with a round bitmap style and avatar_comment as the
        // placeholder. The user's own avatar further down uses the plain overload with the square
        // placeholder.
        ImageDownloader.getInstance().download(friendAvatar, message.lhead_img,
                R.drawable.avatar_comment, ImageView.ScaleType.FIT_XY,new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND,
                0, true));
        friendName.setText(message.lturename);
        friendDate.setText(message.time);
        ImageDownloader.getInstance().download(mineAvatar, message.head_img,
                R.drawable.avatar_personal_square, ImageView.ScaleType.FIT_XY);
        // item == 1 means the friend replied; otherwise the friend liked the message
        if(message.item == 1) {
            // Both visibilities are set in each branch because a recycled row may arrive from the
            // other case. reply_me is a format string that wraps lcontent.
            zan.setVisibility(View.GONE);
            reply.setVisibility(View.VISIBLE );
            reply.setText(String.format(mContext.getString(R.string.reply_me), message.lcontent));
        } else {
            zan.setVisibility(View.VISIBLE);
            reply.setVisibility(View.GONE);
        }
        mineName.setText(message.turename);
        mineContent.setText(message.content);
        return holder.getConvertView();
    }
}
