/*
 * A LinearLayout with no behaviour of its own, built from XML through its (Context, AttributeSet)
 * constructor.
 */
package com.zalsabex.android.client.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FindPasswordEmailFrame extends LinearLayout {
    public FindPasswordEmailFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
