/*
 * Downloads one byte range of a remote file into the shared local download file, resuming from the
 * part's recorded progress. The HTTP Range starts at startPos plus complete and ends at endPos.
 * Each chunk written advances both the part's and the whole breakpoint's complete counters, and is
 * then reported to the callback. A pause request ends the loop before the next write.
 */
package com.zalsabex.android.client.download;

import com.zalsabex.android.client.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private BreakPoint breakPoint;
	private ThreadInfo partInfo;
	private BreakPointUtil.PartDownloadCallback callBack;
	private volatile boolean isPause = false;

	public DownloadThread(ThreadInfo partInfo, BreakPoint breakPoint, BreakPointUtil.PartDownloadCallback callBack) {
		this.partInfo = partInfo;
		this.breakPoint = breakPoint;
        this.callBack = callBack;
	}

	public void pause(){
		isPause = true;
	}

	@Override
	public void run() {
		InputStream in = null;
		RandomAccessFile accessFile = null;
		HttpURLConnection conn = null;
		try {
			File file = new File(FileUtils.getDownloadFilePathByUrl(partInfo.url));
			// Resume point, e.g. startPos 1000 with complete 200 requests from byte 1200 and seeks
			// the file to 1200.
			long startPosition = partInfo.startPos + partInfo.complete;
			
			// "rwd" mode writes file content synchronously to the device, so recorded progress
			// matches bytes on disk.
			accessFile = new RandomAccessFile(file, "rwd");
			accessFile.seek(startPosition);
			
			URL url = new URL(partInfo.url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=" + startPosition + "-"+ partInfo.endPos);
			in = conn.getInputStream();
			
			byte[] buffer = new byte[1024 * 1024];
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				// The flag is checked after a read, so that chunk is dropped without counting it
				// and is fetched again on resume.
				if(isPause){
					break;
				}
				accessFile.write(buffer, 0, len);
				partInfo.complete += len;
				breakPoint.complete += len;
				callBack.onProcess(partInfo.threadId);
			}
			// Reached both at end of stream and after a pause, so onFinish alone does not mean the
			// range is complete.
			callBack.onFinish(partInfo.threadId);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFail(partInfo.threadId);
		}

		if(accessFile != null){
			try {
				accessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(in != null){
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(conn != null){
			conn.disconnect();
		}
	}
}
