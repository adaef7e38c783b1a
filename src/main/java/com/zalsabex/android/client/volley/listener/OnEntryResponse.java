package com.zalsabex.android.client.volley.listener;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;

/**
 * Request callbacks, all on the main thread.
 */
public interface OnEntryResponse<T extends BaseBean> {

	/**
	 * Called once per request, after its last delivery; the flag means success.
	 */
	void onResponse(VolleyRequest<T> request, T object, DataHull hull, boolean success);

	void onNetworkResponse(VolleyRequest<T> request, T object, DataHull hull, VolleyResponse.NetworkResponseState state);

	void onCacheResponse(VolleyRequest<T> request, T object, DataHull hull, VolleyResponse.CacheResponseState state);
}
