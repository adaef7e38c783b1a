/*
 * Stand-in for ExoPlayer v1 (com.google.android.exoplayer), which no registry serves. Written
 * for this project from its callers only (exo/ExtractorRendererBuilder, ExoPlayer here); it is not
 * the library's code. It reads no samples: it only finds out how long the media is.
 */
package com.google.android.exoplayer.extractor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The media behind a Uri (file, content or http(s)). Its duration is its byte length played at
 * BYTES_PER_SECOND.
 */
public class ExtractorSampleSource {

    /**
     * The fixed rate at which the stand-in "plays" media: 128 KiB (about 1 Mbit) per second.
     */
    public static final long BYTES_PER_SECOND = 128 * 1024;

    private final Context mContext;
    private final Uri mUri;
    private final String mUserAgent;

    public ExtractorSampleSource(Context context, Uri uri, String userAgent) {
        mContext = context;
        mUri = uri;
        mUserAgent = userAgent;
    }

    /**
     * True for media on this device (its whole length counts as buffered).
     */
    public boolean isLocal() {
        String scheme = mUri.getScheme();
        return scheme == null || "file".equals(scheme) || "content".equals(scheme);
    }

    /**
     * Opens the media and returns its duration in ms, or ExoPlayer.UNKNOWN_TIME when its length
     * is not known. Blocks; call it off the main thread.
     */
    public long prepare() throws IOException {
        long length = readLength();
        return length < 0 ? ExoPlayer.UNKNOWN_TIME : length * 1000 / BYTES_PER_SECOND;
    }

    private long readLength() throws IOException {
        String scheme = mUri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(mUri.getPath());
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            return file.length();
        }
        if ("content".equals(scheme)) {
            AssetFileDescriptor descriptor = mContext.getContentResolver().openAssetFileDescriptor(mUri, "r");
            if (descriptor == null) {
                throw new FileNotFoundException(mUri.toString());
            }
            try {
                return descriptor.getLength();
            } finally {
                descriptor.close();
            }
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
            try {
                connection.setConnectTimeout(20 * 1000);
                connection.setReadTimeout(20 * 1000);
                if (mUserAgent != null) {
                    connection.setRequestProperty("User-Agent", mUserAgent);
                }
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + mUri);
                }
                String contentLength = connection.getHeaderField("Content-Length");
                if (contentLength == null) {
                    return -1;
                }
                try {
                    return Long.parseLong(contentLength.trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("unsupported uri " + mUri);
    }
}
