/*
 * Holds a result string and a list of strings; the list starts empty.
 */
package com.zalsabex.android.client.bean;

import java.util.ArrayList;
import java.util.List;

public class PassThroughAnswerBean implements BaseBean {
    public String result;
    public List<String> list = new ArrayList<String>();
}
