/*
 * Base fragment that wraps the subclass layout in a LoadingLayout for its loading, error and
 * content states. onCreateView builds that layout, then calls init and requestData, and only then
 * sets mIsPrepared. The layout's refresh action calls requestData again. The optional state
 * callback fires in onActivityCreated and again whenever the fragment is shown after being hidden.
 */
package com.zalsabex.android.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.LoadingLayout;

public abstract class BaseFragment extends Fragment implements FragmentListener {
    private LoadingLayout mLoadingLayout;
    protected Context mContext;
    /**
     * Set in onActivityCreated, after the view exists.
     */
    protected boolean mHasInited;
    /**
     * True once onCreateView has run init and requestData; subclasses check it before touching
     * views.
     */
    public boolean mIsPrepared;
    private OnFragmentStateCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity; it stays null until onCreate, and onCreateView depends on it.
        mContext = getActivity();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHasInited = true;
        if (mCallback != null) {
            mCallback.inited();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must come before init, because getViewById returns null while mLoadingLayout is unset.
        mLoadingLayout = LoadingLayout.createPage(mContext, getLayoutId());
        mLoadingLayout.setOnRefreshListener(new LoadingLayout.RefreshDataListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        init();
        requestData();
        mIsPrepared = true;
        return mLoadingLayout;
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    protected abstract void requestData();

    public void showLoading() {
        mLoadingLayout.loading();
    }

    public void showLoadingShowContent() {
        mLoadingLayout.loading(true);
    }

    public void showError(boolean isNoData) {
        // Connectivity is checked first, so offline always shows NO_NET whatever isNoData says.
        if (!Utils.isNetworkAvailable()) {
            mLoadingLayout.error(LoadingLayout.ErrorType.NO_NET);
        } else {
            if (isNoData) {
                mLoadingLayout.error(LoadingLayout.ErrorType.NO_DATA);
            } else {
                mLoadingLayout.error(LoadingLayout.ErrorType.DATA_ERROR);
            }
        }
    }

    public void finish() {
        mLoadingLayout.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

    }

    @Override
    public int getDisappearFlag() {
        // Default flag of 0; subclasses may override it.
        return 0;
    }

    protected <T extends View> T getViewById(int id) {
        return getViewById(mLoadingLayout, id);
    }

    /**
     * Returns null until onCreateView has built mLoadingLayout.
     */
    protected <T extends View> T getViewById(View parentView, int id) {
        if (mLoadingLayout != null) {
            return parentView.findViewById(id);
        }
        return null;
    }

    public void setCallback(OnFragmentStateCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires only when the fragment becomes visible, not when it is hidden.
        if (mCallback != null && !hidden) {
            mCallback.inited();
        }
    }

    public interface OnFragmentStateCallback {
        public void inited();
    }
}
