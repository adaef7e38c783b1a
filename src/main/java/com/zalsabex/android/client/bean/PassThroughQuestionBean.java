/*
 * Holds a list of CaseDetailBean.DateDiscussBean entries that starts empty instead of null.
 */
package com.zalsabex.android.client.bean;

import java.util.ArrayList;
import java.util.List;

public class PassThroughQuestionBean implements BaseBean {
    public List<CaseDetailBean.DateDiscussBean> list = new ArrayList<CaseDetailBean.DateDiscussBean>();
}
