package com.zalsabex.android.client.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The course catalogue: groups in order, and each group's courses by class name.
 */
public class CourseListBean implements BaseBean {
    public Map<String, List<SkinItem>> map = new HashMap<String, List<SkinItem>>();
    public List<CourseGroupBean> groupList = new ArrayList<CourseGroupBean>();

    public static class CourseGroupBean {
        public String className;
        public boolean red;
        public boolean isExpand;
        public int index;

        public CourseGroupBean() {
        }
    }

    /** The number of courses still marked new. */
    public int getTotalRed() {
        int count = 0;
        for (List<SkinItem> items : map.values()) {
            if (items != null) {
                for (SkinItem item : items) {
                    if (item != null && item.red) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** A group keeps its dot while one of its courses is still new. */
    public void updateGroupRed() {
        for (CourseGroupBean group : groupList) {
            boolean red = false;
            List<SkinItem> items = map.get(group.className);
            if (items != null) {
                for (SkinItem item : items) {
                    if (item != null && item.red) {
                        red = true;
                        break;
                    }
                }
            }
            group.red = red;
        }
    }
}
