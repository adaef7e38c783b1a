/*
 * Reads share content from one JSON object into four strings. parse always returns a bean: with a
 * null object every field stays null, while an absent key gives an empty string.
 */
package com.zalsabex.android.client.bean;

import org.json.JSONObject;

/**
 * Share content of a case or course: {"title","content","thumb","url"}.
 */
public class ShareBean implements BaseBean {
    public String title;
    public String content;
    public String thumb;
    public String url;

    public static ShareBean parse(JSONObject object) {
        ShareBean bean = new ShareBean();
        if (object != null) {
            bean.title = object.optString("title");
            bean.content = object.optString("content");
            bean.thumb = object.optString("thumb");
            bean.url = object.optString("url");
        }
        return bean;
    }
}
