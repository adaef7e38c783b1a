package com.zalsabex.android.client.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageListBean implements BaseBean {
    public List<MessageBean> list = new ArrayList<MessageBean>();
    public int next;
    public int total;

    /**
     * One message. Fields starting with l belong to the other person; the rest are my own comment.
     */
    public static class MessageBean {
        public String lhead_img;
        public String lturename;
        public String lcontent;
        public String time;
        /** 1 = a reply to my comment, else a like */
        public int item;
        public String head_img;
        public String turename;
        public String content;

        /** Never null; a null array gives an empty list. */
        public static List<MessageBean> parse(JSONArray array) {
            List<MessageBean> list = new ArrayList<MessageBean>();
            if (array == null) {
                return list;
            }
            for (int i = 0, length = array.length(); i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                MessageBean bean = new MessageBean();
                bean.lhead_img = object.optString("lhead_img");
                bean.lturename = object.optString("lturename");
                bean.lcontent = object.optString("lcontent");
                bean.time = object.optString("time");
                bean.item = object.optInt("item");
                bean.head_img = object.optString("head_img");
                bean.turename = object.optString("turename");
                bean.content = object.optString("content");
                list.add(bean);
            }
            return list;
        }
    }
}
