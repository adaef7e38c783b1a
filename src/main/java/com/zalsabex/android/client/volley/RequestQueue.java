/*
 * Routes requests to one of two blocking queues by their RequestManner: the three cache-first
 * manners go to the cache queue, all others to the network queue. start() sets up one cache
 * dispatcher and four network dispatchers, all sharing both queues and a delivery bound to the
 * main looper. syncFetch does not use the queues; it runs the cache and network steps directly on
 * the calling thread, in the order the manner names, and collects both results.
 */
package com.zalsabex.android.client.volley;

import android.os.Handler;
import android.os.Looper;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.volley.VolleyRequest.RequestManner;
import com.zalsabex.android.client.volley.VolleyResponse.CacheResponseState;
import com.zalsabex.android.client.volley.VolleyResponse.NetworkResponseState;
import com.zalsabex.android.client.volley.listener.Network;
import com.zalsabex.android.client.volley.listener.ResponseDelivery;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Owns the cache and network queues, their dispatcher threads and the main-thread delivery.
 */
public class RequestQueue {

	private static final int NETWORK_THREAD_POOL_SIZE = 4;

	/**
	 * The queues are final fields, so requests already queued stay in them across stop() and
	 * start().
	 */
	private final BlockingQueue<VolleyRequest<?>> mCacheQueue = new LinkedBlockingQueue<VolleyRequest<?>>();
	private final BlockingQueue<VolleyRequest<?>> mNetworkQueue = new LinkedBlockingQueue<VolleyRequest<?>>();
	private final ResponseDelivery mDelivery;
	private final Network mNetwork;
	private CacheDispatcher mCacheDispatcher;
	private final NetworkDispatcher[] mNetworkDispatchers = new NetworkDispatcher[NETWORK_THREAD_POOL_SIZE];

	public RequestQueue() {
		mDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
		mNetwork = new BasicNetwork(new HurlStack());
	}

	public void start() {
		// Stopping first means a second start() replaces the dispatchers instead of adding another
		// set on the same queues.
		stop();
		mCacheDispatcher = new CacheDispatcher(mCacheQueue, mNetworkQueue, mDelivery);
		mCacheDispatcher.start();
		for (int i = 0; i < mNetworkDispatchers.length; i++) {
			mNetworkDispatchers[i] = new NetworkDispatcher(mNetworkQueue, mCacheQueue, false, mDelivery);
			mNetworkDispatchers[i].start();
		}
	}

	public void stop() {
		if (mCacheDispatcher != null) {
			mCacheDispatcher.quit();
			mCacheDispatcher = null;
		}
		for (int i = 0; i < mNetworkDispatchers.length; i++) {
			if (mNetworkDispatchers[i] != null) {
				mNetworkDispatchers[i].quit();
				mNetworkDispatchers[i] = null;
			}
		}
	}

	/** Queues a request by its manner; finished requests (e.g. a chain after PRE_FAIL) are ignored. */
	public void add(VolleyRequest<?> request) {
		if (request == null || request.isFinished()) {
			return;
		}
		// Only the first add stamps the time; a request added again keeps its original start, so
		// later timing covers the whole span.
		if (request.mAddToQueueTime == 0) {
			request.mAddToQueueTime = System.currentTimeMillis();
		}
		// For example CACHE_THEN_NETROWK lands in the cache queue, while NETWORK_THEN_CACHE and
		// NETWORK_ONLY land in the network queue.
		if (isCacheFirst(request.mRequestType)) {
			mCacheQueue.add(request);
		} else {
			mNetworkQueue.add(request);
		}
	}

	/** Runs the request's steps on the calling thread (not the main thread). */
	public <T extends BaseBean> VolleyResult<T> syncFetch(VolleyRequest<T> request) {
		VolleyResult<T> result = new VolleyResult<T>();
		if (request == null) {
			return result;
		}
		// Unlike add, this always restamps, so the client time measured below covers only this
		// call.
		request.mAddToQueueTime = System.currentTimeMillis();
		RequestManner manner = request.mRequestType;
		if (isCacheFirst(manner)) {
			result.cacheResult = new CacheRequestData<T>(mDelivery, true).start(request);
			boolean cacheOk = result.cacheResult != null && result.cacheResult.state == CacheResponseState.SUCCESS;
			// CACHE_ONLY never reaches the network; CACHE_FAIL_THEN_NETWORK does whenever the
			// cache result is null or its state is anything but SUCCESS.
			if (manner == RequestManner.CACHE_THEN_NETROWK || (manner == RequestManner.CACHE_FAIL_THEN_NETWORK && !cacheOk)) {
				result.networkResult = new NetworkRequestData<T>(mDelivery, mNetwork, true).start(request);
			}
		} else {
			result.networkResult = new NetworkRequestData<T>(mDelivery, mNetwork, true).start(request);
			boolean networkOk = result.networkResult != null && result.networkResult.state == NetworkResponseState.SUCCESS;
			// Mirrors the cache branch: NETWORK_ONLY stops here, NETWORK_THEN_CACHE always reads
			// the cache, and NETWORK_FAIL_THEN_CACHE reads it only when the network did not
			// succeed.
			if (manner == RequestManner.NETWORK_THEN_CACHE || (manner == RequestManner.NETWORK_FAIL_THEN_CACHE && !networkOk)) {
				result.cacheResult = new CacheRequestData<T>(mDelivery, true).start(request);
			}
		}
		// Elapsed time from the stamp above to the end of both steps.
		request.setClientConsumeTime(System.currentTimeMillis() - request.mAddToQueueTime);
		return result;
	}

	private static boolean isCacheFirst(RequestManner manner) {
		return manner == RequestManner.CACHE_ONLY || manner == RequestManner.CACHE_THEN_NETROWK
				|| manner == RequestManner.CACHE_FAIL_THEN_NETWORK;
	}
}
