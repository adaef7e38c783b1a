/*
 * Opens the screen for a SkinItem according to its type code: 1 opens a discussion, 2 an in-app
 * web page built from the item's content and title, 3 the item's url in whatever app handles
 * ACTION_VIEW, and 4 a course. Any other code, or a null item, does nothing.
 */
package com.zalsabex.android.client.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalsabex.android.client.activity.CourseDetailActivity;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.activity.WebViewActivity;
import com.zalsabex.android.client.bean.SkinItem;

public class JumpUtils {

	public static void jump(Context context, SkinItem item) {

		if (item == null) {
			return;
		}
		
		switch (item.type) {

		// discussion
		case 1:

			// A non-empty pid takes precedence over id; for example, pid "" with id "7" opens 7.
			DiscussDetailActivity.launch(context, TextUtils.isEmpty(item.pid) ? item.id : item.pid);

			break;
			
		// info page
		case 2:
			
			WebViewActivity.launch(context, item.content, item.title);
			
			break;
			
		// external link
		case 3:
			
			// Parse or launch failures, such as no app handling the url, are printed and
			// swallowed.
			try {
				
				Uri uri = Uri.parse(item.url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it); 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
			
		// course
		case 4:
			
			CourseDetailActivity.launch(context, TextUtils.isEmpty(item.pid) ? item.id : item.pid);
			
			break;
		}
	}
}
