/*
 * Shows the user's courses in two tabs: a downloads list whose emptiness comes from BreakPointDb,
 * and a history list paged from the server. Each tab is a ModePage that owns its list view,
 * adapter, page counter and in-flight flag. Tab clicks swap which page is visible and record it in
 * mode, which requestData and the download page's data observer both read. Both pages share one
 * no-data view, so each page sets its visibility whenever it loads or is shown.
 */
package com.zalsabex.android.client.fragment;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.adapter.BaseArrayAdapter;
import com.zalsabex.android.client.adapter.DownloadAdapter;
import com.zalsabex.android.client.adapter.FavCourseAdapter;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.FavListBean;
import com.zalsabex.android.client.download.BreakPoint;
import com.zalsabex.android.client.download.BreakPointDb;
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

public class MyCourseFragment extends BaseFragment implements View.OnClickListener
{
	public static final String TAG = "fav";

	private static final int MODE_DOWNLOAD = 1;
	private static final int MODE_HISTORY = 2;

	/**
	 * An empty action makes a ModePage local: it has no paging and no pull-to-refresh, it offers
	 * long-press delete, and requestListData sends no request for it.
	 */
	private static final String ACTION_DOWNLOAD = "";
	private static final String ACTION_HISTORY = "30";

	/**
	 * ROWS is both the page size sent to the server and the test for a further page: only a full
	 * page of 10 rows counts.
	 */
	private static final int ROWS = 10;

	private View mTabView;
	private TextView mDownloadText, mHistoryText;
	private View mNoDataView;

