/*
 * Fetches a url over HttpURLConnection, either into a caller's stream or into a byte array. Both
 * overloads accept only non-empty urls starting with "http", so https passes too. They set 20000
 * ms connect and read timeouts and copy the body one byte at a time. An error status makes
 * getInputStream throw, which ends in false or null.
 */
package com.zalsabex.android.client.imagedownload;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloaderFromHttp {

	/**
	 * The caller's stream is closed along with its buffered wrapper, on success and on failure
	 * alike, so it cannot be written after this call.
	 */
	public static boolean download(String urlString, OutputStream outputStream) {
		if (!TextUtils.isEmpty(urlString) && urlString.startsWith("http")) {//URL地址不空
			
			HttpURLConnection httpURLConnection = null;
			BufferedInputStream bufferedInputStream = null;
			BufferedOutputStream bufferedOutputStream = null;
			
			try {
				URL url = new URL(urlString);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(20 * 1000);
				httpURLConnection.setReadTimeout(20 * 1000);
				bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream(), 8 * 1024);
				bufferedOutputStream = new BufferedOutputStream(outputStream, 8 * 1024);
				int byteRead = -1;
				while ((byteRead = bufferedInputStream.read()) != -1) {
					bufferedOutputStream.write(byteRead);
				}
				// The finally block still runs after this return and flushes the buffered output
				// by closing it; a failure there is only logged and leaves the result true.
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				//释放资源
				if(httpURLConnection != null){
					httpURLConnection.disconnect();
				}
				try {
					if (bufferedOutputStream != null) {
						bufferedOutputStream.close();
					}
					if (bufferedInputStream != null) {
						bufferedInputStream.close();
					}
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Connect and read time out after 20000 ms each, as above. The whole body is held in memory,
	 * and any failure or non-http url returns null.
	 */
	public static byte[] download(String urlString) {
		if (!TextUtils.isEmpty(urlString) && urlString.startsWith("http")) {
			URL url;
			InputStream bin = null;
			HttpURLConnection conn = null;
			try {
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(20 * 1000);
				bin = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int i = -1;
				// Unbuffered reads of one byte each, with the whole body growing in memory until
				// end of stream.
				while ((i = bin.read()) != -1) {
					baos.write(i);
				}
				return baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				//释放资源
				if(conn != null){
					conn.disconnect();
				}
				try {
					if (bin != null) {
						bin.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
