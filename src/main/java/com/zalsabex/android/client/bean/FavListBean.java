/*
 * Holds a favourites list of SkinItem together with the ints next and total.
 */
package com.zalsabex.android.client.bean;

import java.util.ArrayList;
import java.util.List;

public class FavListBean implements BaseBean {
    public List<SkinItem> list = new ArrayList<SkinItem>();
    public int next;
    public int total;
}
