/*
 * Opens a web view for one of three entry points: a content string, a review's address with a
 * fallback title, or the agreement fetched from the server. The launch helpers pack extras that
 * init and requestData read back. init fixes the heading once and installs a chrome client.
 * requestData either loads the content extra directly or requests the agreement and then loads the
 * content it returns. mHasTitle decides whether page titles may replace the heading.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.AgreementBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.ReviewListBean;
import com.zalsabex.android.client.parser.AgreementParser;
import com.zalsabex.android.client.view.CommonWebView;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

/**
 * 网页 / Shows a page (a URL or HTML text), a review page, or the registration agreement (asked
 * from the server, action 90). An empty title is replaced by the page's own title.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys written by the launch helpers and read back in init and requestData.
     */
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_AGREEMENT = "agreement";

    /** 用户协议 / The agreement action. */
    private static final String ACTION_AGREEMENT = "90";

    private CommonWebView mWebView;
    private TextView mTitleView;
    /**
     * Set once in init; while true, titles reported by the page never overwrite the heading.
     */
    private boolean mHasTitle;

    /** urlOrHtml: an address or HTML text; title may be empty. */
    public static void launch(Context context, String urlOrHtml, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_CONTENT, urlOrHtml);
        intent.putExtra(EXTRA_TITLE, title);
        start(context, intent);
    }

    public static void launchAgreement(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_AGREEMENT, true);
        intent.putExtra(EXTRA_TITLE, context.getString(R.string.agreement_title));
        start(context, intent);
    }

    public static void launchReview(Context context, ReviewListBean.ReviewBean review) {
        if (review == null) {
            return;
        }
        // A review with an empty title gets the generic review heading, so the screen always has a
        // title of its own.
        String title = TextUtils.isEmpty(review.title) ? context.getString(R.string.review_title) : review.title;
        launch(context, review.url, title);
    }

    private static void start(Context context, Intent intent) {
        // A non-activity context has no task to start into, so it needs NEW_TASK or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void init() {
        mTitleView = getViewById(R.id.web_view_title);
        mWebView = getViewById(R.id.web_view);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // For example, launchAgreement always passes the agreement title, so this is true and page
        // titles are ignored; launch with an empty title leaves it false.
        mHasTitle = !TextUtils.isEmpty(title);
        mTitleView.setText(mHasTitle ? title : "");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // Only used when no title was passed; reported titles that start with http are
                // treated as addresses and are not shown.
                if (!mHasTitle && !TextUtils.isEmpty(pageTitle) && !pageTitle.startsWith("http")) {
                    mTitleView.setText(pageTitle);
                }
            }
        });
    }

    @Override
    protected void requestData() {
        // The agreement flag takes priority over any content extra. Since requestData is also the
        // error page's retry, a retry repeats the same branch.
        if (getIntent().getBooleanExtra(EXTRA_AGREEMENT, false)) {
            requestAgreement();
        } else {
            mWebView.loadUrl(getIntent().getStringExtra(EXTRA_CONTENT));
        }
    }

    private void requestAgreement() {
        // Covers the content until the callback hides the cover or replaces it with an error.
        showLoading();
        // The url here is the action code, and the reply is parsed by AgreementParser; a disk
        // cache named agreement is attached to the request.
        new HttpRequest<AgreementBean>().setUrl(ACTION_AGREEMENT)
                .setParser(new AgreementParser())
                .setCache(new VolleyDiskCache("agreement"))
                .setCallback(new SimpleResponse<AgreementBean>() {
                    @Override
                    public void onResponse(VolleyRequest<AgreementBean> request, AgreementBean result, DataHull hull, boolean success) {
                        // The reply can arrive after the screen is closing; in that case the views
                        // are left untouched.
                        if (isFinishing()) {
                            return;
                        }
                        // Only a successful reply with non-empty content is loaded; its content
                        // string goes straight to loadUrl.
                        if (success && result != null && !TextUtils.isEmpty(result.content)) {
                            hideLoading();
                            mWebView.loadUrl(result.content);
                        } else {
                            // Passing success as isNoData turns a successful but empty reply into
                            // the no-data page and a failure into the data-error page; no network
                            // is checked first and overrides both.
                            showError(success);
                        }
                    }
                }).add();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loading is stopped and the view destroyed before the base class runs its own
            // teardown.
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getActivityName() {
        return WebViewActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
