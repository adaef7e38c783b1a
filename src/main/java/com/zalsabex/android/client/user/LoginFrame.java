/*
 * Login form: it checks that the username and password are not empty and then posts them as JSON
 * to endpoint "22". The response is cached on disk under a key made from the credentials. A cached
 * result counts only when it has a non-empty uid. On success the account and password are added to
 * the returned UserInfo and stored through DataHelper, and the host activity finishes with
 * RESULT_OK. The forget link opens FindPasswordActivity. The keyboard opens for the username field
 * on inflation and closes when the frame is set to GONE.
 */
package com.zalsabex.android.client.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.FindPasswordActivity;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.parser.LoginParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.MD5;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFrame extends LinearLayout implements View.OnClickListener{
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    private View mForgetView;
    private View mLoginBtn;
    /**
     * Kept from the constructor for launching the recovery screen and formatting toast text.
     */
    private Context mContext;

    public LoginFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUserNameEdit = findViewById(R.id.login_username_edit);
        mPasswordEdit = findViewById(R.id.login_password_edit);
        mForgetView = findViewById(R.id.login_forget);
        mLoginBtn = findViewById(R.id.login_btn);

        mForgetView.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        // Runs once the children are found, so the username field gets the keyboard as soon as the
        // form is built.
        Utils.showSoftInput(mUserNameEdit);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE closes the keyboard; INVISIBLE and VISIBLE leave it as it is.
        if(visibility == GONE){
            Utils.hideSoftInput(mUserNameEdit);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_forget:
                FindPasswordActivity.launch(mContext);
                break;
            case R.id.login_btn:
                // && stops at the first empty field, so only one toast is shown per tap.
                if(checkValue(mUserNameEdit) && checkValue(mPasswordEdit)){
                    login();
                }
                break;
        }
    }

    private boolean checkValue(EditText editText) {
        boolean checkValue = false;
        if (TextUtils.isEmpty(editText.getText())) {
            ToastUtils.showToast(String.format(mContext.getString(R.string.please_input), editText.getHint()));
        } else {
            checkValue = true;
        }
        return checkValue;
    }

    private void login(){
        ((BaseActivity)getContext()).showLoadingDialog();
        String userName = mUserNameEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username",userName);
            jsonObject.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each username and password pair gets its own cache entry, e.g. "alice" and "pw1" use a
        // different key from "alice" and "pw2".
        new HttpRequest<UserInfo>().setUrl("22")
                .addPostParam("params",jsonObject.toString())
                .setParser(new LoginParser())
                // the password reaches the cache file's name only as a digest
                .setCache(new VolleyDiskCache("login_"+MD5.MD5Encode(userName+"_"+password)))
                .setCacheValidateListener(new VolleyRequest.OnPreAddCacheValidateListener<UserInfo>() {
                    @Override
                    public boolean isDataAvailable(UserInfo data) {
                        // A cached UserInfo with a null or empty uid is rejected, so a bad
                        // response is never treated as a login.
                        return !TextUtils.isEmpty(data.uid);
                    }
                }).setCallback(new SimpleResponse<UserInfo>(){
            @Override
            public void onResponse(VolleyRequest<UserInfo> request, UserInfo result, DataHull dataHull, boolean success) {
                ((BaseActivity)getContext()).dismissLoadingDialog();
                if(success){
                    LogInfo.log("skin","login success："+result.uid);
                    // The stored UserInfo gets the credentials as they are in the fields at
                    // response time, not at request time.
                    result.account = mUserNameEdit.getText().toString();
                    result.psd = mPasswordEdit.getText().toString();
                    DataHelper.setUserInfo(result);
                    ((BaseActivity)getContext()).setResult(Activity.RESULT_OK);
                    ((BaseActivity)getContext()).finish();
                }else{
                    // When no network data hull is attached, a failure ends silently with no
                    // toast.
                    if(request.mNetWorkDataHull != null){
                        ToastUtils.showToast(request.mNetWorkDataHull.errorMsg);
                    }
                }
            }
        }).add();

    }
}
