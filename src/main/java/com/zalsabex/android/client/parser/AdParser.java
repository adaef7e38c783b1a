/*
 * Turns the Result object of a response into an ad bean by delegating to AdBean.parse; a Result
 * array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.AdBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      广告信息
 */
public class AdParser extends BaseParser<AdBean> {

    @Override
    public AdBean parse(JSONObject object) {
        return AdBean.parse(object);
    }

    @Override
    public AdBean parse(JSONArray array) {
        return null;
    }
}
