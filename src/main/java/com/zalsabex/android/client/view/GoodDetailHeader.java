/*
 * Pages through images in the looping pager, building one ImageView per url when the pager asks
 * for it and handing that view to ImageDownloader to fill from the url.
 */
package com.zalsabex.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalsabex.android.client.imagedownload.ImageDownloader;

public class GoodDetailHeader extends LoopViewPager<String> {

	public GoodDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View fetchView(String url) {

		ImageView imageView = new ImageView(mContext);
		ImageDownloader.getInstance().download(imageView, url);
		return imageView;
	}
}
