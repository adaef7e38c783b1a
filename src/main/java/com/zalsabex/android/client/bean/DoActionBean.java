package com.zalsabex.android.client.bean;

/**
 * Result of an action whose reply carries only Code and Message.
 */
public class DoActionBean implements BaseBean {
}
