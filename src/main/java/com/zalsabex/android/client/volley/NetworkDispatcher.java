/*
 * Runs as a background thread that takes requests off the network queue and passes each through a
 * new asynchronous NetworkRequestData. It uses its own BasicNetwork over a HurlStack. quit sets a
 * volatile flag and interrupts, so the blocked take returns and the loop exits. Runtime failures
 * while handling a request become a NETWORK_ERROR delivery instead of ending the thread.
 */
package com.zalsabex.android.client.volley;

import android.os.Process;

import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.volley.listener.Network;
import com.zalsabex.android.client.volley.listener.ResponseDelivery;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends Thread {
	
	private volatile boolean mQuit = false;
	
	private final BlockingQueue<VolleyRequest<?>> mNetworkQueue;
	@SuppressWarnings("unused")
	private final BlockingQueue<VolleyRequest<?>> mCacheQueue;
	private final Network mNetwork;
	private final ResponseDelivery mDelivery;
	
	public NetworkDispatcher(BlockingQueue<VolleyRequest<?>> networkQueue ,BlockingQueue<VolleyRequest<?>> cacheQueue,
			boolean isAndroidURL ,ResponseDelivery delivery){
		this.mNetworkQueue = networkQueue;
		this.mCacheQueue = cacheQueue;
		// Each dispatcher builds its own network stack and does not share it with other
		// dispatchers.
		this.mNetwork = new BasicNetwork(new HurlStack());
		this.mDelivery = delivery;
	}
	
	public void quit(){
		mQuit = true;
		interrupt();
	}

	@Override
	public void run() {

		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		while (true) {
            VolleyRequest<?> request = null;
            try {
                // take blocks until a request arrives; request stays null only if take itself
                // fails.
                request = mNetworkQueue.take();

                if(request.isShowTag()){
        			LogInfo.log("request_time", request.getTag()+" 网络请求开始!");
        		}
                
                // The value false selects asynchronous mode, so results are posted through the
                // delivery.
                NetworkRequestData data = new NetworkRequestData(mDelivery, mNetwork ,false);
                data.start(request);

            } catch (InterruptedException e) {
            	
                // An interrupt without quit is ignored and the loop keeps serving the queue.
                if(mQuit){
                    return;
                }
            } catch (RuntimeException e) {
                // A parser, cache or listener that throws fails its request; the thread goes on.
                e.printStackTrace();
                // A null request is ignored by ExecutorDelivery, so a failure in take posts
                // nothing.
                mDelivery.postError(request, VolleyResponse.NetworkResponseState.NETWORK_ERROR);
            }
        }
	}

}
