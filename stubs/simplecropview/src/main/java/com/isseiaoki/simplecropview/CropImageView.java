/*
 * Small replacement for simplecropview (com.isseiaoki.simplecropview), which no registry serves.
 * Written for this project from activity/CropActivity's calls alone; it is not the library's code.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture fitted inside the view with a square crop frame over it. The user drags the
 * frame; startCrop cuts out the square under it, reports it and saves it as JPEG.
 */
public class CropImageView extends ImageView {

    /**
     * The library's CropMode has more modes (free, fixed ratios, circle); this stub has only
     * SQUARE.
     */
    public enum CropMode {
        SQUARE
    }

    /**
     * Pictures are loaded no larger than this on their longer side.
     */
    private static final int MAX_LOAD_SIDE = 2048;
    /**
     * The frame starts at this part of the picture's shorter side.
     */
    private static final float INITIAL_FRAME_RATIO = 0.8f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Paint mOverlayPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    /**
     * Where the picture is drawn, in view coordinates.
     */
    private final RectF mImageRect = new RectF();
    /**
     * The crop frame, in view coordinates; empty until a picture is laid out.
     */
    private final RectF mFrameRect = new RectF();
    private Bitmap mBitmap;
    private float mScale = 1f;
    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mOverlayPaint.setColor(0xAA000000);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(0xFFFFFFFF);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Only SQUARE exists.
     */
    public void setCropMode(CropMode mode) {
        // The mode argument is ignored and the frame is just recentred as a square, unlike the
        // library, which applies the chosen mode's shape.
        resetFrame();
        invalidate();
    }

    /**
     * Loads the picture of uri (file or content) on a worker thread and shows it.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        new Thread("CropImageView-load") {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            if (callback != null) {
                                callback.onError();
                            }
                            return;
                        }
                        setImageBitmap(bitmap);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Cuts out the square under the frame and gives it to cropCallback, then writes it as JPEG to
     * saveUri on a worker thread and reports to saveCallback.
     */
    public void startCrop(final Uri saveUri, CropCallback cropCallback, final SaveCallback saveCallback) {
        final Bitmap cropped = crop();
        if (cropped == null) {
            if (cropCallback != null) {
                cropCallback.onError();
            }
            return;
        }
        if (cropCallback != null) {
            cropCallback.onSuccess(cropped);
        }
        new Thread("CropImageView-save") {
            @Override
            public void run() {
                final boolean saved = save(cropped, saveUri);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saveCallback == null) {
                            return;
                        }
                        if (saved) {
                            saveCallback.onSuccess(saveUri);
                        } else {
                            saveCallback.onError();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrameRect.isEmpty()) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, mFrameRect.top, mOverlayPaint);
        canvas.drawRect(0, mFrameRect.bottom, width, height, mOverlayPaint);
        canvas.drawRect(0, mFrameRect.top, mFrameRect.left, mFrameRect.bottom, mOverlayPaint);
        canvas.drawRect(mFrameRect.right, mFrameRect.top, width, mFrameRect.bottom, mOverlayPaint);
        canvas.drawRect(mFrameRect, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFrameRect.isEmpty()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch inside the frame starts a drag, and dragging only moves the frame.
                // The library also lets the user resize the frame by its corners, which this stub
                // does not support.
                mDragging = mFrameRect.contains(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    moveFrame(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = mDragging;
                mDragging = false;
                return wasDragging;
            default:
                return mDragging;
        }
    }

    /**
     * Fits the picture inside the padded view, centred, and puts the frame back in the middle.
     */
    private void layoutImage() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap == null || availableWidth <= 0 || availableHeight <= 0) {
            mImageRect.setEmpty();
            mFrameRect.setEmpty();
            return;
        }
        mScale = Math.min((float) availableWidth / mBitmap.getWidth(), (float) availableHeight / mBitmap.getHeight());
        float drawnWidth = mBitmap.getWidth() * mScale;
        float drawnHeight = mBitmap.getHeight() * mScale;
        // The matrix works inside the padding; mImageRect is in view coordinates.
        float left = (availableWidth - drawnWidth) / 2f;
        float top = (availableHeight - drawnHeight) / 2f;
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate(left, top);
        setImageMatrix(mMatrix);
        mImageRect.set(getPaddingLeft() + left, getPaddingTop() + top,
                getPaddingLeft() + left + drawnWidth, getPaddingTop() + top + drawnHeight);
        resetFrame();
        invalidate();
    }

    private void resetFrame() {
        if (mImageRect.isEmpty()) {
            mFrameRect.setEmpty();
            return;
        }
        // CropMode.SQUARE: a centred square.
        float side = Math.min(mImageRect.width(), mImageRect.height()) * INITIAL_FRAME_RATIO;
        float left = mImageRect.centerX() - side / 2f;
        float top = mImageRect.centerY() - side / 2f;
        mFrameRect.set(left, top, left + side, top + side);
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(mImageRect.left - mFrameRect.left, Math.min(mImageRect.right - mFrameRect.right, dx));
        dy = Math.max(mImageRect.top - mFrameRect.top, Math.min(mImageRect.bottom - mFrameRect.bottom, dy));
        mFrameRect.offset(dx, dy);
    }

    /**
     * The square under the frame in picture pixels, or null without a laid-out picture.
     */
    private Bitmap crop() {
        if (mBitmap == null || mFrameRect.isEmpty() || mScale <= 0) {
            return null;
        }
        int left = Math.round((mFrameRect.left - mImageRect.left) / mScale);
        int top = Math.round((mFrameRect.top - mImageRect.top) / mScale);
        int side = Math.round(mFrameRect.width() / mScale);
        left = Math.max(0, left);
        top = Math.max(0, top);
        side = Math.min(side, Math.min(mBitmap.getWidth() - left, mBitmap.getHeight() - top));
        if (side <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(mBitmap, left, top, side, side);
        } catch (RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = open(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_LOAD_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = open(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no uri");
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private boolean save(Bitmap bitmap, Uri uri) {
        OutputStream out = null;
        try {
            if (uri == null) {
                return false;
            }
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(file);
            } else {
                out = getContext().getContentResolver().openOutputStream(uri);
            }
            if (out == null) {
                return false;
            }
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
