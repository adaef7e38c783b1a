/*
 * Holds one user's profile fields and picks a display name from them. parser fills an instance
 * from a JSONObject; when the object is null or JSON null, every field keeps its default (null
 * strings, false for v). account and psd are never set by parser.
 */
package com.zalsabex.android.client.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo implements BaseBean {
    public String uid;
    public String username;
    public String nickname;
    public String turename;
    public String head_image;
    public String tel;
    public String sex;
    public String intro;
    public String team;
    public boolean v;
    public String email;
    public String account;
    public String psd;

    public String getName() {
        // Falls back from nickname to username to turename; for example, an empty nickname and
        // username "amy" give "amy". TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(nickname) ? nickname : (!TextUtils.isEmpty(username) ? username : turename);
    }

    public String getUserName() {
        return !TextUtils.isEmpty(username) ? username : turename;
    }

    public static UserInfo parser(JSONObject jsonObject) {
        UserInfo userInfo = new UserInfo();
        if (jsonObject != null && !JSONObject.NULL.equals(jsonObject)) {
            userInfo.uid = jsonObject.optString("uid");
            userInfo.username = jsonObject.optString("username");
            userInfo.turename = jsonObject.optString("turename");
            userInfo.head_image = jsonObject.optString("head_image");
            userInfo.tel = jsonObject.optString("tel");
            userInfo.sex = jsonObject.optString("sex");
            userInfo.intro = jsonObject.optString("intro");
            userInfo.team = jsonObject.optString("team");
            // Only an integer 1 sets v; 0, a missing key (optInt then returns 0) or any other
            // number gives false.
            userInfo.v = (jsonObject.optInt("v") == 1);
            userInfo.email = jsonObject.optString("email");
            // The JSON key "name" feeds nickname. optString can yield the literal text "null",
            // which is cleared to "" so getName falls through to username.
            userInfo.nickname = jsonObject.optString("name");
            if (TextUtils.equals(userInfo.nickname, "null")) {
                userInfo.nickname = "";
            }
        }
        return userInfo;
    }
}
