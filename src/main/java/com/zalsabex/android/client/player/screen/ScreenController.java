/*
 * Stores orientation-lock settings for an activity and applies them to an accelerometer-driven
 * OrientationSensorListener, which reports through a ChangeOrientationHandler. The lock flag and
 * the one-time orientation live in fields, so openSensor can replay them onto every new listener.
 * Calling setLock or lockOnce before openSensor only stores the value. closeSensor unregisters the
 * listener but keeps the reference, so later setters still update it.
 */
package com.zalsabex.android.client.player.screen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;

/**
 * 屏幕控制类
 */
public class ScreenController {
    /**
     * Starts as UNSPECIFIED and is replayed onto each listener that openSensor creates.
     */
    private int mLockOnce = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; // 单次锁定
    private SensorManager mSensorManager;
    private OrientationSensorListener mOrientationSensorListener;
    private boolean mIsLock;
    private Activity mActivity;

    public ScreenController(Activity activity){
        mActivity = activity;
    }

    public void openSensor(){
        // Unregisters any earlier listener first, so repeated calls never leave two listeners
        // registered.
        closeSensor();
        initDefaultSensor();
        setLock(mIsLock);
        lockOnce(mLockOnce);
    }

    private void initDefaultSensor() {
        Handler mainHandler = new ChangeOrientationHandler(mActivity);
        mSensorManager = (SensorManager) mActivity.getApplicationContext().getSystemService(
                Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mOrientationSensorListener = new OrientationSensorListener(mainHandler, mActivity);
        // Samples the accelerometer at the SENSOR_DELAY_GAME rate.
        mSensorManager.registerListener(mOrientationSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void closeSensor(){
        if(mSensorManager != null && mOrientationSensorListener != null) {
            mSensorManager.unregisterListener(mOrientationSensorListener);
        }
    }

    public void setLock(boolean lock) {
        mIsLock = lock;
        if(mOrientationSensorListener != null){
            mOrientationSensorListener.setLock(lock);
        }
    }

    /**
     * 单次锁定
     */
    public void lockOnce(int orientation) {
        mLockOnce = orientation;
        if(mOrientationSensorListener != null){
            mOrientationSensorListener.lockOnce(orientation);
        }
    }

    public boolean isLock(){
        // Reads the listener rather than mIsLock, so it returns false before openSensor even after
        // setLock(true).
        return mOrientationSensorListener != null ? mOrientationSensorListener.isLock() : false;
    }

    /**
     * 锁定情况下强制刷新横屏
     */
    private void refreshLandspaceWhenLock(){
        if(mOrientationSensorListener != null){
            mOrientationSensorListener.refreshLandspaceWhenLock();
        }
    }

}
