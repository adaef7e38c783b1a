/*
 * Shows two paged lists behind a two-tab switch, and an inner ModePage manages each list with its
 * own list view, adapter, action code and page counter. A tap in onClick swaps the tab styling
 * held by the host activity, shows one page and hides the other. A page fetches its first data
 * only when it is shown with an empty adapter. Pull-to-refresh, the footer's load-more and the
 * error page's retry all go through requestListData, which posts page and row counts and picks the
 * discuss or review request by action. Each response appends to or replaces the adapter data,
 * advances the page counter and, on the discuss list's first page, fills the banner header.
 */
package com.zalsabex.android.client.fragment;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.adapter.BaseArrayAdapter;
import com.zalsabex.android.client.adapter.LeftPicRightTextAdapter;
import com.zalsabex.android.client.adapter.ReviewAdapter;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.DiscussListBean;
import com.zalsabex.android.client.bean.ReviewListBean;
import com.zalsabex.android.client.bean.SkinItem;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.parser.DiscussListParser;
import com.zalsabex.android.client.parser.ReviewListParser;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.IndicatorView;
import com.zalsabex.android.client.view.LoopViewPager;
import com.zalsabex.android.client.view.PaginationListView;
import com.zalsabex.android.client.view.PullToRefreshListView;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "discuss";
	/**
	 * Action codes are passed as the request URL value and also tell the two ModePage instances
	 * apart.
	 */
	private static final String ACTION_REVIEW = "35";
	private static final String ACTION_DISCUSS = "50";
	private static final int MODE_DISCUSS = 1;
	private static final int MODE_REVIEW = 2;
	/**
	 * Page size sent with every request; a response holding exactly this many items is one
	 * condition for offering load-more.
	 */
	private static final int ROWS = 10;
	/**
	 * Disk cache key prefixes; the requested page number is appended to each.
	 */
	private static final String REVIEW_LIST_CACHE_NAME = "reviewList_";
	private static final String DISCUSS_LIST_CACHE_NAME = "discussList_";

	private TextView mDiscussText;
	private TextView mReviewText;
	private View mTabView;
	private ModePage mDiscussMode;
	private ModePage mReviewMode;

	/**
	 * Starts as MODE_REVIEW so that the first onClick(mDiscussText) passes the mode check and
	 * really switches to the discuss tab.
	 */
	private int mode = MODE_REVIEW;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_discuss;
	}

	@Override
	protected void init() {
		// The tab bar is part of the host activity's layout, so mContext must be a BaseActivity
		// and these views are looked up there rather than in the fragment's view.
		mTabView = ((BaseActivity) mContext).getViewById(R.id.nav_discuss_tab);
		mDiscussText = (TextView) ((BaseActivity) mContext).getViewById(R.id.tab_discuss);
		mReviewText = (TextView) ((BaseActivity) mContext).getViewById(R.id.tab_review);
		
		// Each ModePage wires its list, adapter and listeners in its constructor; only the discuss
		// page adds the banner header.
		mDiscussMode = new ModePage(getViewById(R.id.discuss_listview), new LeftPicRightTextAdapter(mContext, LeftPicRightTextAdapter.TYPE_DISCUSS), ACTION_DISCUSS);

		mReviewMode = new ModePage(getViewById(R.id.passthrough_listview), new ReviewAdapter(mContext), ACTION_REVIEW);

		mDiscussText.setOnClickListener(this);
		mReviewText.setOnClickListener(this);
	}

	@Override
	protected void requestData() {
		// The first call selects the discuss tab and loads it; the error page's retry reloads the
		// list that is shown.
		if (mIsPrepared) {
			(mode == MODE_DISCUSS ? mDiscussMode : mReviewMode).requestListData(false, false);
		} else {
			onClick(mDiscussText);
		}
	}
	@Override
	public void onShow() {
		// Each time the prepared fragment is shown, the discuss tab is selected again; if it is
		// already selected, onClick changes nothing.
		if(mIsPrepared){			
			onClick(mDiscussText);
		}
	}

	@Override
	public void onClick(View view) {
		// Each branch acts only when the other tab is current, so repeated taps on the selected
		// tab neither restyle the tabs nor reload data.
		if (view == mDiscussText) {
			if (mode == MODE_REVIEW) {
				mode = MODE_DISCUSS;
				mTabView.setBackgroundResource(R.drawable.tab_select_left);
				mDiscussText.setTextColor(getResources().getColor(R.color.blue));
				mReviewText.setTextColor(getResources().getColor(R.color.white));
				mDiscussMode.show();
				mReviewMode.hide();
			}
		} else if (view == mReviewText) {
			if (mode == MODE_DISCUSS) {
				mode = MODE_REVIEW;
				mTabView.setBackgroundResource(R.drawable.tab_select_right);
				mDiscussText.setTextColor(getResources().getColor(R.color.white));
				mReviewText.setTextColor(getResources().getColor(R.color.blue));
				mDiscussMode.hide();
				mReviewMode.show();
			}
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

	/**
	 * Holds the state of one list, namely the next page to request and whether a request is
	 * outstanding; every trigger and callback of that list shares these fields.
	 */
	private class ModePage {
		private PaginationListView listView;
		private BaseArrayAdapter adapter;
		private String action;
		private RelativeLayout mHeadView;
		private IndicatorView mIndicatorView;
		private LoopViewPager<SkinItem> mLoopView;

		/**
		 * Next page to request; each successful response increments it, so after the first page
		 * has loaded it is 2.
		 */
		private int page = 1;
		/**
		 * Set when a request starts and cleared in the response callback whether it succeeds or
		 * fails; show() checks it to avoid a second initial load.
		 */
		private boolean isFetchingData;

		public ModePage(PaginationListView listView, BaseArrayAdapter adapter, String action) {
			this.listView = listView;
			this.adapter = adapter;
			this.action = action;
			mInit();
		}

		private void mInit() {
			// The header and banner are built for both pages but are added to the list only for
			// the discuss action.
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
					// The background view behind the item is sized to half the banner height given
					// by Utils.getLunboHeight().
					bg.getLayoutParams().height = Utils.getLunboHeight() / 2;
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// A banner tap opens the detail screen only for the discuss action; on
							// the review page it does nothing.
							if (TextUtils.equals(action, ACTION_DISCUSS)) {
								DiscussDetailActivity.launch(mContext, item.id);
							}

						}
					});
					return view;
				}
			};
			mLoopView.setLoopOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					mIndicatorView.setCurrIndex(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
			});
			if (TextUtils.equals(action, ACTION_DISCUSS)) {
				mHeadView.addView(mLoopView, 0);
				// The header row gets the full width and the fixed banner height.
				mHeadView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getLunboHeight()));
				listView.addHeaderView(mHeadView);
			}
			listView.setAdapter(adapter);
			// The pull-down and footer callbacks map to the refresh case and the load-more case of
			// requestListData.
			listView.setonRefreshListener(new PullToRefreshListView.SimpleOnRefreshListener() {
				@Override
				public void onRefresh() {
					requestListData(true, false);
				}
			});
			listView.setCallBack(new PaginationListView.FooterCallBack() {
				@Override
				public void onLoad() {
					requestListData(false, true);
				}
			});
		}

		public void show() {
			listView.setVisibility(View.VISIBLE);
			// Skipping the request when items exist or a fetch is running keeps tab switches from
			// reloading the list or starting duplicate requests.
			if (adapter.isEmpty() && !isFetchingData) {
				requestListData(false, false);
			}
		}

		public void hide() {
			listView.setVisibility(View.GONE);
		}

		/**
		 * Three cases: refresh (true, false) asks for page 1 without the loading view, and resets
		 * page only once it succeeds. Load-more (false, true) fetches the next page quietly.
		 * Initial (false, false) shows the loading view and keeps page as is.
		 */
		private void requestListData(boolean isPullToRefresh, boolean isLoadMore) {
			isFetchingData = true;
			if (!isPullToRefresh && !isLoadMore) {
				showLoading();
			}

			JSONObject params = new JSONObject();
			try {
				// A refresh always asks for page 1. For example, with page at 3, a refresh sends 1
				// while a load-more sends 3.
				params.put("page", isPullToRefresh ? 1 : page);
				params.put("rows", ROWS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The two actions use different beans and parsers, so each one has its own request
			// method.
			if (TextUtils.equals(action, ACTION_DISCUSS)) {
				requestDiscussList(params, isPullToRefresh, isLoadMore);
			} else {
				requestReviewList(params, isPullToRefresh, isLoadMore);
			}
		}

		private void requestDiscussList(JSONObject params, final boolean isPullToRefresh, final boolean isLoadMore) {
			// Reached only for ACTION_DISCUSS, so this resolves to DISCUSS_LIST_CACHE_NAME. The
			// key is built per requested page, e.g. "discussList_" + 2.
			final String cacheName = TextUtils.equals(action, ACTION_DISCUSS) ? DISCUSS_LIST_CACHE_NAME : REVIEW_LIST_CACHE_NAME;
			// Posts the JSON as a single "params" field and reads from and writes to a disk cache
			// keyed per page.
			new HttpRequest<DiscussListBean>()
			.setUrl(action)
			.addPostParam("params", params.toString())
			.setParser(new DiscussListParser())
			.setCache(new VolleyDiskCache(cacheName + params.optInt("page")))
			.setCacheValidateListener(new VolleyRequest.OnPreAddCacheValidateListener<DiscussListBean>() {

				@Override
				public boolean isDataAvailable(DiscussListBean cacheData) {
					// On the requested page 1, every cached file containing the prefix is deleted,
					// so pages from an older listing don't linger. Always accepts the data.
					if(params.optInt("page") == 1){						
						FileUtils.deleteApiFileCache(mContext, new FileUtils.FileFilter() {
							@Override
							public boolean apply(String filename) {
								return filename.contains(cacheName);
							}
						});
					}
					return true;
				}
			})
			.setCallback(new SimpleResponse<DiscussListBean>() {

				@Override
				public void onResponse(VolleyRequest<DiscussListBean> request, DiscussListBean result, DataHull resultDesp, boolean success) {
					// finish() runs first on every response, whether it succeeds or fails.
					finish();
					isFetchingData = false;
					if (success) {
						// Example: next = 1 with 10 items offers more pages, while next = 1 with 7
						// items, or next = 0 with 10 items, does not.
						boolean isHasMore = result.next > 0 && BaseTypeUtils.getListSize(result.list) == ROWS;
						if (isPullToRefresh) {
							// A refresh replaces the list and resets the counter, which the
							// increment below turns into 2.
							page = 1;
							adapter.setList(result.list);
							listView.onRefreshComplete(true);
						} else {
							// Initial and load-more responses both append to the current list.
							adapter.addList(result.list);
						}
						listView.loadOk(isHasMore);
						if (isHasMore)
							listView.showFooter();
						// page still holds the number that was just requested, since the increment
						// comes after. The banner is therefore set only from a first-page
						// response, and an empty focus list removes the header from the list.
						if (page == 1) {
							if (BaseTypeUtils.isListEmpty(result.focusList)) {
								listView.removeHeaderView(mHeadView);
							} else {
								mLoopView.setDataForPager(result.focusList);
								mIndicatorView.setCount(result.focusList.size());
							}
						}
						++page;
					} else {
						// Only the initial load shows the error view. Load-more failures are
						// reported to the footer; a failed refresh only ends.
						if (!isPullToRefresh && !isLoadMore) {
							showError(true);
						} else {
							if (isLoadMore) {
								listView.onLoadError();
							} else {
								listView.onRefreshComplete(false);
							}
						}
					}
				}
			}).add();
		}

		/**
		 * Same flow as requestDiscussList without the banner handling; action is ACTION_REVIEW
		 * here, so the cache prefix resolves to REVIEW_LIST_CACHE_NAME.
		 */
		private void requestReviewList(JSONObject params, final boolean isPullToRefresh, final boolean isLoadMore) {
			final String cacheName = TextUtils.equals(action, ACTION_DISCUSS) ? DISCUSS_LIST_CACHE_NAME : REVIEW_LIST_CACHE_NAME;
			new HttpRequest<ReviewListBean>()
			.setUrl(action)
			.addPostParam("params", params.toString())
			.setParser(new ReviewListParser())
			.setCache(new VolleyDiskCache(cacheName + params.optInt("page")))
			.setCacheValidateListener(new VolleyRequest.OnPreAddCacheValidateListener<ReviewListBean>() {

				@Override
				public boolean isDataAvailable(ReviewListBean cacheData) {
					// As for the discuss list, a page-1 request deletes cached files whose names
					// contain the review prefix, and cached data is always accepted.
					if(params.optInt("page") == 1){						
						FileUtils.deleteApiFileCache(mContext, new FileUtils.FileFilter() {
							@Override
							public boolean apply(String filename) {
								return filename.contains(cacheName);
							}
						});
					}
					return true;
				}
			})
			.setCallback(new SimpleResponse<ReviewListBean>() {

				@Override
				public void onResponse(VolleyRequest<ReviewListBean> request, ReviewListBean result, DataHull resultDesp, boolean success) {
					finish();
					isFetchingData = false;
					if (success) {
						// Same page-size test as the discuss list: there must be exactly ROWS
						// items and a positive next.
						boolean isHasMore = result.next > 0 && BaseTypeUtils.getListSize(result.list) == ROWS;
						if (isPullToRefresh) {
							page = 1;
							adapter.setList(result.list);
							listView.onRefreshComplete(true);
						} else {
							adapter.addList(result.list);
						}
						listView.loadOk(isHasMore);
						if (isHasMore)
							listView.showFooter();
						++page;
					} else {
						if (!isPullToRefresh && !isLoadMore) {
							showError(true);
						} else {
							if (isLoadMore) {
								listView.onLoadError();
							} else {
								listView.onRefreshComplete(false);
							}
						}
					}
				}
			}).add();
		}
	}

}
