/*
 * Hosts a single UserCenterFragment shown from init, logs each lifecycle step under the "life"
 * tag, and passes activity results on to that fragment.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.fragment.UserCenterFragment;
import com.zalsabex.android.client.utils.LogInfo;

public class UserCenterActivity extends BaseActivity
{

	/**
	 * Created together with the activity, so init and onActivityResult work on the same fragment
	 * instance.
	 */
	private UserCenterFragment userCenterFragment = new UserCenterFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Each lifecycle override calls the superclass first and then logs, so the log line
		// follows the framework step it names.
		LogInfo.log("life", "UserCenterActivity onCreate");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LogInfo.log("life", "UserCenterActivity onStart");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		LogInfo.log("life", "UserCenterActivity onResume");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		LogInfo.log("life", "UserCenterActivity onPause");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		LogInfo.log("life", "UserCenterActivity onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LogInfo.log("life", "UserCenterActivity onDestroy");
	}

	public static void launch(Context context)
	{
		context.startActivity(new Intent(context, UserCenterActivity.class));
	}

	@Override
	protected int getContentId()
	{
		return R.layout.activity_user_center;
	}

	@Override
	protected int getChildContentId()
	{
		return 0;
	}

	@Override
	protected void init()
	{
		showFragmentIfNeeded(userCenterFragment);
	}

	@Override
	protected void requestData()
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results reach the fragment before the superclass handles them.
		userCenterFragment._onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public String[] getAllFragmentTags()
	{
		return new String[]{"userCenter"};
	}

	@Override
	public String getActivityName()
	{
		return UserCenterActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}
}
