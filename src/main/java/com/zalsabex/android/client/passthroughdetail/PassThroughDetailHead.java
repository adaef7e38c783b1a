/*
 * Sets up and fills the header of a pass-through detail screen from a PassThroughDetail. The
 * constructor takes an already inflated header view and, in init, sizes the header band and the
 * avatar as fractions of the screen width. setData then fills the name, team, VIP badge and title,
 * and wires the two click targets. setData must come after construction because it uses the avatar
 * view that init finds.
 */
package com.zalsabex.android.client.passthroughdetail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.activity.ExpertsInfoActivity;
import com.zalsabex.android.client.bean.PassThroughDetail;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.utils.Utils;

public class PassThroughDetailHead {
    private ImageView mAvatar;
    private Context mContext;
    private View mView;

    public PassThroughDetailHead(View headView) {
        this.mView = headView;
        this.mContext = this.mView.getContext();
        init();
    }

    private void init() {
        // Sizes scale from a 1080 px wide design, so on a 720 px screen the header is 720*268/1080
        // = 178 px, with integer division truncating.
        final int height = (Utils.getScreenWidth() * 268) / 1080;
        View discussHeader = this.mView.findViewById(R.id.discuss_detail_header);
        discussHeader.getLayoutParams().height = height;
        this.mAvatar = this.mView.findViewById(R.id.discuss_detail_avatar);
        // The avatar is square at 170/1080 of the screen width; on a 1080 px screen it is 170 px,
        // which makes the bottom margin below -85.
        int width = (Utils.getScreenWidth() * 170) / 1080;
        this.mAvatar.getLayoutParams().width = width;
        this.mAvatar.getLayoutParams().height = width;
        ((RelativeLayout.LayoutParams) this.mAvatar.getLayoutParams()).leftMargin = (Utils.getScreenWidth() * 60) / 1080;
        // Avatar hangs half below the header
        ((RelativeLayout.LayoutParams) this.mAvatar.getLayoutParams()).bottomMargin = (-width) / 2;
    }

    public void setData(final PassThroughDetail detail) {
        // The avatar loads as a round bitmap, with avater_personal shown until or unless the image
        // arrives.
        ImageDownloader.getInstance().download(this.mAvatar, detail.head_img, R.drawable.avater_personal, ImageView.ScaleType.FIT_XY, new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
        ((TextView) this.mView.findViewById(R.id.discuss_detail_name)).setText(detail.turename);
        ((TextView) this.mView.findViewById(R.id.discuss_detail_job)).setText(detail.team);
        // The badge shows only for vip.
        this.mView.findViewById(R.id.discuss_detail_v_icon).setVisibility(detail.vip ? View.VISIBLE : View.GONE);
        ((TextView) this.mView.findViewById(R.id.title)).setText(R.string.passthrough_mode);
        this.mView.findViewById(R.id.discuss_detail_back_to_case).setVisibility(View.VISIBLE);
        this.mAvatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the avatar opens the expert's page using the same detail object that
                // filled this header.
                ExpertsInfoActivity.launch(PassThroughDetailHead.this.mContext, detail);
            }
        });
        this.mView.findViewById(R.id.discuss_detail_back_to_case).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This opens the discussion detail for the same id and then finishes the current
                // screen, so mContext must be an Activity or the cast throws.
                DiscussDetailActivity.launch(PassThroughDetailHead.this.mContext, detail.id);
                ((Activity) PassThroughDetailHead.this.mContext).finish();
            }
        });
    }
}
