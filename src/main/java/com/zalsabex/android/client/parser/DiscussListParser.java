/*
 * Builds the discussion list from a Result object: focus items come from its one array, and the
 * paged list with next and total comes from the nested two object; a Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.DiscussListBean;
import com.zalsabex.android.client.bean.SkinItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 讨论列表
 */

public class DiscussListParser extends BaseParser<DiscussListBean> {

    @Override
    public DiscussListBean parse(JSONObject object) {
        DiscussListBean discussListBean = new DiscussListBean();
        //焦点图
        discussListBean.focusList.addAll(SkinItem.parse(object.optJSONArray("one")));

        JSONObject two = object.optJSONObject("two");
        // Without a two object, nothing is added to list and next and total keep the bean's
        // defaults.
        if (!isNull(two)) {
            discussListBean.list.addAll(SkinItem.parse(two.optJSONArray("list")));
            discussListBean.next = two.optInt("next");
            discussListBean.total = two.optInt("total");
        }
        return discussListBean;
    }

    @Override
    public DiscussListBean parse(JSONArray array) {
        return null;
    }
}
