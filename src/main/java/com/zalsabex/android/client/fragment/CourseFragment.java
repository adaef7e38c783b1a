/*
 * Course list screen. It posts the user's uid as JSON, caches the response on disk under
 * "courseList", and fills an expandable list whose open groups follow each group bean's isExpand
 * flag. It counts unread course markers from getTotalRed and tells MainActivity to hide its red
 * dot once clicks bring that count to zero. Each time the fragment is shown, only the first group
 * is left expanded.
 */
package com.zalsabex.android.client.fragment;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.activity.MainActivity;
import com.zalsabex.android.client.adapter.CourseAdapter;
import com.zalsabex.android.client.bean.CourseListBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.parser.CourseListParser;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.view.PullToRefreshExpandableListView;
import com.zalsabex.android.client.view.PullToRefreshListView;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表页
 */
public class CourseFragment extends BaseFragment {
    public static final String TAG = "course";
    private PullToRefreshExpandableListView mListView;
    private CourseAdapter mAdapter;
    private CourseListBean mCourseList;
    /**
     * Reset from getTotalRed on every successful load and lowered by one on each clickRed.
     */
    public int mNewCourseCount;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void init() {
        // Works because BaseFragment calls init after mLoadingLayout is built.
        mListView = getViewById(R.id.course_listview);
        mListView.setScrollingCacheEnabled(false);
        mListView.setAdapter(mAdapter = new CourseAdapter(mContext, new CourseAdapter.ExpandListener() {
            @Override
            public void expand(CourseListBean courseListBean) {
                // Re-applies open and closed groups from the bean flags after the adapter changes
                // them.
                updateListView(courseListBean);
            }

            @Override
            public void clickRed() {
                mNewCourseCount--;
                // Fires only on the exact step to zero, e.g. a count of 2 hides the dot on the
                // second click; further clicks push it below zero and do nothing.
                if (mNewCourseCount == 0 && mContext instanceof MainActivity) {
                    ((MainActivity) mContext).hideCourseRedDot();
                }
            }
        }));
        mListView.setonRefreshListener(new PullToRefreshListView.SimpleOnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh skips the full-page loading state and uses the list's own
                // indicator.
                requestCourseList(true);
            }
        });
    }

    @Override
    protected void requestData() {
        requestCourseList(false);
    }

    private void requestCourseList(boolean isPullRefresh) {
        // A first load or retry shows the loading overlay; a pull refresh leaves the current
        // content visible.
        if (!isPullRefresh) {
            showLoading();
        }

        JSONObject params = new JSONObject();
        try {
            // If adding the uid fails, the request is still sent without it.
            params.put("uid", DataHelper.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest<CourseListBean>().setUrl("78").addPostParam("params", params.toString()).setParser(new CourseListParser())
                .setCache(new VolleyDiskCache("courseList")).setCallback(new SimpleResponse<CourseListBean>() {
                    @Override
                    public void onResponse(VolleyRequest<CourseListBean> request, CourseListBean result, DataHull hull, boolean success) {
                        // The loading state is closed first on every outcome, whether success or
                        // failure.
                        finish();
                        if (isPullRefresh) {
                            mListView.onRefreshComplete(true);
                        }
                        // On success the result is stored for onShow, the count is reset, and the
                        // adapter and expansion are refreshed.
                        if (success) {
                            mCourseList = result;
                            mNewCourseCount = result.getTotalRed();
                            mAdapter.setCourseList(result);
                            updateListView(result);
                        } else {
                            // A failed pull refresh keeps the old list on screen; only a full load
                            // shows the error page.
                            if (!isPullRefresh) {
                                showError(true);
                            }
                        }
                    }
                }).add();
    }

    private void updateListView(CourseListBean result) {
        // Iterates over the adapter's group count; an index with no bean in result is collapsed,
        // e.g. 3 adapter groups with 2 beans collapses group 2.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            CourseListBean.CourseGroupBean groupBean = BaseTypeUtils.getElementFromList(result.groupList, i);
            if (groupBean != null && groupBean.isExpand) {
                mListView.expandGroup(i);
            } else {
                mListView.collapseGroup(i);
            }
        }
        // Clears the default group indicator after every expansion pass.
        mListView.setGroupIndicator(null);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Before onCreateView finishes, the list and adapter do not exist yet.
        if (!mIsPrepared) {
            return;
        }
        if (mCourseList == null || mAdapter.isEmpty()) {
            return;
        }

        for (int i = 0; i < mCourseList.groupList.size(); i++) {
            CourseListBean.CourseGroupBean groupBean = BaseTypeUtils.getElementFromList(mCourseList.groupList, i);
            if (groupBean != null) {
                // Updates the stored beans, e.g. groups A, B and C become open, closed and closed,
                // so later expand callbacks see this state.
                groupBean.isExpand = i == 0 ? true : false;
            }
        }

        // Same pass as updateListView, but applied to the stored mCourseList.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            CourseListBean.CourseGroupBean groupBean = BaseTypeUtils.getElementFromList(mCourseList.groupList, i);
            if (groupBean != null && groupBean.isExpand) {
                mListView.expandGroup(i);
            } else {
                mListView.collapseGroup(i);
            }
        }
        mListView.setGroupIndicator(null);
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public int getContainerId() {
        return R.id.main_content;
    }
}
