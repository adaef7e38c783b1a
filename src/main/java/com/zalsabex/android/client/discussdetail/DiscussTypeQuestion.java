/*
 * Builds the view for one quiz-type discussion item: a title marked single or multiple choice, one
 * option view per entry in qusetionCheckList, and a submit button. Option clicks change the
 * user_answers flags on the shared bean objects and ask the outer expandable-list adapter to
 * refresh, so the selection lives in the beans rather than in the widgets. Submitting turns the
 * chosen options into a string of 1-based indexes and posts it with the case, item and user ids.
 * On success it asks DiscussDetailActivity to reload the detail. Once the bean reports is_answer,
 * all inputs are disabled and the correct options are marked.
 */
package com.zalsabex.android.client.discussdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.bean.CaseAnswerBean;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.parser.CaseAnswerParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussTypeQuestion {
    
    private View mContainView;
    private Context mContext;
    private CaseDetailBean mDetail;
    /**
     * May be null; each click handler checks for null before notifying it.
     */
    private BaseExpandableListAdapter mAdapter; 

    public DiscussTypeQuestion(Context context, BaseExpandableListAdapter adapter, CaseDetailBean detail, CaseDetailBean.DateDiscussBean bean){
        mContext = context;
        mAdapter = adapter;
        mDetail = detail;
        mContainView = LayoutInflater.from(mContext).inflate(R.layout.layout_discuss_detail_question, null);
        
        init(bean);
    }
    
    public View getContainView(){
        return mContainView;
    }
    
    private void init(final CaseDetailBean.DateDiscussBean bean){
        if(null != bean){
            TextView title = ((TextView)mContainView.findViewById(R.id.discuss_question_title));
            // Any check value other than 1 gets the multiple-choice label, while options are built
            // below only for 1 and 2.
            if(bean.check == 1){
                title.setText(bean.qusetion_title + mContext.getString(R.string.single_choice));
            }else{
                title.setText(bean.qusetion_title + mContext.getString(R.string.multiple_choice));
            }
            
            View answer = mContainView.findViewById(R.id.answer_btn);
            // Once is_answer is set, the button shows as submitted and it and every option below
            // are disabled, so an answer is sent once.
            answer.setBackgroundResource(bean.is_answer ? R.drawable.submited : R.drawable.answer);
            answer.setEnabled(!bean.is_answer);
            answer.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					requestAnswer(bean);
				}});
            
            RadioGroup radioGroup = mContainView.findViewById(R.id.discuss_question_radiogroup);
            LinearLayout checkGroup = mContainView.findViewById(R.id.discuss_question_checkgroup);
            // Both groups are emptied first, so only the options built below appear.
            radioGroup.removeAllViews();
            checkGroup.removeAllViews();
            
            if(bean.check == 1){
                for(int i = 0; i < bean.qusetionCheckList.size(); i++){
                    final CaseDetailBean.CaseQusetionCheckBean question = bean.qusetionCheckList.get(i);
                    // The default button graphic is removed; the left compound drawable chosen
                    // below shows the checked state instead.
                    RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.custom_radiobutton, null);
                    rb.setText(question.question);
                    rb.setChecked(question.user_answers);
                    rb.setButtonDrawable(null);
                    rb.setEnabled(!bean.is_answer);
                    rb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A click on the option already chosen does nothing, so a
							// single-choice answer can't be cleared back to none. Picking another
							// option sets its flag and clears the flag on every other option.
							if(!question.user_answers){
								question.user_answers = !question.user_answers;
								for (CaseDetailBean.CaseQusetionCheckBean q: bean.qusetionCheckList) {
									if (q != question)
										q.user_answers = false;
								}
								// Drawables are picked only while options are built, so this click
								// changes the beans and leaves the visible update to the adapter
								// refresh.
								if (mAdapter != null)
									mAdapter.notifyDataSetChanged();
							}
						}});
                    
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.correct);
                    Drawable checkedDrawable = mContext.getResources().getDrawable(R.drawable.radiobutton_checked);
                    Drawable unCheck = mContext.getResources().getDrawable(R.drawable.radiobutton_uncheck);
                    // After submission, a correct marker goes on the right of each true answer,
                    // beside the user's own check state on the left; before submission, only the
                    // check state shows.
                    if(bean.is_answer){
                        checkedDrawable = question.user_answers ? checkedDrawable : unCheck;
                        drawable = question.ture_answers ? drawable : null;
                        rb.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null ,drawable, null);
                    }else{
                        checkedDrawable = question.user_answers ? checkedDrawable : unCheck;
                        rb.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
                    }
                    RadioGroup.LayoutParams lp  = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    radioGroup.addView(rb, lp);
                }
            }else if(bean.check == 2){
                for(int i = 0; i < bean.qusetionCheckList.size(); i++){
                    final CaseDetailBean.CaseQusetionCheckBean question = bean.qusetionCheckList.get(i);
                    CheckBox checkBox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.custom_checkbox, null);
                    checkBox.setText(question.question);
                    checkBox.setButtonDrawable(null);
                    checkBox.setEnabled(!bean.is_answer);
                    checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// In multiple choice a click flips only this option; the others keep
							// their flags.
							question.user_answers = !question.user_answers;
							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}});
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.correct);
                    Drawable checkedDrawable = mContext.getResources().getDrawable(R.drawable.checkbox_checked);
                    Drawable unCheck = mContext.getResources().getDrawable(R.drawable.checkbox_uncheck);
                    if(bean.is_answer){
                        checkedDrawable = question.user_answers ? checkedDrawable : unCheck;
                        drawable = question.ture_answers ? drawable : null;
                        checkBox.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null ,drawable, null);
                    }else{
                        checkedDrawable = question.user_answers ? checkedDrawable : unCheck;
                        checkBox.setCompoundDrawablesWithIntrinsicBounds(checkedDrawable, null, null, null);
                    }
                    LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    checkGroup.addView(checkBox, lp);
                }
              
            }
            
        }
        
    }

    private void requestAnswer(final CaseDetailBean.DateDiscussBean bean) {
    	String questionAnswer;
    	String answer = "";
    	questionAnswer = "";
		// Each chosen option adds its 1-based position and a comma; choosing the first and third
		// options gives "1,3,".
		for (int i = 0; i < bean.qusetionCheckList.size(); i++) {
			CaseDetailBean.CaseQusetionCheckBean question = bean.qusetionCheckList.get(i);
			if (question.user_answers)
				questionAnswer += (i + 1) + ",";
		}
		// With nothing chosen, a toast is shown and the method returns before any loading dialog
		// or request.
		if (TextUtils.isEmpty(questionAnswer)) {
			ToastUtils.showToast(R.string.pass_through_select_answer);
			return;
		}
		// Drops the trailing comma, so "1,3," becomes "1,3".
		questionAnswer = questionAnswer.substring(0, questionAnswer.length() - 1);
		// A "|" is appended here and trimmed off again below, so choose is sent as "1,3".
		answer += questionAnswer + "|";

		if (TextUtils.isEmpty(answer)) {
			ToastUtils.showToast(R.string.pass_through_select_answer);
			return;
		}

		answer = answer.substring(0, answer.length() - 1);
		JSONObject object = new JSONObject();
		try {
			// pid is the case id taken from the whole detail; tid is the id of this discussion
			// item.
			object.put("pid", mDetail.mcase.id);
			object.put("tid", bean.id);
			object.put("uid",  DataHelper.getUid());
			object.put("choose", answer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((BaseActivity) mContext).showLoadingDialog();
		new HttpRequest<CaseAnswerBean>().setUrl("57").addPostParam("params", object.toString())
           .setParser(new CaseAnswerParser()).setCallback(new SimpleResponse<CaseAnswerBean>(){
        	   
			@Override
			public void onNetworkResponse(VolleyRequest<CaseAnswerBean> request, CaseAnswerBean result,
					DataHull hull, VolleyResponse.NetworkResponseState state) {
				// On success the loading dialog is not dismissed here, and a detail reload is
				// requested only when the context is a DiscussDetailActivity.
				if(state == VolleyResponse.NetworkResponseState.SUCCESS){
					if(mContext instanceof DiscussDetailActivity){
						((DiscussDetailActivity)mContext).requestDetail(true);
					}
				}else{
					((BaseActivity)mContext).dismissLoadingDialog();
					// The server's result message is shown when present; a null result or empty
					// message falls back to the error message in hull.
					if (result != null && !TextUtils.isEmpty(result.result))
                        ToastUtils.showToast(result.result);
                    else
                    	ToastUtils.showToast(hull.errorMsg);
				}
			}}).add();
	}
}
