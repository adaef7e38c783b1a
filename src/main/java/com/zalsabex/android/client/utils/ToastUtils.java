/*
 * Shows short toasts through one shared Toast, cancelling the previous one first so that rapid
 * messages replace each other rather than queue. cancel drops the shared instance, and the next
 * show builds a new one.
 */
package com.zalsabex.android.client.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.bean.DataHull;

public class ToastUtils {

    /**
     * Rebuilt by pre before every show, and null after cancel.
     */
    private static Toast sToast;

    private static void pre() {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(SkinApplication.getInstance(), "", Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {

        pre();
        sToast.setText(resId);
        sToast.show();
    }

    public static void showToast(String str) {

        // Null or empty text is ignored and leaves any current toast showing.
        if (!TextUtils.isEmpty(str)) {

            pre();
            sToast.setText(str);
            sToast.show();
        }
    }

    public static void showToast(DataHull result, int errorResId) {

        // A non-empty server message wins over the fallback resource errorResId.
        if (result != null && !TextUtils.isEmpty(result.errorMsg)){
            showToast(result.errorMsg);
        }
        else {
            showToast(errorResId);
        }
    }

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = null;
    }
}
