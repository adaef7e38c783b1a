/*
 * Shows an expert's profile from a case passed in the launching intent. It draws a header and a
 * round avatar sized from the screen width, a verified icon, the name and team, and an intro page
 * loaded in a web view. Nothing is fetched, so requestData is empty.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.CommonWebView;

public class ExpertsInfoActivity extends BaseActivity{
	private static final String CASE = "case";
	private CaseDetailBean.Case mCase;
	public static void launch(Context c,CaseDetailBean.Case cas){
		Intent intent = new Intent(c, ExpertsInfoActivity.class);
		intent.putExtra(CASE, cas);
		c.startActivity(intent);
	}
	
	@Override
	protected int getContentId() {
		return R.layout.activity_experts_info;
	}

	@Override
	protected int getChildContentId() {
		return 0;
	}

	@Override
	protected void init() {
		// If the extra is missing, every view keeps its layout defaults.
		mCase = (CaseDetailBean.Case) getIntent().getSerializableExtra(CASE);
		if (mCase != null) {
			// Sizes are scaled from a 1080-wide design, multiplying before dividing to keep
			// integer precision: a 720 px wide screen gives 720*268/1080 = 178 for the header
			// height.
			int height = Utils.getScreenWidth()*268/1080;
			View header = getViewById(R.id.experts_detail_header);
			header.getLayoutParams().height = height;
			ImageView avatar = getViewById(R.id.experts_detail_avatar);
			int avatarSize = Utils.getScreenWidth()*170/1080;
			avatar.getLayoutParams().width = avatarSize;
			avatar.getLayoutParams().height = avatarSize;
			((RelativeLayout.LayoutParams)avatar.getLayoutParams()).bottomMargin = -avatarSize/2;
			ImageDownloader.getInstance().download(avatar, mCase.head_img, R.drawable.avater_personal, ImageView.ScaleType.FIT_XY, new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));
			getViewById(R.id.experts_detail_v_icon).setVisibility(mCase.v ? View.VISIBLE : View.GONE);
			((TextView)getViewById(R.id.experts_detail_name)).setText(mCase.turename);
			((TextView)getViewById(R.id.experts_detail_job)).setText(mCase.team);
			((CommonWebView)getViewById(R.id.experts_detail_webview)).loadUrl(mCase.intro);
		}
	}

	@Override
	protected void requestData() {
	}
	@Override
	public String getActivityName() {
		return ExpertsInfoActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
