package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用的列表行 ViewHolder / A row holder kept in the convert view's tag, with cached lookups.
 * A recycled view is reused only if it was made for the same layout.
 */
public class ViewHolder {

    private final View mConvertView;
    private final int mLayoutId;
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Map<Long, View> mChildViews = new HashMap<>();

    private ViewHolder(Context context, int layoutId) {
        mLayoutId = layoutId;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.mLayoutId == layoutId) {
                return holder;
            }
        }
        return new ViewHolder(context, layoutId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Looks viewId up inside the child parentId (the same child ids occur under several parents).
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int parentId, int viewId) {
        Long key = ((long) parentId << 32) | (viewId & 0xffffffffL);
        View view = mChildViews.get(key);
        if (view == null) {
            View parent = getView(parentId);
            if (parent != null) {
                view = parent.findViewById(viewId);
                mChildViews.put(key, view);
            }
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
