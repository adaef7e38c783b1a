/*
 * Drives the header of a case-discussion or course detail screen: a fixed top view passed in
 * (avatar, name, team, title bar) and a list header inflated here that carries the title, view
 * count, favourite and download buttons and an ad slot. The constructor inflates the list header
 * and sizes the top view. setData must run before the buttons work, because it stores the case,
 * adds the header to the list and attaches the click listeners. A favourite tap posts to the
 * server and, on success, flips the stored flag and notifies the application observable. A
 * download tap reads the saved breakpoint and either plays the local file or starts or resumes the
 * download through DownloadController.
 */
package com.zalsabex.android.client.discussdetail;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.activity.ExpertsInfoActivity;
import com.zalsabex.android.client.activity.WebViewActivity;
import com.zalsabex.android.client.bean.AdBean;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.DoActionBean;
import com.zalsabex.android.client.download.BreakPoint;
import com.zalsabex.android.client.download.BreakPointDb;
import com.zalsabex.android.client.download.BreakPointUtil;
import com.zalsabex.android.client.download.DownloadController;
import com.zalsabex.android.client.download.DownloadPackageCallBack;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.parser.NoResultParser;
import com.zalsabex.android.client.player.PlayerView;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussDetailHead {
    /**
     * Types 0 and 1 are case discussions and types 2 and 3 are courses. The type picks the title
     * string and the favourite endpoint.
     */
    public static final int TYPE_CASE_DISCUSS = 0;
    public static final int TYPE_CASE_DISCUSS_ALL_COMMENT = 1;
    public static final int TYPE_COURSE = 2;
    public static final int TYPE_COURSE_ALL_COMMENT = 3;
    /**
     * This is the ad container inside headerView. It is hidden by hideAd and shown by showAd.
     */
    private View mAdView;
    private SimpleDraweeView mAdImageView;
    private View mAdCloseView;
    /**
     * mView is the top view supplied by the caller, separate from the list header in headerView.
     */
    private View mView;
    /**
     * headerView is inflated without a parent and is attached to the list only in setData.
     */
    private View headerView;
    private ListView mListView;
    /**
     * setData sets mCase. requestFav, download and the click listeners read it.
     * requestAdStatistics skips its request while mCase is still null.
     */
    private CaseDetailBean.Case mCase;
    private int type;
    private Context mContext;
    private ImageView mFavImg;
    private ImageView mDownloadImg;
    private ImageView mAvatar;

    public DiscussDetailHead(View mView, ListView listView, int type) {
        this.mView = mView;
        this.mListView = listView;
        this.type = type;
        this.mContext = mView.getContext();
        headerView = LayoutInflater.from(mView.getContext()).inflate(R.layout.layout_discuss_detail_list_header, null);
        init();
    }

    private void init() {
        // Sizes scale from a 1080-pixel-wide design. On a 720 px wide screen the header is
        // 720*268/1080 = 178 px, with integer division.
        int height = Utils.getScreenWidth() * 268 / 1080;
        View header = mView.findViewById(R.id.discuss_detail_header);
        header.getLayoutParams().height = height;

        mAvatar = mView.findViewById(R.id.discuss_detail_avatar);
        // The avatar is square, for example 720*170/1080 = 113 px. The margins set next place it
        // 60/1080 of the screen width from the left, with a negative bottom margin of half its
        // size, so half of it hangs below the header's lower edge.
        int avatarSize = Utils.getScreenWidth() * 170 / 1080;
        mAvatar.getLayoutParams().width = avatarSize;
        mAvatar.getLayoutParams().height = avatarSize;
        ((RelativeLayout.LayoutParams) mAvatar.getLayoutParams()).leftMargin = Utils.getScreenWidth() * 60 / 1080;
        ((RelativeLayout.LayoutParams) mAvatar.getLayoutParams()).bottomMargin = -avatarSize / 2;

        TextView title = mView.findViewById(R.id.title);
        // Both case types show the discuss_case title. Every other type shows the course title.
        title.setText(type == TYPE_CASE_DISCUSS || type == TYPE_CASE_DISCUSS_ALL_COMMENT ? R.string.discuss_case : R.string.course);

        //广告部分
        mAdView = headerView.findViewById(R.id.discuss_detail_ad_contain);
        mAdImageView = headerView.findViewById(R.id.discuss_detail_ad_imageview);
        mAdCloseView = headerView.findViewById(R.id.discuss_detail_ad_close);
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
        if (mListView != null) {
            // Clears any negative top padding that hide left on the list.
            mListView.setPadding(0, 0, 0, 0);
        }
    }

    public void hide() {
        mView.setVisibility(View.GONE);
        if (mListView != null) {
            // Negative top padding equal to headerView's height pulls the list content up by that
            // amount. Before headerView is laid out, getHeight returns 0 and nothing shifts.
            mListView.setPadding(0, -headerView.getHeight(), 0, 0);
        }
    }

    public void showAd(final AdBean adBean) {
        mAdView.setVisibility(View.VISIBLE);

        LogInfo.log("aa", adBean.pic);
        // Animated ad images play automatically once loaded.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setUri(adBean.pic).setAutoPlayAnimations(true);
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                LogInfo.log("skin", "onFinalImageSet:" + imageInfo.getWidth() + "," + imageInfo.getHeight());
                // Requiring both dimensions above zero avoids dividing by a zero width.
                if (imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                    // Keeps the image's aspect ratio across the screen width minus 9 dp on each
                    // side, then adds 16 dp. At 3x density on a 1080 px screen, 9 dp is 27 px and
                    // the width is 1026. A 600x200 image then gives 1026*200/600 = 342, plus 48,
                    // so 390 px.
                    mAdView.getLayoutParams().height = (Utils.getScreenWidth() - Utils.dipToPx(9) * 2) * imageInfo.getHeight() / imageInfo.getWidth() + Utils.dipToPx(16);
                }
            }
        });
        mAdImageView.setController(controller.build());

        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reports type "1" and opens the ad url only when it is non-empty. Closing
                // the ad reports type "2".
                requestAdStatistics(true);

                if (!TextUtils.isEmpty(adBean.url)) {
                    WebViewActivity.launch(mContext, adBean.url, "");
                }
            }
        });
        mAdCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is hidden before the dismissal is reported, so the report does not delay
                // the UI change.
                hideAd();
                requestAdStatistics(false);
            }
        });
    }

    public void hideAd() {
        mAdView.setVisibility(View.GONE);
    }

    public void setData(CaseDetailBean.Case caseData) {
        // With no player, tapping a finished download does nothing.
        setData(caseData, null);
    }

    /**
     * Binds the case to both views and wires the favourite, download and avatar buttons. Each call
     * adds headerView to the list again through addHeaderView.
     */
    public void setData(final CaseDetailBean.Case caseData, final PlayerView playerView) {
        mCase = caseData;

        ImageDownloader.getInstance().download(mAvatar, caseData.head_img, R.drawable.avater_personal, ImageView.ScaleType.FIT_XY,
                new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
        TextView discuss_detail_name = mView.findViewById(R.id.discuss_detail_name);
        discuss_detail_name.setText(caseData.turename);

        TextView discuss_detail_job = mView.findViewById(R.id.discuss_detail_job);
        discuss_detail_job.setText(caseData.team);

        mView.findViewById(R.id.discuss_detail_v_icon).setVisibility(caseData.v ? View.VISIBLE : View.GONE);

        TextView titleTv = headerView.findViewById(R.id.discuss_detail_title);
        titleTv.setText(caseData.title);

        TextView tv_viewcount = headerView.findViewById(R.id.discuss_detail_viewcount);

        mFavImg = headerView.findViewById(R.id.discuss_detail_fav);
        mDownloadImg = headerView.findViewById(R.id.discuss_detail_download);

        mListView.addHeaderView(headerView);

        updateFavStatus(caseData.collect);

        tv_viewcount.setText(String.format(mContext.getString(R.string.view_count), caseData.all_look));

        // Download state is looked up by the case's video url.
        BreakPoint breakPoint = BreakPointDb.getInstance().getBreakPoint(mCase.vurl);
        // The download button appears only inside CourseDetailActivity and is hidden everywhere
        // else.
        if (mContext instanceof CourseDetailActivity) {
            mDownloadImg.setVisibility(View.VISIBLE);
            // The icon shows "downloaded" only when the breakpoint is DONE and its file still
            // exists on disk. With no breakpoint it shows "download". Any other case depends on
            // the live downloader below.
            if (breakPoint != null
                    && breakPoint.status == BreakPointUtil.DownloadVideoState.DONE
                    && new File(FileUtils.getDownloadFilePathByUrl(breakPoint.url)).exists()) {
                mDownloadImg.setImageResource(R.drawable.downloaded);
            } else {
                if (breakPoint == null) {
                    mDownloadImg.setImageResource(R.drawable.download);
                } else {
                    BreakPointUtil breakPointUtil = DownloadController.getInstance().getBreakPointUtil(breakPoint.url);
                    // Only a downloader reporting DOWNLOADING gets the callback reattached, so the
                    // icon follows that download to completion.
                    if (breakPointUtil != null && breakPointUtil.getDownloadStatus() == BreakPointUtil.DOWNLOADING) {
                        setDownloadCallback(breakPointUtil);
                        mDownloadImg.setImageResource(R.drawable.downloading);
                    } else {
                        mDownloadImg.setImageResource(R.drawable.download);
                    }
                }
            }
        } else {
            mDownloadImg.setVisibility(View.GONE);
        }

        mFavImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFav();
            }
        });

        mDownloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The breakpoint is read again at tap time because it may have changed since
                // setData ran.
                BreakPoint bp = BreakPointDb.getInstance().getBreakPoint(mCase.vurl);
                if (bp == null) {
                    // Passing null makes download build a fresh breakpoint from mCase.
                    download(bp);
                } else {
                    boolean fileExists = new File(FileUtils.getDownloadFilePathByUrl(bp.url)).exists();
                    // A finished file whose data exists is played locally through playerView when
                    // one was given. Otherwise nothing happens.
                    if (bp.status == BreakPointUtil.DownloadVideoState.DONE && fileExists) {
                        if (playerView != null) {
                            playerView.mVideoView.setUri(bp.url);
                            playerView.mController.startPlayLocal();
                        }
                    } else {
                        ToastUtils.showToast(R.string.has_add_download);
                        // An unfinished download, or a DONE breakpoint whose file is gone, is
                        // handed back to download. Reset happens only when the file is missing.
                        if (!fileExists) {
                            bp.reset();
                        }
                        download(bp);
                    }
                }
            }
        });
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpertsInfoActivity.launch(mContext, mCase);
            }
        });
    }

    public void updateFavStatus(boolean isCollect) {
        // The icon always mirrors the collect flag passed in.
        mFavImg.setImageResource(isCollect ? R.drawable.faved : R.drawable.fav);
    }

    /**
     * This event carries the new collect state. It is broadcast through the application observable
     * after a successful toggle so other screens can update.
     */
    public static class NotifyFavChange {
        public boolean collect;

        public NotifyFavChange(boolean isFav) {
            collect = isFav;
        }
    }

    /**
     * Sends pid and uid to endpoint "61" for case types or "72" for course types. It casts
     * mContext to BaseActivity to show a loading dialog, so the context must be a BaseActivity.
     */
    private void requestFav() {
        JSONObject params = new JSONObject();
        try {
            params.put("pid", mCase.id);
            params.put("uid", DataHelper.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((BaseActivity) mContext).showLoadingDialog();
        new HttpRequest<DoActionBean>().setUrl(
                type == TYPE_CASE_DISCUSS || type == TYPE_CASE_DISCUSS_ALL_COMMENT ? "61" : "72")
                .addPostParam("params", params.toString())
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new NoResultParser())
                .setCallback(new SimpleResponse<DoActionBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<DoActionBean> request, DoActionBean result, DataHull dataHull, VolleyResponse.NetworkResponseState state) {
                        ((BaseActivity) mContext).dismissLoadingDialog();
                        // The dialog is dismissed on every outcome. On success the flag is flipped
                        // locally rather than read from the response, so two quick successes
                        // cancel each other out. On failure the server's errorMsg is shown.
                        if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                            mCase.collect = !mCase.collect;
                            updateFavStatus(mCase.collect);
                            SkinApplication.getInstance().observable.update(new NotifyFavChange(mCase.collect));
                        } else {
                            ToastUtils.showToast(dataHull.errorMsg);
                        }

                    }
                }).add();
    }

    /**
     * A null breakpoint is replaced with one built from mCase with status NONE. The downloader
     * comes from DownloadController by url. If none is returned, no download starts and no
     * callback is set.
     */
    private void download(BreakPoint bp) {
        if (bp == null) {
            bp = new BreakPoint();
            bp.pid = mCase.id;
            bp.title = mCase.title;
            bp.url = mCase.vurl;
            bp.status = BreakPointUtil.DownloadVideoState.NONE;
        }
        BreakPointUtil breakPointUtil = DownloadController.getInstance().getBreakPointUtil(bp.url);
        if (breakPointUtil != null) {
            // The callback is attached before downLoad so that onStart reaches the icon.
            setDownloadCallback(breakPointUtil);
            breakPointUtil.downLoad(bp);
        }
    }

    private void setDownloadCallback(@NonNull BreakPointUtil breakPointUtil) {
        // Only start and success change the icon. Failure and pause leave it as it was.
        breakPointUtil.setCallBack(new DownloadPackageCallBack() {
            @Override
            public void onStart(String pid) {
                mDownloadImg.setImageResource(R.drawable.downloading);
            }

            @Override
            public void onProcess(String pid, long complete, long total) {
                // Multiplying by 100f makes the division floating point; for example, 512 of 2048
                // logs "25.0%".
                LogInfo.log("download", ((complete * 100f) / total) + "%");
            }

            @Override
            public void onSuccess(String pid, String fileName) {
                mDownloadImg.setImageResource(R.drawable.downloaded);
            }

            @Override
            public void onFailed(String pid) {

            }

            @Override
            public void onPause(String pid) {

            }
        });
    }

    /**
     * Posts the ad id, case id, uid and type ("1" for a click, "2" for a close) to endpoint "34".
     * There is no callback, so the result is ignored. Nothing is sent before setData has stored a
     * case.
     */
    private void requestAdStatistics(boolean isClick) {
        if (mCase != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("id", mCase.guanggaoid);
                params.put("pid", mCase.id);
                params.put("uid", DataHelper.getUid());
                params.put("type", isClick ? "1" : "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new HttpRequest().setUrl("34")
                    .addPostParam("params", params.toString())
                    .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                    .setParser(new NoResultParser())
                    .add();
        }
    }
}
