/*
 * Builds the home screen from one request: an expandable list whose header holds a looping banner
 * with a page indicator. requestData does the first load and shows the loading view;
 * pull-to-refresh repeats the same request without it. A successful response feeds the banner and
 * indicator from focusList, hands the whole bean to the adapter and then expands every group. The
 * response is cached on disk under the fragment tag.
 */
package com.zalsabex.android.client.fragment;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.adapter.HomeAdapter;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.HomeBean;
import com.zalsabex.android.client.bean.SkinItem;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.parser.HomeParser;
import com.zalsabex.android.client.utils.JumpUtils;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.IndicatorView;
import com.zalsabex.android.client.view.LoopViewPager;
import com.zalsabex.android.client.view.PullToRefreshExpandableListView;
import com.zalsabex.android.client.view.PullToRefreshListView;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

public class HomeFragment extends BaseFragment {
	public static final String TAG = "home";

	private RelativeLayout mHeadView;
	private IndicatorView mIndicatorView;
	private LoopViewPager<SkinItem> mLoopView;
	
	private PullToRefreshExpandableListView mListView;
	private HomeAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void init() {
		mListView = getViewById(R.id.home_listview);
		mListView.setScrollingCacheEnabled(false);
		
		mHeadView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.home_headview, null);
		mIndicatorView = mHeadView.findViewById(R.id.home_indicator);
		mLoopView = new LoopViewPager<SkinItem>(mContext) {
			@Override
			protected View fetchView(final SkinItem item) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.home_headview_item, null);
				ImageView imageView = view.findViewById(R.id.home_headview_item_image);
				TextView title = view.findViewById(R.id.home_headview_item_title);
				final View bg = view.findViewById(R.id.home_headview_item_image_bg);
				((RelativeLayout.LayoutParams) title.getLayoutParams()).rightMargin = mIndicatorView.getMarginRight();
				ImageDownloader.getInstance().download(imageView, item.thumb);
				title.setText(item.title);
				// The background view behind the item covers half the banner height.
				bg.getLayoutParams().height = Utils.getLunboHeight()/2;
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// JumpUtils decides from the item itself where a banner tap leads.
						JumpUtils.jump(mContext, item);
						
					}
				});
				return view;
			}
		};
		mLoopView.setLoopOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator in step with the current banner page.
				mIndicatorView.setCurrIndex(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		mHeadView.addView(mLoopView, 0);
		// The header row gets the full width and the fixed banner height.
		mHeadView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getLunboHeight()));
		mListView.addHeaderView(mHeadView);
		
		mAdapter = new HomeAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Returning true consumes the tap, so the user cannot collapse groups.
				return true;
			}
		});
		mListView.setonRefreshListener(new PullToRefreshListView.SimpleOnRefreshListener() {

			@Override
			public void onRefresh() {
				requestFocusPics(true);
			}
		});
	}
	@Override
	protected void requestData() {
		requestFocusPics(false);
	}


	/**
	 * When isPullRefresh is true, the loading view is skipped and the pull indicator is closed on
	 * response. When it is false, the loading view is shown and a failure shows the error page.
	 */
	private void requestFocusPics(final boolean isPullRefresh) {
		if(!isPullRefresh)
			showLoading();
		new HttpRequest<HomeBean>()
		.setUrl("1")
		.setParser(new HomeParser())
		.setCache(new VolleyDiskCache(TAG))
		.setCallback(new SimpleResponse<HomeBean>() {
			
			@Override
			public void onResponse(VolleyRequest<HomeBean> request, HomeBean result, DataHull resultDesp, boolean success) {
				finish();
				// The pull indicator is closed as successful even when the request failed; a
				// failed refresh shows no error page.
				if(isPullRefresh)
					mListView.onRefreshComplete(true);
				if(success){
					mLoopView.setDataForPager(result.focusList);
					mIndicatorView.setCount(result.focusList.size());
					mAdapter.setHome(result);
					// Expansion must follow setHome, because the group count comes from the
					// adapter's new data.
					setListView();
				}else{
					if(!isPullRefresh)
						showError(true);
				}
			}
		}).add();
	}

	private void setListView() {
		for(int i= 0; i< mAdapter.getGroupCount(); i++){
			mListView.expandGroup(i);
		}
		// Removing the group indicator hides the expand arrow, since groups are kept open.
		mListView.setGroupIndicator(null);
		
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
