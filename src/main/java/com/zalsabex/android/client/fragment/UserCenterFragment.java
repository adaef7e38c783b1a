/*
 * Lists the user's profile rows and opens an editor for the tapped one, with the avatar row
 * running a pick, crop and upload cycle. The picked picture arrives in _onActivityResult, is saved
 * as JPEG to the avatar file and handed to CropActivity. The static Utils.sCallZoom flag raised
 * there becomes sIsFromZoom in onPause, so the next onResume uploads the file. A successful upload
 * stores the returned url and posts "avatar_change" on the shared SkinApplication observable,
 * where this fragment also listens for "modify_user_info".
 */
package com.zalsabex.android.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.activity.BaseActivity;
import com.zalsabex.android.client.activity.CropActivity;
import com.zalsabex.android.client.activity.ModifyUserInfoActivity;
import com.zalsabex.android.client.adapter.UserCenterAdapter;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.ModifyAvatarBean;
import com.zalsabex.android.client.bean.UserCenterItem;
import com.zalsabex.android.client.bean.UserInfo;
import com.zalsabex.android.client.parser.ModifyAvatarParser;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.FetchPhotoManager;
import com.zalsabex.android.client.utils.FileUtils;
import com.zalsabex.android.client.utils.LogInfo;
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
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User center fragment.
 */
public class UserCenterFragment extends BaseFragment implements Observer{

	public static final String TAG = "userCenter";
	/**
	 * Taken from FileUtils.getAvatar() once in init; saveFile writes through a fresh call to that
	 * method, while the crop screen and the upload read this copy.
	 */
	private String picturePath;//裁剪后的图片地址
	
