/*
 * Shows the signed-in user's avatar and name, with links to the user-center, message, course and
 * favourites screens and a logout action. It registers with the application's observable in init
 * and removes itself in onDestroy, so notifications reach it only between those calls. A
 * "login_notify" message fetches user info from the server again, while avatar or profile changes
 * re-read the stored copy through DataHelper. A fetched result is stored back through DataHelper
 * and drawn by fillUserInfo.
 */
package com.zalsabex.android.client.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.activity.MainActivity;
import com.zalsabex.android.client.activity.MyCourseActivity;
import com.zalsabex.android.client.activity.MyFavActivity;
import com.zalsabex.android.client.activity.MyMessageActivity;
import com.zalsabex.android.client.activity.UserCenterActivity;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.parser.GetUserInfoParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener, Observer {
	public static final String TAG = "mine";

	/**
	 * Last known user; it stays null until a fetch succeeds or a change notification reads the
	 * stored copy.
	 */
	private UserInfo mUserInfo;

	private ImageView mAvatarView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void init() {
		mAvatarView = getViewById(R.id.mine_avatar);
		getViewById(R.id.mine_info_frame).setOnClickListener(this);
		getViewById(R.id.mine_message_frame).setOnClickListener(this);
		getViewById(R.id.mine_course_frame).setOnClickListener(this);
		getViewById(R.id.mine_fav_frame).setOnClickListener(this);
		getViewById(R.id.mine_logout_frame).setOnClickListener(this);

		LogInfo.log("skin", "add observable");
		SkinApplication.getInstance().observable.addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogInfo.log("skin", "delete observable");
		SkinApplication.getInstance().observable.deleteObserver(this);
	}

	private void fillUserInfo() {
		// Does nothing while no user info is held, so the views keep what they show.
		if (mUserInfo != null) {
			// The avatar is drawn round, with avatar_comment as the placeholder.
			ImageDownloader.getInstance().download(mAvatarView, mUserInfo.head_image, R.drawable.avatar_comment, ImageView.ScaleType.FIT_XY,
					new ImageDownloader.CustomConfig(ImageDownloader.BitmapStyle.ROUND, 0, true));

			((TextView) getViewById(R.id.mine_username)).setText(mUserInfo.getName());
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.mine_info_frame:
			UserCenterActivity.launch(mContext);
			break;
		case R.id.mine_message_frame:
			MyMessageActivity.launch(mContext);
			break;
		case R.id.mine_course_frame:
			MyCourseActivity.launch(mContext);
			break;
		case R.id.mine_fav_frame:
			MyFavActivity.launch(mContext);
			break;
		case R.id.mine_logout_frame:
			// Logout clears the stored user info and switches the main activity to tab 1, so
			// mContext must be a MainActivity.
			DataHelper.clearUserInfo();
			((MainActivity) mContext).changeTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void requestData() {
		requestUserInfo();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications that arrive before the fragment is prepared are dropped, since the
		// handlers work on its views.
		if (mIsPrepared) {
			// Only String payloads are handled; other data and unknown strings are ignored.
			if (data instanceof String) {
				String notify = data.toString();
				if (TextUtils.equals(notify, "login_notify")) {
					requestUserInfo();
				} else if (TextUtils.equals(notify, "avatar_change") || TextUtils.equals(notify, "modify_user_info")) {
					mUserInfo = DataHelper.getUserInfo();
					fillUserInfo();
				}
			}
		}
	}

	private void requestUserInfo() {
		// Without a uid nothing is requested and no loading view appears, so the screen keeps
		// whatever it already shows.
		final String uid = DataHelper.getUid();
		if (!TextUtils.isEmpty(uid)) {
			showLoading();
			JSONObject params = new JSONObject();
			try {
				params.put("uid", uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Action "21" posts the uid, and the response is cached per user under "userInfo_"
			// plus the uid.
			new HttpRequest<UserInfo>().setUrl("21").addPostParam("params", params.toString()).setCache(new VolleyDiskCache("userInfo_" + uid))
					.setParser(new GetUserInfoParser()).setCallback(new SimpleResponse<UserInfo>() {
						@Override
						public void onResponse(VolleyRequest<UserInfo> request, UserInfo result, DataHull resultDesp, boolean success) {
							finish();
							if (success) {
								mUserInfo = result;
								// The fresh result is saved so that later avatar and profile
								// notifications can read it back.
								DataHelper.setUserInfo(mUserInfo, false);
								fillUserInfo();
							} else {
								showError(true);
							}
						}
					}).add();
		}
	}

	@Override
	public String getTagName() {
		return TAG;
	}

	@Override
	public int getContainerId() {
		return R.id.main_content;
	}
}
