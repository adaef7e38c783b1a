/*
 * Holds three SkinItem lists, named focus, case and course; each starts empty rather than null.
 */
package com.zalsabex.android.client.bean;

import java.util.ArrayList;
import java.util.List;

public class HomeBean implements BaseBean {
    public List<SkinItem> focusList = new ArrayList<SkinItem>();
    public List<SkinItem> caseList = new ArrayList<SkinItem>();
    public List<SkinItem> courseList = new ArrayList<SkinItem>();
}
