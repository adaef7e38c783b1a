/*
 * Drives an included share panel: tapping its root or the cancel button hides it, and the two
 * share buttons send the current share content to WeChat as a web page, for a chat or for the
 * timeline. Share content is fetched per id by one HTTP request. If the user taps share before the
 * content has arrived, the scene is kept in mPendingScene and sent from the response callback, but
 * only if the panel is still showing. mRequesting allows one request at a time, and a response for
 * an id that setId has since replaced starts a new request for the current id instead of being
 * used.
 */
package com.zalsabex.android.client.view;

import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.ShareBean;
import com.zalsabex.android.client.parser.ShareParser;
import com.zalsabex.android.client.utils.ToastUtils;
import com.zalsabex.android.client.volley.HttpRequest;
import com.zalsabex.android.client.volley.VolleyRequest;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享面板 / Controller of the included share panel (layout_share): WeChat friend, WeChat
 * timeline, cancel. The share content (title, content, url) comes from the server (action 91,
 * params id and type) and goes to WeChat as a web page.
 */
public class ShareLayout {

    /** 分享内容 / The share-content action. */
    private static final String ACTION_SHARE = "91";

    private final View mView;
    private final int mType;
    private String mId;
    /**
     * Cleared whenever the id changes, so a share never sends content fetched for a different id.
     */
    private ShareBean mShareBean;
    /** The scene to send to once the content arrives, or -1. */
    private int mPendingScene = -1;
    /**
     * True from sending the share-content request until its callback runs; while set,
     * requestShareContent returns at once.
     */
    private boolean mRequesting;

    /**
     * @param view the panel's root (share_layout)
     * @param type 1 = a case discussion, 2 = a course
     */
    public ShareLayout(View view, int type) {
        mView = view;
        mType = type;
        // A click on the root itself, outside the buttons, also dismisses the panel.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mView.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession);
            }
        });
        mView.findViewById(R.id.share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        mView.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /** The id of the shared case or course; fetches its share content. */
    public void setId(String id) {
        // TextUtils.equals treats two nulls as equal, so setting the same id again, null included,
        // neither clears the content nor refetches.
        if (!TextUtils.equals(mId, id)) {
            mId = id;
            mShareBean = null;
            requestShareContent();
        }
    }

    public void show() {
        mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mView.getVisibility() == View.VISIBLE;
    }

    private void share(int scene) {
        // Both a missing API object and a missing WeChat app end in the same toast; nothing is
        // queued.
        IWXAPI api = SkinApplication.getInstance().mWxApi;
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtils.showToast(R.string.share_wx_not_installed);
            return;
        }
        if (mShareBean == null || TextUtils.isEmpty(mShareBean.url)) {
            // Content not there yet: send when it arrives.
            mPendingScene = scene;
            // If a request is already running this returns at once; the pending scene stays set
            // and is read by that request's callback.
            requestShareContent();
            return;
        }
        sendToWx(api, scene);
    }

    private void sendToWx(IWXAPI api, int scene) {
        WXWebpageObject webpage = new WXWebpageObject(mShareBean.url);
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = mShareBean.title;
        message.description = mShareBean.content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction string tells one send apart from the next.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
        // The panel closes as soon as the request has been handed to WeChat.
        hide();
    }

    private void requestShareContent() {
        if (TextUtils.isEmpty(mId) || mRequesting) {
            return;
        }
        mRequesting = true;
        // Captures the id this request is for, so the callback can tell whether setId changed mId
        // in the meantime.
        final String id = mId;
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("type", mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON goes as one form field named params, and NETWORK_ONLY means no cached share
        // content is ever used.
        new HttpRequest<ShareBean>().setUrl(ACTION_SHARE)
                .setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY)
                .addPostParam("params", params.toString())
                .setParser(new ShareParser())
                .setCallback(new SimpleResponse<ShareBean>() {
                    @Override
                    public void onResponse(VolleyRequest<ShareBean> request, ShareBean result, DataHull hull, boolean success) {
                        mRequesting = false;
                        if (!TextUtils.equals(id, mId)) {
                            // the id changed meanwhile
                            requestShareContent();
                            return;
                        }
                        // The pending scene is taken and reset before the result is checked, so a
                        // failed load drops it instead of sending on a later response.
                        int scene = mPendingScene;
                        mPendingScene = -1;
                        if (success && result != null && !TextUtils.isEmpty(result.url)) {
                            mShareBean = result;
                            // share is called again instead of sendToWx so the WeChat checks
                            // repeat; it now finds mShareBean set and sends. If the panel was
                            // hidden meanwhile, nothing is sent.
                            if (scene != -1 && isShowing()) {
                                share(scene);
                            }
                        } else if (scene != -1) {
                            // Only a share the user asked for reports the failure; a load started
                            // by setId alone fails silently.
                            ToastUtils.showToast(R.string.share_load_failed);
                        }
                    }
                }).add();
    }
}
