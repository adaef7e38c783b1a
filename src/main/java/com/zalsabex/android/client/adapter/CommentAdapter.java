/*
 * Binds one comment row from the comment_item layout for the comment list adapters: avatar, name,
 * date, text, first picture, like count and the reply block, with backgrounds and header or footer
 * set by the row's position. Click handlers open the reply or new-comment screen or the
 * full-screen picture viewer, or send a like request. The thread id chooses the mode: empty means
 * a course, anything else a discussion thread. The context must be an Activity, and a BaseActivity
 * for likes, because the handlers cast it.
 */
package com.zalsabex.android.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.AllCommentActivity;
import com.zalsabex.android.client.activity.AllCommentCourseActivity;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.FullScreenPicActivity;
import com.zalsabex.android.client.activity.SendCommentActivity;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.DiscuzBean;
import com.zalsabex.android.client.bean.DoActionBean;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.parser.NoResultParser;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter {

    private Context mContext;
    /**
     * Receives doZan after a like request succeeds; requestZan calls it with no null check.
     */
    private DiscussDetailAdapter.DiscussDetailListener mListener;
    public CommentAdapter(Context mContext, DiscussDetailAdapter.DiscussDetailListener listener) {
        this.mContext = mContext;
        mListener = listener;
    }

    /**
     * A preview variant that also handles a null comment by showing an empty state. Its count and
     * positionMax parameters come in the reverse order of getView's: here positionMax alone
     * decides which row is last, and count is only the number shown in the header.
     */
    public View getViewContainNull(int position, View convertView, ViewGroup parent, int positionMax, int count, final CaseDetailBean.Case mCase, final String tid, final DiscuzBean discuz) {
        final ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.comment_item);

        View mTitle = holder.getView(R.id.comment_head);
        View mContent = holder.getView(R.id.comment_content_frame);
        View mReply = holder.getView(R.id.comment_reply_frame);
        View mFrame = holder.getView(R.id.comment_public_frame);
        TextView mCommentMore = holder.getView(R.id.comment_more);
        TextView mNum = holder.getView(R.id.comment_num);
        ImageView mAvatar = holder.getView(R.id.comment_user_avatar);
        View mUserV = holder.getView(R.id.comment_user_v);
        TextView mName = holder.getView(R.id.comment_user_name);
        TextView mDate = holder.getView(R.id.comment_date);
        TextView mText = holder.getView(R.id.comment_content);
        ImageView mPic = holder.getView(R.id.comment_pic);
        TextView mZanCount = holder.getView(R.id.comment_zan_count);
        ImageView mZanImg = holder.getView(R.id.comment_zan);
        TextView mReplyCount = holder.getView(R.id.comment_reply_count);
        View mReplyBar = holder.getView(R.id.comment_reply_line);
        LinearLayout mReplyContain = holder.getView(R.id.comment_reply_contain);
        View mBtn = holder.getView(R.id.comment_btn);

        // Only the last row (position positionMax - 1) gets the rounded bottom background, the
        // footer frame and the more link; every other row is plain white.
        if (position == positionMax - 1) {
            holder.getView(R.id.comment_bg).setBackgroundResource(R.drawable.comment_bg_bottom);
        } else {
            holder.getView(R.id.comment_bg).setBackgroundColor(Color.WHITE);
        }
        mFrame.setVisibility(position == positionMax - 1 ? View.VISIBLE : View.GONE);
        mCommentMore.setVisibility(position == positionMax - 1 ? View.VISIBLE : View.GONE);


        mTitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // Set before the null check, so the new-comment button also works in the empty state.
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendCommentActivity.launch((Activity) mContext, mCase.id, tid, SendCommentActivity.REQUEST_CODE_SEND_COMMENT);
            }
        });
        // Empty state: the header shows (0), the more link shows the empty text and does nothing
        // when tapped, and the comment and reply blocks are hidden.
        if (discuz == null) {
            mNum.setText("(0)");
            mCommentMore.setText(R.string.comment_empty);
            mContent.setVisibility(View.GONE);
            mReply.setVisibility(View.GONE);
            mCommentMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            mContent.setVisibility(View.VISIBLE);
            mReply.setVisibility(View.VISIBLE);

            // This overrides the visibility set above, so when there is a comment the more link
            // shows on every row, not only the last.
            mCommentMore.setVisibility(View.VISIBLE);
            mCommentMore.setText(R.string.comment_more);

            ImageDownloader.getInstance().download(mAvatar, discuz.head_img, R.drawable.avatar_comment, ImageView.ScaleType.FIT_XY,
                    new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
            mNum.setText("(" + count + ")");
            mUserV.setVisibility(discuz.isV ? View.VISIBLE : View.GONE);
            mName.setText(discuz.turename);
            mDate.setText(discuz.inputtime);
            mText.setText(discuz.content);
            mZanCount.setText(discuz.like_num);
            mZanImg.setImageResource(discuz.is_like ? R.drawable.zaned : R.drawable.zan);
            mReplyCount.setText(discuz.discuz_son_all);
            fillPic(discuz, mPic);
            fillReply(discuz, mReplyBar, mReplyContain);
            // An empty thread id opens the course comment list; any other value opens the
            // discussion list for that thread.
            mCommentMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(tid)) {
                        AllCommentCourseActivity.launch(mContext, mCase);
                    } else {
                        AllCommentActivity.launch(mContext, mCase, tid);
                    }
                }
            });
            holder.getView(R.id.comment_zan_btn_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestZan(mCase, tid, discuz);
                }
            });
            // Unlike the footer button, the reply launch also passes this comment's id, with the
            // reply request code.
            holder.getView(R.id.comment_reply_btn_frame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendCommentActivity.launch((Activity) mContext, mCase.id, tid, discuz.id, SendCommentActivity.REQUEST_CODE_REPLY_COMMENT);
                }
            });
        }


        return holder.getConvertView();
    }

    /**
     * Binds a non-null comment for the full lists. Here count decides backgrounds and the footer,
     * and positionMax is only the number shown in the header; the all-comment adapters pass the
     * same value for both.
     */
    public View getView(int position, View convertView, ViewGroup parent, int count, int positionMax, final CaseDetailBean.Case mCase, final String tid, final DiscuzBean discuz) {
        final ViewHolder holder = ViewHolder.get(mContext, convertView, R.layout.comment_item);

        View mBg = holder.getView(R.id.comment_bg);
        View mTitle = holder.getView(R.id.comment_head);
        View mContent = holder.getView(R.id.comment_content_frame);
        View mReply = holder.getView(R.id.comment_reply_frame);
        View mFrame = holder.getView(R.id.comment_public_frame);
        TextView mCommentMore = holder.getView(R.id.comment_more);
        TextView mNum = holder.getView(R.id.comment_num);
        ImageView mAvatar = holder.getView(R.id.comment_user_avatar);
        View mUserV = holder.getView(R.id.comment_user_v);
        TextView mName = holder.getView(R.id.comment_user_name);
        TextView mDate = holder.getView(R.id.comment_date);
        TextView mText = holder.getView(R.id.comment_content);
        ImageView mPic = holder.getView(R.id.comment_pic);
        TextView mZanCount = holder.getView(R.id.comment_zan_count);
        ImageView mZanImg = holder.getView(R.id.comment_zan);
        TextView mReplyCount = holder.getView(R.id.comment_reply_count);
        ImageView mReplyImg = holder.getView(R.id.comment_reply);
        View mReplyBar = holder.getView(R.id.comment_reply_line);
        LinearLayout mReplyContain = holder.getView(R.id.comment_reply_contain);
        View mBtn = holder.getView(R.id.comment_btn);

        // Only the first row gets a 16 dp top margin; recycled views are set back to 0, so the
        // margin does not follow a view into later rows.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mBg.getLayoutParams();
        params.topMargin = position == 0 ? Utils.dipToPx(16.0F) : 0;

        // Background by row count: one row uses the fully rounded background, and two rows use top
        // then bottom. With more, for example count 4, position 0 gets top, position 3 gets
        // bottom, and positions 1 and 2 are plain white.
        if (count == 1) {
            mBg.setBackgroundResource(R.drawable.comment_bg);
        } else if (count == 2) {
            if (position == 0) {
                mBg.setBackgroundResource(R.drawable.comment_bg_top);
            } else {
                mBg.setBackgroundResource(R.drawable.comment_bg_bottom);
            }
        } else {
            if (position == 0) {
                mBg.setBackgroundResource(R.drawable.comment_bg_top);
            } else if (position == (count - 1)) {
                mBg.setBackgroundResource(R.drawable.comment_bg_bottom);
            } else {
                mBg.setBackgroundColor(Color.WHITE);
            }
        }

        // The footer frame with the new-comment button shows only under the last row.
        mFrame.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
        mCommentMore.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);


        mTitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // This overrides the line above, so the full lists never show the more link.
        mCommentMore.setVisibility(View.GONE);

        ImageDownloader.getInstance().download(mAvatar, discuz.head_img, R.drawable.avatar_comment, ImageView.ScaleType.FIT_XY,
                new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
        mNum.setText("(" + positionMax + ")");
        mUserV.setVisibility(discuz.isV ? View.VISIBLE : View.GONE);
        mName.setText(discuz.turename);
        mDate.setText(discuz.inputtime);
        mText.setText(discuz.content);
        mZanCount.setText(discuz.like_num);
        mZanImg.setImageResource(discuz.is_like ? R.drawable.zaned : R.drawable.zan);
        mReplyCount.setText(discuz.discuz_son_all);
        fillPic(discuz, mPic);
        fillReply(discuz, mReplyBar, mReplyContain);

        holder.getView(R.id.comment_zan_btn_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestZan(mCase, tid, discuz);
            }
        });
        holder.getView(R.id.comment_reply_btn_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCommentActivity.launch((Activity) mContext, mCase.id, tid, discuz.id, SendCommentActivity.REQUEST_CODE_REPLY_COMMENT);
            }
        });

        // The footer button starts a new top-level comment, sending no parent comment id.
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendCommentActivity.launch((Activity) mContext, mCase.id, tid, SendCommentActivity.REQUEST_CODE_SEND_COMMENT);
            }
        });
        return holder.getConvertView();
    }

    /**
     * Shows at most one picture, the first in picList, loaded with a 200 by 200 dp config; a tap
     * opens the viewer on the whole list starting at index 0. The scale tag is set on every bind,
     * before the empty check. picList must be an ArrayList for the cast in the tap handler.
     */
    private void fillPic(final DiscuzBean discuz, ImageView mPic) {
        mPic.setTag(R.id.scale_type, ImageView.ScaleType.FIT_CENTER);
        if (BaseTypeUtils.isListEmpty(discuz.picList)) {
            mPic.setVisibility(View.GONE);
        } else {
            mPic.setVisibility(View.VISIBLE);
            ImageDownloader.getInstance().download(mPic, BaseTypeUtils.getElementFromList(discuz.picList, 0), new ImageDownloader.BitmapConfig(Utils.dipToPx(200.0F), Utils.dipToPx(200.0F)));
            mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FullScreenPicActivity.launch(mContext, (ArrayList<String>) discuz.picList, 0);
                }
            });
        }
    }

    /**
     * Builds the block under a comment: an optional line naming who liked it, then one row per
     * reply showing the name with a colon and the reply text. The views are inflated fresh on
     * every bind.
     */
    private void fillReply(final DiscuzBean discuz, View mReplyBar, LinearLayout mReplyContain) {
        // Recycled rows still hold the previous comment's children, so those are removed before
        // anything is added.
        mReplyContain.removeAllViews();
        // The block and its divider are hidden only when there are no replies and no names of
        // people who liked the comment.
        if (BaseTypeUtils.isListEmpty(discuz.discuzSonInfoList) && TextUtils.isEmpty(discuz.like_people)) {
            mReplyBar.setVisibility(View.GONE);
        } else {
            mReplyBar.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(discuz.like_people)) {
                TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.comment_zan_item, null);
                item.setText(discuz.like_people);
                mReplyContain.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            int i = 0;
            for (DiscuzBean.DiscuzSonInfoBean item : discuz.discuzSonInfoList) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.comment_reply_item, null);
                TextView mName = itemView.findViewById(R.id.comment_reply_name);
                TextView mText = itemView.findViewById(R.id.comment_reply_content);
                // Only the first reply shows the comment icon; the rest are indented to line up with it
                if (i == 0) {
                    mName.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.comment_small), null, null, null);
                    mName.setPadding(0, 0, 0, 0);
                } else {
                    mName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mName.setPadding(Utils.dipToPx(17.0F), 0, 0, 0);
                }
                mName.setText(item.turename + "：");
                mText.setText(item.content);
                mReplyContain.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                i++;
            }
        }
    }

    /**
     * Sends a like for one comment. The JSON body carries pid from the case, tid only for
     * discussions, cid from the comment and the current uid; it goes out as the single post
     * parameter named params, over the network only. An empty thread id picks the course URL key;
     * otherwise the discussion key is used.
     */
    private void requestZan(CaseDetailBean.Case mCase, final String tid, final DiscuzBean discuz) {
        boolean isDiscussCase = !TextUtils.isEmpty(tid);
        JSONObject obj = new JSONObject();
        try {
            obj.put("pid", mCase.id);
            if (isDiscussCase) {
                obj.put("tid", tid);
            }
            obj.put("cid", discuz.id);
            obj.put("uid", DataHelper.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((BaseActivity)mContext).showLoadingDialog();
        new HttpRequest<DoActionBean>()
                .setUrl(isDiscussCase ? "54" : "75")
                .addPostParam("params", obj.toString())
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new NoResultParser())
                .setCallback(new SimpleResponse<DoActionBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<DoActionBean> request, DoActionBean response, DataHull hull, VolleyResponse.NetworkResponseState state) {
                        // Any state other than SUCCESS counts as failure, and hull.errorMsg is
                        // shown as a toast.
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            mListener.doZan();
                        } else {
                            ((BaseActivity)mContext).dismissLoadingDialog();
                            ToastUtils.showToast(hull.errorMsg);
                        }
                    }
                }).add();
    }
}
