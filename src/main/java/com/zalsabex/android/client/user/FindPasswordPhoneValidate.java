/*
 * Handles the first phone step of password recovery: it requests an SMS-style code for a number,
 * then checks the code. The get-code button posts the number to endpoint "14". Only on success
 * does it start a 60-second countdown on the button, and taps are ignored while that countdown
 * runs. The submit button posts the number and code to endpoint "15". On success it asks the
 * parent FindPasswordPhoneFrame to move on to the confirm step. Any failure shows the server's
 * message.
 */
package com.zalsabex.android.client.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.ForgetPasswordBean;
import com.zalsabex.android.client.parser.ForgetPasswordParser;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordPhoneValidate extends LinearLayout implements View.OnClickListener{
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mGetCodeBtn;
    private CountDownUtils countDownUtils;
    private FindPasswordPhoneFrame mFrame;

    public FindPasswordPhoneValidate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init(){
        mPhoneEdit = findViewById(R.id.find_password_phone_num);
        mCodeEdit = findViewById(R.id.find_password_phone_idcode);

        mGetCodeBtn = findViewById(R.id.find_password_phone_get_idcode);
        mGetCodeBtn.setOnClickListener(this);
        findViewById(R.id.find_password_phone_btn).setOnClickListener(this);

        // The button's label at inflation is kept as the text stop() puts back once the countdown
        // ends.
        countDownUtils = new CountDownUtils(mGetCodeBtn,mGetCodeBtn.getText().toString());
    }

    public void setFrame(FindPasswordPhoneFrame frame){
        mFrame = frame;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.find_password_phone_get_idcode){
            // Blocks repeated code requests: from the first tick until stop() the counter is below
            // 60, so taps return here.
            if(countDownUtils.isCountDowning()){
                return;
            }
            if(checkValue(mPhoneEdit)){
                requestIdCode();
            }
        }else if(v.getId() == R.id.find_password_phone_btn){
            // && stops at the first empty field, so at most one "please input" toast appears per
            // tap.
            if(checkValue(mPhoneEdit) && checkValue(mCodeEdit)){
                requestValidate();
            }
        }
    }

    private boolean checkValue(EditText editText) {
        boolean isValue = false;
        if (TextUtils.isEmpty(editText.getText())) {
            ToastUtils.showToast(String.format(SkinApplication.getInstance().getString(R.string.please_input), editText.getHint()));
        } else {
            isValue = true;
        }
        return isValue;
    }

    private void requestIdCode(){
        ((BaseActivity)getContext()).showLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", mPhoneEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No request type is set here, so HttpRequest's default manner applies, unlike the
        // NETWORK_ONLY calls below.
        new HttpRequest<ForgetPasswordBean>().setUrl("14")
                .addPostParam("params", jsonObject.toString())
                .setParser(new ForgetPasswordParser())
                .setCallback(new SimpleResponse<ForgetPasswordBean>() {
                    @Override
                    public void onNetworkResponse(VolleyRequest<ForgetPasswordBean> request, ForgetPasswordBean result, DataHull networkDataHull, VolleyResponse.NetworkResponseState state) {
                        ((BaseActivity)getContext()).dismissLoadingDialog();
                        if(state == VolleyResponse.NetworkResponseState.SUCCESS){
                            LogInfo.log("skin","requestIdCode success");
                            // The countdown starts only after the server accepts, so a failed
                            // request leaves the button usable at once.
                            countDownUtils.start();
                        }else{
                            if(result != null){
                                // Joins the error message and the parsed result with a comma when
                                // a bean was parsed; otherwise only the error message is shown.
                                ToastUtils.showToast(networkDataHull.errorMsg+","+result.result);
                            }else{
                                ToastUtils.showToast(networkDataHull.errorMsg);
                            }
                        }
                    }
                }).add();
    }

    private void requestValidate(){
        ((BaseActivity)getContext()).showLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", mPhoneEdit.getText().toString());
            jsonObject.put("code",mCodeEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpRequest<ForgetPasswordBean>().setUrl("15")
                .addPostParam("params", jsonObject.toString())
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new ForgetPasswordParser())
                .setCallback(new SimpleResponse<ForgetPasswordBean>(){
                    @Override
                    public void onNetworkResponse(VolleyRequest<ForgetPasswordBean> request, ForgetPasswordBean result, DataHull networkDataHull, VolleyResponse.NetworkResponseState state) {
                        ((BaseActivity)getContext()).dismissLoadingDialog();
                        if(state == VolleyResponse.NetworkResponseState.SUCCESS){
                            // mFrame is set only by a parent FindPasswordPhoneFrame; without one,
                            // a successful check changes nothing on screen.
                            if(mFrame != null){
                                // The number is read from the field when the response arrives, so
                                // an edit made while the request was pending is what gets passed
                                // on.
                                mFrame.showConfirmView(mPhoneEdit.getText().toString());
                            }
                        }else{
                            if(result != null){
                                ToastUtils.showToast(networkDataHull.errorMsg+","+result.result);
                            }else{
                                ToastUtils.showToast(networkDataHull.errorMsg);
                            }
                        }
                    }
                })
        .add();
    }

    /**
     * Stopping removes queued handler messages, so no tick touches the button after the host is
     * torn down.
     */
    public void onDestory(){
        if(countDownUtils != null){
            countDownUtils.stop();
        }
    }
}
