/*
 * Shows one discussed case: its header, a share panel and an expandable list of comments, all
 * built from one CaseDetailBean fetched by case id. The first load, from requestData, shows the
 * full-page loader, reads through a disk cache and builds the list once in fillViews. Later loads
 * (a like, an OK activity result, a retry) skip the cache and only hand new data to the adapter. A
 * banner ad is requested after each successful detail load until one ad request succeeds. The
 * screen also listens on the application-wide observable for favourite changes and stops listening
 * in onDestroy.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.adapter.DiscussDetailAdapter;
import com.zalsabex.android.client.bean.AdBean;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.discussdetail.DiscussDetailHead;
import com.zalsabex.android.client.download.DownloadController;
import com.zalsabex.android.client.parser.AdParser;
import com.zalsabex.android.client.parser.CaseDetailParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.view.ShareLayout;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussDetailActivity extends BaseActivity implements Observer {
	/**
	 * Serves both as the intent extra key and as the JSON field name for the case id in the detail
	 * request.
	 */
	private static final String ID = "id";
	public static final int REQUEST_CODE_SEND_COMMENT = 100;
	public static final int REQUEST_CODE_REPLY_COMMENT = 101;
	private ExpandableListView mListView;
	private DiscussDetailHead mTitleBar;
	private ShareLayout mShareLayout;
	private CaseDetailBean mCaseDetail;
	private DiscussDetailAdapter mAdapter;
	/**
	 * caseId
	 */
	private String id;
	/**
	 * Set only when an ad response succeeds, so a failed ad request is retried after the next
	 * successful detail load.
	 */
	private boolean mHasRequestedAd;

	/**
	 * Users who are not logged in are sent to the login screen instead, and the case id is
	 * dropped.
	 */
	public static void launch(Context c, String id) {
		if (!DataHelper.isLogin()) {
			LoginActivity.launch(c);
		} else {
			Intent intent = new Intent(c, DiscussDetailActivity.class);
			intent.putExtra(ID, id);
			c.startActivity(intent);
		}
	}

	@Override
	protected int getContentId() {
		return R.layout.activity_discuss_detail;
	}

	@Override
	protected int getChildContentId() {
		return 0;
	}

	@Override
	protected void init() {
		SkinApplication.getInstance().observable.addObserver(this);
		id = getIntent().getStringExtra(ID);
		mListView = getViewById(R.id.discuss_detail_listview);
		mTitleBar = new DiscussDetailHead(getViewById(R.id.discuss_detail_top), mListView, DiscussDetailHead.TYPE_CASE_DISCUSS);
		mShareLayout = new ShareLayout(getViewById(R.id.share_layout), 1);
		// The adapter's like callback fetches the whole detail again in refresh mode, which keeps
		// the built list and only swaps its data.
		mAdapter = new DiscussDetailAdapter(DiscussDetailActivity.this, new DiscussDetailAdapter.DiscussDetailListener() {
			@Override
			public void doZan() {
				requestDetail(true);
			}
		});
		getViewById(R.id.share).setVisibility(View.VISIBLE);
		getViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShareLayout.show();
			}
		});
	}

	/**
	 * Runs on first load only. The footer is added before the adapter is set, as older platform
	 * versions require. Every group is then expanded so its children show without tapping, and
	 * removing the group indicator hides the expand arrows.
	 */
	private void fillViews() {
		if (mCaseDetail != null) {
			mShareLayout.setId(mCaseDetail.mcase.id);
			mTitleBar.setData(mCaseDetail.mcase);
			mListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.comment_list_footer, null));
			mListView.setAdapter(mAdapter);
			mAdapter.setCaseDetail(mCaseDetail);
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mListView.expandGroup(i);
			}
			mListView.setGroupIndicator(null);
		}
	}

	@Override
	protected void requestData() {
		// Also the error page's retry: once the views are filled, only the data is reloaded.
		requestDetail(mCaseDetail != null);
	}

	/**
	 * refresh false means a first load: full-page loader plus a disk cache keyed by case id and
	 * user id. refresh true shows a dialog over the existing list and passes no cache, so the
	 * answer comes from the server.
	 */
	public void requestDetail(final boolean refresh) {
		JSONObject object = new JSONObject();
		try {
			object.put(ID, id);
			object.put("uid", DataHelper.getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!refresh) {
			showLoading();
		} else {
			showLoadingDialog();
		}
		new HttpRequest<CaseDetailBean>()
				.setUrl("48")
				.addPostParam("params", object.toString())
				.setParser(new CaseDetailParser())
				.setCache(refresh ? null : new VolleyDiskCache("discussDetail_" + id + "_" + DataHelper.getUid()))
				.setCallback(new SimpleResponse<CaseDetailBean>() {

					@Override
					public void onResponse(VolleyRequest<CaseDetailBean> request, CaseDetailBean result, DataHull hull, boolean success) {
						dismissLoadingDialog();
						if (success) {
							mCaseDetail = result;
							// While the ad request is outstanding the full-page loader stays up;
							// requestAd's callback hides it whether or not the ad arrives.
							if (!mHasRequestedAd) {
								requestAd();
							} else {
								hideLoading();
							}
							// A refresh must not call fillViews again, which would add a second
							// footer and set the adapter anew.
							if (refresh) {
								mAdapter.setCaseDetail(mCaseDetail);
							} else {
								fillViews();
							}
						} else {
							showError(false);
						}
					}

				}).add();
	}

	private void requestAd() {
		JSONObject object = new JSONObject();
		try {
			object.put("pid", id);
			object.put("uid", DataHelper.getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpRequest<AdBean>().setUrl("33").addPostParam("params", object.toString()).setParser(new AdParser()).setCache(new VolleyDiskCache("ad_" + id + "_" + DataHelper.getUid())).setCallback(new SimpleResponse<AdBean>() {

			@Override
			public void onResponse(VolleyRequest<AdBean> request, AdBean result, DataHull hull, boolean success) {
				hideLoading();
				if (success) {
					mHasRequestedAd = true;
					if (result.show && !TextUtils.isEmpty(result.pic)) {
						mTitleBar.showAd(result);
					} else {
						mTitleBar.hideAd();
					}
				}
			}
		}).add();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only favourite-change messages are handled, once the case has loaded. The stored case is
		// updated before the icon is redrawn, so later reads of mCaseDetail agree with the screen.
		if (data instanceof DiscussDetailHead.NotifyFavChange && mCaseDetail != null) {
			DiscussDetailHead.NotifyFavChange msg = (DiscussDetailHead.NotifyFavChange) data;
			mCaseDetail.mcase.collect = msg.collect;
			mTitleBar.updateFavStatus(mCaseDetail.mcase.collect);
		}
	}

	/**
	 * Any OK result triggers a refresh regardless of request code; cancelled results leave the
	 * list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			requestDetail(true);
		}
	}

	@Override
	public void onBackPressed() {
		if (mShareLayout.isShowing()) {
			mShareLayout.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinApplication.getInstance().observable.deleteObserver(this);
		// The downloader outlives this screen; the callback it holds keeps the screen's views.
		if (mCaseDetail != null && !TextUtils.isEmpty(mCaseDetail.mcase.vurl)) {
			DownloadController.getInstance().getBreakPointUtil(mCaseDetail.mcase.vurl).setCallBack(null);
		}
	}

	@Override
	public String getActivityName() {
		return DiscussDetailActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
