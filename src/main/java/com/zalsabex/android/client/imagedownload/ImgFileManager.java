package com.zalsabex.android.client.imagedownload;

import android.content.Context;
import android.text.TextUtils;

import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores downloaded image bytes in FileUtils.getBitmapCachePath(), one file per url named
 * MD5(url), the same key DiskLruCache removes by. Failures are logged and return nothing.
 */
public class ImgFileManager {

	public static void saveImage(Context context, String url, byte[] bytes) {
		File file = getFile(url);
		if (file == null || bytes == null) {
			return;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Written to a temporary file first, so a reader never sees half an image.
		File temp = new File(file.getPath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			out.write(bytes);
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				temp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * The stored bytes of url, or null when absent or unreadable. A read marks the file as
	 * recently used.
	 */
	public static byte[] getImage(String url) {
		File file = getFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			file.setLastModified(System.currentTimeMillis());
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	private static File getFile(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return new File(FileUtils.getBitmapCachePath(), MD5.MD5Encode(url));
	}
}
