/*
 * Abstract base that ties VolleyCache to BaseBean types and adds no members of its own.
 */
package com.zalsabex.android.client.volley.toolbox;

import com.zalsabex.android.client.bean.BaseBean;
import com.zalsabex.android.client.volley.listener.VolleyCache;

public abstract class VolleyDbCache<T extends BaseBean> implements VolleyCache<T> {
	
}
