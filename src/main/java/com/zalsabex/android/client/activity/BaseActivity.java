package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.fragment.BaseFragment;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.LoadingLayout;

import java.lang.reflect.Field;

/**
 * 所有页面的基类 / Base of every screen. onCreate: content (getContentId() wrapped in a
 * LoadingLayout, like BaseFragment; 0 = init sets its own content), then init(), then
 * requestData(). The content starts visible; showLoading/hideLoading/showError switch the
 * overlays, and tapping an error retries through requestData().
 */
public abstract class BaseActivity extends android.support.v4.app.FragmentActivity {

    protected Context mContext;
    private LoadingLayout mLoadingLayout;
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (getContentId() != 0) {
            mLoadingLayout = LoadingLayout.createPage(this, getContentId());
            if (getChildContentId() != 0) {
                mLoadingLayout.addContent(getChildContentId());
            }
            mLoadingLayout.setOnRefreshListener(new LoadingLayout.RefreshDataListener() {
                @Override
                public void onRefresh() {
                    requestData();
                }
            });
            mLoadingLayout.finish();
            setContentView(mLoadingLayout);
        }
        init();
        bindBackView();
        requestData();
    }

    /** The layout of the screen, or 0 when init() sets the content itself. */
    protected abstract int getContentId();

    /** A second layout appended into the content, or 0 for none. */
    protected abstract int getChildContentId();

    /** Binds the views; runs before requestData(). */
    protected abstract void init();

    /** The first load; also the retry of the error page. */
    protected abstract void requestData();

    public abstract String getActivityName();

    public abstract Activity getActivity();

    /** Tags of the fragments this screen switches between (see showFragmentIfNeeded). */
    public String[] getAllFragmentTags() {
        return new String[0];
    }

    /** Title-bar back (R.id.back), when the layout has one and init gave it no listener. */
    private void bindBackView() {
        View back = findViewById(R.id.back);
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    /** Full-screen loading over the content. */
    public void showLoading() {
        if (mLoadingLayout != null) {
            mLoadingLayout.loading();
        }
    }

    /** Back to the content alone. */
    public void hideLoading() {
        if (mLoadingLayout != null) {
            mLoadingLayout.finish();
        }
    }

    /** No network wins over isNoData; otherwise NO_DATA or DATA_ERROR. */
    public void showError(boolean isNoData) {
        if (mLoadingLayout == null) {
            return;
        }
        if (!Utils.isNetworkAvailable()) {
            mLoadingLayout.error(LoadingLayout.ErrorType.NO_NET);
        } else if (isNoData) {
            mLoadingLayout.error(LoadingLayout.ErrorType.NO_DATA);
        } else {
            mLoadingLayout.error(LoadingLayout.ErrorType.DATA_ERROR);
        }
    }

    /** A modal progress dialog; showing it again while it shows does nothing. */
    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage(getString(R.string.loading));
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /** Safe when nothing shows and after finish(). */
    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                // the window may already be gone
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows fragment (adding it into its container under its tag the first time) and hides the
     * other fragments named by getAllFragmentTags(), calling onShow/onHide on them.
     */
    public void showFragmentIfNeeded(BaseFragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        String tag = fragment.getTagName();
        String[] tags = getAllFragmentTags();
        if (tags != null) {
            for (String otherTag : tags) {
                if (otherTag == null || otherTag.equals(tag)) {
                    continue;
                }
                Fragment other = manager.findFragmentByTag(otherTag);
                if (other != null && other != fragment && !other.isHidden()) {
                    transaction.hide(other);
                    if (other instanceof BaseFragment) {
                        ((BaseFragment) other).onHide();
                    }
                }
            }
        }
        Fragment existing = manager.findFragmentByTag(tag);
        if (existing == null && !fragment.isAdded()) {
            transaction.add(fragment.getContainerId(), fragment, tag);
        } else {
            transaction.show(existing != null ? existing : fragment);
        }
        transaction.commitAllowingStateLoss();
        manager.executePendingTransactions();
        BaseFragment shown = existing instanceof BaseFragment ? (BaseFragment) existing : fragment;
        shown.onShow();
    }

    /**
     * Drops InputMethodManager's references to this activity's views so it can be collected.
     * Reflection failures are swallowed.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fieldNames) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == destContext) {
                    field.set(imm, null);
                }
            } catch (Throwable t) {
                // not present on this platform version, or not accessible
            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
