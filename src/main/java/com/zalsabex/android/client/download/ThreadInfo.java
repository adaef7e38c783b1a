/*
 * Mutable record of one download part's thread id, url, byte range, completed bytes, total and
 * pid.
 */
package com.zalsabex.android.client.download;

import com.zalsabex.android.client.bean.BaseBean;

public class ThreadInfo implements BaseBean{
	public int  threadId;
	public long startPos = 0;
	public long endPos = 0;
	public String url = "";
	public long complete = 0;
	public long total = 0;
	public String pid;

}
