/*
 * Shows a course page: a video player sits as the header of an expandable list of course details,
 * with share, favourite and full-screen handling. launch sends users who are not logged in to
 * login instead. init builds the player, title bar, adapter, screen controller and share panel,
 * and registers the activity on the application-wide observable. The first successful load stores
 * mCourseDetail and runs fillViews; later loads only update the adapter. update, initWindow and
 * onDestroy all do nothing about the course until mCourseDetail is set.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.adapter.CourseDetailAdapter;
import com.zalsabex.android.client.adapter.DiscussDetailAdapter;
import com.zalsabex.android.client.bean.CourseDetailBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.discussdetail.DiscussDetailHead;
import com.zalsabex.android.client.download.BreakPointUtil;
import com.zalsabex.android.client.download.DownloadController;
import com.zalsabex.android.client.parser.CourseDetailParser;
import com.zalsabex.android.client.player.BasePlayerActivity;
import com.zalsabex.android.client.player.PlayerLifeListener;
import com.zalsabex.android.client.player.PlayerListView;
import com.zalsabex.android.client.player.PlayerView;
import com.zalsabex.android.client.player.screen.ScreenController;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.ShareLayout;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情页面
 */
public class CourseDetailActivity extends BasePlayerActivity implements Observer{

    private static final String ID = "id";

    private String id;

    private CourseDetailAdapter mAdapter;
    private PlayerListView mListView;
    private DiscussDetailHead mTitleBar;
    private PlayerView mPlayerView;
    private ShareLayout mShareLayout;
    private ScreenController mScreenController;
    private CourseDetailBean mCourseDetail;

