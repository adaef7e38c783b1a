/*
 * Turns a request into a VolleyResponse, or throws VolleyException when the fetch cannot produce
 * one.
 */
package com.zalsabex.android.client.volley.listener;

import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.exception.VolleyException;

public interface Network {

	VolleyResponse performRequest(VolleyRequest<?> request) throws VolleyException;
}
