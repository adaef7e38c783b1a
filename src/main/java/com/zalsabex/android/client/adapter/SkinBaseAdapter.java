package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类 / List adapter base; getItem returns null out of range. Subclasses supply getView.
 */
public abstract class SkinBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private final List<T> mList = new ArrayList<>();

    public SkinBaseAdapter(Context context) {
        mContext = context;
    }

    /** Replaces the contents (null clears) and notifies. */
    public void setList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
