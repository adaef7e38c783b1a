/*
 * Assembles an inline video player: it inflates the player layout, creates a SkinVideoView on its
 * surface and loading view, and links the controller and gesture view to it. setVideoInfo supplies
 * the stream URL and cover image, and getContainView hands the container to a list. As a
 * PlayerLifeListener it passes stop and destroy on to the controller and resizes itself between
 * landscape and portrait. It registers itself only when the context is a BasePlayerActivity.
 */
package com.zalsabex.android.client.player;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.CourseDetailBean;
import com.zalsabex.android.client.utils.Utils;

public class PlayerView implements PlayerLifeListener {
    private int height;
    private ViewGroup mContainView;
    private Context mContext;
    public PlayerController mController;
    public PlayerGestureView mGestureView;
    public View mLoadingView;
    public SurfaceView mSurfaceView;
    private ViewGroup mVideoFrame;
    public SkinVideoView mVideoView;

    public PlayerView(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // Without this registration, the controller's onStop and onDestory are never reached
        // through this view.
        if (this.mContext instanceof BasePlayerActivity) {
            ((BasePlayerActivity) this.mContext).addPlayerLiftListener(this);
        }
        init();
    }

    private void init() {
        // The height keeps a 985:690 aspect for the screen width less 32 dp; a 1080 px screen at
        // 3x density gives a width of 984 and a height of 984*690/985 = 689.
        int width = Utils.getScreenWidth() - Utils.dipToPx(32.0f);
        this.height = (width * 690) / 985;
        this.mContainView = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.layout_player, null);
        // AbsListView params suit adding the container to a list.
        this.mContainView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.height));
        this.mContainView.findViewById(R.id.player_frame).getLayoutParams().height = this.height;
        this.mController = this.mContainView.findViewById(R.id.layout_controller);
        this.mVideoFrame = this.mContainView.findViewById(R.id.player_frame);
        this.mGestureView = this.mContainView.findViewById(R.id.player_gesture_view);
        this.mLoadingView = this.mContainView.findViewById(R.id.player_loading);
        this.mSurfaceView = this.mVideoFrame.findViewById(R.id.sufaceview);
        // SkinVideoView draws into the surface and toggles the loading view, and the controller
        // needs it for its start calls.
        this.mVideoView = new SkinVideoView(this.mContext, this.mSurfaceView, this.mLoadingView);
        this.mController.setSkinVideoView(this.mVideoView);
        // Taps on the surface pass through the gesture view to the controller's onSingleTapUp.
        this.mGestureView.setGestureCallback(this.mController);
        this.mSurfaceView.setOnTouchListener(this.mGestureView);
    }

    public void setVideoInfo(CourseDetailBean.Course course) {
        this.mVideoView.setUri(course.vurl);
        this.mController.setBgUrl(course.thumb);
    }

    public View getContainView() {
        return this.mContainView;
    }

    /**
     * Resume, start and pause need no action here.
     */
    public void onResume() {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onStop() {
        this.mController.onStop();
    }

    public void onDestory() {
        this.mController.onDestory();
    }

    /**
     * In landscape the player fills the shorter screen side with no padding or frame background;
     * in portrait it restores the list padding, the framed background and the height worked out in
     * init.
     */
    public void onScreenChange() {
        if (Utils.isLandscape()) {
            this.mContainView.setPadding(0, 0, 0, 0);
            this.mController.setPadding(0, 0, 0, 0);
            this.mVideoFrame.setPadding(0, 0, 0, 0);
            this.mVideoFrame.setBackgroundColor(Color.TRANSPARENT);
            // Taking the minimum gives the landscape height whichever way getScreenWidth and
            // getScreenHeight report the sides.
            this.mContainView.getLayoutParams().height = Math.min(Utils.getScreenWidth(), Utils.getScreenHeight());
            this.mVideoFrame.getLayoutParams().height = Math.min(Utils.getScreenWidth(), Utils.getScreenHeight());
            return;
        }
        this.mContainView.setPadding(Utils.getDimen(R.dimen.detail_list_padding_hor), Utils.getDimen(R.dimen.detail_list_margin_top), Utils.getDimen(R.dimen.detail_list_padding_hor), 0);
        this.mVideoFrame.setPadding(Utils.getDimen(R.dimen.comment_line_margin), Utils.getDimen(R.dimen.comment_line_margin), Utils.getDimen(R.dimen.comment_line_margin), 0);
        this.mController.setPadding(Utils.getDimen(R.dimen.comment_line_margin), 0, Utils.getDimen(R.dimen.comment_line_margin), 0);
        this.mVideoFrame.setBackgroundResource(R.drawable.comment_bg_top);
        this.mContainView.getLayoutParams().height = this.height;
        this.mVideoFrame.getLayoutParams().height = this.height;
    }
}
