/*
 * Pairs the outcome of the cache step with that of the network step. Each part carries the parsed
 * entry, its DataHull and a state, and the network part also carries a message.
 */
package com.zalsabex.android.client.volley;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.volley.VolleyResponse.CacheResponseState;
import com.zalsabex.android.client.volley.VolleyResponse.NetworkResponseState;

/**
 * What syncFetch returns: the cache and network steps that ran (null for a step that did not).
 */
public class VolleyResult<T extends BaseBean> {

	public VolleyCacheResult<T> cacheResult;
	public VolleyNetworkResult<T> networkResult;

	public static class VolleyNetworkResult<T> {
		public final T entry;
		public final DataHull hull;
		public final NetworkResponseState state;
		public final String msg;

		public VolleyNetworkResult(T entry, DataHull hull, NetworkResponseState state) {
			// The three-argument form passes an empty message, not null, so msg is null only when
			// a caller passes null itself.
			this(entry, hull, state, "");
		}

		public VolleyNetworkResult(T entry, DataHull hull, NetworkResponseState state, String msg) {
			this.entry = entry;
			this.hull = hull;
			this.state = state;
			this.msg = msg;
		}
	}

	public static class VolleyCacheResult<T> {
		public final T entry;
		public final DataHull hull;
		/**
		 * Cache steps report only SUCCESS, IGNORE or ERROR; network steps use their own wider set
		 * of states.
		 */
		public final CacheResponseState state;

		public VolleyCacheResult(T entry, DataHull hull, CacheResponseState state) {
			this.entry = entry;
			this.hull = hull;
			this.state = state;
		}
	}
}
