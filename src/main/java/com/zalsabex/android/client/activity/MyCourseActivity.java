/*
 * Shows the user's course list by placing MyCourseFragment into the activity_my_course layout as
 * soon as init runs; requestData loads nothing itself.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.download.DownloadController;
import com.zalsabex.android.client.fragment.MyCourseFragment;

/**
 * 我的课程列表
 */
public class MyCourseActivity extends BaseActivity {

	private MyCourseFragment courseFragment = new MyCourseFragment();
	
	/**
	 * Starts the screen with a plain intent and no extras, so the fragment gets no arguments from
	 * here.
	 */
	public static void launch(Context context){
		context.startActivity(new Intent(context, MyCourseActivity.class));
	}
	
	@Override
	protected int getContentId() {
		return R.layout.activity_my_course;
	}

	@Override
	protected int getChildContentId() {
		return 0;
	}

	@Override
	protected void init() {
		showFragmentIfNeeded(courseFragment);
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面销毁时清除所有下载回调
		DownloadController.getInstance().clearAllCallback();
	}

	@Override
	public String[] getAllFragmentTags() {
		return new String[]{"fav"};
	}
	@Override
	public String getActivityName() {
		return MyCourseActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
