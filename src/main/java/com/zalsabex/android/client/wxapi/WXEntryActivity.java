/*
 * Short-lived activity that hands its launching intent to the application's WeChat API object,
 * which dispatches it back to onReq or onResp. The activity then finishes at once, and both
 * callbacks only log the type.
 */
package com.zalsabex.android.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.utils.LogInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mWxApi is read from the application singleton, so it must be set up before this activity
		// is launched.
		SkinApplication.getInstance().mWxApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent does not replace the stored intent by itself, so setIntent keeps getIntent
		// in step with the newest one.
		setIntent(intent);
		SkinApplication.getInstance().mWxApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		LogInfo.log("skin", "onReq："+req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		LogInfo.log("skin", "onResp："+resp.getType());
	}

}
