/*
 * Adds a load-more footer to the pull-to-refresh list and asks a FooterCallBack for the next page
 * when the user stops scrolling at the end. status moves from DONE to LOADING in onLoad and back
 * through loadOk or onLoadError, which the caller must report after each load; while it is
 * LOADING, further scroll triggers are ignored. After an error the footer becomes tappable to
 * retry. loadOk(false) removes the footer, which stops scroll-triggered loads until a later
 * loadOk(true) adds it back.
 */
package com.zalsabex.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.utils.Utils;

public class PaginationListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	/**
	 * DONE is the starting state; LOADING blocks new loads from scrolling, and only ERROR makes
	 * the footer clickable.
	 */
	private static final int LOADING = 1, ERROR = 2, DONE = 3;
	private View footerView;
	private View progress;
	private TextView footText;
	private int mFooterHeight;

	private int status = DONE;
	private FooterCallBack callBack;

	/**
	 * Set by setPagingEnable; when false, scrolling never triggers a load, though a tap on the
	 * footer after an error still does.
	 */
	private boolean mEnable = true;

	private Context mContext;

	public interface FooterCallBack {
		public void onLoad();
	}

	public PaginationListView(Context context) {
		this(context, null);
	}

	public PaginationListView(Context context, AttributeSet attrs) {

		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {

		setOnScrollListener(this);

		footerView = LayoutInflater.from(mContext).inflate(R.layout.layout_load_more, null);
		// dismissFooter shifts the footer up by this 51dp through negative top padding instead of
		// removing it.
		mFooterHeight = Utils.dipToPx(51);

		footText = footerView.findViewById(R.id.user_footer_text);
		progress = footerView.findViewById(R.id.user_footer_progressBar);

		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status == ERROR) {
					onLoad();
				}
			}
		});

		progress.setVisibility(View.INVISIBLE);
		footText.setText(R.string.click_to_load);

		// The footer is attached but hidden, so the list counts a footer view from the start and
		// scroll-triggered loads can fire even though nothing shows.
		addFooter();
		dismissFooter();
	}

	public void addFooter() {

		// Guarded so that repeated calls add the footer only once.
		if (getFooterViewsCount() == 0)
			addFooterView(footerView);
	}

	public void removeFooter() {

		if (getFooterViewsCount() > 0)
			removeFooterView(footerView);
	}

	// 隐藏footer
	public void dismissFooter() {
		footerView.setPadding(0, -mFooterHeight, 0, 0);
	}

	// 显示footer
	public void showFooter() {
		footerView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		if (mEnable) {

			// Any idle stop with the last row visible calls onLoad, unless a load is still running.
			if (status != LOADING && getFooterViewsCount() != 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				// view.getCount includes header and footer rows, so the last visible position must
				// be the footer itself; for example, with no header, 20 rows and the footer need
				// position 20 to be visible.
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * Without a callback nothing changes, including status and the footer text. status is LOADING
	 * before the callback runs, so a result it reports at once stands.
	 */
	public void onLoad() {

		if (callBack != null) {
			progress.setVisibility(View.VISIBLE);
			footText.setText(R.string.pull_to_loading);
			status = LOADING;
			callBack.onLoad();
		}
	}

	/**
	 * Leaves the footer in place with its click-to-load text, so a tap on it retries through
	 * onLoad.
	 */
	public void onLoadError() {

		status = ERROR;
		progress.setVisibility(View.INVISIBLE);
		footText.setText(R.string.click_to_load);
	}

	/**
	 * isLoadMore tells whether more pages remain: true keeps or restores the footer, and false
	 * removes it so that neither scrolling nor taps reach onLoad again.
	 */
	public void loadOk(boolean isLoadMore) {

		status = DONE;
		if (!isLoadMore) {
			removeFooter();
		}
		else {
			addFooter();
		}
	}

	/**
	 * Hides the footer and resets status to DONE even during a load, so with enable true a new
	 * scroll-triggered load can start at once.
	 */
	public void setPagingEnable(boolean enable) {

		dismissFooter();
		status = DONE;
		mEnable = enable;
	}

	public void setCallBack(FooterCallBack callBack) {
		this.callBack = callBack;
	}
}