    /**
     * A user who is not logged in goes to login, and the course id is not passed on.
     */
    public static void launch(Context context, String id) {
        if(!DataHelper.isLogin()) {
            LoginActivity.launch(context);
        } else {
            Intent intent = new Intent(context, CourseDetailActivity.class);
            intent.putExtra(ID, id);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void init() {
        // This registration is removed in onDestroy; without that, the shared observable would
        // keep referencing a finished activity.
        SkinApplication.getInstance().observable.addObserver(this);
        id = getIntent().getStringExtra(ID);
        // mListView is assigned inline here because the title bar, built two lines below, needs
        // it.
        addPlayerLiftListener(mListView = getViewById(R.id.course_detail_listview));
        mPlayerView = new PlayerView(this);
        mTitleBar = new DiscussDetailHead(getViewById(R.id.course_detail_top), mListView, DiscussDetailHead.TYPE_COURSE);
        // The adapter is created early but attached only in fillViews, after the header and footer
        // have been added.
        mAdapter = new CourseDetailAdapter(this, new DiscussDetailAdapter.DiscussDetailListener() {
            @Override
            public void doZan() {
                requestDetail(true);
            }
        });
        mScreenController = new ScreenController(this);
        //分享相关控件
        mShareLayout = new ShareLayout(getViewById(R.id.share_layout), 2);
        // The share button opens the panel; a back press hides the panel first, see onBackPressed.
        getViewById(R.id.share).setVisibility(View.VISIBLE);
        getViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareLayout.show();
            }
        });
    }


    /**
     * The controller's sensor is opened in onResume and closed in onStop.
     */
    public ScreenController getScreenController() {
        return mScreenController;
    }

    /**
     * Runs on the first successful load. The player view becomes the list header and a footer is
     * added before setAdapter.
     */
    private void fillViews() {
        if(mCourseDetail != null) {
            mShareLayout.setId(mCourseDetail.course.id);
            mTitleBar.setData(mCourseDetail.course, mPlayerView);
            mPlayerView.setVideoInfo(mCourseDetail.course);
            mListView.addHeaderView(mPlayerView.getContainView());
            mListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.comment_list_footer, null));
            mListView.setAdapter(mAdapter);
            mAdapter.setCourseDetail(mCourseDetail);
            // Loops over the group count after setCourseDetail, so every loaded group starts
            // expanded; with 3 groups, expandGroup runs for 0, 1 and 2.
            for(int i=0; i< mAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
            mListView.setGroupIndicator(null);
            // Sensor rotation is turned on only once content exists, which matches initWindow
            // doing nothing while mCourseDetail is null.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    protected void requestData() {
        // Also the error page's retry: once the views are filled, only the data is reloaded.
        requestDetail(mCourseDetail != null);
    }

    /**
     * refresh false shows the loading view and ends in fillViews; true just hands new data to the
     * adapter. No disk cache is set on this request.
     */
    private void requestDetail(final boolean refresh) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("uid", DataHelper.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!refresh) {
            showLoading();
        }
        new HttpRequest<CourseDetailBean>()
            .setUrl("71")
            .addPostParam("params", params.toString())
            .setParser(new CourseDetailParser())
            .setCallback(new SimpleResponse<CourseDetailBean>() {
                @Override
                public void onNetworkResponse(VolleyRequest<CourseDetailBean> request, CourseDetailBean response,
                        DataHull dataHull, VolleyResponse.NetworkResponseState state) {
                    hideLoading();
                    dismissLoadingDialog();
                    // Only the SUCCESS state counts; any other network state shows the error view.
                    if (state == VolleyResponse.NetworkResponseState.SUCCESS) {
                        // Stored before branching, so update, initWindow and onDestroy see the
                        // newest details.
                        mCourseDetail = response;
                        if(refresh) {
                            mAdapter.setCourseDetail(mCourseDetail);
                        } else {
                            fillViews();
                        }
                    } else {
                        showError(false);
                    }
                }
            }).add();
    }

    /**
     * Reacts to favourite changes broadcast on the shared observable and ignores every other kind
     * of notification.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Until the details have loaded there is nothing to update; the load brings the state.
        if(data instanceof DiscussDetailHead.NotifyFavChange && mCourseDetail != null) {
            DiscussDetailHead.NotifyFavChange change = (DiscussDetailHead.NotifyFavChange) data;
            // The model is updated first, then the title bar is redrawn from it.
            mCourseDetail.course.collect = change.collect;
            mTitleBar.updateFavStatus(mCourseDetail.course.collect);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            requestDetail(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScreenController.openSensor();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mScreenController.closeSensor();
    }

    /**
     * An open share panel consumes the back press; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if(mShareLayout.isShowing()) {
            mShareLayout.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinApplication.getInstance().observable.deleteObserver(this);
        // Detaches the callback of the download record for this course's video URL, so the
        // download controller's singleton no longer calls into this screen.
        if(mCourseDetail != null) {
            BreakPointUtil bUtil = DownloadController.getInstance().getBreakPointUtil(mCourseDetail.course.vurl);
            if(bUtil != null) {
                bUtil.setCallBack(null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initWindow();
    }

    /**
     * Landscape hides the title bar, goes full screen and disables the list; portrait reverses all
     * three. Then every player lifecycle listener is told about the change.
     */
    private void initWindow() {
        if(mCourseDetail != null) {
            if (Utils.isLandscape()) {
                mTitleBar.hide();
                Utils.fullScreen(CourseDetailActivity.this);
                mListView.setEnabled(false);
            } else {
                mTitleBar.show();
                Utils.cancelFullScreen(CourseDetailActivity.this);
                mListView.setEnabled(true);
            }
            for (PlayerLifeListener listener : mPlayerListenerList) {
                listener.onScreenChange();
            }
        }
    }

    /**
     * In landscape the first back press turns the screen to portrait and is consumed. Repeats from
     * a held key and all other keys fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(Utils.isLandscape()) {
                Utils.screenPortrait(CourseDetailActivity.this);
                handle = true;
            }
        }
        if(!handle) {
            handle = super.onKeyDown(keyCode, event);
        }
        return  handle;
    }

    @Override
    public String getActivityName() {
        return CourseDetailActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
