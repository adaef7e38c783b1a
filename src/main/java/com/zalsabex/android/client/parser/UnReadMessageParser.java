/*
 * Maps a Result object to the unread-message bean by delegating to UnReadMessageBean.parse; a
 * Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.UnReadMessageBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      未读消息
 */

public class UnReadMessageParser extends BaseParser<UnReadMessageBean> {
    @Override
    public UnReadMessageBean parse(JSONObject object) {
        return UnReadMessageBean.parse(object);
    }

    @Override
    public UnReadMessageBean parse(JSONArray array) {
        return null;
    }
}
