/*
 * Holds a single string, result, filled from the reply.
 */
package com.zalsabex.android.client.bean;

public class CaseAnswerBean implements BaseBean {
    public String result;
}
