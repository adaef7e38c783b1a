/*
 * An ArrayAdapter base that passes 0 as its row layout, so subclasses build rows in getView; it
 * adds helpers that replace or extend the items from a list or a single value.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zalsabex.android.client.utils.BaseTypeUtils;

import java.util.List;

public class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    protected Context mContext;

    public BaseArrayAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    /**
     * Always clears first, so a null or empty list leaves the adapter empty; each item is added
     * while holding the list's own monitor.
     */
    public void setList(List<T> clist) {
        clear();
        if (!BaseTypeUtils.isListEmpty(clist)) {
            for (T data : clist) {
                synchronized (clist) {
                    add(data);
                }
            }
        }
    }

    public void addList(List<T> clist) {
        if (!BaseTypeUtils.isListEmpty(clist)) {
            for (T data : clist) {
                synchronized (clist) {
                    add(data);
                }
            }
        }
    }

    /**
     * A null value is ignored and keeps the current items, rather than clearing them.
     */
    public void setData(T data) {
        if (data != null) {
            clear();
            add(data);
        }
    }

    public void addData(T data) {
        if (data != null) {
            add(data);
        }
    }
}
