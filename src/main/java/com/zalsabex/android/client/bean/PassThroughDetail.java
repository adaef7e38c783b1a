package com.zalsabex.android.client.bean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pass-through detail (action 58): the Case fields plus "vip", "content" (intro text) and
 * "pic":[{"url","smallurl"}]. vip and v both mean the verified badge; either one sets both.
 */
public class PassThroughDetail extends CaseDetailBean.Case implements BaseBean {
    private static final long serialVersionUID = 1L;

    public boolean vip;
    public String content;
    public List<CaseDetailBean.PicBean> picList = new ArrayList<CaseDetailBean.PicBean>();

    public static PassThroughDetail parse(JSONObject object) {
        PassThroughDetail detail = new PassThroughDetail();
        detail.fill(object);
        if (object != null) {
            detail.vip = detail.v || CaseDetailBean.flag(object, "vip");
            detail.v = detail.vip;
            detail.content = object.optString("content");
            detail.picList = CaseDetailBean.PicBean.parse(object.optJSONArray("pic"));
        }
        return detail;
    }
}
