/*
 * Lets the user write a comment, optionally attach one picture, and post it as a new comment or as
 * a reply, returning RESULT_OK to the caller once the server accepts it. The launch overload
 * chosen sets the type, which init uses to hide the picture control for replies and which
 * requestSendComment uses, together with tid, to pick the request target. Picking a picture runs
 * editPic, then the chooser's result arrives in onActivityResult, which hands a decoded bitmap to
 * saveFile; saveFile writes it to the temp path that requestSendComment reads later. Both temp
 * files are cleared before each pick and when the screen is destroyed.
 */
package com.zalsabex.android.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.DoActionBean;
import com.zalsabex.android.client.parser.NoResultParser;
import com.zalsabex.android.client.utils.BitmapUtil;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.FetchPhotoManager;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.VolleyResponse;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentActivity extends BaseActivity implements
		View.OnClickListener
{
	private static final int TYPE_SEND_COMMENT = 1;// 发表评论类型
	private static final int TYPE_REPLY_COMMENT = 2;// 回复评论类型

	private static final String PID = "pid";
	private static final String TID = "tid";
	private static final String CID = "cid";
	private static final String TYPE = "type";

	private String pid;
	private String tid;
	private String cid;
	private int type;

	private EditText mEditText;
	/**
	 * Path of the prepared picture; whether this file exists at send time decides whether a
	 * picture goes with the comment.
	 */
	private String mTempPic;
	private ImageView mPicImageView;
	/**
	 * Pixel bounds for the preview bitmap, a 100 dp square on the running device.
	 */
	private int mImageViewSize;
	private View mMaskView;

	public static final int REQUEST_CODE_SEND_COMMENT = 100;
	public static final int REQUEST_CODE_REPLY_COMMENT = 101;

	/**
	 * Opens the screen for a new comment: the type extra marks it as such and no cid is passed.
	 * The caller receives RESULT_OK under requestCode once the comment is posted.
	 */
	public static void launch(Activity context, String pid, String tid,
			int requestCode)
	{
		Intent intent = new Intent(context, SendCommentActivity.class);
		intent.putExtra(PID, pid);
		intent.putExtra(TID, tid);
		intent.putExtra(TYPE, TYPE_SEND_COMMENT);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Like the overload above, but passes a cid and marks the screen as a reply to that comment.
	 */
	public static void launch(Activity context, String pid, String tid,
			String cid, int requestCode)
	{
		Intent intent = new Intent(context, SendCommentActivity.class);
		intent.putExtra(PID, pid);
		intent.putExtra(TID, tid);
		intent.putExtra(CID, cid);
		intent.putExtra(TYPE, TYPE_REPLY_COMMENT);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int getContentId()
	{
		return R.layout.activity_send_comment;
	}

	@Override
	protected int getChildContentId()
	{
		return 0;
	}

	@Override
	protected void init()
	{
		pid = getIntent().getStringExtra(PID);
		tid = getIntent().getStringExtra(TID);
		cid = getIntent().getStringExtra(CID);
		// Without a type extra the screen behaves as a new comment.
		type = getIntent().getIntExtra(TYPE, TYPE_SEND_COMMENT);

		mEditText = getViewById(R.id.send_comment_edit);
		mPicImageView = getViewById(R.id.send_comment_pic);
		mMaskView = getViewById(R.id.send_comment_mask);

		mTempPic = FileUtils.getCommentTempPic();
		mImageViewSize = Utils.dipToPx(100.0F);

		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();

		// Show the soft keyboard shortly after the screen opens
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) mEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, 0);
			}
		}, 500);

		// A reply screen has no picture control, so editPic cannot run for it.
		if (type == TYPE_REPLY_COMMENT)
		{
			mPicImageView.setVisibility(View.GONE);
		}

		getViewById(R.id.send).setOnClickListener(this);
		mPicImageView.setOnClickListener(this);
	}

	@Override
	protected void requestData()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.send:
				requestSendComment();
				break;
			case R.id.send_comment_pic:
				editPic();
				break;
			default:
				break;
		}
	}

	/**
	 * Both temp files are removed first, so an earlier pick is never sent, and the preview goes
	 * back to the add button to show it. The mask stays visible until the chooser's dismiss
	 * callback.
	 */
	private void editPic()
	{
		Utils.hideSoftInput(mEditText);
		FileUtils.deleteCommentTempPic();
		FileUtils.deleteCommentTempPicFromGallery();
		mPicImageView.setImageResource(R.drawable.add_pic);
		// The manager is given the gallery temp path; after a camera result, onActivityResult
		// decodes that same path and copies it into mTempPic.
		FetchPhotoManager mFetchPhotoManager = new FetchPhotoManager(mContext,
				FileUtils.getCommentTempPicFromGallery(),
				new FetchPhotoManager.PopListener()
				{
					@Override
					public void onDismiss()
					{
						mMaskView.setVisibility(View.GONE);
					}
				});

		mFetchPhotoManager.doFecthPicture();
		mMaskView.setVisibility(View.VISIBLE);
	}

	private void requestSendComment()
	{
		// Blank text stops here even when a picture is ready.
		if (TextUtils.isEmpty(mEditText.getText()))
		{
			ToastUtils.showToast(getString(R.string.comment_send_empty));
		}
		else
		{
			boolean isDiscussCase;
			// A non-empty tid marks the discussion case; only then is tid sent.
			if (!TextUtils.isEmpty(tid))
			{
				isDiscussCase = true;
			}
			else
			{
				isDiscussCase = false;
			}
			JSONObject object = new JSONObject();
			try
			{
				object.put(PID, pid);
				if (isDiscussCase)
				{
					object.put(TID, tid);
				}
				// cid is sent only for replies, so a new comment never carries one even if the
				// extra was set.
				if (type == TYPE_REPLY_COMMENT)
				{
					object.put(CID, cid);
				}
				object.put("content", mEditText.getText().toString());
				object.put("uid", DataHelper.getUid());

				// The picture goes in only when the temp file is present; the inner catch means a
				// read failure sends the comment without "pics" rather than aborting it.
				File file = new File(mTempPic);
				if (file.exists())
				{
					try
					{
						object.put(
								"pics",
								Utils.inputStreamToString(new BufferedInputStream(
										new FileInputStream(mTempPic))));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			String url;
			// 优先判断回复评论，其次为讨论与论坛的区别，
			if (type == TYPE_REPLY_COMMENT)
			{
				// The target follows type first, then tid: a reply with tid uses "55", a reply
				// without it "74", a new comment with tid "53", and one without "73".
				url = isDiscussCase ? "55" : "74";
			}
			else
			{
				url = isDiscussCase ? "53" : "73";
			}

			showLoadingDialog();
			new HttpRequest<DoActionBean>()
					.setUrl(url)
					.addPostParam("params",
							object.toString())
					.setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
					.setParser(new NoResultParser())
					.setCallback(
							new SimpleResponse<DoActionBean>()
							{
								@Override
								public void onNetworkResponse(
										VolleyRequest<DoActionBean> request,
										DoActionBean result, DataHull hull,
										VolleyResponse.NetworkResponseState state)
								{
									dismissLoadingDialog();
									if (state == VolleyResponse.NetworkResponseState.SUCCESS)
									{
										// RESULT_OK reaches the launching screen under the request
										// code it passed to launch; on failure this screen stays
										// open with the text, so the user can retry.
										setResult(RESULT_OK);
										finish();
									}
									else
									{
										ToastUtils.showToast(hull.errorMsg);
									}
								}
							}).add();
		}
	}

	private void saveFile(Bitmap bm)
	{
		// A null bitmap, such as one from an undecodable file, leaves the temp file and preview
		// untouched.
		if (null != bm)
		{
			BufferedOutputStream bos = null;
			try
			{
				File myCaptureFile = new File(mTempPic);
				bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				// The picture is re-encoded as JPEG at quality 80, overwriting any earlier file at
				// the same path.
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				FileUtils.closeQuietly(bos);
				// The bitmap is recycled here, so callers must not use it after this call.
				bm.recycle();
			}

			// The preview is decoded back from the written file, bounded by mImageViewSize,
			// instead of showing the full-size bitmap.
			mPicImageView.setImageBitmap(BitmapUtil.getBitmapByPath(mTempPic,
					mImageViewSize, mImageViewSize));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 202 get no picture handling here; only the superclass call
		// above sees them.
		if (requestCode == 202)
		{
			return;
		}

		// A cancelled pick changes nothing, leaving the add-picture image that editPic put up and
		// no temp file.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == FetchPhotoManager.REQUEST_CAMERA)
			{
				saveFile(BitmapFactory
						.decodeFile(FileUtils.getCommentTempPicFromGallery()));

				// The gallery-path copy is removed once its contents are in mTempPic.
				FileUtils.deleteCommentTempPicFromGallery();
			}
			else if (requestCode == FetchPhotoManager.REQUEST_GALLERY)
			{
				// A gallery result without data is ignored.
				if (null != data)
				{
					Bitmap bitmap = null;
					InputStream in = null;
					try
					{
						in = mContext.getContentResolver().openInputStream(
								data.getData());
						// The stream is closed in finally whether or not decoding succeeds; a Uri
						// that cannot be opened just leaves bitmap null.
						bitmap = BitmapFactory.decodeStream(in);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					finally
					{
						FileUtils.closeQuietly(in);
					}
					if (bitmap != null)
					{
						saveFile(bitmap);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the prepared picture, so a later instance, which checks only whether the file
		// exists, does not attach it.
		FileUtils.deleteCommentTempPic();
		FileUtils.deleteCommentTempPicFromGallery();
	}

	@Override
	public String getActivityName()
	{
		// Returns the fully qualified class name, unlike the screens that return the simple name.
		return SendCommentActivity.class.getName();
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}
}
