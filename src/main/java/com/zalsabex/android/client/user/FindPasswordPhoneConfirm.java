/*
 * Handles the second phone step of password recovery, where the user sets a new password. The
 * parent frame hands in the verified phone number through setPhone. The button checks that the new
 * password is not empty and that it matches the confirmation. It then posts the number and both
 * fields to endpoint "16". On success it tells a hosting FindPasswordActivity, and on failure it
 * shows a toast.
 */
package com.zalsabex.android.client.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.FindPasswordActivity;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.ForgetPasswordBean;
import com.zalsabex.android.client.parser.ForgetPasswordParser;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordPhoneConfirm extends LinearLayout implements View.OnClickListener{
    private EditText mPasswordEdit;
    private EditText mConfirmPasswordEdit;
    /**
     * Filled by FindPasswordPhoneFrame.showConfirmView before this view is shown; if it is still
     * null, org.json's put drops the "tel" key from the request.
     */
    private String mPhone;
    public FindPasswordPhoneConfirm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so lookups done in the constructor
        // would return null.
        init();
    }

    private void init(){
        mPasswordEdit = findViewById(R.id.find_password_phone_newnum);
        mConfirmPasswordEdit = findViewById(R.id.find_password_phone_confirm_newnum);

        findViewById(R.id.find_password_phone_newnum_btn).setOnClickListener(this);
    }

    public void setPhone(String phone){
        mPhone = phone;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.find_password_phone_newnum_btn){
            // Only the first field is checked for emptiness; an empty confirmation fails the
            // comparison below instead.
            if(checkValue(mPasswordEdit)){
                // TextUtils.equals compares the two Editables by content, e.g. "abc" against "abc"
                // is equal even though they are different objects.
                if(TextUtils.equals(mConfirmPasswordEdit.getText(),mPasswordEdit.getText())){
                    requestModifyPassword();
                }else{
                    ToastUtils.showToast(R.string.confirm_password_error);
                    // Only the confirmation is cleared, so the user keeps the first entry and just
                    // retypes the second.
                    mConfirmPasswordEdit.setText("");
                }
            }
        }
    }

    private boolean checkValue(EditText editText) {
        boolean checkValue = false;
        if (TextUtils.isEmpty(editText.getText())) {
            // The field's hint fills the please_input format, so the toast names the empty field.
            ToastUtils.showToast(String.format(SkinApplication.getInstance().getString(R.string.please_input), editText.getHint()));
        } else {
            checkValue = true;
        }
        return checkValue;
    }

    private void requestModifyPassword(){
        ((BaseActivity)getContext()).showLoadingDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tel", mPhone);
            jsonObject.put("password", mPasswordEdit.getText().toString());
            jsonObject.put("re_password", mConfirmPasswordEdit.getText().toString());
        } catch (JSONException e) {
            // The request is still sent with whatever keys were put before the exception.
            e.printStackTrace();
        }

        // The whole body is one form parameter, "params", holding the JSON text, and it is sent
        // with the NETWORK_ONLY manner.
        new HttpRequest<ForgetPasswordBean>().setUrl("16")
                .addPostParam("params", jsonObject.toString())
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setParser(new ForgetPasswordParser())
                .setCallback(new SimpleResponse<ForgetPasswordBean>(){
                    @Override
                    public void onNetworkResponse(VolleyRequest<ForgetPasswordBean> request, ForgetPasswordBean result, DataHull networkDataHull, VolleyResponse.NetworkResponseState state) {
                        ((BaseActivity)getContext()).dismissLoadingDialog();
                        if(state == VolleyResponse.NetworkResponseState.SUCCESS){
                            // If the host is not a FindPasswordActivity, a success has no visible
                            // effect.
                            if(getContext() instanceof FindPasswordActivity){
                                ((FindPasswordActivity)getContext()).mofifySuccess();
                            }
                        }else{
                            if(result != null){
                                // Joins the error message and the parsed result with a comma, e.g.
                                // "failed,expired".
                                ToastUtils.showToast(networkDataHull.errorMsg+","+result.result);
                            }else{
                                ToastUtils.showToast(networkDataHull.errorMsg);
                            }
                        }
                    }
                }).add();
    }
}
