package com.zalsabex.android.client.exo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/**
 * Plays a progressive file (an http(s) url or the file:// of a finished download) through an
 * extractor sample source.
 */
public class ExtractorRendererBuilder implements MyPlayer.RendererBuilder {

    private final Context mContext;
    private final String mUserAgent;
    private final Uri mUri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        mContext = context;
        mUserAgent = userAgent;
        mUri = uri;
    }

    @Override
    public void buildRenderers(MyPlayer player) {
        player.onRenderers(new ExtractorSampleSource(mContext, mUri, mUserAgent));
    }
}
