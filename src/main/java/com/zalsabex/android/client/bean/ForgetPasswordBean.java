/*
 * Carries one string field, result, and has no parsing of its own.
 */
package com.zalsabex.android.client.bean;

public class ForgetPasswordBean implements BaseBean {
    public String result;
}
