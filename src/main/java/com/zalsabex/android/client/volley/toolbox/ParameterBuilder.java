/*
 * Turns a string map into a form-encoded body. Each pair whose key and value are both non-empty is
 * URL-encoded in UTF-8 and written as key=value, with pairs joined by '&', and the text is
 * returned as UTF-8 bytes.
 */
package com.zalsabex.android.client.volley.toolbox;

import android.text.TextUtils;

import com.zalsabex.android.client.utils.BaseTypeUtils;

import java.net.URLEncoder;
import java.util.Map;

public class ParameterBuilder {
	private static final String LOG_TAG_LETVHTTP = "LetvHttp";
	
    private static final String ENCODING = "UTF-8";

	/**
	 * Returns null when BaseTypeUtils.isMapEmpty reports the map as empty, or when encoding
	 * throws. For example, {"a b":"1", "c":""} gives "a+b=1".
	 */
	public static byte[] getByteArrayParams(Map<String, String> params) {
		byte[] result = null;

		if (!BaseTypeUtils.isMapEmpty(params)) {
			StringBuilder encodedParams = new StringBuilder();

			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();

					// A pair with an empty key or value is skipped silently.
					if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
						encodedParams.append(URLEncoder.encode(key, ENCODING));
						encodedParams.append('=');
						encodedParams.append(URLEncoder.encode(value, ENCODING));
						encodedParams.append('&');
					}
				}

				String temp = encodedParams.toString();

				// Drop the trailing '&'
				if (!TextUtils.isEmpty(temp) && temp.length() > 0) {
					// If every pair was skipped, temp is empty and the else branch returns a
					// zero-length array rather than null.
					result = temp.substring(0, temp.length() - 1).getBytes(ENCODING);
				} else {
					result = encodedParams.toString().getBytes(ENCODING);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
