/*
 * Carries one string field, url, and has no parsing of its own.
 */
package com.zalsabex.android.client.bean;

public class ModifyAvatarBean implements BaseBean {
    public String url;
}
