/*
 * Hands back a request's result: either a response tagged with where it came from, or an error
 * state from the network step or the cache step.
 */
package com.zalsabex.android.client.volley.listener;

import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;

public interface ResponseDelivery {

	void postResponse(VolleyRequest<?> request, VolleyResponse.ResponseSupplier responseSupplier);

	void postError(VolleyRequest<?> request, VolleyResponse.NetworkResponseState state);

	void postError(VolleyRequest<?> request, VolleyResponse.CacheResponseState state);
}
