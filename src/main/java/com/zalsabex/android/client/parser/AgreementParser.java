/*
 * Builds an agreement bean from a Result object by copying its content field; a Result array
 * yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.AgreementBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      协议内容
 */
public class AgreementParser extends BaseParser<AgreementBean>{

    @Override
    public AgreementBean parse(JSONObject object) {
        AgreementBean bean = new AgreementBean();
        // optString gives an empty string when content is absent, so content is never null here.
        bean.content = object.optString("content");
        return bean;
    }

    @Override
    public AgreementBean parse(JSONArray array) {
        return null;
    }
}
