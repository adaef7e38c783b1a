/*
 * Holds the agreement reply; its content string is handed to loadUrl.
 */
package com.zalsabex.android.client.bean;

public class AgreementBean implements BaseBean {
    public String content;
}
