/*
 * Parses a login response into UserInfo from the Result object, and stores the Result text as the
 * error message.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	     登录
 */

public class LoginParser extends BaseParser<UserInfo> {

    @Override
    public void parseOriginData(JSONObject object, DataHull dataHull) {
        if(!isNull(object) && dataHull != null) {
            // Replaces the Message value that doParse stored earlier; nothing is written when no
            // DataHull is given.
            dataHull.errorMsg = object.optString("Result");
        }
        super.parseOriginData(object, dataHull);
    }

    @Override
    public UserInfo parse(JSONObject object) {
        return UserInfo.parser(object);
    }



    @Override
    public UserInfo parse(JSONArray array) {
        return null;
    }
}
