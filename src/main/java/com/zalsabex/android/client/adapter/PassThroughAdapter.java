/*
 * Renders a quiz as a list of questions, chosen by getItemViewType: single-choice questions use
 * RadioButtons in a RadioGroup, and multiple-choice questions use CheckBoxes in a LinearLayout.
 * Answer state lives in the beans. Clicks flip user_answers on the CaseQusetionCheckBean items and
 * call notifyDataSetChanged, and getView then rebuilds every option view from that state. Once a
 * question's is_answer is set, its options are disabled and a correct marker is drawn to the right
 * of each option whose ture_answers is true, so the user's picks sit beside the answers.
 */
package com.zalsabex.android.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.CaseDetailBean.CaseQusetionCheckBean;
import com.zalsabex.android.client.bean.CaseDetailBean.DateDiscussBean;

public class PassThroughAdapter extends SkinBaseAdapter<CaseDetailBean.DateDiscussBean> {

    public PassThroughAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item maps to view type 0, and Math.max keeps any type of 0 or below at 0 rather
        // than a negative index. For example, type 2 gives 1, and type 0 gives 0.
        DateDiscussBean dateDiscussBean = getItem(position);
        // type 1 -> single choice (0), type 2 -> multiple choice (1)
        return dateDiscussBean != null? Math.max(0,
                dateDiscussBean.type -1): 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the distinct values getItemViewType returns, so that the list keeps
        // separate recycling pools for the radio and checkbox layouts.
        return 2;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        int type = getItemViewType(position);
        View view;
        final DateDiscussBean bean = getItem(position);
        if(bean == null) {
            // A null item yields an empty placeholder View that uses no holder and neither layout.
            view = new View(mContext);
        } else {
            ViewHolder holder;
            if(type == 0) {
                holder = ViewHolder.get(mContext, convertView, R.layout.pass_through_radio_type);
                RadioGroup radioGroup = holder.getView(R.id.passthrough_radiogroup);
                TextView title = holder.getView(R.id.passthrough_raido_title);
                View divider = holder.getView(R.id.passthrough_radio_divider);
                View bg = holder.getView(R.id.passthrough_raido_bg);
                // Titles are numbered from 1, so position 0 shows "1、", then the question text and
                // the single-choice suffix.
                title.setText((position + 1) + "、" + bean.qusetion_title +
                        mContext.getString(R.string.single_choice));
                // Only the last row hides its divider, and only the first row gets the top
                // background. The else branch resets recycled rows back to white.
                divider.setVisibility(position == getCount() -1 ? View.INVISIBLE: View.VISIBLE);
                if(position == 0) {
                    bg.setBackgroundResource(R.drawable.comment_bg_top);
                } else {
                    bg.setBackgroundColor(Color.WHITE);
                }

                // A recycled RadioGroup still holds the previous question's buttons, so it is
                // emptied before one RadioButton is inflated per option.
                radioGroup.removeAllViews();
                for(int i = 0; i < bean.qusetionCheckList.size(); i++) {
                    final CaseQusetionCheckBean question = bean.qusetionCheckList.get(i);
                    RadioButton rb = (RadioButton)
                            LayoutInflater.from(mContext).inflate(R.layout.custom_radiobutton, null);
                    rb.setText(question.question);
                    rb.setChecked(question.user_answers);
                    // The platform button graphic is removed, and the checked look comes instead
                    // from the left compound drawable chosen below from user_answers.
                    rb.setButtonDrawable(null);
                    rb.setEnabled(!bean.is_answer);
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // single choice: selecting one option clears the others
                            if(!question.user_answers) {
                                question.user_answers = !question.user_answers;
                                for(CaseQusetionCheckBean q : bean.qusetionCheckList) {
                                    if(q != question)
                                        q.user_answers = false;
                                }
                                // The redraw is what updates the icons, since they are derived
                                // from user_answers and not from the RadioButton's own checked
                                // state.
                                notifyDataSetChanged();
                            }
                        }
                    });

                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.correct);
                    Drawable checkedDrawable = mContext.getResources().getDrawable(R.drawable.radiobutton_checked);
                    Drawable unCheck = mContext.getResources().getDrawable(R.drawable.radiobutton_uncheck);
                    // In both modes the left icon follows user_answers. The right correct icon
                    // appears only after answering, and only on options whose ture_answers is
                    // true. For example, if the user picked B and C is correct, B shows checked
                    // with no marker while C shows unchecked with the marker.
                    if (bean.is_answer) {
                        if (!question.user_answers) {
                            checkedDrawable = unCheck;
                        }
                        if(!question.ture_answers)
                            drawable = null;
                        rb.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, drawable, null);
                    } else {
                        if (!question.user_answers) {
                            checkedDrawable = unCheck;
                        }
                        rb.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
                    }
                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    radioGroup.addView(rb, lp);
                }
            } else {
                holder = ViewHolder.get(mContext, convertView, R.layout.pass_through_checkbox_type);
                LinearLayout checkGroup = holder.getView(R.id.passthrough_checkgroup);
                TextView title = holder.getView(R.id.passthrough_checkbox_title);
                View divider = holder.getView(R.id.passthrough_check_divider);
                View bg = holder.getView(R.id.passthrough_check_bg);
                title.setText((position + 1) + "、" + bean.qusetion_title
                        + mContext.getString(R.string.multiple_choice));
                divider.setVisibility(position == getCount() -1 ? View.INVISIBLE: View.VISIBLE);
                if (position == 0) {
                    bg.setBackgroundResource(R.drawable.comment_bg_top);
                } else {
                    bg.setBackgroundColor(Color.WHITE);
                }

                // This rebuilds the checkboxes the same way as the radio branch. Each click
                // toggles only its own option, so any number of options may be selected, including
                // none.
                checkGroup.removeAllViews();
                for(int i = 0; i < bean.qusetionCheckList.size(); i++) {
                    final CaseQusetionCheckBean question = bean.qusetionCheckList.get(i);
                    CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext)
                            .inflate(R.layout.custom_checkbox, null);
                    checkBox.setText(question.question);
                    checkBox.setButtonDrawable(null);
                    checkBox.setEnabled(!bean.is_answer);
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            question.user_answers= !question.user_answers;
                            notifyDataSetChanged();
                        }
                    });

                    // The icons follow the same rule as the radio branch, using the checkbox
                    // drawables in place of the radio ones.
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.correct);
                    Drawable checkedDrawable = mContext.getResources().getDrawable(R.drawable.checkbox_checked);
                    Drawable unCheck = mContext.getResources().getDrawable(R.drawable.checkbox_uncheck);
                    if (bean.is_answer) {
                        if (!question.user_answers) {
                            checkedDrawable = unCheck;
                        }

                        if(!question.ture_answers)
                            drawable = null;
                        checkBox.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, drawable, null);
                    } else {
                        if (!question.user_answers) {
                            checkedDrawable = unCheck;
                        }
                        checkBox.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
                    }

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    checkGroup.addView(checkBox, lp);
                }
            }
            view = holder.getConvertView();
        }
        return view;
    }
}
