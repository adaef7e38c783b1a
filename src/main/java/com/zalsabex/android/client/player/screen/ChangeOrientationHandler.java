package com.zalsabex.android.client.player.screen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Applies the orientations OrientationSensorListener posts (Message.what = MSG_ORIENTATION,
 * arg1 = an ActivityInfo.SCREEN_ORIENTATION_* value) to the activity, on the main thread.
 */
public class ChangeOrientationHandler extends Handler {

    static final int MSG_ORIENTATION = 1;

    private final Activity mActivity;

    public ChangeOrientationHandler(Activity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_ORIENTATION && !mActivity.isFinishing()
                && mActivity.getRequestedOrientation() != msg.arg1) {
            mActivity.setRequestedOrientation(msg.arg1);
        }
    }
}
