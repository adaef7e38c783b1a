/*
 * Maps a Result object to a pass-through detail by delegating to PassThroughDetail.parse; a Result
 * array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.PassThroughDetail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 通关详情
 */

public class PassThroughDetailParser extends BaseParser<PassThroughDetail> {
    @Override
    public PassThroughDetail parse(JSONObject object) {
        return PassThroughDetail.parse(object);
    }

    @Override
    public PassThroughDetail parse(JSONArray array) {
        return null;
    }
}
