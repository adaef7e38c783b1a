/*
 * Turns a JSON array of comments into DiscuzBean objects, each with its pictures and nested
 * replies. parse walks the array once and fills every field with the opt getters, so a missing key
 * gives a default rather than an exception.
 */
package com.zalsabex.android.client.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment: {"id","head_img","isV":0|1,"turename","inputtime","content","like_num":"3","is_like":0|1,
 * "discuz_son_all":"2","picList":["http://..."],"discuzSonInfoList":[{"turename","content"}],"like_people"}.
 */
public class DiscuzBean implements BaseBean {
    public String id;
    public String head_img;
    public boolean isV;
    public String turename;
    public String inputtime;
    public String content;
    /**
     * Kept as the string sent, for example "3"; parse puts "0" when the key is absent.
     */
    public String like_num;
    public boolean is_like;
    public String discuz_son_all;
    /** an ArrayList: it is handed on as ArrayList<String> */
    public List<String> picList = new ArrayList<String>();
    public List<DiscuzSonInfoBean> discuzSonInfoList = new ArrayList<DiscuzSonInfoBean>();
    public String like_people;

    /** One reply under a comment. */
    public static class DiscuzSonInfoBean {
        public String turename;
        public String content;
    }

    /** Never null; a null array gives an empty list. */
    public static List<DiscuzBean> parse(JSONArray array) {
        List<DiscuzBean> list = new ArrayList<DiscuzBean>();
        if (array == null) {
            return list;
        }
        // The length is read once. Entries that are not objects are skipped, so the result can be
        // shorter than the array: [{..}, 5, {..}] gives two beans.
        for (int i = 0, length = array.length(); i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            DiscuzBean bean = new DiscuzBean();
            bean.id = object.optString("id");
            bean.head_img = object.optString("head_img");
            // Either 1 or true sets the flag. optInt reads a JSON true as 0, which is why the
            // optBoolean test is needed.
            bean.isV = object.optInt("isV") == 1 || object.optBoolean("isV");
            bean.turename = object.optString("turename");
            bean.inputtime = object.optString("inputtime");
            bean.content = object.optString("content");
            bean.like_num = object.optString("like_num", "0");
            // Accepts the same two forms as isV.
            bean.is_like = object.optInt("is_like") == 1 || object.optBoolean("is_like");
            bean.discuz_son_all = object.optString("discuz_son_all", "0");
            bean.like_people = object.optString("like_people");
            // A picList that is absent or not an array leaves the list empty.
            JSONArray pics = object.optJSONArray("picList");
            if (pics != null) {
                for (int j = 0; j < pics.length(); j++) {
                    // a plain URL, or an object with "url"
                    JSONObject pic = pics.optJSONObject(j);
                    String url = pic != null ? pic.optString("url") : pics.optString(j);
                    // An empty string, from a missing url key or an entry that cannot be read, is
                    // dropped, so picList holds only non-empty strings.
                    if (url != null && url.length() > 0) {
                        bean.picList.add(url);
                    }
                }
            }
            JSONArray sons = object.optJSONArray("discuzSonInfoList");
            if (sons != null) {
                for (int j = 0; j < sons.length(); j++) {
                    // Reply entries that are not objects are skipped, the same way as top-level
                    // entries.
                    JSONObject son = sons.optJSONObject(j);
                    if (son != null) {
                        DiscuzSonInfoBean sonBean = new DiscuzSonInfoBean();
                        sonBean.turename = son.optString("turename");
                        sonBean.content = son.optString("content");
                        bean.discuzSonInfoList.add(sonBean);
                    }
                }
            }
            list.add(bean);
        }
        return list;
    }
}
