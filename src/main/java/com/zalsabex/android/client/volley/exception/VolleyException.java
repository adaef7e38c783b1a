package com.zalsabex.android.client.volley.exception;

/**
 * Raised for an unusable body (empty, not JSON) or a failed transport.
 */
public class VolleyException extends Exception {

	private static final long serialVersionUID = 1L;

	public VolleyException() {
		super();
	}

	public VolleyException(String message) {
		super(message);
	}
}
