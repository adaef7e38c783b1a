/*
 * Wraps a page's content in a container that switches among a loading indicator, three error
 * panels and the content itself, all inflated from one layout. Callers drive it with loading,
 * error and finish; each call sets the visibility of every panel, so the most recent call alone
 * decides what shows. Tapping any error panel asks the registered RefreshDataListener to reload.
 * createPage builds the container and inflates a content layout into it in one step.
 */
package com.zalsabex.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalsabex.android.client.R;

public class LoadingLayout extends RelativeLayout {

	private View mLoadingLayout;
	private View mContentLayout;
	private View mErrorNoNetLayout;
	private View mErrorNoDataLayout;
	private View mErrorHttpLayout;
	/**
	 * Background panel, shown whenever loading or error hides the content and hidden whenever the
	 * content shows.
	 */
	private View mBgLayout;

	public enum ErrorType {
		NO_NET, NO_DATA, DATA_ERROR
	}

	public interface RefreshDataListener {
		public void onRefresh();
	}

	/**
	 * Null by default, in which case taps on the error panels are ignored.
	 */
	private RefreshDataListener mListener;

	public static LoadingLayout createPage(Context context, int contentLayoutResId) {

		LoadingLayout rootView = new LoadingLayout(context);
		rootView.addContent(contentLayoutResId);
		return rootView;
	}

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The loading layout must contain all six ids; if one is missing, findViewById returns null
	 * and the setOnClickListener calls below throw.
	 */
	private void init() {

		inflate(getContext(), R.layout.layout_loading, this);

		mLoadingLayout = findViewById(R.id.loading_layout);
		mErrorNoNetLayout = findViewById(R.id.error_no_net);
		mErrorNoDataLayout = findViewById(R.id.error_no_data);
		mErrorHttpLayout = findViewById(R.id.error_http);
		mContentLayout = findViewById(R.id.content);
		mBgLayout = findViewById(R.id.loading_bg);

		mErrorNoNetLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		});

		mErrorNoDataLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		});

		mErrorHttpLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		});

	}

	public void setOnRefreshListener(RefreshDataListener listener) {
		mListener = listener;
	}

	public void loading() {
		loading(false);
	}

	/**
	 * Passing true keeps already shown content visible alongside the indicator and hides the
	 * background, for example during a reload over existing data; false hides the content and
	 * shows the background.
	 */
	public void loading(boolean isContentVisible) {

		mLoadingLayout.setVisibility(View.VISIBLE);
		mErrorNoNetLayout.setVisibility(View.GONE);
		mErrorNoDataLayout.setVisibility(View.GONE);
		mErrorHttpLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(isContentVisible ? View.VISIBLE : View.GONE);
		mBgLayout.setVisibility(isContentVisible ? View.GONE : View.VISIBLE);
	}

	public void error(ErrorType type) {
		error(type, false);
	}

	/**
	 * Uses the same content and background rule as loading.
	 */
	public void error(ErrorType type, boolean isContentVisible) {

		mLoadingLayout.setVisibility(View.GONE);
		if (type == ErrorType.NO_NET) {
			mErrorNoNetLayout.setVisibility(View.VISIBLE);
			mErrorNoDataLayout.setVisibility(View.GONE);
			mErrorHttpLayout.setVisibility(View.GONE);
		}
		else if (type == ErrorType.NO_DATA) {
			mErrorNoNetLayout.setVisibility(View.GONE);
			mErrorNoDataLayout.setVisibility(View.VISIBLE);
			mErrorHttpLayout.setVisibility(View.GONE);
		}
		else {
			mErrorNoNetLayout.setVisibility(View.GONE);
			mErrorNoDataLayout.setVisibility(View.GONE);
			mErrorHttpLayout.setVisibility(View.VISIBLE);
		}

		mContentLayout.setVisibility(isContentVisible ? View.VISIBLE : View.GONE);
		mBgLayout.setVisibility(isContentVisible ? View.GONE : View.VISIBLE);
	}

	/**
	 * Call this once data is bound; after loading() or error() without content visible, the
	 * content stays hidden until this call.
	 */
	public void finish() {

		mLoadingLayout.setVisibility(View.GONE);
		mErrorNoNetLayout.setVisibility(View.GONE);
		mErrorNoDataLayout.setVisibility(View.GONE);
		mErrorHttpLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);
		mBgLayout.setVisibility(View.GONE);
	}

	/**
	 * Inflates into the content container, which must be a ViewGroup; repeated calls append to it
	 * rather than replace what is there.
	 */
	public void addContent(int layoutResId) {
		inflate(getContext(), layoutResId, (ViewGroup) mContentLayout);
	}
}
