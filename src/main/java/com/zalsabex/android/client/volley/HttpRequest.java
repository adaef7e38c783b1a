/*
 * Request type that sends add and syncFetch through the shared Volley queue. It parses raw
 * response text with the request's parser into either the network or the cache entry, chosen by
 * the supplier.
 */
package com.zalsabex.android.client.volley;

import android.text.TextUtils;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.volley.VolleyResponse.ResponseSupplier;
import com.zalsabex.android.client.volley.exception.VolleyException;

public class HttpRequest<T extends BaseBean> extends VolleyRequest<T> {
	
	/**
	 * Final so that queueing always goes through the shared queue.
	 */
	@Override
	public final VolleyRequest<T> add(){
		Volley.getQueue().add(this);
		return this;
	}
	@Override
	public VolleyResult<T> syncFetch(){
		return Volley.getQueue().syncFetch(this);
	}

	@Override
	protected void parse(VolleyResponse data,ResponseSupplier from) throws VolleyException {
		
		// Missing text throws. The cache path swallows this exception and then judges success by
		// the existing cache entry.
		if(data == null || TextUtils.isEmpty(data.data)){
			throw new VolleyException();
		}
		String rawData = data.data;
			
		// Without a parser nothing is assigned and no error is raised, so the entries keep their
		// previous values.
		if(mParser != null){
			if(from == ResponseSupplier.NETWORK){
				mNetworkEntry = mParser.doParse(rawData,mNetWorkDataHull);
			} else {
				mCacheEntry = mParser.doParse(rawData,mCacheDataHull);
			}
	    }
	}
}
