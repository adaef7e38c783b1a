package com.zalsabex.android.client.volley.listener;

import com.zalsabex.android.client.volley.VolleyRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends one request and returns its body text, or null when there is none.
 */
public abstract class HttpStack {

	public abstract String performRequest(VolleyRequest<?> request) throws Exception;

	/**
	 * Reads the whole stream and decodes it as UTF-8.
	 */
	protected String entityToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignored
			}
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
