/*
 * Shows the user's favourites in MyFavFragment and keeps them current. init subscribes this
 * activity to the application's shared observable, update refreshes the fragment when a
 * DiscussDetailHead.NotifyFavChange object is broadcast, and onDestroy unsubscribes.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.discussdetail.DiscussDetailHead;
import com.zalsabex.android.client.fragment.MyFavFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * 我的收藏页
 */
public class MyFavActivity extends BaseActivity implements Observer{

	private MyFavFragment favFragment = new MyFavFragment();
	
	public static void launch(Context context){
		context.startActivity(new Intent(context, MyFavActivity.class));
	}
	
	@Override
	protected int getContentId() {
		return R.layout.activity_my_fav;
	}

	@Override
	protected int getChildContentId() {
		return 0;
	}

	@Override
	protected void init() {
		SkinApplication.getInstance().observable.addObserver(this);
		showFragmentIfNeeded(favFragment);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any other payload, such as the "modify_user_info" string sent by ModifyUserInfoActivity,
		// is ignored.
		if(data instanceof DiscussDetailHead.NotifyFavChange){
			favFragment.refresh();
		}
	}

	@Override
	protected void requestData() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the observer here stops the shared observable from calling refresh on a
		// fragment whose activity is gone.
		SkinApplication.getInstance().observable.deleteObserver(this);
	}

	@Override
	public String[] getAllFragmentTags() {
		return new String[]{"fav"};
	}
	@Override
	public String getActivityName() {
		return MyFavActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
