/*
 * Shared per-request steps for one pass over the cache or the network path. A subclass checks
 * isCanceled first, then isValidateSuccess, then isResponseAvailabe, and hands its outcome to the
 * ResponseDelivery. The supplier given at construction tags every success that is posted.
 */
package com.zalsabex.android.client.volley;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.volley.VolleyResponse.ResponseSupplier;
import com.zalsabex.android.client.volley.listener.ResponseDelivery;

public class BaseRequestData<T extends BaseBean> {

	private final String log ;
	
	private final VolleyResponse.ResponseSupplier mSupplier;
	private final ResponseDelivery mDelivery;
	
	/**
	 * Both arguments are required; a null supplier or delivery throws NullPointerException before
	 * the object can be used.
	 */
	public BaseRequestData(ResponseSupplier supplier,ResponseDelivery delivery){
		this.mSupplier = supplier;
		this.mDelivery = delivery;
		
		if(mSupplier == null){
			throw new NullPointerException("ResponseSupplier in BaseDispatcher is Null");
		}
		if(mDelivery == null){
			throw new NullPointerException("ResponseDelivery in BaseDispatcher is Null");
		}
		
		log = mSupplier == VolleyResponse.ResponseSupplier.NETWORK ? "network" : "cache"; 
	}
	
	/**
	 * A null request fails silently. A request that fails its own validation gets a PRE_FAIL
	 * network error posted and is finished here, so the caller only has to stop.
	 */
	boolean isValidateSuccess(VolleyRequest<?> request){
		
		if(request == null){
			return false;
		}
		if(!request.isValidateSuccess()){
			postError(request, VolleyResponse.NetworkResponseState.PRE_FAIL);
			request.finish();
	    	return false;
	    }
		return true;
	}
	
	boolean isResponseAvailabe(VolleyRequest<?> request, VolleyResponse response){
		
		// Only the response's success flag is judged here; whether the entry parses into a bean is
		// decided later by the caller.
		if(request == null || response == null || !response.success){
			return false;
		}
		return true;
	}
	
	/**
	 * A null request counts as canceled so callers skip it; a canceled request is finished here
	 * before true is returned.
	 */
	boolean isCanceled(VolleyRequest<?> request){

		if(request == null){
			return true;
		}
		if(request.isCanceled()){
    		request.finish();
    		return true;
		}
		return false;
	}
	
	void postResponse(VolleyRequest<?> request){
		if(request == null){
			return;
		}
		
		// The delivery turns this supplier into the matching SUCCESS state, network or cache.
		mDelivery.postResponse(request, mSupplier);
	}
	
	void postError(VolleyRequest<?> request,VolleyResponse.NetworkResponseState state){
		if(request == null){
			return;
		}
		
		mDelivery.postError(request, state);
	}
	
	void postError(VolleyRequest<?> request,VolleyResponse.CacheResponseState state){
		if(request == null){
			return;
		}
		
		mDelivery.postError(request, state);
	}

}
