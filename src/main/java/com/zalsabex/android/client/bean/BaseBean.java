package com.zalsabex.android.client.bean;

/**
 * Marker for everything a request or cache can deliver.
 */
public interface BaseBean {
}
