/*
 * Holds a list of reviews together with the ints next and total. ReviewBean.parse builds that list
 * from a JSON array in one pass, reading each field with optString, so an absent key gives an
 * empty string. ReviewBean is Serializable.
 */
package com.zalsabex.android.client.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReviewListBean implements BaseBean {
    public List<ReviewBean> list = new ArrayList<ReviewBean>();
    public int next;
    public int total;

    /**
     * One review: {"id","pic","title","speak","addtime","url"}; url is the review page.
     */
    public static class ReviewBean implements Serializable {
        /**
         * Fixed version id for serialized ReviewBean; changing it makes copies serialized earlier
         * unreadable.
         */
        private static final long serialVersionUID = 1L;

        public String id;
        public String pic;
        public String title;
        public String speak;
        public String addtime;
        public String url;

        /** Never null; a null array gives an empty list. */
        public static List<ReviewBean> parse(JSONArray array) {
            List<ReviewBean> list = new ArrayList<ReviewBean>();
            if (array == null) {
                return list;
            }
            // Entries that are not objects are skipped, so a mixed array gives fewer beans than
            // its length.
            for (int i = 0, length = array.length(); i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                ReviewBean bean = new ReviewBean();
                bean.id = object.optString("id");
                bean.pic = object.optString("pic");
                bean.title = object.optString("title");
                bean.speak = object.optString("speak");
                bean.addtime = object.optString("addtime");
                bean.url = object.optString("url");
                list.add(bean);
            }
            return list;
        }
    }
}
