/*
 * Copies the content field of a Result object into the url of a password-recovery bean; a Result
 * array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.FindPasswordByEmailBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 忘记密码 --- 邮件网址
 */

public class FindPasswordByEmailParser extends BaseParser<FindPasswordByEmailBean> {
    @Override
    public FindPasswordByEmailBean parse(JSONObject object) {
        FindPasswordByEmailBean findPasswordByEmailBean = new FindPasswordByEmailBean();
        // url becomes an empty string when content is absent.
        findPasswordByEmailBean.url = object.optString("content");
        return findPasswordByEmailBean;
    }

    @Override
    public FindPasswordByEmailBean parse(JSONArray array) {
        return null;
    }
}
