package com.zalsabex.android.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zalsabex.android.client.SkinApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 通用工具 (全部静态) / Static helpers for screen, input method and streams.
 */
public class Utils {

    /** Set when the avatar crop screen is being opened from the user center. */
    public static boolean sCallZoom;
    /** Set when the user center comes back from the crop screen. */
    public static boolean sIsFromZoom;

    private static Context getContext() {
        return SkinApplication.getInstance();
    }

    private static DisplayMetrics getMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    public static int dipToPx(float dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    /** Screen width in px for the current orientation. */
    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    /** Screen height in px for the current orientation. */
    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /** 轮播图高度 / Carousel header height: width * 692 / 985, like the other carousels. */
    public static int getLunboHeight() {
        return getScreenWidth() * 692 / 985;
    }

    public static int getDimen(int dimenRes) {
        return getContext().getResources().getDimensionPixelSize(dimenRes);
    }

    public static boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void cancelFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void screenPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void screenLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    /**
     * 把图片等二进制流转成字符串 (Base64, 无换行) / Reads the whole stream and returns it as Base64
     * without line breaks, so JPEG bytes survive a JSON string. Closes the stream.
     */
    public static String inputStreamToString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            inputStream.close();
        }
    }
}
