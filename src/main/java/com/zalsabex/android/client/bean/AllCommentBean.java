/*
 * Holds a comment list that starts empty rather than null.
 */
package com.zalsabex.android.client.bean;

import java.util.ArrayList;
import java.util.List;

public class AllCommentBean implements BaseBean {
    public List<DiscuzBean> list = new ArrayList<DiscuzBean>();
}
