/*
 * Looping pager of image URLs in which each page is a zoomable image. The image downloads its URL
 * and closes the hosting activity when tapped. When the shown page changes, the old page's zoom is
 * reset and the new page becomes the touch delegate. onInterceptTouchEvent asks that delegate
 * first.
 */
package com.zalsabex.android.client.zoom;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.imagedownload.ImageDownloader;
import com.zalsabex.android.client.view.LoopViewPager;

public class ZoomViewPager extends LoopViewPager<String> {
	
	/**
	 * Starts at -1 so the first setPrimaryItem call always counts as a page change.
	 */
	private int mRealPosition = -1;

	private OnViewInterceptTouchEvent onViewIntercept;
	
	public ZoomViewPager(Context context) {
		super(context);
	}

	@Override
	protected View fetchView(String url) {
		ZoomImageView imageView = new ZoomImageView(mContext);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setCusScaleType(CSTImageView.CustomScaleType.INSIDE.getNativeInt());
		imageView.setTag(R.id.scale_type, ImageView.ScaleType.MATRIX);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		ImageDownloader.getInstance().download(imageView, url);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}
		});
		return imageView;
	}

	@Override
	protected void setPrimaryItem(ViewGroup container, int realPosition, int original, Object object) {
		// setPrimaryItem can repeat for the same page. Acting only on a change keeps the current
		// page's zoom intact.
		if (mRealPosition != realPosition) {
			mRealPosition = realPosition;
			
			// onViewIntercept still refers to the previous page at this point, so it is reset
			// without animation.
			if (onViewIntercept instanceof ZoomImageView) {
				((ZoomImageView) onViewIntercept).resetScaleNoAnim();
			}
			
			// If the new page is not a ZoomImageView, the old delegate is kept.
			if (object instanceof ZoomImageView) {
				onViewIntercept = (OnViewInterceptTouchEvent) object;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		
		if (null != onViewIntercept && onViewIntercept.onInterceptTouchEvent(ev)) {
			// the current page handles the gesture itself
		} else {
			try {
				// An exception from the pager's own check is logged, and the event is then
				// intercepted.
				intercept = super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
				intercept = true;
			}
		}
		
		return intercept;
	}
	
}
