/*
 * Lists all comments on a course with the same load-then-refresh flow as the case comment screen,
 * keyed only by the course id sent as pid, with no tid. The first successful requestDetail(false)
 * builds the header, footer and adapter in fillViews. Likes and OK activity results call
 * requestDetail(true), which swaps in the new list. The request goes to a different endpoint and
 * parser, and it caches under a course-specific key.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.adapter.AllCommentCourseAdapter;
import com.zalsabex.android.client.adapter.DiscussDetailAdapter;
import com.zalsabex.android.client.bean.AllCommentBean;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.discussdetail.DiscussDetailHead;
import com.zalsabex.android.client.parser.AllCommentCourseParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;
import com.zalsabex.android.client.volley.toolbox.VolleyDiskCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部评论
 */
public class AllCommentCourseActivity extends BaseActivity {

    private static final String CASE = "case";
    private static final String PID = "pid";

    private CaseDetailBean.Case mCase;
    private String pid;

    private DiscussDetailHead mTitleBar;
    private ListView mListView;
    private AllCommentCourseAdapter mAdapter;

    /**
     * person must not be null, because its id is stored as the pid extra; init reads that extra
     * with getStringExtra.
     */
    public static void launch(Context context, CaseDetailBean.Case person) {
        Intent intent = new Intent(context, AllCommentCourseActivity.class);
        intent.putExtra(CASE, person);
        intent.putExtra(PID, person.id);
        context.startActivity(intent);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_all_comment;
    }

    @Override
    protected int getChildContentId() {
        return 0;
    }

    @Override
    protected void init() {
        mCase = (CaseDetailBean.Case) getIntent().getSerializableExtra(CASE);
        pid = getIntent().getStringExtra(PID);
        mListView = getViewById(R.id.all_comment_listview);
        // The header is built with the course all-comment type, and the same activity_all_comment
        // layout is reused.
        mTitleBar = new DiscussDetailHead(getViewById(R.id.all_comment_top), mListView, DiscussDetailHead.TYPE_COURSE_ALL_COMMENT);
    }

    /**
     * Runs only on the first successful load. Calling it again would stack a second footer and
     * replace the adapter, so refreshes go through mAdapter.setList instead.
     */
    private void fillViews(AllCommentBean bean) {
        mTitleBar.setData(mCase);
        mListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.comment_list_footer, null));
        // Unlike the case adapter, this one gets no tid. A like reloads the data without
        // rebuilding the views.
        mListView.setAdapter(mAdapter = new AllCommentCourseAdapter(this, mCase, new DiscussDetailAdapter.DiscussDetailListener() {
            @Override
            public void doZan() {
                requestDetail(true);
            }
        }));
        mAdapter.setList(bean.list);
    }

    @Override
    protected void requestData() {
        requestDetail(false);
    }

    /**
     * false shows the loading view and finishes in fillViews; true skips the loading view and only
     * replaces the list.
     */
    private void requestDetail(final boolean refresh) {
        JSONObject params = new JSONObject();
        try {
            params.put("pid", pid);
            params.put("uid", DataHelper.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!refresh) {
            showLoading();
        }
        // The cache key holds only pid and uid. For example, pid 5 and uid 42 give
        // course_all_comment_5_42, separate from the discussion screen's keys.
        new HttpRequest<AllCommentBean>()
            .setUrl("76")
            .addPostParam("params", params.toString())
            .setCache(new VolleyDiskCache("course_all_comment_"+pid+"_"+DataHelper.getUid()))
            .setParser(new AllCommentCourseParser())
            .setCallback(new SimpleResponse<AllCommentBean>() {
                @Override
                public void onResponse(VolleyRequest<AllCommentBean> request, AllCommentBean response,
                        DataHull dataHull, boolean success) {
                    // Both loading indicators are cleared on every response, whether it succeeded
                    // or failed.
                    hideLoading();
                    dismissLoadingDialog();
                    if (success) {
                        // This branch assumes mAdapter was created by an earlier fillViews.
                        if(refresh) {
                            mAdapter.setList(response.list);
                        } else {
                            fillViews(response);
                        }
                    } else {
                        showError(false);
                    }
                }
            }).add();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RESULT_OK, regardless of request code, triggers a silent reload.
        if(resultCode == Activity.RESULT_OK) {
            requestDetail(true);
        }
    }

    @Override
    public String getActivityName() {
        return AllCommentCourseActivity.class.getSimpleName();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
