/*
 * Handles responses with no payload: preParse always returns a fresh empty bean, so doParse
 * ignores Result and only the code and message in DataHull carry information.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.DoActionBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      返回空数据
 */

public class NoResultParser extends BaseParser<DoActionBean>{

    @Override
    public DoActionBean preParse(JSONObject object) {
        return new DoActionBean();
    }

    @Override
    public DoActionBean parse(JSONObject object) {
        return null;
    }

    @Override
    public DoActionBean parse(JSONArray array) {
        return null;
    }
}
