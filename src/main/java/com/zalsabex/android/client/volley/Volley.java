package com.zalsabex.android.client.volley;

/**
 * Holder of the app-wide request queue, created and started on first use.
 */
public class Volley {

	private static RequestQueue sQueue;

	public static synchronized RequestQueue getQueue() {
		if (sQueue == null) {
			sQueue = new RequestQueue();
			sQueue.start();
		}
		return sQueue;
	}
}
