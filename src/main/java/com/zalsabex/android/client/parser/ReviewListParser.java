/*
 * Builds a page of reviews from a Result object: entries from list via
 * ReviewListBean.ReviewBean.parse, plus next and total counters that become 0 when absent; a
 * Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.ReviewListBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      评论列表
 */

public class ReviewListParser extends BaseParser<ReviewListBean>{

    @Override
    public ReviewListBean parse(JSONObject object) {
        ReviewListBean reviewListBean = new ReviewListBean();
        reviewListBean.list = ReviewListBean.ReviewBean.parse(object.optJSONArray("list"));
        reviewListBean.next = object.optInt("next");
        reviewListBean.total = object.optInt("total");
        return reviewListBean;
    }

    @Override
    public ReviewListBean parse(JSONArray array) {
        return null;
    }
}
