/*
 * Listener that BreakPointUtil tells of a download's start, progress, pause and outcome, each
 * keyed by pid.
 */
package com.zalsabex.android.client.download;

public interface DownloadPackageCallBack {
	public void onProcess(String pid,long complete, long total);
	public void onFailed(String pid);
	public void onSuccess(String pid,String fileName);
	public void onStart(String pid);
	public void onPause(String pid);
}
