/*
 * Hosts the app's four main tabs (home, discuss, course and mine) as fragments switched by one
 * RadioGroup, and sets the header title and height for each tab. init wires the views, registers
 * this activity as the group's listener, and sends an unread-message request that drives the
 * course red dot. For logged-in users it also sends a second request whose reply is ignored. Tab
 * selection made by a tap, by requestData or by changeTab runs through onCheckedChanged, which
 * records the showing tab in mLastTab. The mine tab needs a login, so it opens LoginActivity, and
 * onActivityResult either completes that switch or restores mLastTab.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.DoActionBean;
import com.zalsabex.android.client.bean.UnReadMessageBean;
import com.zalsabex.android.client.fragment.CourseFragment;
import com.zalsabex.android.client.fragment.DiscussFragment;
import com.zalsabex.android.client.fragment.HomeFragment;
import com.zalsabex.android.client.fragment.MineFragment;
import com.zalsabex.android.client.parser.NoResultParser;
import com.zalsabex.android.client.parser.UnReadMessageParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request code that marks the login screen started from the mine tab; onActivityResult ignores
     * results carrying any other code.
     */
    private static final int MAIN_LOGIN_REQUEST_CODE = 10000;
    /**
     * 首页TAB
     */
    private HomeFragment mHomeFragment = new HomeFragment();
    /**
     * 我的
     */
    private MineFragment mMineFragment = new MineFragment();
    /**
     * 讨论
     */
    private DiscussFragment mDiscussFragment = new DiscussFragment();
    /**
     * 课程
     */
    private CourseFragment mCourseFragment = new CourseFragment();
    /**
     * 记录点击“我的”TAB之前的TAB
     */
    private int mLastTab = 1;
    /**
     * 上次点击返回键的时间
     */
    private long mLastBackTime;
    /**
     * Red dot views; mDotCourse is toggled by the unread-message reply and hidden by the public
     * hideCourseRedDot.
     */
    private View mDotDiscuss, mDotCourse;
    /**
     * Header bar whose layout height onCheckedChanged sets to 38dp, or to 48dp while the discuss
     * tab is selected.
     */
    private View mNav;
    private TextView mNavHomeTitle;
    private View mDiscussTab;

    @Override
    protected int getContentId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    /**
     * Once init has registered the group listener, checking the home button fires
     * onCheckedChanged, so the first fragment is shown by the same code as a user tap.
     */
    @Override
    protected void requestData() {
        ((RadioButton) this.findViewById(R.id.rb_home)).setChecked(true);
    }

    @Override
    protected void init() {
        mNav = getViewById(R.id.main_nav);
        mNavHomeTitle = getViewById(R.id.nav_home_title);
        mDiscussTab = getViewById(R.id.nav_discuss_tab);
        mDotDiscuss = getViewById(R.id.reddot_discuss);
        mDotCourse = getViewById(R.id.reddot_course);
        final RadioGroup rg = this.findViewById(R.id.main_rg);
        rg.setOnCheckedChangeListener(this);

        requestUnReadMessage();
        resetAdStatue();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogInfo.log("life", "mainactivity onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogInfo.log("life", "mainactivity onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogInfo.log("life", "mainactivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogInfo.log("life", "mainactivity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogInfo.log("life", "mainactivity onStop");
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 切换TAB
     */
    public void changeTab(final int tab) {
        // Numbers follow mLastTab: 1 is home, 2 discuss, 3 course, and every other value selects
        // mine, so changeTab(0) and changeTab(4) both open mine, or the login screen when logged
        // out. If the target button is already checked, setChecked fires no change event and
        // nothing is redrawn.
        if (tab == 1) {
            ((RadioButton) getViewById(R.id.rb_home)).setChecked(true);
        } else if (tab == 2) {
            ((RadioButton) getViewById(R.id.rb_discuss)).setChecked(true);
        } else if (tab == 3) {
            ((RadioButton) getViewById(R.id.rb_course)).setChecked(true);
        } else {
            ((RadioButton) getViewById(R.id.rb_mine)).setChecked(true);
        }
    }

    public void hideCourseRedDot() {
        mDotCourse.setVisibility(View.GONE);
    }

    private void requestUnReadMessage() {
        // The uid goes inside a JSON object sent as the single POST field "params"; a
        // JSONException is only printed, and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", DataHelper.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest<UnReadMessageBean>()
                .setUrl("80")
                .addPostParam("params", jsonObject.toString())
                .setParser(new UnReadMessageParser())
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .setCallback(new SimpleResponse<UnReadMessageBean>() {
                    @Override
                    public void onResponse(VolleyRequest<UnReadMessageBean> request, UnReadMessageBean response, DataHull dataHull, boolean success) {
                        // The flag means success: the dot changes only then. Otherwise it keeps
                        // its current visibility.
                        if (success)
                            mDotCourse.setVisibility(response.red ? View.VISIBLE : View.GONE);
                    }
                }).add();
    }

    /**
     * Runs only for a logged-in user and posts the uid the same way as requestUnReadMessage; its
     * callback overrides nothing, so the reply has no effect on this screen.
     */
    private void resetAdStatue() {
        if (DataHelper.isLogin()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", DataHelper.getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpRequest<DoActionBean>()
                    .setUrl("43")
                    .addPostParam("params", jsonObject.toString())
                    .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                    .setParser(new NoResultParser())
                    .setCallback(new SimpleResponse<DoActionBean>() {
                    }).add();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Header height and the discuss sub-tab are reset first, so only the discuss case has to
        // override them and every other tab gets the 38dp header.
        mNav.getLayoutParams().height = Utils.dipToPx(38f);
        mDiscussTab.setVisibility(View.GONE);
        switch (checkedId) {
            case R.id.rb_home:
                mNavHomeTitle.setText(R.string.app_name);
                mNavHomeTitle.setVisibility(View.VISIBLE);
                showFragmentIfNeeded(mHomeFragment);
                mLastTab = 1;
                break;
            case R.id.rb_discuss:
                mNav.getLayoutParams().height = Utils.dipToPx(48f);
                mDiscussTab.setVisibility(View.VISIBLE);
                mNavHomeTitle.setVisibility(View.GONE);
                showFragmentIfNeeded(mDiscussFragment);
                mLastTab = 2;
                break;
            case R.id.rb_course:
                mNavHomeTitle.setText(R.string.course);
                mNavHomeTitle.setVisibility(View.VISIBLE);
                showFragmentIfNeeded(mCourseFragment);
                mLastTab = 3;
                break;
            case R.id.rb_mine:
                // When logged out, the switch stops here. The mine button stays checked while the
                // previous fragment stays visible, and mLastTab keeps the tab the user came from
                // so onActivityResult can restore it.
                if (!DataHelper.isLogin()) {
                    mChangeToMineTab = true;
                    LoginActivity.launch(this, MAIN_LOGIN_REQUEST_CODE);
                    break;
                }
                mNavHomeTitle.setText(R.string.mine);
                mNavHomeTitle.setVisibility(View.VISIBLE);
                showFragmentIfNeeded(mMineFragment);
                mLastTab = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Set only when the mine tab was tapped while logged out; onActivityResult reads it after a
     * successful login to finish that switch, clearing it first.
     */
    private boolean mChangeToMineTab;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAIN_LOGIN_REQUEST_CODE) {// 登录
            if (resultCode == RESULT_OK) {
                if (mChangeToMineTab) {
                    mChangeToMineTab = false;
                    // Called directly because rb_mine is already checked, so setting it again
                    // would fire no change event; now that the user is logged in, this run reaches
                    // the mine fragment and sets mLastTab to 4.
                    onCheckedChanged(findViewById(R.id.main_rg), R.id.rb_mine);
                }
            } else {
                // Any result other than RESULT_OK lands here. For example, with mLastTab 3 this
                // checks rb_course, which fires onCheckedChanged and shows the course tab again in
                // place of the checked mine button.
                changeTab(mLastTab);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back press is timed. A press at 5000 ms shows the hint and
        // stores the time; a second press at 5600 ms (600 < 1000) goes to super for normal back
        // handling, while one at 6200 ms (1200) shows the hint again and restarts the window.
        // Auto-repeat events skip this check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - mLastBackTime < 1000L) {// 如果一秒内再次点击返回键，则退出程序
                return super.onKeyDown(keyCode, event);
            } else {
                mLastBackTime = System.currentTimeMillis();
                ToastUtils.showToast(R.string.exit_detain);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.cancel();
        fixInputMethodManagerLeak(this);
    }

    @Override
    public String[] getAllFragmentTags() {
        return new String[]{"home", "discuss", "course", "mine"};
    }

    @Override
    public String getActivityName() {
        return MainActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