	private ListView mListView;
	private UserCenterAdapter mAdapter;
	private View mMaskView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_center;
	}
	
	@Override
	protected void init() {
		picturePath = FileUtils.getAvatar();
		mMaskView = getViewById(R.id.user_center_mask);
		mListView = getViewById(R.id.user_center_listview);
		mListView.setAdapter(mAdapter = new UserCenterAdapter(mContext));
		mAdapter.refresh();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserCenterItem item = mAdapter.getItem(position);
				// The avatar row is matched on the item's own id field. The other rows are matched
				// on the row id the list passes in: 1 opens the nickname editor, 2 the phone
				// editor and 3 the email editor, and any other value does nothing.
				if (item.id == 0) {
					clickAvatar();
				} else if (id == 1L){
					ModifyUserInfoActivity.launch(mContext, ModifyUserInfoActivity.MODIFY_TYPE_NICKNAME);
				} else if (id == 3L){
					ModifyUserInfoActivity.launch(mContext, ModifyUserInfoActivity.MODIFY_TYPE_EMAIL);
				} else if (id == 2L){
					ModifyUserInfoActivity.launch(mContext, ModifyUserInfoActivity.MODIFY_TYPE_PHONE);
				}
			}
		});
		
		// Paired with deleteObserver in onDestroy; without that removal the application-wide
		// observable keeps a reference to a destroyed fragment and keeps calling update on it.
		SkinApplication.getInstance().observable.addObserver(this);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only the exact string "modify_user_info" refreshes the rows; other notices, including
		// the "avatar_change" this fragment posts itself, are ignored.
		if (data instanceof String && TextUtils.equals(data.toString(), "modify_user_info")) {
			if (mAdapter != null) {
				mAdapter.refresh();
			}
		}
	}
	
	private void clickAvatar(){
		FileUtils.deleteAvatar();
		// The picker is given FileUtils.getAvatarSelectFromGalley() as its target path, and the
		// camera branch of _onActivityResult decodes the picture from that same path.
		FetchPhotoManager manager = new FetchPhotoManager(mContext, FileUtils.getAvatarSelectFromGalley(), new FetchPhotoManager.PopListener() {
			
			@Override
			public void onDismiss() {
				mMaskView.setVisibility(View.GONE);
			}
		});
		manager.doFecthPicture();
		mMaskView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void requestData() {
		
	}

	/**
	 * 请求后台上传头像
	 */
	private void requestUploadAvatar() {
		
		// When the file is missing nothing happens at all, not even the loading dialog.
		File avatarFile = new File(picturePath);
		if (avatarFile.exists()) {
			((BaseActivity)mContext).showLoadingDialog();
			//将图片转化成字符串
			String avatarBase64 = "";
			try {
				InputStream inputStream = new BufferedInputStream(new FileInputStream(avatarFile));
				// The file content is turned into a string by Utils.inputStreamToString and sent
				// as head_img. A read failure closes the dialog and abandons the upload.
				avatarBase64 = Utils.inputStreamToString(inputStream);
				
			} catch (Exception e) {
				e.printStackTrace();
				((BaseActivity)mContext).dismissLoadingDialog();
				return;
			}
			
			JSONObject objectPost = new JSONObject();
			try {
				objectPost.put("uid", DataHelper.getUid());
				objectPost.put("head_img", avatarBase64);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HttpRequest<ModifyAvatarBean> request = new HttpRequest<ModifyAvatarBean>();
			// The JSON travels in its string form as a single post parameter named params, and the
			// reply is parsed into a ModifyAvatarBean.
			request.setUrl("17").addPostParam("params", objectPost.toString()).setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
			.setParser(new ModifyAvatarParser()).setCallback(new SimpleResponse<ModifyAvatarBean>() {
				@Override
				public void onNetworkResponse(VolleyRequest<ModifyAvatarBean> request,
						ModifyAvatarBean result, DataHull hull, VolleyResponse.NetworkResponseState state) {
					((BaseActivity)mContext).dismissLoadingDialog();
					// The loading dialog is closed on every outcome. On success the returned url
					// replaces head_image in the stored user info, the list is refreshed and other
					// observers are told with "avatar_change"; otherwise the error message from
					// the hull is toasted.
					if(state == VolleyResponse.NetworkResponseState.SUCCESS){
						UserInfo userInfo = DataHelper.getUserInfo();
						userInfo.head_image = result.url;
						DataHelper.setUserInfo(userInfo, false);
	                	mAdapter.refresh();
	                	SkinApplication.getInstance().observable.update("avatar_change");
					}else{
						ToastUtils.showToast(hull.errorMsg);
					}
				}
			}).add();
		}
	
	}
	
    @Override
    public void onResume() {
        super.onResume();

        // The flag armed in onPause is cleared before uploading, so the upload runs once per
        // return from the crop screen; the crop's own result code is not consulted.
        if (mIsPrepared && Utils.sIsFromZoom) {
        	Utils.sIsFromZoom = false;
        	requestUploadAvatar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Here sCallZoom is raised right after CropActivity is launched, so the pause caused by
        // that launch arms the upload for the next resume.
        if (mIsPrepared && Utils.sCallZoom) {
        	Utils.sCallZoom = false;
        	Utils.sIsFromZoom = true;
        }
    }
    
    /**
     * Overwrites the avatar file as JPEG at quality 80. A write error is only logged; the stream is
     * closed either way.
     */
    private void saveFile(Bitmap bm){
        BufferedOutputStream bos = null;
        try {
        	//创建文件
        	File myCaptureFile = new File(FileUtils.getAvatar());
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            //将图片通过输出流写成jpg文件
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(bos);
        }
    }
    
    /**
     * Results with request code 202, and any result that is not RESULT_OK, skip the picture
     * handling, but every result is still passed on to super.onActivityResult.
     */
    public void _onActivityResult(int requestCode, int resultCode, Intent data){
		// 202 is the crop result; 200 and 201 deliver the picked picture
		if(requestCode != 202 && resultCode == Activity.RESULT_OK){
    		 // A picture that does not decode saves nothing and opens no crop screen.
    		 if (requestCode == FetchPhotoManager.REQUEST_CAMERA){
    			 Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getAvatarSelectFromGalley());
    			 if (bitmap != null) {
    				 saveFile(bitmap);
    				 CropActivity.launch((Activity) mContext, Uri.fromFile(new File(picturePath)), 202);
    				 Utils.sCallZoom = true;
    			 }
    		 }else if(requestCode == FetchPhotoManager.REQUEST_GALLERY){
   	        	 if(data != null){
   	        		Bitmap useIcon = null;
   	        		InputStream in = null;
   	        		try {
   	        			in = mContext.getContentResolver().openInputStream(data.getData());
   	        			// A content uri that cannot be opened is only logged. The stream is closed
   	        			// in every case, and a null decode result ends the handling with no crop.
   	        			useIcon = BitmapFactory.decodeStream(in);
   	        		} catch (FileNotFoundException e) {
   	    				e.printStackTrace();
   	        		} finally {
   	        			FileUtils.closeQuietly(in);
   	        		}
   	        		if (useIcon != null) {
   	        			saveFile(useIcon);
   	        			CropActivity.launch((Activity) mContext, Uri.fromFile(new File(picturePath)), 202);
   	        			Utils.sCallZoom = true;
   	        		}
   	        	 }
    		 }
    	}
		super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public String getTagName() {
		return TAG;
	}

	@Override
	public int getContainerId() {
		return R.id.user_center_contain;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogInfo.log("skin", "delete user center observable");
		SkinApplication.getInstance().observable.deleteObserver(this);
	}

}
