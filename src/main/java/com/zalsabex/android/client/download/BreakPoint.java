/*
 * Holds one download's saved state: its url, title, pid, byte counts and status, which
 * BreakPointDb stores and BreakPointUtil updates.
 */
package com.zalsabex.android.client.download;

import com.zalsabex.android.client.bean.BaseBean;

public class BreakPoint implements BaseBean{

	public String pid = "";
	public String title = "";
	public String url = "";
	public long complete = 0;
	public long total = 0;
	public BreakPointUtil.DownloadVideoState status = BreakPointUtil.DownloadVideoState.NONE;

	public static final int MAX_THREAD = 3;
	
	/**
	 * Keeps url, title, pid and total, and puts only the progress and state back to the start.
	 */
	public void reset(){
		complete = 0;
		status = BreakPointUtil.DownloadVideoState.NONE;
	}

}
