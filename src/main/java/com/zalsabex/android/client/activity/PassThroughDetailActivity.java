/*
 * Shows one record looked up by the id in the starting intent: its title, pictures and text as
 * list headers, with a list of questions under them whose options the user checks. requestData
 * first fetches the record, fillViews builds the headers from it, and only then is the question
 * list fetched for the current user, so one loading state covers both requests. The question list
 * is kept in list, which sets the commit button's state and supplies the answers that
 * requestAnswer sends. A successful submit reloads the question list, which resets the button.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.adapter.PassThroughAdapter;
import com.zalsabex.android.client.bean.CaseDetailBean;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.PassThroughAnswerBean;
import com.zalsabex.android.client.bean.PassThroughDetail;
import com.zalsabex.android.client.bean.PassThroughQuestionBean;
import com.zalsabex.android.client.parser.PassThroughAnswerParser;
import com.zalsabex.android.client.parser.PassThroughDetailParser;
import com.zalsabex.android.client.parser.PassThroughQuestionParser;
import com.zalsabex.android.client.passthroughdetail.PassThroughDetailHead;
import com.zalsabex.android.client.passthroughdetail.PassThroughHeadView;
import com.zalsabex.android.client.utils.BaseTypeUtils;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PassThroughDetailActivity extends BaseActivity
{
	/**
	 * Intent extra key under which launch passes the record id and init reads it back.
	 */
	private static final String ID = "id";
	private PassThroughDetailHead mTitleBar;
	private ListView mListView;
	private PassThroughAdapter mAdapter;
	/**
	 * Stays null until the first detail request succeeds; requestData uses that to decide whether
	 * a retry must fetch the detail again.
	 */
	private PassThroughDetail mDetail;
	private PassThroughHeadView mHeaderView;
	private String id;
	private Button mCommitBtn;
	/**
	 * Replaced by each question-list response; checkHasAllCommited and requestAnswer both walk it,
	 * and neither can run before the first successful load.
	 */
	private List<CaseDetailBean.DateDiscussBean> list;

	public static void launch(Context context, String id)
	{
		// A signed-out user is sent to the login screen instead, and this screen is not opened
		// from here afterwards.
		if (!DataHelper.isLogin())
		{
			LoginActivity.launch(context);
		}
		else
		{
			Intent intent = new Intent(context,
					PassThroughDetailActivity.class);
			intent.putExtra(ID, id);
			context.startActivity(intent);
		}
	}

	@Override
	protected int getContentId()
	{
		return R.layout.activity_pass_through;
	}

	@Override
	protected int getChildContentId()
	{
		return 0;
	}

	@Override
	protected void init()
	{
		id = getIntent().getStringExtra(ID);
		mListView = getViewById(R.id.passthrough_detail_listview);
		mTitleBar = new PassThroughDetailHead(
				getViewById(R.id.passthrough_detail_top));
		mHeaderView = new PassThroughHeadView(this);
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.pass_through_footer, null);
		// The commit button lives in this footer, added in init before the one fillViews adds, so
		// it sits above that later footer.
		mCommitBtn = footerView.findViewById(R.id.pass_through_commit);
		mAdapter = new PassThroughAdapter(this);
		mListView.addFooterView(footerView);
	}

	private void fillViews()
	{
		// A null detail leaves the list without headers or adapter.
		if (mDetail != null)
		{
			mTitleBar.setData(mDetail);
			View headerView = LayoutInflater.from(this).inflate(
					R.layout.layout_discuss_detail_list_header, null);
			((TextView) headerView.findViewById(R.id.discuss_detail_title))
					.setText(mDetail.title);
			headerView.findViewById(R.id.discuss_detail_viewcount)
					.setVisibility(View.GONE);
			headerView.findViewById(R.id.discuss_detail_fav).setVisibility(
					View.GONE);
			// All headers go in before setAdapter below, the order older ListView versions
			// require; the title header comes first, then the picture header when there are
			// pictures.
			mListView.addHeaderView(headerView);
			// With no pictures the second header is skipped entirely, so the record's text, which
			// is passed only to mHeaderView, is not shown either.
			if (!BaseTypeUtils.isListEmpty(mDetail.picList))
			{
				mHeaderView.init(mDetail.picList, mDetail.content);
				mListView.addHeaderView(mHeaderView.getContainView());
			}

			mListView.addFooterView(LayoutInflater.from(this).inflate(
					R.layout.comment_list_footer, null));
			// fillViews runs once per successful detail load, and requestData stops requesting the
			// detail once mDetail is set, so headers are not added twice.
			mListView.setAdapter(mAdapter);
		}
	}

	private void checkHasAllCommited()
	{
		// The button is live only while at least one question is still unanswered; an empty list
		// counts as all answered.
		boolean hasUnanswered = false;
		for (CaseDetailBean.DateDiscussBean bean : list)
		{
			if (!bean.is_answer)
			{
				hasUnanswered = true;
				break;
			}
		}

		final boolean useful = hasUnanswered;

		// The button's background and its click handling follow the same flag, so a fully answered
		// list shows the commited drawable and taps do nothing.
		mCommitBtn.setBackgroundResource(useful ? R.drawable.commit
				: R.drawable.commited);
		mCommitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (useful)
				{
					requestAnswer();
				}
			}
		});
	}

	@Override
	protected void requestData()
	{
		// The error page's retry asks again only for what failed: once the detail and its views
		// are in place, just the question list.
		if (mDetail == null)
		{
			requestPassThroughDetail();
		}
		else
		{
			showLoading();
			requestQuestionList();
		}
	}

	private void requestPassThroughDetail()
	{
		// The loading view shown here is hidden only in the question-list callback, which this
		// request chains to on success; on failure showError takes over.
		showLoading();
		JSONObject object = new JSONObject();

		try
		{
			object.put("pid", id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The body is a single "params" post field holding the JSON text, the same shape the other
		// two requests use.
		new HttpRequest<PassThroughDetail>().setUrl("58")
				.addPostParam("params", object.toString())
				.setParser(new PassThroughDetailParser())
				.setCallback(
						new SimpleResponse<PassThroughDetail>()
						{
							@Override
							public void onNetworkResponse(
									VolleyRequest<PassThroughDetail> request,
									PassThroughDetail result, DataHull hull,
									VolleyResponse.NetworkResponseState state)
							{
								if (state == VolleyResponse.NetworkResponseState.SUCCESS)
								{
									mDetail = result;
									fillViews();
									// The question list is requested only after the detail
									// succeeds, and its request also carries the current uid.
									requestQuestionList();
								}
								else
								{
									showError(false);
								}
							}
						}).add();
	}

	private void requestQuestionList()
	{
		JSONObject object = new JSONObject();

		try
		{
			object.put("pid", id);
			object.put("uid", DataHelper.getUid());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		new HttpRequest<PassThroughQuestionBean>().setUrl("59")
				.addPostParam("params", object.toString())
				.setParser(new PassThroughQuestionParser())
				.setCallback(
						new SimpleResponse<PassThroughQuestionBean>()
						{
							@Override
							public void onNetworkResponse(
									VolleyRequest<PassThroughQuestionBean> request,
									PassThroughQuestionBean result,
									DataHull hull, VolleyResponse.NetworkResponseState state)
							{
								// Hides both the page loading view from the first load and the
								// dialog that requestAnswer shows, since this callback ends either
								// flow.
								hideLoading();
								dismissLoadingDialog();
								if (state == VolleyResponse.NetworkResponseState.SUCCESS)
								{
									list = result.list;
									mAdapter.setList(list);
									// The previous list is replaced as a whole and the button is
									// recomputed from it, so after a submit it reflects the
									// answered flags the server returns.
									checkHasAllCommited();
								}
								else
								{
									showError(false);
								}
							}
						}).add();
	}

	private void requestAnswer()
	{
		// tid and answer grow together, one pipe-separated entry per question with a selection, so
		// the two strings line up by position.
		String tid = "";
		String answer = "";
		for (CaseDetailBean.DateDiscussBean bean : list)
		{
			if (!bean.is_answer)
			{
				String questionAnswer = "";
				// Options are numbered from 1 in list order; e.g. options 1 and 3 checked on
				// question id 7 and option 2 on id 9 give answer "1,3|2" and tid "7|9".
				for (int i = 0; i < bean.qusetionCheckList.size(); i++)
				{
					int index = i + 1;
					CaseDetailBean.CaseQusetionCheckBean qusetion = bean.qusetionCheckList
							.get(i);
					if (qusetion.user_answers)
					{
						questionAnswer += index + ",";
					}
				}
				// An unanswered question with no option checked is left out of both strings rather
				// than sent empty.
				if (!TextUtils.isEmpty(questionAnswer))
				{
					questionAnswer = questionAnswer.substring(0,
							questionAnswer.length() - 1);
					answer += questionAnswer + "|";
					tid += bean.id + "|";
				}
			}
		}

		// If nothing is checked anywhere, both strings stay empty and the user gets a prompt
		// instead of a request.
		if (TextUtils.isEmpty(tid) || TextUtils.isEmpty(answer))
		{
			ToastUtils.showToast(R.string.pass_through_select_answer);
		}
		else
		{
			// Drops the separator left after the last entry.
			tid = tid.substring(0, tid.length() - 1);
			answer = answer.substring(0, answer.length() - 1);

			JSONObject object = new JSONObject();

			try
			{
				object.put("pid", id);
				object.put("uid", DataHelper.getUid());
				object.put("tid", tid);
				object.put("answer", answer);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			showLoadingDialog();
			new HttpRequest<PassThroughAnswerBean>()
					.setUrl("60")
					.addPostParam("params", object.toString())
					.setParser(new PassThroughAnswerParser())
					.setCallback(
							new SimpleResponse<PassThroughAnswerBean>()
							{
								@Override
								public void onNetworkResponse(
										VolleyRequest<PassThroughAnswerBean> request,
										PassThroughAnswerBean result,
										DataHull hull, VolleyResponse.NetworkResponseState state)
								{
									if (state == VolleyResponse.NetworkResponseState.SUCCESS)
									{
										// On success the question list is reloaded; its callback
										// closes the loading dialog, so it is not dismissed here.
										requestQuestionList();
									}
									else
									{
										dismissLoadingDialog();
										// A message from the parsed result is preferred; otherwise
										// the message carried by the response hull is shown.
										if (result != null
												&& !TextUtils.isEmpty(result.result))
										{
											ToastUtils.showToast(result.result);
										}
										else
										{
											ToastUtils.showToast(hull.errorMsg);
										}
									}
								}
							}).add();
		}
	}

	@Override
	public String getActivityName()
	{
		return PassThroughDetailActivity.class.getSimpleName();
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}
}
