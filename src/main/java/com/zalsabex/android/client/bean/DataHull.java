package com.zalsabex.android.client.bean;

/**
 * The response envelope: Code, the message text and the raw body.
 */
public class DataHull {
    public int code;
    public String errorMsg;
    public String sourceData;
}
