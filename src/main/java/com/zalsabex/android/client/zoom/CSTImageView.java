package com.zalsabex.android.client.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView with custom scale types of its own. They take effect while the standard scale type
 * is MATRIX: the view then computes its matrix itself whenever its size or drawable changes.
 */
public class CSTImageView extends ImageView {

	public enum CustomScaleType {
		/**
		 * The whole image, scaled to fit and centred inside the view.
		 */
		INSIDE(1);

		private final int mNativeInt;

		CustomScaleType(int nativeInt) {
			mNativeInt = nativeInt;
		}

		public int getNativeInt() {
			return mNativeInt;
		}
	}

	private int mCusScaleType;

	/**
	 * The matrix that places the drawable by the custom scale type.
	 */
	protected final Matrix mBaseMatrix = new Matrix();

	public CSTImageView(Context context) {
		super(context);
	}

	/**
	 * @param cusScaleType a CustomScaleType's native int; 0 turns the custom type off.
	 */
	public void setCusScaleType(int cusScaleType) {
		mCusScaleType = cusScaleType;
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		updateBaseMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		updateBaseMatrix();
		return changed;
	}

	/**
	 * The matrix actually applied; subclasses add their own transformation on top of the base one.
	 */
	protected Matrix getDisplayMatrix() {
		return mBaseMatrix;
	}

	protected void applyDisplayMatrix() {
		if (mBaseMatrix != null && getScaleType() == ScaleType.MATRIX) {
			setImageMatrix(getDisplayMatrix());
		}
	}

	private void updateBaseMatrix() {
		// Runs from ImageView's constructor too, before this class's fields exist.
		if (mBaseMatrix == null) {
			return;
		}
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (mCusScaleType == CustomScaleType.INSIDE.getNativeInt() && drawable != null && viewWidth > 0 && viewHeight > 0) {
			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();
			if (drawableWidth > 0 && drawableHeight > 0) {
				float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
				mBaseMatrix.postScale(scale, scale);
				mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
			}
		}
		applyDisplayMatrix();
	}
}
