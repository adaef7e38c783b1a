/*
 * Persists the logged-in user's profile as eight string entries in the app's default shared
 * preferences and rebuilds it on read. Login state comes only from the stored uid being non-empty,
 * so getUserInfo returns null until a non-empty uid is saved. Writes go through setUserInfo, which
 * commits synchronously and by default posts "login_notify" to the application's shared
 * observable. clearUserInfo writes a freshly constructed UserInfo through that same path, so it
 * also notifies.
 */
package com.zalsabex.android.client.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.bean.UserInfo;

@SuppressLint("UseSparseArrays")
public class DataHelper {

    /**
     * Filled lazily by getPref; every read and write goes through that getter rather than this
     * field.
     */
    private static SharedPreferences mPref;

    private static final String UID = "uid";
    private static final String TURE_NAME = "turename";
    private static final String USER_NAME = "username";
    private static final String HEAD_IMAGE = "head_image";
    private static final String TEL = "tel";
    private static final String SEX = "sex";
    private static final String EMAIL = "email";
    private static final String NICK_NAME = "nickname";

    /**
     * Looks up the default preferences once, against the application instance, and reuses them on
     * later calls.
     */
    private static SharedPreferences getPref() {
        if (mPref == null) {
            mPref = PreferenceManager.getDefaultSharedPreferences(SkinApplication.getInstance());
        }
        return mPref;
    }

    public static UserInfo getUserInfo() {

        UserInfo userInfo = null;
        // Returns null, not an empty object, when no uid is stored, so callers must null-check.
        if (isLogin()) {
            userInfo = new UserInfo();
            userInfo.uid = getPref().getString(UID, "");
            userInfo.turename = getPref().getString(TURE_NAME, "");
            userInfo.username = getPref().getString(USER_NAME, "");
            userInfo.head_image = getPref().getString(HEAD_IMAGE, "");
            userInfo.tel = getPref().getString(TEL, "");
            userInfo.sex = getPref().getString(SEX, "");
            userInfo.email = getPref().getString(EMAIL, "");
            userInfo.nickname = getPref().getString(NICK_NAME, "");
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        setUserInfo(userInfo, true);
    }

    public static void setUserInfo(UserInfo userInfo, boolean isNeedNotify) {

        if (userInfo != null) {
            SharedPreferences.Editor edit = getPref().edit();
            edit.putString(UID, BaseTypeUtils.ensureStringValidate(userInfo.uid));
            edit.putString(TURE_NAME, BaseTypeUtils.ensureStringValidate(userInfo.turename));
            edit.putString(USER_NAME, BaseTypeUtils.ensureStringValidate(userInfo.username));
            edit.putString(HEAD_IMAGE, BaseTypeUtils.ensureStringValidate(userInfo.head_image));
            edit.putString(TEL, BaseTypeUtils.ensureStringValidate(userInfo.tel));
            edit.putString(SEX, BaseTypeUtils.ensureStringValidate(userInfo.sex));
            edit.putString(EMAIL, BaseTypeUtils.ensureStringValidate(userInfo.email));
            edit.putString(NICK_NAME, BaseTypeUtils.ensureStringValidate(userInfo.nickname));
            // commit writes synchronously, so an observer reacting to the notification below
            // already reads the new values.
            edit.commit();
            // Pass false to store silently; the one-argument overload always notifies.
            if (isNeedNotify) {
                SkinApplication.getInstance().observable.update("login_notify");
            }
        }
    }

    public static void clearUserInfo() {
        // Goes through the notifying overload, so observers also receive "login_notify" when the
        // profile is cleared.
        setUserInfo(new UserInfo());
    }

    /**
     * Logged in means the stored uid is neither null nor empty; with the "" default, an absent key
     * counts as logged out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUid());
    }

    public static String getUid() {
        return getPref().getString(UID, "");
    }
}
