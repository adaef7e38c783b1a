package com.zalsabex.android.client.volley.toolbox;

import android.text.TextUtils;

import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.listener.VolleyCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the raw response body in a file of the API cache folder. The file name is the key itself
 * ("%", "/" and NUL written as %25, %2F, %00), so FileUtils.deleteApiFileCache can prune by name.
 */
public class VolleyDiskCache implements VolleyCache<String> {

	private static final Object LOCK = new Object();

	private final String mKey;

	public VolleyDiskCache(String key) {
		mKey = key;
	}

	@Override
	public String get(VolleyRequest<?> request) {
		File file = getFile();
		if (file == null) {
			return null;
		}
		synchronized (LOCK) {
			if (!file.isFile()) {
				return null;
			}
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				return new String(out.toByteArray(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				FileUtils.closeQuietly(in);
			}
		}
	}

	@Override
	public void add(VolleyRequest<?> request, String data) {
		File file = getFile();
		if (file == null || TextUtils.isEmpty(data)) {
			return;
		}
		synchronized (LOCK) {
			// write aside, then rename, so a reader never sees half a body
			File temp = new File(file.getParentFile(), file.getName() + ".tmp");
			OutputStream out = null;
			try {
				out = new FileOutputStream(temp);
				out.write(data.getBytes("UTF-8"));
				out.close();
				out = null;
				if (!temp.renameTo(file)) {
					file.delete();
					if (!temp.renameTo(file)) {
						temp.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				temp.delete();
			} finally {
				FileUtils.closeQuietly(out);
			}
		}
	}

	private File getFile() {
		if (TextUtils.isEmpty(mKey) || ".".equals(mKey) || "..".equals(mKey)) {
			return null;
		}
		File dir = FileUtils.getApiCacheDir();
		if (dir == null) {
			return null;
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String name = mKey.replace("%", "%25").replace("/", "%2F").replace("\u0000", "%00");
		return new File(dir, name);
	}
}
