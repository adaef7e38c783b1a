/*
 * Delivers request outcomes on the thread of the given Handler and chains the multi-step request
 * modes. Each post wraps the request, its supplier and a network or cache state in a runnable.
 * IMMEDIATE and HIGH priority requests jump to the front of the handler queue. When the runnable
 * runs, it delivers the outcome. For combined modes it then switches the request type and re-adds
 * the request, so the other source runs next. It finishes the request only on the last step.
 */
package com.zalsabex.android.client.volley;

import android.os.Handler;

import com.zalsabex.android.client.volley.VolleyRequest.RequestManner;
import com.zalsabex.android.client.volley.VolleyResponse.CacheResponseState;
import com.zalsabex.android.client.volley.VolleyResponse.NetworkResponseState;
import com.zalsabex.android.client.volley.VolleyResponse.ResponseSupplier;
import com.zalsabex.android.client.volley.listener.ResponseDelivery;

public class ExecutorDelivery implements ResponseDelivery {

	/**
	 * Every runnable runs on this handler's looper thread, so the request callbacks run there too.
	 */
	private final Handler mHandler;
	
	public ExecutorDelivery(Handler handler){
		mHandler = handler;
	}
	@Override
	public void postResponse(VolleyRequest<?> request,
			ResponseSupplier responseSupplier) {
		
		if(request == null){
			return;
		}
		
		// high-priority requests jump ahead of queued messages
		if(request.getPriority() == VolleyRequest.RequestPriority.IMMEDIATE || 
       			request.getPriority() == VolleyRequest.RequestPriority.HIGH){
			// A success has no state of its own, so SUCCESS is picked from the supplier's state
			// type.
			if(responseSupplier == ResponseSupplier.NETWORK){
				mHandler.postAtFrontOfQueue(
						new ResponseDeliveryRunnable(request, responseSupplier, 
								NetworkResponseState.SUCCESS));
			} else {
				mHandler.postAtFrontOfQueue(
						new ResponseDeliveryRunnable(request, responseSupplier, 
								CacheResponseState.SUCCESS));
			}
    	} else {
			if(responseSupplier == ResponseSupplier.NETWORK){
				mHandler.post(
						new ResponseDeliveryRunnable(request, responseSupplier, 
								NetworkResponseState.SUCCESS));
			} else {
				mHandler.post(
						new ResponseDeliveryRunnable(request, responseSupplier, 
								CacheResponseState.SUCCESS));
			}
    	}
	}
	/**
	 * Network errors carry the given state; the cache state of the runnable becomes IGNORE.
	 */
	@Override
	public void postError(VolleyRequest<?> request, NetworkResponseState state) {
		
		if(request == null){
			return;
		}
		
		if(request.getPriority() == VolleyRequest.RequestPriority.IMMEDIATE || 
       			request.getPriority() == VolleyRequest.RequestPriority.HIGH){
			
			mHandler.postAtFrontOfQueue(
					new ResponseDeliveryRunnable(request,ResponseSupplier.NETWORK,state));
		} else {
			mHandler.post(
					new ResponseDeliveryRunnable(request,ResponseSupplier.NETWORK,state));
		}
	}
	/**
	 * Cache errors carry the given state; the network state of the runnable becomes IGNORE.
	 */
	@Override
	public void postError(VolleyRequest<?> request, CacheResponseState state) {

		if(request == null){
			return;
		}
		
		if(request.getPriority() == VolleyRequest.RequestPriority.IMMEDIATE || 
       			request.getPriority() == VolleyRequest.RequestPriority.HIGH){
			
			mHandler.postAtFrontOfQueue(
					new ResponseDeliveryRunnable(request,ResponseSupplier.CACHE,state));
		} else {
			mHandler.post(
					new ResponseDeliveryRunnable(request,ResponseSupplier.CACHE,state));
		}
	}
	
	/**
	 * Holds one delivery. Only the state that matches the supplier is meaningful; the other one is
	 * IGNORE.
	 */
	private class ResponseDeliveryRunnable implements Runnable {
        private final VolleyRequest<?> mRequest;
        private final VolleyResponse.ResponseSupplier mResponseSupplier;
        private final VolleyResponse.NetworkResponseState mNetworkState;
        private final VolleyResponse.CacheResponseState mCacheState;

        public ResponseDeliveryRunnable(VolleyRequest<?> request, VolleyResponse.ResponseSupplier responseSupplier,VolleyResponse.NetworkResponseState state) {
            this(request,responseSupplier,state,VolleyResponse.CacheResponseState.IGNORE);
        }
        public ResponseDeliveryRunnable(VolleyRequest<?> request, VolleyResponse.ResponseSupplier responseSupplier,VolleyResponse.CacheResponseState state) {
        	this(request,responseSupplier,VolleyResponse.NetworkResponseState.IGNORE,state);
        }
        public ResponseDeliveryRunnable(VolleyRequest<?> request, VolleyResponse.ResponseSupplier responseSupplier,
        		VolleyResponse.NetworkResponseState networkState,VolleyResponse.CacheResponseState cacheState) {
            mRequest = request;
            mResponseSupplier = responseSupplier;
            mNetworkState = networkState;
            mCacheState = cacheState;
        }

