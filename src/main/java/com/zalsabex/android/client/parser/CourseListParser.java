/*
 * Groups courses by category from a Result array: each object entry adds a sublist keyed by its
 * classname to map and a header to groupList. A Result object yields null.
 */
package com.zalsabex.android.client.parser;

import com.zalsabex.android.client.bean.CourseListBean;
import com.zalsabex.android.client.bean.SkinItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述	      课程列表
 */
public class CourseListParser extends BaseParser<CourseListBean> {

    @Override
    public CourseListBean parse(JSONObject object) {
        return null;
    }

    @Override
    public CourseListBean parse(JSONArray array) {
        CourseListBean courseListBean = new CourseListBean();
        //分类
        for (int i = 0, length = array.length(); i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            if (!isNull(object)) {
                // Entries sharing a classname overwrite each other's sublist in map, while each
                // still adds its own header to groupList.
                String className = object.optString("classname");
                //设置子列表
                courseListBean.map.put(className, SkinItem.parse(object.optJSONArray("list")));

                //设置标题
                CourseListBean.CourseGroupBean courseGroupBean = new CourseListBean.CourseGroupBean();
                courseGroupBean.className = className;
                //红点显示
                courseGroupBean.red = object.optInt("red") == 1;
                //设置默认显示
                courseGroupBean.isExpand = i == 0;
                courseGroupBean.index = i;
                courseListBean.groupList.add(courseGroupBean);
            }

        }

        return courseListBean;
    }


}
