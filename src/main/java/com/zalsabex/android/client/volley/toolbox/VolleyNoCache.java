/*
 * A string VolleyCache that stores nothing: get returns null for every request, and add discards
 * the response it is given.
 */
package com.zalsabex.android.client.volley.toolbox;

import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.listener.VolleyCache;

public class VolleyNoCache implements VolleyCache<String> {

	@Override
	public synchronized String get(VolleyRequest<?> request) {
		return null;
	}

	@Override
	public synchronized void add(VolleyRequest<?> request, String response) {
		
	}

}
