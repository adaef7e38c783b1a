/*
 * Shows the user's messages as one server-paged list, requested with action "31". requestData
 * starts the first load, pull-to-refresh asks again for page 1, and the list footer asks for the
 * next page. Each successful response updates the adapter, the page counter and the no-data view.
 */
package com.zalsabex.android.client.fragment;

import android.view.View;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.adapter.MyMessageAdapter;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.MessageListBean;
import com.zalsabex.android.client.parser.MessageListParser;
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

public class MyMessageFragment extends BaseFragment
{
	public static final String TAG = "message";

	private static final int ROWS = 10;

	private PaginationListView mListView;
	private View mNoDataView;

	private MyMessageAdapter mAdapter;

	/**
	 * Next page to request; each successful response advances it.
	 */
	private int page = 1;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_my_message;
	}

	@Override
	protected void init()
	{
		mListView = getViewById(R.id.message_listview);
		mListView.setAdapter(mAdapter = new MyMessageAdapter(mContext));

		mNoDataView = getViewById(R.id.message_no_data);
		// Pull-to-refresh and the footer's load-more both go through requestListData, told apart
		// only by its two flags.
		mListView.setonRefreshListener(new PullToRefreshListView.SimpleOnRefreshListener() {

			@Override
			public void onRefresh()
			{
				requestListData(true, false);
			}

		});
		mListView.setCallBack(new PaginationListView.FooterCallBack() {

			@Override
			public void onLoad()
			{
				requestListData(false, true);
			}
		});
	}

	@Override
	protected void requestData()
	{
		requestListData(false, false);
	}

	private void requestListData(final boolean isPullToRefresh, final boolean isLoadMore)
	{
		// The no-data view is hidden before each request and shown again only if a successful
		// response leaves the list empty.
		mNoDataView.setVisibility(View.GONE);

		// A refresh asks for page 1 and resets page only once it succeeds, so a failed one keeps the
		// list's paging.
		if (!isPullToRefresh && !isLoadMore) {
			// Unlike the tabbed fragments, the loading view shows for every plain request, whether
			// or not the list already holds items.
			showLoading();
		}

		JSONObject params = new JSONObject();

		try {
			params.put("uid", DataHelper.getUid());
			params.put("page", isPullToRefresh ? 1 : page);
			params.put("rows", ROWS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new HttpRequest<MessageListBean>().setUrl("31").addPostParam("params", params.toString()).setParser(new MessageListParser())
				.setCallback(new SimpleResponse<MessageListBean>() {
					@Override
					public void onNetworkResponse(VolleyRequest<MessageListBean> request, MessageListBean result, DataHull hull, VolleyResponse.NetworkResponseState state)
					{
						if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
							mListView.setVisibility(View.VISIBLE);
							finish();
							boolean hasNext;
							// Paging goes on only with next above zero and a full page: 10 rows
							// allows another load, while 6 rows ends it.
							if (result.next > 0 && BaseTypeUtils.getListSize(result.list) == ROWS) {
								hasNext = true;
							} else {
								hasNext = false;
							}

							// A refresh replaces the list and resets page to 1; a first load or a
							// load-more appends.
							if (isPullToRefresh) {
								page = 1;
								mAdapter.setList(result.list);
								mListView.onRefreshComplete(true);
							} else {
								mAdapter.addList(result.list);
							}

							mListView.loadOk(hasNext);
							if (hasNext) {
								mListView.showFooter();
							}
							// After a first load page is 2; a load-more then asks for 2 and leaves
							// 3; a refresh asks for 1 and leaves 2.
							page++;
							// This is checked after the update, so an empty first page or an empty
							// refresh shows the no-data view.
							if (mAdapter.isEmpty()) {
								mNoDataView.setVisibility(View.VISIBLE);
							}
						} else {
							// A failed refresh shows no error and only ends. A failed load-more lets
							// the footer report it.
							if (!isPullToRefresh && !isLoadMore) {
								showError(true);
							} else if (isLoadMore) {
								mListView.onLoadError();
							} else {
								mListView.onRefreshComplete(false);
							}
						}
					}
				}).add();
	}

	@Override
	public String getTagName()
	{
		return TAG;
	}

	@Override
	public int getContainerId()
	{
		return R.id.my_message_contain;
	}
}
