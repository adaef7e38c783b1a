/*
 * Reads one flag from a JSON object. red is true for 1 or a JSON true, and stays false when the
 * object is null.
 */
package com.zalsabex.android.client.bean;

import org.json.JSONObject;

/**
 * Action 80: {"red":0|1}, the course-tab dot.
 */
public class UnReadMessageBean implements BaseBean {
    public boolean red;

    public static UnReadMessageBean parse(JSONObject object) {
        UnReadMessageBean bean = new UnReadMessageBean();
        if (object != null) {
            bean.red = object.optInt("red") == 1 || object.optBoolean("red");
        }
        return bean;
    }
}
