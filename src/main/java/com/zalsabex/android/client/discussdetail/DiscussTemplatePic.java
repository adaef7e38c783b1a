/*
 * Declares one private Context field and no methods.
 */
package com.zalsabex.android.client.discussdetail;

import android.content.Context;

public class DiscussTemplatePic {
    private Context mContext;
}
