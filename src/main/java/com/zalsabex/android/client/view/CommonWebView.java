package com.zalsabex.android.client.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsabex.android.client.R;

/**
 * 应用内网页 / The app's WebView: JavaScript on, http(s) links stay inside the view, and
 * loadUrl also takes HTML text (an expert's intro, an info page or the agreement may be HTML
 * rather than an address).
 */
public class CommonWebView extends WebView {

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isWebUrl(url)) {
                    return false;
                }
                // tel:, mailto: and other schemes go to whatever app handles them
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * An address is loaded as usual; anything else is shown as HTML, resolved against the API's
     * address so relative links reach the server.
     */
    @Override
    public void loadUrl(String urlOrHtml) {
        if (urlOrHtml != null && isUrl(urlOrHtml.trim())) {
            super.loadUrl(urlOrHtml.trim());
        } else {
            loadDataWithBaseURL(getContext().getString(R.string.api_base_url),
                    urlOrHtml == null ? "" : urlOrHtml, "text/html", "utf-8", null);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** A single token with a scheme this view can load. */
    private static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text) || text.contains(" ") || text.contains("\n") || text.contains("<")) {
            return false;
        }
        String lower = text.toLowerCase();
        return isWebUrl(lower) || lower.startsWith("file://") || lower.startsWith("about:")
                || lower.startsWith("content://") || lower.startsWith("data:")
                || lower.startsWith("javascript:");
    }
}
