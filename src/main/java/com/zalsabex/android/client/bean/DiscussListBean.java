/*
 * Holds a discuss list as two SkinItem lists, focus items and main items, plus the ints next and
 * total.
 */
package com.zalsabex.android.client.bean;

import java.util.ArrayList;
import java.util.List;

public class DiscussListBean implements BaseBean {
    public List<SkinItem> focusList = new ArrayList<SkinItem>();
    public List<SkinItem> list = new ArrayList<SkinItem>();
    public int next;
    public int total;
}
