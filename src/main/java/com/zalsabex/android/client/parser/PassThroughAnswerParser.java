/*
 * Parses a pass-through answer either as a Result string, handled in preParse, or as a Result
 * array of objects whose no values are collected into list. A Result object yields null.
 */
package com.zalsabex.android.client.parser;

import android.text.TextUtils;

import com.zalsabex.android.client.bean.PassThroughAnswerBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 通关答题
 */

public class PassThroughAnswerParser extends BaseParser<PassThroughAnswerBean> {

    @Override
    public PassThroughAnswerBean preParse(JSONObject object) {
        PassThroughAnswerBean passThroughAnswerBean = new PassThroughAnswerBean();
        String result = object.optString("Result");
        // An empty or absent Result string returns null, so doParse goes on to the Result branches
        // instead of stopping here.
        if (!TextUtils.isEmpty(result)) {
            passThroughAnswerBean.result = result;
        }else {
            passThroughAnswerBean = null;
        }
        return passThroughAnswerBean;
    }

    @Override
    public PassThroughAnswerBean parse(JSONObject object) {
        return null;
    }

    @Override
    public PassThroughAnswerBean parse(JSONArray array) {
        PassThroughAnswerBean passThroughAnswerBean = new PassThroughAnswerBean();
        for (int i = 0, length = array.length(); i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            // Non-object entries are skipped; an entry without no adds an empty string.
            if(!isNull(object)) {
                passThroughAnswerBean.list.add(object.optString("no"));
            }
        }
        return passThroughAnswerBean;
    }
}
