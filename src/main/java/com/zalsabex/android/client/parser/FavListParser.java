/*
 * Builds a page of favourites from a Result object: items from list plus the next and total
 * counters; a Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.FavListBean;
import com.zalsabex.android.client.bean.SkinItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      收藏列表
 */

public class FavListParser extends BaseParser<FavListBean> {
    @Override
    public FavListBean parse(JSONObject object) {
        FavListBean favListBean = new FavListBean();
        favListBean.list = SkinItem.parse(object.optJSONArray("list"));
        // optInt gives 0 when next or total is absent.
        favListBean.next = object.optInt("next");
        favListBean.total = object.optInt("total");

        return favListBean;
    }

    @Override
    public FavListBean parse(JSONArray array) {
        return null;
    }
}
