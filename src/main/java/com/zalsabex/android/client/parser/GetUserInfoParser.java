/*
 * Maps a Result object to UserInfo by delegating to UserInfo.parser; a Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      获取用户信息
 */
public class GetUserInfoParser extends BaseParser<UserInfo>{

    @Override
    public UserInfo parse(JSONObject object) {
        return UserInfo.parser(object);
    }

    @Override
    public UserInfo parse(JSONArray array) {
        return null;
    }
}
