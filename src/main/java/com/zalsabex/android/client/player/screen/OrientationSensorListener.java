package com.zalsabex.android.client.player.screen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Reads how the device is held from the accelerometer and posts each change (portrait, landscape
 * or reverse landscape; upside down is ignored) to the handler as an ActivityInfo orientation.
 * <ul>
 * <li>setLock(true) stops the posting.</li>
 * <li>lockOnce(orientation) follows a manual toggle: readings are ignored until the device is held
 * the way the activity now asks for, so the toggle is not undone at once.
 * SCREEN_ORIENTATION_UNSPECIFIED clears it.</li>
 * </ul>
 */
public class OrientationSensorListener implements SensorEventListener {

    private static final int UNKNOWN = -2;

    private final Handler mHandler;
    private final Activity mActivity;
    private boolean mIsLock;
    private boolean mLockOnce;
    /**
     * The orientation the device was last seen in.
     */
    private int mSensorOrientation = UNKNOWN;
    /**
     * The orientation last posted to the handler.
     */
    private int mPostedOrientation = UNKNOWN;

    public OrientationSensorListener(Handler handler, Activity activity) {
        mHandler = handler;
        mActivity = activity;
    }

    public void setLock(boolean lock) {
        mIsLock = lock;
    }

    public boolean isLock() {
        return mIsLock;
    }

    public void lockOnce(int orientation) {
        mLockOnce = orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // The next change is posted even if it equals the last one, since the toggle moved away.
        mPostedOrientation = UNKNOWN;
    }

    /**
     * While locked in landscape, follows the device between landscape and reverse landscape.
     */
    public void refreshLandspaceWhenLock() {
        if (mIsLock && isLandscape(mSensorOrientation) && isLandscape(mActivity.getRequestedOrientation())) {
            post(mSensorOrientation);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length < 3) {
            return;
        }
        int orientation = toOrientation(event.values[0], event.values[1], event.values[2]);
        if (orientation == UNKNOWN) {
            return;
        }
        mSensorOrientation = orientation;
        if (mIsLock) {
            return;
        }
        if (mLockOnce) {
            if (isLandscape(orientation) != isLandscape(mActivity.getRequestedOrientation())) {
                return;
            }
            mLockOnce = false;
        }
        if (orientation != mPostedOrientation) {
            post(orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void post(int orientation) {
        mPostedOrientation = orientation;
        mHandler.obtainMessage(ChangeOrientationHandler.MSG_ORIENTATION, orientation, 0).sendToTarget();
    }

    /**
     * Maps gravity to an orientation, or UNKNOWN while the device lies nearly flat or is held in a
     * zone between two orientations.
     */
    private static int toOrientation(float x, float y, float z) {
        // Ignore readings while the device lies nearly flat.
        if ((x * x + y * y) * 4 < z * z) {
            return UNKNOWN;
        }
        // 0 = upright, 90 = turned right (top to the right), 180 = upside down, 270 = top to the left.
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(-x, y)));
        angle = (angle + 360) % 360;
        if (angle < 30 || angle > 330) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (angle > 60 && angle < 120) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        if (angle > 240 && angle < 300) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return UNKNOWN;
    }

    private static boolean isLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
