/*
 * Runs one resumable HTTP download into the local file of a BreakPoint and records its progress in
 * BreakPointDb. downLoad picks a starting point from the status, and init probes the content
 * length on a worker thread. prepareToDownload then runs on the handler's thread: it sets total
 * and complete from the partial file, stores the row and starts DownAsyncTask, which streams the
 * rest with a Range request. download_status is shared between callers and the background loop;
 * pause sets it to PAUSE, and the loop stops after its current buffer. Results come back as
 * handler messages that notify the DownloadPackageCallBack and return the state to INIT, or, when
 * the file grows too large, delete it and restart.
 */
package com.zalsabex.android.client.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.LogInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class BreakPointUtil {

	private BreakPointDb breakPointDb;
	private BreakPoint breakPoint;

	/**
	 * Length from the probe in init; it later becomes breakPoint.total and is the upper bound
	 * while streaming.
	 */
	private long fileSize;

	/**
	 * volatile because the download loop reads it on a background thread while pause and the
	 * handler write it from other threads.
	 */
	private volatile int download_status = INIT;
	public static final int INIT = 10;
	public static final int DOWNLOADING = 11;
	public static final int PAUSE = 12;
	/**
	 * Message codes the background work sends to handler; INIT, DOWNLOADING and PAUSE above are
	 * the values of download_status.
	 */
	public static final int SUCCESS_MSG = 1;
	public static final int FAILED_MSG = 2;
	public static final int ERROR_MSG = 3;
	private File localFile;
	private DownloadPackageCallBack mCallBack;
	/**
	 * Milliseconds between progress reports and speed logs in downZip.
	 */
	private static final int REFRESH_INTERVAL = 2000;

	public static enum DownloadVideoState {
		NONE, BREAK, DONE
	}

	public interface PartDownloadCallback {
		void onProcess(int percent);
		void onFail(int code);
		void onFinish(int percent);
	}

	public void setCallBack(DownloadPackageCallBack callBack) {
		this.mCallBack = callBack;
		// A callback attached mid-download gets the current progress at once, so it need not wait
		// for the next report.
		if (this.mCallBack != null && breakPoint != null) {
			if (this.download_status == DOWNLOADING) {
				this.mCallBack.onProcess(breakPoint.pid, breakPoint.complete, breakPoint.total);
			}
		}
	}

	public BreakPointUtil() {
		breakPointDb = BreakPointDb.getInstance();
	}

	/**
	 * Built with no Looper argument, so it runs on the thread that creates this object, which must
	 * have a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when more bytes arrived than the length. Deleting the file and row also pauses
			// this instance, so the downLoad that follows is accepted and starts over from NONE.
			case ERROR_MSG:
				DownloadController.getInstance().deleteFileAndDb(breakPoint);
				breakPoint.reset();
				downLoad(breakPoint);
				break;
			case SUCCESS_MSG:
				if (mCallBack != null) {
					mCallBack.onSuccess(breakPoint.pid, FileUtils.getDownlaodFileName(breakPoint.url));
				}
				reset();
				break;
			case FAILED_MSG:
				if (mCallBack != null) {
					mCallBack.onFailed(breakPoint.pid);
				}
				reset();
				break;
			}
		}
	};

	/**
	 * Announces the start, then asks the server for the length off the main thread; success
	 * continues in prepareToDownload on the handler's thread, and any failure sends FAILED_MSG.
	 */
	private void init() {
		if (mCallBack != null) {
			mCallBack.onStart(breakPoint != null ? breakPoint.pid : "");
		}
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL urlTemp = new URL(breakPoint.url);
					conn = (HttpURLConnection) urlTemp.openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("GET");
					// identity asks for an uncompressed body, so the reported length matches the
					// bytes written to the file.
					conn.setRequestProperty("Accept-Encoding", "identity");
					// Throws on a network error, which getContentLength would turn into -1.
					conn.connect();
					fileSize = conn.getContentLength();
					// Offsets and progress rest on the length, so a reply without one (-1) fails.
					if (fileSize < 0) {
						throw new IOException("no content length");
					}
					LogInfo.log("skin", "文件总大小:" + (fileSize) / (1024 * 1024) + "M");
					handler.post(new Runnable() {
						@Override
						public void run() {
						prepareToDownload();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAILED_MSG);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Ignored for a null bp or while this instance is DOWNLOADING. NONE discards anything saved
	 * and starts over, BREAK resumes, and DONE reports success without using the network.
	 */
	public void downLoad(BreakPoint bp) {
		if (breakPoint != null) {
			if (this.download_status == DOWNLOADING) {
				return;
			}
		}
		if (bp == null) {
			return;
		}
		this.breakPoint = bp;
		// localFile must be set here, before downZip opens it.
		localFile = new File(FileUtils.getDownloadFilePathByUrl(breakPoint.url));
		switch (breakPoint.status) {
		case NONE:
			firstDown();
			break;
		case BREAK:
			downByBreak();
			break;
		case DONE:
			LogInfo.log("download", "download done!!");
			handler.sendEmptyMessage(SUCCESS_MSG);
			break;
		}
	}

	private void firstDown() {
		// Clears any stale row and partial file so the download starts from byte zero.
		DownloadController.getInstance().deleteFileAndDb(breakPoint);
		breakPoint.reset();
		LogInfo.log("download", "download none!!");
		init();
	}

	private void downByBreak() {
		// Resuming needs no cleanup, because prepareToDownload takes the partial file's length as
		// the offset.
		init();
	}

	private void prepareToDownload() {
		// The guard stops a second probe result from starting another task while one is running.
		if (this.download_status != DOWNLOADING) {
			this.download_status = DOWNLOADING;
			breakPoint.total = fileSize;
			breakPoint.complete = 0;
			// 判断是否已有下载的部分文件，如果有，将complete设置为文件的长度
			File tempFile = new File(FileUtils.getDownloadFilePathByUrl(breakPoint.url));
			if (tempFile.exists()) {// 如果有文件
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(tempFile);
					// For a freshly opened file, available gives its length, so complete starts at
					// the bytes already on disk.
					int length = fis.available();
					breakPoint.complete = length;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// 数据库中大小不一致时，删除后重新添加
			if (!breakPointDb.addBreakPoint(breakPoint)) {
				DownloadController.getInstance().deleteFileAndDb(breakPoint);
				// The file is gone, so the download starts from zero; deleteFileAndDb paused this
				// instance, which goes on downloading only once the row is stored.
				breakPoint.reset();
				if (!breakPointDb.addBreakPoint(breakPoint)) {
					handler.sendEmptyMessage(FAILED_MSG);
					return;
				}
				this.download_status = DOWNLOADING;
			}
			// AsyncTask runs downZip off the main thread and delivers onPostExecute and progress
			// updates back on it.
			DownAsyncTask task = new DownAsyncTask();
			task.execute();
		}

	}

	/**
	 * Sets only the flag; downZip stops after its current buffer and saves complete.
	 */
	public void pause() {
		if (mCallBack != null && breakPoint != null) {
			this.mCallBack.onPause(breakPoint.pid);
		}
		download_status = PAUSE;
	}

	/**
	 * Returning to INIT lets the next downLoad call through.
	 */
	public void reset() {
		download_status = INIT;
	}

	public int getDownloadStatus() {
		return download_status;
	}

	private class DownAsyncTask extends AsyncTask<Long, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Long... params) {
			return downZip();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result sends nothing here: downZip has already sent FAILED_MSG or ERROR_MSG,
			// or it stopped for a pause.
			if (result) {
				breakPointDb.updateComplete(breakPoint);
				handler.sendEmptyMessage(SUCCESS_MSG);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (mCallBack != null) {
				mCallBack.onProcess(breakPoint.pid, breakPoint.complete, fileSize);
			}
		}

		private boolean downZip() {
			HttpURLConnection urlConn = null;
			RandomAccessFile localAccess = null;
			InputStream in = null;
			try {
				URL url = new URL(breakPoint.url);
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setConnectTimeout(20000);
				urlConn.setReadTimeout(20000);
				urlConn.setRequestMethod("GET");
				// Open-ended range from the saved offset; for example, complete 2000 gives
				// bytes=2000-, the rest of the file.
				String range = breakPoint.complete + "-";
				urlConn.setRequestProperty("RANGE", "bytes=" + range);
				// With rwd, each change to the content is written to the device synchronously.
				localAccess = new RandomAccessFile(localFile, "rwd");
				localAccess.seek(breakPoint.complete);// 指定从文件的complete位置开始写入数据
				// 走流
				in = urlConn.getInputStream();
				// One-megabyte buffer; each read adds its length to complete before the size and
				// pause checks.
				byte[] buffer = new byte[1024 * 1024];
				int length = -1;
				long time = System.currentTimeMillis();
				long tempSize = breakPoint.complete;
				while ((length = in.read(buffer)) != -1) {
					localAccess.write(buffer, 0, length);
					breakPoint.complete += length;
					// Going past fileSize means the partial file and the server copy disagree, and
					// ERROR_MSG makes the handler delete it and restart.
					if (breakPoint.complete > fileSize) {// 缓存出错了
						LogInfo.log("download", "缓存出错，重新下载:" + breakPoint.complete * 100.0F / fileSize + "%");
						handler.sendEmptyMessage(ERROR_MSG);
						return false;
					}
					if (download_status == PAUSE) {
						break;
					}
					long timeTemp = System.currentTimeMillis();
					if ((timeTemp - time) > REFRESH_INTERVAL) {
						// Bytes received over roughly two seconds divided by 2048 gives kilobytes
						// per second; for example, 4194304 bytes logs 2048.
						LogInfo.log("skin","下载速度:" + ((breakPoint.complete - tempSize) / 2048) + "K/S");
						time = timeTemp;
						tempSize = breakPoint.complete;
						if (mCallBack != null) {
							// publishProgress leads to onProgressUpdate on the main thread.
							publishProgress();
						}
					}
				}
				// Clamps complete to the length before this save.
				if (breakPoint.complete >= fileSize) {
					breakPoint.complete = fileSize;
				}
				// Saved whatever the outcome, so a pause or an early end can resume from this
				// point.
				breakPointDb.updateComplete(breakPoint);
				if (breakPoint.complete == fileSize) {
					return true;
				} else {
					// A stream that ends early is a failure; a pause is not.
					if (download_status != PAUSE) {
						handler.sendEmptyMessage(FAILED_MSG);
					}
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(FAILED_MSG);
				// Progress up to the failure is kept for the next resume.
				breakPointDb.updateComplete(breakPoint);
				return false;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (localAccess != null) {
						localAccess.close();
					}
					if (urlConn != null) {
						urlConn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
