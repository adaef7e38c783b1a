/*
 * Builds a course detail bean from a Result object, taking course fields from the object itself
 * and the forum entries from its discuz array; a Result array yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.CourseDetailBean;
import com.zalsabex.android.client.bean.DiscuzBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 课程详情
 */

public class CourseDetailParser extends BaseParser<CourseDetailBean> {

    @Override
    public CourseDetailBean parse(JSONObject object) {
        CourseDetailBean courseDetailBean = new CourseDetailBean();
        //课程信息
        courseDetailBean.course = CourseDetailBean.Course.parse(object);
        //论坛信息
        courseDetailBean.discuzList = DiscuzBean.parse(object.optJSONArray("discuz"));
        return courseDetailBean;
    }

    @Override
    public CourseDetailBean parse(JSONArray array) {
        return null;
    }
}
