/*
 * Plays a local video file full-screen with the shared player view. The path comes from the
 * launching intent, and an empty one closes the screen straight away.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalsabex.android.client.player.BasePlayerActivity;
import com.zalsabex.android.client.player.PlayerView;
import com.zalsabex.android.client.utils.Utils;

public class LocalPlayerActivity extends BasePlayerActivity {
	private static final String LOCAL_URL = "localUrl";
	private PlayerView mPlayerView;
	private String mUrl;
	public static void launch(Context c,String url){
		Intent intent = new Intent(c, LocalPlayerActivity.class);
		intent.putExtra(LOCAL_URL, url);
		c.startActivity(intent);
	}
	@Override
	protected int getContentId() {
		// Returns 0 because init supplies the content view itself from the player view's
		// container.
		return 0;
	}

	@Override
	protected int getChildContentId() {
		return 0;
	}

	@Override
	protected void init() {
		mUrl = getIntent().getStringExtra(LOCAL_URL);
		if(TextUtils.isEmpty(mUrl)){
			finish();
		}else{
			// Full-screen mode is set and the player's container attached before the screen-change
			// call, and both happen before the uri is given and local playback starts.
			Utils.fullScreen(this);
			mPlayerView = new PlayerView(this);
			setContentView(mPlayerView.getContainView());
			mPlayerView.onScreenChange();
			mPlayerView.mVideoView.setUri(mUrl);
			mPlayerView.mController.startPlayLocal();
		}
	}

	@Override
	protected void requestData() {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public String getActivityName() {
		return LocalPlayerActivity.class.getSimpleName();
	}
	@Override
	public Activity getActivity() {
		return this;
	}
}
