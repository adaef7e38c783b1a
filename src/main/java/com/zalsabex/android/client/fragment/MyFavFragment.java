/*
 * Shows the user's favourites in two tabs, discussion cases and courses, each paged from the
 * server with its own action. Each tab is a ModePage holding its list view, adapter, page counter
 * and in-flight flag. Tab clicks swap the visible page and record it in mode, which requestData
 * and refresh read to choose which page to load. Both pages share one no-data view, so each page
 * sets it whenever it loads or is shown.
 */
package com.zalsabex.android.client.fragment;

import android.view.View;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.adapter.BaseArrayAdapter;
import com.zalsabex.android.client.adapter.FavCourseAdapter;
import com.zalsabex.android.client.adapter.LeftPicRightTextAdapter;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.FavListBean;
import com.zalsabex.android.client.bean.SkinItem;
import com.zalsabex.android.client.parser.FavListParser;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.view.PaginationListView;
import com.zalsabex.android.client.view.PullToRefreshListView;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "fav";

	private static final int MODE_DISCUSS = 1;
	private static final int MODE_COURSE = 2;

	private static final String ACTION_DISCUSS = "27";
	private static final String ACTION_COURSE = "28";

	private static final int ROWS = 10;

	private View mTabView;
	private TextView mDiscussText, mCourseText;
	private View mNoDataView;

	/**
	 * mode decides which ModePage requestData and refresh act on.
	 */
	private int mode = MODE_DISCUSS;
	private ModePage mDiscussMode, mCourseMode;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_my_fav;
	}

	@Override
	protected void init()
	{
		// The tab strip and labels are looked up in the hosting activity, so mContext must be a
		// BaseActivity.
		mTabView = ((BaseActivity) mContext).getViewById(R.id.fav_tab);
		mDiscussText = (TextView) ((BaseActivity) mContext).getViewById(R.id.tab_discuss);
		mCourseText = (TextView) ((BaseActivity) mContext).getViewById(R.id.tab_review);
		mNoDataView = getViewById(R.id.fav_no_data);

		mDiscussText.setText(R.string.discuss_case);
		mCourseText.setText(R.string.course);

		mDiscussMode = new ModePage(getViewById(R.id.fav_discuss_listview), new LeftPicRightTextAdapter(mContext, LeftPicRightTextAdapter.TYPE_FAV), ACTION_DISCUSS);
		mCourseMode = new ModePage(getViewById(R.id.fav_course_listview), new FavCourseAdapter(mContext), ACTION_COURSE);

		mDiscussText.setOnClickListener(this);
		mCourseText.setOnClickListener(this);
	}

	/**
	 * Restarts the current tab. The list is cleared first, so requestListData sees an empty
	 * adapter and shows the loading view. The result is appended to an empty list from page 1,
	 * which leaves page at 2.
	 */
	public void refresh()
	{
		if (mode == MODE_DISCUSS) {
			mDiscussMode.page = 1;
			mDiscussMode.adapter.clear();
			mDiscussMode.requestListData(false, false);
		} else {
			mCourseMode.page = 1;
			mCourseMode.adapter.clear();
			mCourseMode.requestListData(false, false);
		}
	}

	@Override
	public void onClick(View v)
	{
		// A tab click acts only when it changes mode; tapping the selected tab does nothing.
		if (v == mDiscussText) {
			if (mode == MODE_COURSE) {
				mode = MODE_DISCUSS;
				mTabView.setBackgroundResource(R.drawable.tab_select_left);
				mDiscussText.setTextColor(getResources().getColor(R.color.blue));
				mCourseText.setTextColor(getResources().getColor(R.color.white));
				mDiscussMode.show();
				mCourseMode.hide();
			}
		} else if (v == mCourseText) {
			if (mode == MODE_DISCUSS) {
				mode = MODE_COURSE;
				mTabView.setBackgroundResource(R.drawable.tab_select_right);
				mDiscussText.setTextColor(getResources().getColor(R.color.white));
				mCourseText.setTextColor(getResources().getColor(R.color.blue));
				mDiscussMode.hide();
				mCourseMode.show();
			}
		}
	}

	@Override
	protected void requestData()
	{
		if (mode == MODE_DISCUSS) {
			mDiscussMode.requestListData(false, false);
		} else {
			mCourseMode.requestListData(false, false);
		}
	}

	private class ModePage
	{
		private PaginationListView listView;
		private String action;
		/**
		 * Set while a request is in flight so show does not start a second load for a page that is
		 * still empty.
		 */
		private boolean isFetchingData;
		/**
		 * Typed as BaseArrayAdapter so the response handler can call setList and addList, and
		 * refresh can call clear, without a cast.
		 */
		public BaseArrayAdapter<SkinItem> adapter;
		/**
		 * Next page to request; each successful response advances it by one.
		 */
		public int page = 1;

		public ModePage(PaginationListView listView, BaseArrayAdapter<SkinItem> adapter, String action)
		{
			this.listView = listView;
			this.adapter = adapter;
			this.action = action;

			mInit();
		}

		private void mInit()
		{
			listView.setAdapter(adapter);
			listView.setonRefreshListener(new PullToRefreshListView.SimpleOnRefreshListener() {

				@Override
				public void onRefresh()
				{
					requestListData(true, false);
				}

			});
			listView.setCallBack(new PaginationListView.FooterCallBack() {

				@Override
				public void onLoad()
				{
					requestListData(false, true);
				}
			});
		}

		public void show()
		{
			listView.setVisibility(View.VISIBLE);
			// An empty list with no request in flight triggers a load; otherwise the no-data view,
			// which the other tab may have shown, is hidden.
			if (adapter.isEmpty() && !isFetchingData) {
				requestListData(false, false);
			} else {
				mNoDataView.setVisibility(View.GONE);
			}
		}

		public void hide()
		{
			listView.setVisibility(View.GONE);
		}

		/**
		 * isPullToRefresh asks for page 1 and, once it succeeds, resets page and replaces the list.
		 * isLoadMore appends. With neither flag set, the loading view shows only while the list is
		 * empty.
		 */
		private void requestListData(final boolean isPullToRefresh, final boolean isLoadMore)
		{
			// Hidden first so that a no-data view left by the other tab or by an earlier empty
			// result does not cover the list while it loads.
			mNoDataView.setVisibility(View.GONE);
			isFetchingData = true;

			if (!isPullToRefresh && !isLoadMore) {
				if (adapter.isEmpty()) {
					showLoading();
				}
			}

			JSONObject params = new JSONObject();

			try {
				params.put("uid", DataHelper.getUid());
				params.put("page", isPullToRefresh ? 1 : page);
				params.put("rows", ROWS);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			new HttpRequest<FavListBean>().setUrl(action).addPostParam("params", params.toString()).setParser(new FavListParser())
					.setCallback(new SimpleResponse<FavListBean>() {
						@Override
						public void onNetworkResponse(VolleyRequest<FavListBean> request, FavListBean result, DataHull hull, VolleyResponse.NetworkResponseState state)
						{
							isFetchingData = false;
							if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
								listView.setVisibility(View.VISIBLE);
								finish();
								boolean hasNext;
								// Both must hold: next 1 with 10 rows allows another load, while
								// next 1 with 4 rows, or next 0 with 10 rows, stops paging.
								if (result.next > 0 && BaseTypeUtils.getListSize(result.list) == ROWS) {
									hasNext = true;
								} else {
									hasNext = false;
								}

								// A refresh replaces the list and the other cases append, so a
								// first load fills an empty list.
								if (isPullToRefresh) {
									page = 1;
									adapter.setList(result.list);
									listView.onRefreshComplete(true);
								} else {
									adapter.addList(result.list);
								}

								listView.loadOk(hasNext);
								if (hasNext) {
									listView.showFooter();
								}
								// The first load asks for page 1 and leaves page at 2; a load-more
								// then asks for 2 and leaves 3; a refresh asks for 1, resets to 1
								// and leaves 2.
								page++;
								// This is checked after the update, so an empty first page or an
								// empty refresh shows the no-data view.
								if (adapter.isEmpty()) {
									mNoDataView.setVisibility(View.VISIBLE);
								}
							} else {
								// A failed refresh shows nothing and only ends. A failed load-more
								// is reported by the list footer.
								if (!isPullToRefresh && !isLoadMore) {
									showError(true);
								} else if (isLoadMore) {
									listView.onLoadError();
								} else {
									listView.onRefreshComplete(false);
								}
							}
						}
					}).add();
		}
	}

	@Override
	public String getTagName()
	{
		return TAG;
	}

	@Override
	public int getContainerId()
	{
		return R.id.fav_contain;
	}
}
