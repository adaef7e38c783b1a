package com.zalsabex.android.client.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A CSTImageView the user can zoom: pinch to zoom (1x to 4x), drag to pan while zoomed, double
 * tap to switch between 1x and 2x. A single tap performs a click. Its interception answer tells
 * the hosting pager when to leave the gesture to the image.
 */
public class ZoomImageView extends CSTImageView implements OnViewInterceptTouchEvent {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/**
	 * The user's zoom and pan, applied after the base matrix.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private float mLastInterceptX;

	public ZoomImageView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float factor = target / scale;
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkBoundsAndApply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > MIN_SCALE + 0.01f) {
					resetScaleNoAnim();
				} else {
					mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
					checkBoundsAndApply();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > MIN_SCALE + 0.01f && !mScaleDetector.isInProgress()) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					checkBoundsAndApply();
				}
				return true;
			}
		});
	}

	/**
	 * Back to the unzoomed picture at once.
	 */
	public void resetScaleNoAnim() {
		mSuppMatrix.reset();
		applyDisplayMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * True while the image owns the gesture: two fingers, or a drag while zoomed that still has
	 * picture to pan towards. At an edge the pager may take the swipe.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float x = event.getX();
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mLastInterceptX = x;
			return false;
		}
		if (event.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
			return true;
		}
		if (getScale() <= MIN_SCALE + 0.01f) {
			return false;
		}
		if (action != MotionEvent.ACTION_MOVE) {
			return true;
		}
		float dx = x - mLastInterceptX;
		mLastInterceptX = x;
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		if (dx > 0 && rect.left >= -1f) {
			return false;
		}
		if (dx < 0 && rect.right <= getWidth() + 1f) {
			return false;
		}
		return true;
	}

	@Override
	protected Matrix getDisplayMatrix() {
		// Null only while the super constructors run.
		if (mDisplayMatrix == null) {
			return mBaseMatrix;
		}
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDisplayMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * Keeps the zoomed picture covering the view where it is large enough, and centred where not.
	 */
	private void checkBoundsAndApply() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float viewWidth = getWidth();
			float viewHeight = getHeight();
			float dx = 0;
			float dy = 0;
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight) {
				dy = (viewHeight - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		applyDisplayMatrix();
	}
}
