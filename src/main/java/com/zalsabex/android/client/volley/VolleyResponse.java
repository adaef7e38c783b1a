/*
 * Holds one fetch's body, as raw text or as a parsed bean, with a success flag set from whichever
 * of the two the constructor was given.
 */
package com.zalsabex.android.client.volley;

import android.text.TextUtils;

import com.zalsabex.android.client.bean.BaseBean;

/**
 * Raw outcome of one cache or network fetch.
 */
public class VolleyResponse {

	public enum ResponseSupplier {
		NETWORK, CACHE
	}

	public enum NetworkResponseState {
		SUCCESS, IGNORE, PRE_FAIL, NETWORK_NOT_AVAILABLE, NETWORK_ERROR, RESULT_ERROR, UNKONW
	}

	public enum CacheResponseState {
		SUCCESS, IGNORE, ERROR
	}

	public boolean success;
	public String data;
	public BaseBean entry;

	/** An empty (failed) response. */
	public VolleyResponse(ResponseSupplier supplier) {
		this.success = false;
	}

	public VolleyResponse(String data, ResponseSupplier supplier) {
		this.data = data;
		// Null and the empty string both count as failure, so a blank body is never a success.
		this.success = !TextUtils.isEmpty(data);
	}

	public VolleyResponse(BaseBean entry, ResponseSupplier supplier) {
		this.entry = entry;
		this.success = entry != null;
	}
}
