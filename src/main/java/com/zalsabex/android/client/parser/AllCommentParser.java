/*
 * Reads the discussion list from a Result object whose list array has, as its first element, an
 * object holding a discuz array; a Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.AllCommentBean;
import com.zalsabex.android.client.bean.DiscuzBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 全部讨论
 */

public class AllCommentParser extends BaseParser<AllCommentBean> {
    @Override
    public AllCommentBean parse(JSONObject object) {
        AllCommentBean allCommentBean = new AllCommentBean();
        JSONArray array = object.optJSONArray("list");
        if(!isNull(array)) {
            // When list is empty or its first element is not an object, the bean is returned with
            // its list left at its default.
            JSONObject jsonObject = array.optJSONObject(0);
            if(!isNull(jsonObject)) {
                allCommentBean.list = DiscuzBean.parse(jsonObject.optJSONArray("discuz"));
            }
        }
        return allCommentBean;
    }

    @Override
    public AllCommentBean parse(JSONArray array) {
        return null;
    }
}
