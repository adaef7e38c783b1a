/*
 * Builds the home screen bean from a Result object by filling three lists from its arrays: one for
 * focus items, two for cases and three for courses. A Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.HomeBean;
import com.zalsabex.android.client.bean.SkinItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      首页解析器
 */
public class HomeParser extends BaseParser<HomeBean> {

    @Override
    public HomeBean parse(JSONObject object) {
        HomeBean homeBean = new HomeBean();
        homeBean.focusList.addAll(SkinItem.parse(object.optJSONArray("one")));
        homeBean.caseList.addAll(SkinItem.parse(object.optJSONArray("two")));
        homeBean.courseList.addAll(SkinItem.parse(object.optJSONArray("three")));
        return homeBean;
    }

    @Override
    public HomeBean parse(JSONArray array) {
        return null;
    }



}
