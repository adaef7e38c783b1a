/*
 * Callback interface that reports a click on an item view of a pager, passing the clicked view and
 * its position.
 */
package com.zalsabex.android.client.listener;

import android.view.View;

public interface ViewPagerOnItemClickListener {

   void onItemClick(View v,int pos);

}
