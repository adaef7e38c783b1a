/*
 * Reads a course's discussion list from a Result object whose list array holds the discussion
 * entries as a nested array at index 1; a Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.AllCommentBean;
import com.zalsabex.android.client.bean.DiscuzBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	     课程 - 全部讨论
 */

public class AllCommentCourseParser extends BaseParser<AllCommentBean> {
    @Override
    public AllCommentBean parse(JSONObject object) {
        AllCommentBean allCommentBean = new AllCommentBean();
        JSONArray array = object.optJSONArray("list");
        if (!isNull(array)) {
            // Only the second element is read; if list has fewer than two items, or that element
            // is not a non-empty array, the bean's list keeps its default.
            JSONArray jsonArray = array.optJSONArray(1);
            if (!isNull(jsonArray)) {
                allCommentBean.list = DiscuzBean.parse(jsonArray);
            }
        }
        return allCommentBean;
    }

    @Override
    public AllCommentBean parse(JSONArray array) {
        return null;
    }
}
