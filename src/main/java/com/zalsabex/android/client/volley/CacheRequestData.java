/*
 * Reads a request's cached entry and reports the outcome in one of two modes. In synchronous mode
 * start returns a VolleyCacheResult. In asynchronous mode it posts a success or error through the
 * delivery and returns null. The cache type picks both how the entry is fetched and how it is
 * checked: database caches hold beans, and disk caches hold raw text that the request parses.
 */
package com.zalsabex.android.client.volley;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.volley.VolleyResponse.CacheResponseState;
import com.zalsabex.android.client.volley.VolleyResponse.ResponseSupplier;
import com.zalsabex.android.client.volley.listener.ResponseDelivery;
import com.zalsabex.android.client.volley.listener.VolleyCache;
import com.zalsabex.android.client.volley.toolbox.VolleyDbCache;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;
import com.zalsabex.android.client.volley.toolbox.VolleyNoCache;

public class CacheRequestData<T extends BaseBean> extends BaseRequestData<T> {

	/**
	 * When true, results are returned to the caller; when false, they are posted through the
	 * delivery.
	 */
	private final boolean mIsSync;
	
	public CacheRequestData(ResponseDelivery delivery,boolean isSync){
		super(ResponseSupplier.CACHE, delivery);
		this.mIsSync = isSync;
	}
	
	public VolleyResult.VolleyCacheResult<T> start(VolleyRequest<T> request){
		
		VolleyResult.VolleyCacheResult<T> result = null;
		// isCanceled has already finished a canceled request, so async mode posts nothing here.
		if(isCanceled(request)){
			
			result = 
				mIsSync ? new VolleyResult.VolleyCacheResult<T>(null,request.mCacheDataHull,CacheResponseState.IGNORE):null;

		}else if(!isValidateSuccess(request)){
			
			// isValidateSuccess has already posted PRE_FAIL and finished the request; sync mode
			// additionally returns an ERROR result.
			result = 
				mIsSync ? new VolleyResult.VolleyCacheResult<T>(null,request.mCacheDataHull,CacheResponseState.ERROR):null;
				
		}else {
			
			VolleyResponse response = fetchResponseFromCache(request);

			// A missing response or one whose success flag is false is a cache ERROR, returned or
			// posted according to the mode.
			if(!isResponseAvailabe(request, response)){

				if(mIsSync){
					result = new VolleyResult.VolleyCacheResult<T>(null,request.mCacheDataHull,CacheResponseState.ERROR);
				} else {
					postError(request, CacheResponseState.ERROR);
				}

			} else {
				// Result is null in async mode, because the parse step posts instead of returning.
				result = parseResponse(request, response);
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a cache-supplied response from the request's cache. A missing cache, a VolleyNoCache
	 * or an unknown cache type gives an empty response with only the supplier set.
	 */
	private VolleyResponse fetchResponseFromCache(VolleyRequest<?> request){
		
		if(request == null || request.getVolleyCache() == null){
			return new VolleyResponse(VolleyResponse.ResponseSupplier.CACHE);
		}
		VolleyCache<?> cache = request.getVolleyCache();
		
		VolleyResponse response = null;
		
		if(cache instanceof VolleyNoCache){
			response = new VolleyResponse(VolleyResponse.ResponseSupplier.CACHE);
		}else if(cache instanceof VolleyDiskCache){
			// The disk cache's typed get supplies raw text, which checkDiskCache parses later.
			response = new VolleyResponse(((VolleyDiskCache)cache).get(request), ResponseSupplier.CACHE);
		}else if(cache instanceof VolleyDbCache){
			Object data = cache.get(request);
			// A database value that is not a BaseBean gives an empty response instead of a
			// wrong-typed entry.
			if(data instanceof BaseBean){
				response = new VolleyResponse((BaseBean)data,ResponseSupplier.CACHE);
			}else {
				response = new VolleyResponse(VolleyResponse.ResponseSupplier.CACHE);
			}
		}else {
    		response = new VolleyResponse(VolleyResponse.ResponseSupplier.CACHE);
    	}
		
		return response;
	}
	
	/**
	 * The same cache-type test as fetchResponseFromCache picks the checker. Any other type is an
	 * ERROR even when the response itself was usable.
	 */
	private VolleyResult.VolleyCacheResult<T> parseResponse(VolleyRequest<T> request,VolleyResponse response){
		
		VolleyResult.VolleyCacheResult<T> result = null;
		
		if(request.getVolleyCache() instanceof VolleyDbCache){
			result = checkDbCache(request, response);
		}else if(request.getVolleyCache() instanceof VolleyDiskCache){
			result = checkDiskCache(request, response);
		}else {
			
			if(mIsSync){
				result = new VolleyResult.VolleyCacheResult<T>(null, request.mCacheDataHull, CacheResponseState.ERROR);
			} else {
				postError(request, CacheResponseState.ERROR);
			}
		}
		
		return result;
	}
	
	/**
	 * A database entry is already a bean, so it becomes the cache entry directly without a parser
	 * pass.
	 */
	private VolleyResult.VolleyCacheResult<T> checkDbCache(VolleyRequest<T> request,VolleyResponse response){
		if(response.entry instanceof BaseBean){
			
			// The entry is stored on the request before success is posted, because the delivery
			// reads it from the request.
			request.setCacheEntry(response.entry);
			request.setCacheSuccess();
			
			if(mIsSync){
				return new VolleyResult.VolleyCacheResult<T>(request.getCacheEntry(), request.mCacheDataHull, CacheResponseState.SUCCESS);
			} else {
				if(request.isShowTag()){
					LogInfo.log("request_time", request.getTag()+ " 缓存回调开始!");
				}
				postResponse(request);
			}
		}else {
			
			if(mIsSync){
				return new VolleyResult.VolleyCacheResult<T>(null, request.mCacheDataHull, CacheResponseState.ERROR);
			} else {
				postError(request, CacheResponseState.ERROR);
			}
		}
		
		// Reached only in async mode, after posting.
		return null;
	}
	
	/**
	 * The cached text goes through the request's own parser with the CACHE supplier, which fills
	 * the cache entry.
	 */
	private VolleyResult.VolleyCacheResult<T> checkDiskCache(VolleyRequest<T> request,VolleyResponse response){

		// Parse failures are only printed; success is decided solely by whether a BaseBean cache
		// entry exists afterwards.
		try {
			request.parse(response, ResponseSupplier.CACHE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(request.getCacheEntry() instanceof BaseBean){
			request.setCacheSuccess();
			
			// The raw cached text is kept in the cache hull next to the parsed entry.
			request.mCacheDataHull.sourceData = response.data;
			if(mIsSync){
				return new VolleyResult.VolleyCacheResult<T>(request.getCacheEntry(), request.mCacheDataHull, CacheResponseState.SUCCESS);
			} else {
				if(request.isShowTag()){
					LogInfo.log("request_time",request.getTag()+ " 缓存回调开始!");
				}
				postResponse(request);
			}
		}else {
			
			if(mIsSync){
				return new VolleyResult.VolleyCacheResult<T>(null, request.mCacheDataHull, CacheResponseState.ERROR);
			} else {
				postError(request, CacheResponseState.ERROR);
			}
		}
		
		return null;
	}
	
	

}
