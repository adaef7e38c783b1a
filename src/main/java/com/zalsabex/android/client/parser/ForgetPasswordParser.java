/*
 * Turns the Result string of a forgot-password response into a bean in preParse; because that
 * always returns a bean, doParse never calls the parse methods, which both return null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.ForgetPasswordBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 忘记密码
 */

public class ForgetPasswordParser extends BaseParser<ForgetPasswordBean> {
    @Override
    public ForgetPasswordBean preParse(JSONObject object) {
        ForgetPasswordBean forgetPasswordBean = new ForgetPasswordBean();
        // An absent Result gives an empty string.
        forgetPasswordBean.result = object.optString("Result");
        return forgetPasswordBean;
    }

    @Override
    public ForgetPasswordBean parse(JSONObject object) {
        return null;
    }

    @Override
    public ForgetPasswordBean parse(JSONArray array) {
        return null;
    }
}
