/*
 * Reads one ad object. A null object leaves show false and both strings null.
 */
package com.zalsabex.android.client.bean;

import org.json.JSONObject;

/**
 * Ad of a case (action 33): {"show":0|1,"pic":"http://...","url":"..."}.
 */
public class AdBean implements BaseBean {
    public boolean show;
    public String pic;
    public String url;

    public static AdBean parse(JSONObject object) {
        AdBean bean = new AdBean();
        if (object != null) {
            // True for the number 1 or JSON true; any other value gives false.
            bean.show = object.optInt("show") == 1 || object.optBoolean("show");
            bean.pic = object.optString("pic");
            bean.url = object.optString("url");
        }
        return bean;
    }
}
