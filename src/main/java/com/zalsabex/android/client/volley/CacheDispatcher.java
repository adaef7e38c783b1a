/*
 * Runs as a background thread that takes requests off the cache queue one at a time and passes
 * each through a new asynchronous CacheRequestData. Results reach callers only through the shared
 * delivery. quit sets a volatile flag and then interrupts, so a blocked take wakes up and the loop
 * can return.
 */
package com.zalsabex.android.client.volley;

import android.os.Process;

import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.volley.listener.ResponseDelivery;

import java.util.concurrent.BlockingQueue;

public class CacheDispatcher extends Thread {
	
	private volatile boolean mQuit = false;
	
	private final BlockingQueue<VolleyRequest<?>> mCacheQueue;
	private final BlockingQueue<VolleyRequest<?>> mNetworkQueue;
	private final ResponseDelivery mDelivery;
	
	public CacheDispatcher(BlockingQueue<VolleyRequest<?>> cacheQueue ,
			BlockingQueue<VolleyRequest<?>> networkQueue,ResponseDelivery delivery){
		
		this.mDelivery = delivery;
		this.mCacheQueue = cacheQueue;
		this.mNetworkQueue = networkQueue;
	}
	
	public void quit(){
		mQuit = true;
		interrupt();
	}

	@Override
	public void run() {

		// The background priority keeps cache reads from competing with the UI thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		while (true) {
            try {
                // take blocks until a request is queued; an interrupt surfaces here as
                // InterruptedException.
                VolleyRequest<?> request = mCacheQueue.take();
                
                if(request.isShowTag()){
        			LogInfo.log("request_time", request.getTag()+ " 缓存请求开始!");
        		}
                
                // The value false selects asynchronous mode, so outcomes are posted through the
                // delivery instead of returned.
                CacheRequestData data = new CacheRequestData(mDelivery, false);
                data.start(request);
                
            } catch (InterruptedException e) {
            	
            	// An interrupt without quit is ignored and the loop goes back to waiting.
            	if(mQuit){
                    return;
                }
            }
        }
	}

}
