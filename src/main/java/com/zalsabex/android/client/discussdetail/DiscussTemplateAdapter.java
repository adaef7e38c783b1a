/*
 * Inflates one of six article layouts into a parent and sizes its focus view by template number.
 * Templates 1, 3 and 5 get full width with height screenWidth*692/985. Templates 2 and 4 get a
 * fixed 120x200 dp. Any other value uses template 6 with a 0x0 focus view.
 */
package com.zalsabex.android.client.discussdetail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.utils.Utils;

public class DiscussTemplateAdapter {
    public void adapt(int template, LinearLayout parentView) {
        int layoutId;
        int focusViewWidth;
        int focusViewHeight;
        if (template == 1) {
            layoutId = R.layout.layout_discuss_detail_article_template1;
            focusViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            // On a 1080 px wide screen this is 1080*692/985 = 758 px after integer division.
            focusViewHeight = Utils.getScreenWidth() * 692 / 985;
        } else if (template == 2) {
            layoutId = R.layout.layout_discuss_detail_article_template2;
            focusViewWidth = Utils.dipToPx(120);
            focusViewHeight = Utils.dipToPx(200);
        } else if (template == 3) {
            layoutId = R.layout.layout_discuss_detail_article_template3;
            focusViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            focusViewHeight = Utils.getScreenWidth() * 692 / 985;
        } else if (template == 4) {
            layoutId = R.layout.layout_discuss_detail_article_template4;
            focusViewWidth = Utils.dipToPx(120);
            focusViewHeight = Utils.dipToPx(200);
        } else if (template == 5) {
            layoutId = R.layout.layout_discuss_detail_article_template5;
            focusViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            focusViewHeight = Utils.getScreenWidth() * 692 / 985;
        } else {
            layoutId = R.layout.layout_discuss_detail_article_template6;
            // A zero size collapses the focus view for template 6 and for any unknown template
            // value.
            focusViewWidth = 0;
            focusViewHeight = 0;
        }
        // With attachToRoot true, inflate returns parentView itself, so the lookup below searches
        // the parent and all of its children.
        View containView = LayoutInflater.from(SkinApplication.getInstance()).inflate(layoutId, parentView, true);

        View focusView = containView.findViewById(R.id.discuss_article_focusview);
        focusView.getLayoutParams().width = focusViewWidth;
        focusView.getLayoutParams().height = focusViewHeight;
    }
}
