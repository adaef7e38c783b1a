/*
 * Hosts MyMessageFragment, which init places into the activity_my_message layout; the activity
 * requests no data itself and keeps no state beyond that fragment instance.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.fragment.MyMessageFragment;

/**
 * 我的消息列表
 */
public class MyMessageActivity extends BaseActivity {

	private MyMessageFragment messageFragment = new MyMessageFragment();
	
	public static void launch(Context context){
		context.startActivity(new Intent(context, MyMessageActivity.class));
	}
	
	@Override
	protected int getContentId() {
		return R.layout.activity_my_message;
	}

	@Override
	protected int getChildContentId() {
		return 0;
	}

	@Override
	protected void init() {
		showFragmentIfNeeded(messageFragment);
	}

	@Override
	protected void requestData() {
	}

	@Override
	public String[] getAllFragmentTags() {
		// Returns a single tag, matching the one fragment this activity hosts.
		return new String[]{"message"};
	}
	@Override
	public String getActivityName() {
		return MyMessageActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
