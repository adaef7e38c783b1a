/*
 * Runs one request over the HttpStack and wraps the text it returns as a network VolleyResponse.
 * It times the call and turns every failure into a VolleyException.
 */
package com.zalsabex.android.client.volley;

import android.text.TextUtils;

import com.zalsabex.android.client.volley.exception.VolleyException;
import com.zalsabex.android.client.volley.listener.HttpStack;
import com.zalsabex.android.client.volley.listener.Network;

public class BasicNetwork implements Network {

	protected final HttpStack mHttpStack;
	
	public BasicNetwork(HttpStack httpStack){

		this.mHttpStack = httpStack;
	}
	
	@Override
	public VolleyResponse performRequest(VolleyRequest<?> request) throws VolleyException {
		
		// A null request yields an empty network response instead of an exception.
		if(request == null){
    		return new VolleyResponse(VolleyResponse.ResponseSupplier.NETWORK);
    	} else {
    		
    		long start = System.currentTimeMillis();
        	
        	String urlData = null; 
        	
        	// Any exception from the stack is printed and replaced by a VolleyException with an
        	// empty message, so callers see one failure type.
        	try {
    			urlData = mHttpStack.performRequest(request);
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw new VolleyException("");
    		}
        	
        	// The elapsed time is recorded only when the stack returned without throwing.
        	request.setRequestNetConsumeTime(System.currentTimeMillis() - start);
        	
        	// A null or empty body also counts as failure; HurlStack returns null for a missing
        	// URL, a non-2xx status or a swallowed I/O error.
        	if(TextUtils.isEmpty(urlData)){
        		throw new VolleyException("");
        	}
    		return new VolleyResponse(urlData, VolleyResponse.ResponseSupplier.NETWORK);
    	}
	}
}
