/*
 * Displays a list of picture URLs full-screen in a zoomable pager, starting at a given position.
 * Everything comes from the launching intent and nothing is fetched.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.zoom.ZoomViewPager;

import java.util.ArrayList;

public class FullScreenPicActivity extends BaseActivity {
	private static final String PIC_LIST = "pic_list";
	private static final String INDEX = "index";
	private ArrayList<String> mPicList;
	private int mIndex;
	private ZoomViewPager mLoopView;

	public static void launch(Context c, ArrayList<String> list, int index) {
		Intent intent = new Intent(c, FullScreenPicActivity.class);
		// The list travels as a string array list extra and is read back with the matching getter
		// in init.
		intent.putExtra(PIC_LIST, list);
		intent.putExtra(INDEX, index);
		c.startActivity(intent);
	}

	@Override
	protected int getContentId() {
		return R.layout.activity_full_screen_pic;
	}

	@Override
	protected int getChildContentId() {
		return 0;
	}

	@Override
	protected void init() {
		mPicList = getIntent().getStringArrayListExtra(PIC_LIST);
		// Without the extra, the pager starts at position 0.
		mIndex = getIntent().getIntExtra(INDEX, 0);
		LinearLayout frame = getViewById(R.id.full_screen_pic_frame);
		// The pager is created in code and added to the layout's frame at full width and content
		// height before its data is set.
		mLoopView = new ZoomViewPager(this);
		frame.addView(mLoopView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mLoopView.setDataForPager(mPicList, mIndex);
	}

	@Override
	protected void requestData() {
	}

	@Override
	public String getActivityName() {
		return FullScreenPicActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
