package com.zalsabex.android.client.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list or card item (home, discuss list, favourites, course catalogue). JSON keys are the field
 * names; flags are 0/1.
 */
public class SkinItem implements BaseBean {
    public String id;
    public String pid;
    /** home focus: 1 case, 2 web page (content), 3 external link (url), 4 course */
    public int type;
    public String title;
    public String thumb;
    public String turename;
    public String inputtime;
    public String allLook;
    public boolean red;
    public String content;
    public String url;

    /** Never null; a null array gives an empty list. */
    public static List<SkinItem> parse(JSONArray array) {
        List<SkinItem> list = new ArrayList<SkinItem>();
        if (array == null) {
            return list;
        }
        for (int i = 0, length = array.length(); i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            SkinItem item = new SkinItem();
            item.id = object.optString("id");
            item.pid = object.optString("pid");
            item.type = object.optInt("type");
            item.title = object.optString("title");
            item.thumb = object.optString("thumb");
            item.turename = object.optString("turename");
            item.inputtime = object.optString("inputtime");
            item.allLook = object.optString("allLook");
            item.red = object.optInt("red") == 1 || object.optBoolean("red");
            item.content = object.optString("content");
            item.url = object.optString("url");
            list.add(item);
        }
        return list;
    }
}
