/*
 * Turns the case detail JSON into a tree: the case, then per-day groups, each holding content
 * blocks with their pictures and answer options, plus that day's comments. The block and picture
 * parsers skip entries that are not objects and return empty lists for missing arrays, so callers
 * can iterate without null checks. One flag helper reads every 0/1 or boolean flag the same way.
 * The pass-through switch goes from DateDiscussListBean.parse down to DateDiscussBean.parse, where
 * it can replace a block's type.
 */
package com.zalsabex.android.client.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Case detail (action 48): the case fields at the root of Result, plus "list", one group per day:
 * {"day","tid","discuz_all","discuss":[block...],"discuz":[comment...]}.
 * A block: {"id","type","mb","pic":[{"url","smallurl"}],"qusetion_title","check","is_answer",
 * "qusetion_check":[{"question","user_answers","ture_answers"}]}. Flags are 0/1.
 */
public class CaseDetailBean implements BaseBean {
    public Case mcase;
    public List<DateDiscussListBean> discussList = new ArrayList<DateDiscussListBean>();

    /**
     * True for the number 1 or JSON true; 0, false or a missing key give false. For example,
     * {"v":1} and {"v":true} both set v.
     */
    static boolean flag(JSONObject object, String key) {
        return object.optInt(key) == 1 || object.optBoolean(key);
    }

    /** The case and its expert; travels in Intents. */
    public static class Case implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String title;
        public String head_img;
        public String turename;
        public String team;
        public boolean v;
        /** URL of the expert's page */
        public String intro;
        public boolean collect;
        public String all_look;
        public String vurl;
        public String guanggaoid;

        /**
         * Always returns a bean, an empty one for a null object, so callers never get null back.
         */
        public static Case parse(JSONObject object) {
            Case c = new Case();
            c.fill(object);
            return c;
        }

        /**
         * A null object leaves every field at its default. A missing string key becomes an empty
         * string, except all_look.
         */
        protected void fill(JSONObject object) {
            if (object == null) {
                return;
            }
            id = object.optString("id");
            title = object.optString("title");
            head_img = object.optString("head_img");
            turename = object.optString("turename");
            team = object.optString("team");
            v = flag(object, "v");
            intro = object.optString("intro");
            collect = flag(object, "collect");
            // A missing view count reads as "0" rather than an empty string.
            all_look = object.optString("all_look", "0");
            vurl = object.optString("vurl");
            guanggaoid = object.optString("guanggaoid");
        }
    }

    /** One day of the case: its content blocks and its newest comments. */
    public static class DateDiscussListBean {
        public String day;
        /** topic id; empty means course comments */
        public String tid;
        public int discuz_all;
        public List<DateDiscussBean> discussList = new ArrayList<DateDiscussBean>();
        public List<DiscuzBean> discuzList = new ArrayList<DiscuzBean>();

        /** null for a null object */
        public static DateDiscussListBean parse(JSONObject object, boolean isPassThrough) {
            if (object == null) {
                return null;
            }
            DateDiscussListBean bean = new DateDiscussListBean();
            bean.day = object.optString("day");
            bean.tid = object.optString("tid");
            bean.discuz_all = object.optInt("discuz_all");
            // Blocks and comments come from separate arrays; the pass-through flag affects only
            // the blocks.
            bean.discussList = DateDiscussBean.parse(object.optJSONArray("discuss"), isPassThrough);
            bean.discuzList = DiscuzBean.parse(object.optJSONArray("discuz"));
            return bean;
        }
    }

    /** A content block: article (type 1), question (2) or answered question (3). */
    public static class DateDiscussBean {
        public String id;
        /** block kind; in pass-through (flag true) 1 single / 2 multiple choice, taken from check */
        public int type;
        public int mb;
        /**
         * Unlike the other lists this field has no initializer, so it stays null until parse sets
         * it.
         */
        public List<PicBean> picList;
        public String qusetion_title;
        /** 1 single, 2 multiple choice */
        public int check;
        public boolean is_answer;
        public List<CaseQusetionCheckBean> qusetionCheckList = new ArrayList<CaseQusetionCheckBean>();

        /** Never null; a null array gives an empty list. */
        public static List<DateDiscussBean> parse(JSONArray array, boolean isPassThrough) {
            List<DateDiscussBean> list = new ArrayList<DateDiscussBean>();
            if (array == null) {
                return list;
            }
            // The length is read once. Entries that are not objects are skipped, so list positions
            // need not match array positions.
            for (int i = 0, length = array.length(); i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                DateDiscussBean bean = new DateDiscussBean();
                bean.id = object.optString("id");
                bean.type = object.optInt("type");
                bean.mb = object.optInt("mb");
                bean.picList = PicBean.parse(object.optJSONArray("pic"));
                bean.qusetion_title = object.optString("qusetion_title");
                bean.check = object.optInt("check");
                // In pass-through mode a positive check overrides type. For example, type 2 with
                // check 1 becomes 1 (single choice), while check 0 keeps the original type.
                if (isPassThrough && bean.check > 0) {
                    bean.type = bean.check;
                }
                bean.is_answer = flag(object, "is_answer");
                // A block without qusetion_check keeps the empty option list it was created with.
                JSONArray checks = object.optJSONArray("qusetion_check");
                if (checks != null) {
                    for (int j = 0; j < checks.length(); j++) {
                        JSONObject check = checks.optJSONObject(j);
                        if (check != null) {
                            CaseQusetionCheckBean checkBean = new CaseQusetionCheckBean();
                            checkBean.question = check.optString("question");
                            checkBean.user_answers = flag(check, "user_answers");
                            checkBean.ture_answers = flag(check, "ture_answers");
                            bean.qusetionCheckList.add(checkBean);
                        }
                    }
                }
                list.add(bean);
            }
            return list;
        }
    }

    /** One option of a question. */
    public static class CaseQusetionCheckBean {
        public String question;
        public boolean user_answers;
        public boolean ture_answers;
    }

    /**
     * Serializable like Case; parse returns an ArrayList, which is Serializable too.
     */
    public static class PicBean implements Serializable {
        private static final long serialVersionUID = 1L;

        public String url;
        public String smallurl;

        /** Never null; smallurl falls back to url. */
        public static ArrayList<PicBean> parse(JSONArray array) {
            ArrayList<PicBean> list = new ArrayList<PicBean>();
            if (array == null) {
                return list;
            }
            for (int i = 0, length = array.length(); i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                PicBean bean = new PicBean();
                bean.url = object.optString("url");
                // The fallback is the url that was just read, so an entry with only url uses the
                // same address for both. A present but empty smallurl stays empty.
                bean.smallurl = object.optString("smallurl", bean.url);
                list.add(bean);
            }
            return list;
        }
    }
}
