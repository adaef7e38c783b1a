/*
 * Shows the user profile menu. refresh builds four fixed rows from DataHelper.getUserInfo
 * (head_image, nickname, tel and email), and getView draws each one with a label and either an
 * image or a text value. The list is filled from user data only when refresh is called, so refresh
 * needs calling again after the user info changes.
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
import com.zalsabex.android.client.bean.UserCenterItem;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.utils.DataHelper;

import java.util.ArrayList;
import java.util.List;

public class UserCenterAdapter extends BaseArrayAdapter<UserCenterItem> {

    public UserCenterAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Each call rebuilds the whole list rather than editing rows, and setList replaces the
     * adapter's data. Ids 0 to 3 fix the row order, and id 0 is the one getView treats as the
     * image row.
     */
    public void refresh() {
        UserInfo userInfo = DataHelper.getUserInfo();
        List<UserCenterItem> list = new ArrayList<>();
        list.add(new UserCenterItem(0, "头像", userInfo.head_image));
        list.add(new UserCenterItem(1, "昵称", userInfo.nickname));
        list.add(new UserCenterItem(2, "手机号", userInfo.tel));
        list.add(new UserCenterItem(3, "邮箱", userInfo.email));
        setList(list);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.user_center_item);
        TextView nameView = holder.getView(R.id.user_center_item_text);
        TextView valueView = holder.getView(R.id.user_center_item_value);
        ImageView avatarView = holder.getView(R.id.user_center_item_avatar);

        UserCenterItem item = getItem(position);
        // The label is set for every row, including the avatar row.
        nameView.setText(item.name);
        // item 0 is the avatar row, shown as an image instead of text
        if(item.id == 0) {
            avatarView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.GONE);
            // The avatar is loaded in round style with avatar_comment as the placeholder, the same
            // settings as the friend avatar in the message list.
            ImageDownloader.getInstance().download(avatarView, item.value,
                    R.drawable.avatar_comment, ImageView.ScaleType.FIT_XY,
                    new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
        } else {
            // Both visibilities are reset in each branch because a recycled row may have been the
            // avatar row before.
            avatarView.setVisibility(View.GONE);
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(item.value);
        }
        return holder.getConvertView();
    }
}
