/*
 * Implements each OnEntryResponse callback with an empty body. A subclass can therefore override
 * only the callbacks it cares about, and the other results are ignored.
 */
package com.zalsabex.android.client.volley.toolbox;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.listener.OnEntryResponse;

public class SimpleResponse<T extends BaseBean> implements OnEntryResponse<T> {

	/**
	 * Each callback gets the request, the parsed object, its DataHull, and a success flag or state
	 * value, and does nothing here.
	 */
	@Override
	public void onResponse(VolleyRequest<T> request, T object, DataHull hull, boolean success) {
		
	}

	@Override
	public void onNetworkResponse(VolleyRequest<T> request, T object, DataHull hull, VolleyResponse.NetworkResponseState state) {
		
	}

	@Override
	public void onCacheResponse(VolleyRequest<T> request, T object, DataHull hull, VolleyResponse.CacheResponseState state) {
		
	}

}
