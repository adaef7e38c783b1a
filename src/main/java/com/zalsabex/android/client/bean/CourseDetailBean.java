package com.zalsabex.android.client.bean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Course detail (action 71): the course fields at the root of Result, plus "discuz" (comments).
 */
public class CourseDetailBean implements BaseBean {
    public Course course;
    public List<DiscuzBean> discuzList = new ArrayList<DiscuzBean>();

    /** A course is shown through the case views: the Case fields plus thumb and discuz_all. */
    public static class Course extends CaseDetailBean.Case {
        private static final long serialVersionUID = 1L;

        /** video poster */
        public String thumb;
        public int discuz_all;

        public static Course parse(JSONObject object) {
            Course course = new Course();
            course.fill(object);
            if (object != null) {
                course.thumb = object.optString("thumb");
                course.discuz_all = object.optInt("discuz_all");
            }
            return course;
        }
    }
}
