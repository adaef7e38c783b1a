/*
 * Builds a case detail bean from a Result object: the case fields come from the object itself via
 * CaseDetailBean.Case.parse, and each entry of its list array becomes a discussion item. A Result
 * array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.CaseDetailBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 案例详情
 */

public class CaseDetailParser extends BaseParser<CaseDetailBean> {
    @Override
    public CaseDetailBean parse(JSONObject object) {
        CaseDetailBean caseDetailBean = new CaseDetailBean();
        caseDetailBean.mcase = CaseDetailBean.Case.parse(object);
        JSONArray jsonArray = object.optJSONArray("list");
        if (!isNull(jsonArray)) {
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                // Every entry is passed with the flag false; an empty or absent list adds nothing
                // to discussList.
                caseDetailBean.discussList.add(CaseDetailBean.DateDiscussListBean.parse(jsonArray.optJSONObject(i), false));
            }
        }
        return caseDetailBean;
    }

    @Override
    public CaseDetailBean parse(JSONArray array) {
        return null;
    }
}
