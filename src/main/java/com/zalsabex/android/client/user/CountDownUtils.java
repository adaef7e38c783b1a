/*
 * Turns a TextView into a 60-step countdown driven by a Handler that posts itself again every 1000
 * ms. start() posts the first tick at once, so the label reads 59, then 58, down to 0. The tick
 * after 0 calls stop(), which resets the counter, restores the normal text and drops any pending
 * tick.
 */
package com.zalsabex.android.client.user;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class CountDownUtils {
    private TextView mTextView;
    private String mNormalStr;
    private int currNum = COUNT_DOWN_TOTAL;
    private static final int COUNT_DOWN_TOTAL = 60;

    public CountDownUtils(TextView textView, String normalStr) {
        mTextView = textView;
        mNormalStr = normalStr;
    }

    public void start() {
        mHandler.sendEmptyMessage(1);
    }

    public void stop() {
        currNum = COUNT_DOWN_TOTAL;
        mTextView.setText(mNormalStr);
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isCountDowning(){
        // True from the first tick until stop() sets currNum back to 60.
        return currNum < COUNT_DOWN_TOTAL;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (currNum == 0) {
                stop();
            } else {
                currNum--;
                mTextView.setText(currNum + "");
                mHandler.sendEmptyMessageDelayed(1, 1 * 1000);
            }
        }
    };
}
