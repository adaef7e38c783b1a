/*
 * Maps a Result object to share content by delegating to ShareBean.parse; a Result array yields
 * null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.ShareBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      分享内容
 */

public class ShareParser extends BaseParser<ShareBean>{

    @Override
    public ShareBean parse(JSONObject object) {
        return ShareBean.parse(object);
    }

    @Override
    public ShareBean parse(JSONArray array) {
        return null;
    }
}
