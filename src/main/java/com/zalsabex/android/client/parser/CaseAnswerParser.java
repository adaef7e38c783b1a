/*
 * Produces a case-answer bean straight from the Result string in preParse; because preParse never
 * returns null, doParse never reaches either parse method, and both return null.
 */
package com.zalsabex.android.client.parser;

import android.text.TextUtils;

import com.zalsabex.android.client.bean.CaseAnswerBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 案例答题 获取返回结果
 */

public class CaseAnswerParser extends BaseParser<CaseAnswerBean> {
    @Override
    public CaseAnswerBean preParse(JSONObject object) {
        CaseAnswerBean caseAnswerBean = new CaseAnswerBean();
        String result = object.optString("Result");
        // An empty or absent Result leaves result at the bean's default value.
        if(!TextUtils.isEmpty(result)) {
            caseAnswerBean.result = result;
        }
        return caseAnswerBean;
    }

    @Override
    public CaseAnswerBean parse(JSONObject object) {
        return null;
    }

    @Override
    public CaseAnswerBean parse(JSONArray array) {
        return null;
    }
}
