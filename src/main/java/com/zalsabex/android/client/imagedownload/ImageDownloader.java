package com.zalsabex.android.client.imagedownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into ImageViews: from the memory cache at once, otherwise from disk or the
 * network on a worker thread, then on the main thread. A view rebound to another url (a recycled
 * list row) only ever shows its latest url.
 * <p>
 * A ScaleType in the view's tag R.id.scale_type is applied when the picture arrives; else the
 * ScaleType passed in, if any.
 */
public class ImageDownloader {

	public enum BitmapStyle {
		/**
		 * A circle cut from the centre of the picture.
		 */
		ROUND
	}

	/**
	 * Decode bounds in pixels for pictures taken from disk or the network.
	 */
	public static class BitmapConfig {
		public int width;
		public int height;

		public BitmapConfig(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * A transformation applied after decoding; the transformed picture is cached in memory under
	 * getKey(url).
	 */
	public static class CustomConfig {
		private final BitmapStyle mStyle;
		private final int mBorderWidth;
		private final boolean mCropSquare;

		/**
		 * @param style       the shape
		 * @param borderWidth width in px of a white ring drawn round the shape; 0 for none
		 * @param cropSquare  true cuts a centred square first, so the shape is round rather than
		 *                    oval for non-square pictures
		 */
		public CustomConfig(BitmapStyle style, int borderWidth, boolean cropSquare) {
			mStyle = style;
			mBorderWidth = borderWidth;
			mCropSquare = cropSquare;
		}

		public String getKey(String url) {
			return url + "#" + mStyle + "_" + mBorderWidth + "_" + mCropSquare;
		}

		private Bitmap apply(Bitmap source) {
			if (source == null || mStyle != BitmapStyle.ROUND) {
				return source;
			}
			int width = source.getWidth();
			int height = source.getHeight();
			if (mCropSquare) {
				width = height = Math.min(width, height);
			}
			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			canvas.drawOval(new android.graphics.RectF(0, 0, width, height), paint);
			if (mBorderWidth > 0) {
				Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
				border.setStyle(Paint.Style.STROKE);
				border.setStrokeWidth(mBorderWidth);
				border.setColor(Color.WHITE);
				float half = mBorderWidth / 2f;
				canvas.drawOval(new android.graphics.RectF(half, half, width - half, height - half), border);
			}
			return output;
		}
	}

	private static ImageDownloader sInstance;

	private final BitmapCache mBitmapCache;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * The latest url asked for each view; touched on the main thread only.
	 */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	private ImageDownloader(Context context) {
		mBitmapCache = new BitmapCache(context);
	}

	public static synchronized ImageDownloader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageDownloader(SkinApplication.getInstance());
		}
		return sInstance;
	}

	public void download(ImageView imageView, String url) {
		load(imageView, url, 0, null, null, null);
	}

	public void download(ImageView imageView, String url, BitmapConfig bitmapConfig) {
		load(imageView, url, 0, null, bitmapConfig, null);
	}

	public void download(ImageView imageView, String url, int defaultResId, ImageView.ScaleType scaleType) {
		load(imageView, url, defaultResId, scaleType, null, null);
	}

	/**
	 * defaultResId (0 for none) shows while loading and when the picture cannot be had.
	 */
	public void download(ImageView imageView, String url, int defaultResId, ImageView.ScaleType scaleType,
						 CustomConfig customConfig) {
		load(imageView, url, defaultResId, scaleType, null, customConfig);
	}

	private void load(final ImageView imageView, final String url, final int defaultResId, final ImageView.ScaleType scaleType,
					  final BitmapConfig bitmapConfig, final CustomConfig customConfig) {
		if (imageView == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			mRequests.remove(imageView);
			showDefault(imageView, defaultResId);
			return;
		}
		mRequests.put(imageView, url);
		Bitmap cached = mBitmapCache.getBitmapFromMemoryCache(url, customConfig);
		if (cached != null) {
			show(imageView, cached, scaleType);
			return;
		}
		showDefault(imageView, defaultResId);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = mBitmapCache.getBitmapFromDiscCache(url, bitmapConfig);
					if (bitmap == null) {
						bitmap = mBitmapCache.getBitmapFromNetwork(url, bitmapConfig);
					}
					if (bitmap != null && customConfig != null) {
						bitmap = customConfig.apply(bitmap);
					}
					mBitmapCache.addToMemoryCahce(url, bitmap, customConfig);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					bitmap = null;
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been rebound to another url meanwhile.
						if (!TextUtils.equals(mRequests.get(imageView), url)) {
							return;
						}
						mRequests.remove(imageView);
						if (result != null) {
							show(imageView, result, scaleType);
						} else {
							showDefault(imageView, defaultResId);
						}
					}
				});
			}
		});
	}

	private void show(ImageView imageView, Bitmap bitmap, ImageView.ScaleType scaleType) {
		Object tag = imageView.getTag(R.id.scale_type);
		if (tag instanceof ImageView.ScaleType) {
			imageView.setScaleType((ImageView.ScaleType) tag);
		} else if (scaleType != null) {
			imageView.setScaleType(scaleType);
		}
		imageView.setImageBitmap(bitmap);
	}

	private void showDefault(ImageView imageView, int defaultResId) {
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
