package com.zalsabex.android.client.volley.listener;

import com.zalsabex.android.client.volley.VolleyRequest;

public interface VolleyCache<T> {

	/** The cached data, or null on a miss. */
	T get(VolleyRequest<?> request);

	void add(VolleyRequest<?> request, T data);
}