        @Override
        public void run() {
        	
        	if(mRequest == null){
				return;
			}
        	
        	// Computed before the chaining below, because re-adding changes mRequestType, which
        	// shouldFinish reads.
        	boolean isFinish = shouldFinish();
        	if(isFinish){
        		// Client time runs from the moment the request was queued to its final delivery;
        		// intermediate steps do not record it.
        		mRequest.setClientConsumeTime(System.currentTimeMillis() - mRequest.mAddToQueueTime);
        	}
        	
        	// A canceled request is finished without any callback.
        	if(mRequest.isCanceled()){
        		mRequest.finish();
        	} else {
        		
        		if(mResponseSupplier == ResponseSupplier.NETWORK){
        			mRequest.deliverNetworkResponse(mNetworkState);
        			
        			// Example: for NETWORK_THEN_CACHE the network step is not final, so the
        			// request becomes CACHE_ONLY and is re-queued. Its cache delivery then
        			// finishes it.
        			if(mRequest.mRequestType == RequestManner.NETWORK_THEN_CACHE){
        				
        				mRequest.setRequestType(VolleyRequest.RequestManner.CACHE_ONLY);
        				mRequest.add();
        				
        			} else if(mRequest.mRequestType == RequestManner.NETWORK_FAIL_THEN_CACHE){
        				// Falls back to the cache only on network failure; on success or a
        				// server refusal (RESULT_ERROR) the flow ends here.
        				if(mNetworkState == NetworkResponseState.SUCCESS || mNetworkState == NetworkResponseState.RESULT_ERROR){
        					mRequest.finish();
        					return;
        				}
        				mRequest.setRequestType(VolleyRequest.RequestManner.CACHE_ONLY);
            			
            			mRequest.add();
        			}
        		} else {
        			mRequest.deliverCacheResponse(mCacheState);
        			// The CACHE_THEN_NETROWK mode re-queues the request as NETWORK_ONLY after the
        			// cache callback, so the network delivery ends the flow.
        			if(mRequest.mRequestType == RequestManner.CACHE_THEN_NETROWK){
        				
        				mRequest.setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY);
        				mRequest.add();
            			
        			} else if(mRequest.mRequestType == RequestManner.CACHE_FAIL_THEN_NETWORK){
        				// A cache hit ends CACHE_FAIL_THEN_NETWORK. isFinish was true, so the
        				// client time is already set before the early return.
        				if(mCacheState == CacheResponseState.SUCCESS){
        					mRequest.finish();
        					return;
        				}
        				mRequest.setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY);
            			
            			mRequest.add();
        			}
        		}
        		// Finishes plain single-source and final steps; chained steps that re-added the
        		// request leave it open.
        		if(isFinish){
            		mRequest.finish();
            	}
        	}
        }
        
        // true when this delivery is the last step of the request's flow
        private boolean shouldFinish(){
        	boolean shoudFinish = false;
        	// Cancellation always ends the flow.
        	if(mRequest.isCanceled()){
        		shoudFinish = true;
        	}else {
                RequestManner type = mRequest.mRequestType;
                
                if(mResponseSupplier == ResponseSupplier.NETWORK){
                	// A network delivery is final for network-only and cache-first modes. For
                	// NETWORK_FAIL_THEN_CACHE it is final only on SUCCESS or RESULT_ERROR, since
                	// any other error falls back to the cache.
                	if(type == RequestManner.CACHE_THEN_NETROWK 
                    		|| type == RequestManner.NETWORK_ONLY
                    		|| type == RequestManner.CACHE_FAIL_THEN_NETWORK
                    		|| (type == RequestManner.NETWORK_FAIL_THEN_CACHE && (mNetworkState == NetworkResponseState.SUCCESS
                    				|| mNetworkState == NetworkResponseState.RESULT_ERROR))){
                    	shoudFinish = true;
                    }
                } else {
                	// A cache delivery is final for the CACHE_ONLY and network-first modes. For
                	// CACHE_FAIL_THEN_NETWORK it is final only on a hit.
                	if(type == RequestManner.CACHE_ONLY
                    		|| type == RequestManner.NETWORK_THEN_CACHE 
                    		|| type == RequestManner.NETWORK_FAIL_THEN_CACHE
                    		|| (type == RequestManner.CACHE_FAIL_THEN_NETWORK && mCacheState == CacheResponseState.SUCCESS)){
                    	shoudFinish = true;
                    }
                }
        	}
        	
        	return shoudFinish;
        }
    }

}
