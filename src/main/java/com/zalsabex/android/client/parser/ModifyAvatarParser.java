/*
 * Takes the new avatar address from the Result string in preParse; because that always returns a
 * bean, doParse never reaches the parse methods.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.ModifyAvatarBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 修改头像 返回网址
 */

public class ModifyAvatarParser extends BaseParser<ModifyAvatarBean> {
    @Override
    public ModifyAvatarBean preParse(JSONObject object) {
        ModifyAvatarBean modifyAvatarBean = new ModifyAvatarBean();
        // An absent Result yields an empty url.
        modifyAvatarBean.url = object.optString("Result");
        return modifyAvatarBean;
    }

    @Override
    public ModifyAvatarBean parse(JSONObject object) {
        return null;
    }

    @Override
    public ModifyAvatarBean parse(JSONArray array) {
        return null;
    }
}