	/**
	 * requestData reads this to pick the page to load, and the download observer only touches the
	 * no-data view while it is MODE_DOWNLOAD.
	 */
	private int mode = MODE_DOWNLOAD;
	private ModePage mDownloadMode, mHistoryMode;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_my_course;
	}

	@Override
	protected void init()
	{
		// The tab strip and both labels come from the hosting activity's views, not this
		// fragment's layout, so mContext must be a BaseActivity.
		mTabView = ((BaseActivity) mContext).getViewById(R.id.course_tab);
		mDownloadText = (TextView) ((BaseActivity) mContext).getViewById(R.id.tab_discuss);
		mHistoryText = (TextView) ((BaseActivity) mContext).getViewById(R.id.tab_review);
		mNoDataView = getViewById(R.id.course_no_data);

		mDownloadText.setText(R.string.mine_download);
		mHistoryText.setText(R.string.history);

		// Each ModePage wires its own listeners in its constructor, so both lists are set up here
		// although only one is visible at a time.
		mDownloadMode = new ModePage(getViewById(R.id.course_download_listview), new DownloadAdapter(mContext), ACTION_DOWNLOAD);
		mHistoryMode = new ModePage(getViewById(R.id.course_history_listview), new FavCourseAdapter(mContext), ACTION_HISTORY);

		mDownloadText.setOnClickListener(this);
		mHistoryText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// A tab click acts only when it changes mode; tapping the tab already selected does
		// nothing.
		if (v == mDownloadText) {
			if (mode == MODE_HISTORY) {
				mode = MODE_DOWNLOAD;
				mTabView.setBackgroundResource(R.drawable.tab_select_left);
				mDownloadText.setTextColor(getResources().getColor(R.color.blue));
				mHistoryText.setTextColor(getResources().getColor(R.color.white));
				// show starts a load if that page's list is still empty.
				mDownloadMode.show();
				mHistoryMode.hide();
			}
		} else if (v == mHistoryText) {
			if (mode == MODE_DOWNLOAD) {
				mode = MODE_HISTORY;
				mTabView.setBackgroundResource(R.drawable.tab_select_right);
				mDownloadText.setTextColor(getResources().getColor(R.color.white));
				mHistoryText.setTextColor(getResources().getColor(R.color.blue));
				mDownloadMode.hide();
				mHistoryMode.show();
			}
		}
	}

	@Override
	protected void requestData()
	{
		if (mode == MODE_DOWNLOAD) {
			mDownloadMode.requestListData(false, false);
		} else {
			mHistoryMode.requestListData(false, false);
		}
	}

	private class ModePage
	{
		private PaginationListView listView;
		private String action;
		/**
		 * Set while a server request is in flight so show does not start a second one; local pages
		 * never set it.
		 */
		private boolean isFetchingData;
		public BaseAdapter adapter;
		/**
		 * Next page to request; it starts at 1 and each successful response advances it.
		 */
		public int page = 1;

		public ModePage(PaginationListView listView, BaseAdapter adapter, String action)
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

			// An empty action means the page shows local downloads, not server data
			if (TextUtils.isEmpty(action)) {
				listView.setPagingEnable(false);
				listView.disablePullToRefresh();
			}

			if (TextUtils.isEmpty(action)) {
				listView.setLongClickable(true);
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
					{
						if (adapter instanceof DownloadAdapter) {
							DownloadAdapter downloadAdapter = (DownloadAdapter) adapter;
							// The list position includes header rows, so they are subtracted to
							// get the adapter index; with one header, position 3 maps to item 2.
							BreakPoint point = downloadAdapter.getItem(position - listView.getHeaderViewsCount());
							if (point != null) {
								downloadAdapter.showDeleteDialog(point);
							}
						}
						// Every long press is reported as handled, even when no item was found at
						// that position.
						return true;
					}
				});
				// The local list is marked as having no further pages, matching loadOk(hasNext)
				// with hasNext false.
				listView.loadOk(false);
				// A delete refreshes the adapter, so the no-data view follows it when the last row goes.
				adapter.registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged()
					{
						if (mode == MODE_DOWNLOAD) {
							mNoDataView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
						}
					}
				});
			}
		}

		public void show()
		{
			listView.setVisibility(View.VISIBLE);
			// An empty list with no request in flight triggers a load; otherwise the shared
			// no-data view, which the other page may have shown, is hidden.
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

		private void requestListData(final boolean isPullToRefresh, final boolean isLoadMore)
		{
			if (TextUtils.isEmpty(action)) {
				// Local pages only set the no-data view from BreakPointDb and return without
				// touching the adapter or isFetchingData.
				if (BreakPointDb.getInstance().isEmpty()) {
					mNoDataView.setVisibility(View.VISIBLE);
				} else {
					mNoDataView.setVisibility(View.GONE);
				}
				return;
			} else {
				mNoDataView.setVisibility(View.GONE);
			}

			isFetchingData = true;

			// A refresh asks for page 1 and resets page only once it succeeds.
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
								// Both conditions must hold: next 1 with 10 rows keeps paging,
								// while next 1 with 7 rows, or next 0 with 10 rows, ends it.
								if (result.next > 0 && BaseTypeUtils.getListSize(result.list) == ROWS) {
									hasNext = true;
								} else {
									hasNext = false;
								}

								if (isPullToRefresh) {
									page = 1;
									((BaseArrayAdapter) adapter).setList(result.list);
									listView.onRefreshComplete(true);
								} else {
									((BaseArrayAdapter) adapter).addList(result.list);
								}

								listView.loadOk(hasNext);
								if (hasNext) {
									listView.showFooter();
								}
								// Advances after every success, so the next load-more asks for the
								// following page. A refresh has just reset it to 1.
								page++;
								// This check comes after the list update, so an empty first page
								// or an empty refresh shows the no-data view.
								if (adapter.isEmpty()) {
									mNoDataView.setVisibility(View.VISIBLE);
								}
							} else {
								// A failed pull-to-refresh shows no error view and only ends.
								if (!isPullToRefresh && !isLoadMore) {
									// A failed first load shows the fragment's error view, and a
									// failed load-more is reported by the list footer.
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
		return R.id.course_contain;
	}
}
