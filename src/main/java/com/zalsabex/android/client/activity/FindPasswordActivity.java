/*
 * Lets a user recover a password, with a phone tab and an email tab. The phone tab switches the
 * visible frame back to the phone form. Tapping the email tab instead sends a request and opens
 * the URL it returns in whichever app handles it. mofifySuccess replaces all frames with a success
 * view, and onDestroy passes teardown on to the phone frame.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.FindPasswordByEmailBean;
import com.zalsabex.android.client.parser.FindPasswordByEmailParser;
import com.zalsabex.android.client.user.FindPasswordPhoneFrame;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	private static final int TAB_PHONE = 1;
	private static final int TAB_EMAIL = 2;
	/**
	 * Tracks which tab is selected; the phone tab's click handler acts only when this is
	 * TAB_EMAIL.
	 */
	private int mTab = TAB_PHONE;
	private View mTabFrame;
	private TextView mTabPhone, mTabEmail;
	private FindPasswordPhoneFrame mPhoneFrame;
	private View mEmailView;
	private View mModifySuccessView;

	public static void launch(Context c) {
		Intent intent = new Intent(c, FindPasswordActivity.class);
		c.startActivity(intent);
	}

	@Override
	protected int getContentId() {
		return R.layout.activity_find_password;
	}

	@Override
	protected int getChildContentId() {
		return 0;
	}

	@Override
	protected void init() {
		mTabFrame = getViewById(R.id.tab_find_password_frame);
		mTabPhone = getViewById(R.id.tab_find_password_phone);
		mTabEmail = getViewById(R.id.tab_find_password_email);
		mPhoneFrame = getViewById(R.id.find_password_phone_frame);
		mEmailView = getViewById(R.id.find_password_email_frame);
		mModifySuccessView = getViewById(R.id.modify_password_success_frame);
		mTabPhone.setOnClickListener(this);
		mTabEmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_find_password_phone:
			// Switching restyles the shared tab background and both text colours and swaps which
			// form frame is visible.
			if (mTab == TAB_EMAIL) {
				mTab = TAB_PHONE;
				mTabFrame.setBackgroundResource(R.drawable.tab_select_left);
				mTabPhone.setTextColor(getResources().getColor(R.color.blue));
				mTabEmail.setTextColor(getResources().getColor(R.color.white));
				mPhoneFrame.setVisibility(View.VISIBLE);
				mEmailView.setVisibility(View.GONE);
			}
			break;
		case R.id.tab_find_password_email:
			requestFindPasswordByEmail();

			break;
		}
	}

	private void requestFindPasswordByEmail() {
		showLoadingDialog();
		// The request carries no parameters, and only its network callback is handled.
		new HttpRequest<FindPasswordByEmailBean>().setUrl("13").setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setParser(new FindPasswordByEmailParser()).setCallback(new SimpleResponse<FindPasswordByEmailBean>() {

			@Override
			public void onNetworkResponse(VolleyRequest<FindPasswordByEmailBean> request, FindPasswordByEmailBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
				dismissLoadingDialog();
				// The URL is opened only on a successful response with a non-empty url; any other
				// outcome, including an empty url, shows the hull's error message.
				if (state == VolleyResponse.NetworkResponseState.SUCCESS && !TextUtils.isEmpty(result.url)) {
					// Parsing or starting the view intent can throw, for example when no app
					// handles the URI; the exception is printed and no toast is shown.
					try {
						Uri uri = Uri.parse(result.url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.showToast(hull.errorMsg);
				}
			}

		}).add();
	}

	/**
	 * Hides the tab bar and both forms and shows only the success frame; nothing in this screen
	 * shows them again.
	 */
	public void mofifySuccess() {
		mTabFrame.setVisibility(View.GONE);
		mPhoneFrame.setVisibility(View.GONE);
		mEmailView.setVisibility(View.GONE);
		mModifySuccessView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void requestData() {
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The phone frame is told after the base teardown, so its own cleanup runs last.
		mPhoneFrame.onDestory();
	}

	@Override
	public String getActivityName() {
		return FindPasswordActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
