/*
 * Renders an answered question in read-only form. It reuses the question layout, appends the
 * answer string to the title, hides the answer button, and lists each option as a disabled radio
 * button (check 1) or checkbox (check 2). The left icon shows what the user chose and a right icon
 * marks each correct option, so the two can be compared at a glance. The constructor builds and
 * fills the view at once, and getContainView hands it out.
 */
package com.zalsabex.android.client.discussdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.CaseDetailBean;

public class DiscussTypeAnswer {

    private View mContainView;
    private Context mContext;

    public DiscussTypeAnswer(Context context, CaseDetailBean.DateDiscussBean data) {
        this.mContext = context;
        // The layout is shared with the question view and inflated without a parent, so the caller
        // supplies layout params when adding it.
        mContainView = LayoutInflater.from(mContext).inflate(R.layout.layout_discuss_detail_question, null);
        init(data);
    }

    public View getContainView() {
        return mContainView;
    }

    private void init(CaseDetailBean.DateDiscussBean data) {
        if (data == null) {
            return;
        }
        TextView question_title = mContainView.findViewById(R.id.discuss_question_title);
        // The title is the question text followed by the answer suffix string.
        question_title.setText(data.qusetion_title + mContext.getString(R.string.answer));

        View answer_btn = mContainView.findViewById(R.id.answer_btn);
        // This view has no answering, so the answer button is hidden.
        answer_btn.setVisibility(View.GONE);

        RadioGroup radioGroup = mContainView.findViewById(R.id.discuss_question_radiogroup);
        LinearLayout checkGroup = mContainView.findViewById(R.id.discuss_question_checkgroup);
        // Both groups are cleared before options are added.
        radioGroup.removeAllViews();
        checkGroup.removeAllViews();
        // Check 1 means single choice, built in the RadioGroup. Check 2 means multiple choice,
        // built in checkGroup. Any other value leaves both groups empty.
        if (data.check == 1) {
            for (int i = 0; i < data.qusetionCheckList.size(); i++) {
                CaseDetailBean.CaseQusetionCheckBean qusetionCheckBean = data.qusetionCheckList.get(i);
                RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.custom_radiobutton, null);
                radioButton.setText(qusetionCheckBean.question);
                // The checked state and the left icon both follow user_answers.
                radioButton.setChecked(qusetionCheckBean.user_answers);
                // The built-in button is removed so the compound drawables act as the only choice
                // indicator.
                radioButton.setButtonDrawable(null);
                // Disabled so the recorded answer cannot be changed.
                radioButton.setEnabled(false);

                Drawable correctDrawable = mContext.getResources().getDrawable(R.drawable.correct);
                Drawable checked_img = mContext.getResources().getDrawable(R.drawable.radiobutton_checked);
                Drawable uncheck_img = mContext.getResources().getDrawable(R.drawable.radiobutton_uncheck);

                // A chosen correct option shows the checked icon on the left and the correct icon
                // on the right. A chosen wrong option shows only the checked icon. A correct
                // option the user skipped shows the unchecked icon with the correct icon.
                Drawable drawable_left = qusetionCheckBean.user_answers ? checked_img : uncheck_img;
                Drawable drawable_right = qusetionCheckBean.ture_answers ? correctDrawable : null;
                radioButton.setCompoundDrawablesWithIntrinsicBounds(drawable_left, null, drawable_right, null);

                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                radioGroup.addView(radioButton, layoutParams);
            }
        } else if (data.check == 2) {
            for (int i = 0; i < data.qusetionCheckList.size(); i++) {
                CaseDetailBean.CaseQusetionCheckBean qusetionCheckBean = data.qusetionCheckList.get(i);
                // Checkboxes follow the same rules, but only the drawables show the user's choice.
                CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.custom_checkbox, null);
                checkBox.setText(qusetionCheckBean.question);
                checkBox.setEnabled(false);
                checkBox.setButtonDrawable(null);

                Drawable correctDrawable = mContext.getResources().getDrawable(R.drawable.correct);
                Drawable checked_img = mContext.getResources().getDrawable(R.drawable.checkbox_checked);
                Drawable uncheck_img = mContext.getResources().getDrawable(R.drawable.checkbox_uncheck);

                Drawable drawable_left = qusetionCheckBean.user_answers ? checked_img : uncheck_img;
                Drawable drawable_right = qusetionCheckBean.ture_answers ? correctDrawable : null;
                checkBox.setCompoundDrawablesWithIntrinsicBounds(drawable_left, null, drawable_right, null);

                // These are LinearLayout params because checkGroup is a LinearLayout.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                checkGroup.addView(checkBox, layoutParams);
            }
        }
    }
}
