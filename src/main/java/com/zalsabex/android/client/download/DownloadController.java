/*
 * Keeps one BreakPointUtil per url in a lazily created singleton, so every caller that asks for a
 * url reaches the same running download. It also removes a download's database row and its partial
 * file together.
 */
package com.zalsabex.android.client.download;

import android.text.TextUtils;

import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadController {

	private static DownloadController instance;

	public Map<String, BreakPointUtil> callBackMap = new HashMap<String, BreakPointUtil>();

	public static DownloadController getInstance() {
		if (instance == null) {
			instance = new DownloadController();
		}
		return instance;
	}

	public BreakPointUtil getBreakPointUtil(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		} else {
			// Creates and registers an instance on the first request for a url; an empty url gets
			// null and nothing is stored.
			BreakPointUtil breakPointUtil = BaseTypeUtils.getElementFromMap(callBackMap, url);
			if (breakPointUtil == null) {
				breakPointUtil = new BreakPointUtil();
				callBackMap.put(url, breakPointUtil);
			}
			return breakPointUtil;
		}

	}

	/**
	 * Detaches every listener while the downloads go on; setCallBack(null) reports no progress.
	 */
	public void clearAllCallback() {
		for (String url : callBackMap.keySet()) {
			callBackMap.get(url).setCallBack(null);
		}
	}

	public void deleteFileAndDb(BreakPoint breakPoint) {
		// Pauses the url's instance first, creating and registering one if none exists, then
		// removes the row and the file.
		BreakPointUtil breakPointUtil = DownloadController.getInstance().getBreakPointUtil(breakPoint.url);
		if (breakPointUtil != null) {
			breakPointUtil.pause();
		}
		BreakPointDb.getInstance().deleteBreakPoint(breakPoint);
		File file = new File(FileUtils.getDownloadFilePathByUrl(breakPoint.url));
		if (file != null) {
			file.delete();
		}
	}
}
