/*
 * Lets a page view claim a touch event before its pager intercepts it.
 */
package com.zalsabex.android.client.zoom;

import android.view.MotionEvent;

public interface OnViewInterceptTouchEvent {
	
	public boolean onInterceptTouchEvent(MotionEvent event);
	
}
