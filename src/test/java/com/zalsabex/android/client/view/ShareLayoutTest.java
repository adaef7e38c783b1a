/*
 * Drives the share panel of the case and course detail screens under Robolectric, against the stub
 * server. The first test shares without WeChat and expects a toast, then checks that back first
 * closes the panel and then the screen. It then swaps the app's WeChat api for a recording proxy
 * and checks the title, page and scene of each request that reaches it. The second test pushes a
 * response through the SDK's own channel and checks that WXEntryActivity handles it, logs it and
 * finishes.
 */
package com.zalsabex.android.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.SkinApplication;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Share opens the panel, fetches the share content (action 91) and hands a web page to WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Details.TALL)
public class ShareLayoutTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** WeChat present: the api answers "installed" and keeps the requests it is handed. */
    private static List<SendMessageToWX.Req> wechatInstalled() {
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The real api is kept so that every call other than sendReq and isWXAppInstalled still
        // reaches it.
        IWXAPI real = SkinApplication.getInstance().mWxApi;
        // The proxy records each sendReq request in the list and returns the list's add result, so
        // sendReq reports true. isWXAppInstalled answers true, and any other method goes to the
        // real api with the same arguments.
        SkinApplication.getInstance().mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add((SendMessageToWX.Req) args[0])
                        : method.getName().equals("isWXAppInstalled") ? Boolean.TRUE : method.invoke(real, args));
        // The caller reads this list by index, and it keeps growing across shares: the first share
        // is at 0, the second at 1.
        return sent;
    }

    @Test
    public void shareHandsCaseAndCoursePagesToWeChatOrToastsWithoutIt() {
        // The proxy is not set yet, so the app's own api answers, and the test expects it to
        // report WeChat as missing.
        Activity detail = Details.openCase();
        detail.findViewById(R.id.share).performClick();
        detail.findViewById(R.id.share_wechat).performClick();
        assertEquals(detail.getString(R.string.share_wx_not_installed), ShadowToast.getTextOfLatestToast());
        // The first back only hides the open panel and keeps the screen; the second back finishes
        // the activity.
        detail.onBackPressed();
        assertFalse(detail.findViewById(R.id.share_layout).isShown() || detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());

        // The proxy stays on the application from here on, so both shares below reach the same
        // list.
        List<SendMessageToWX.Req> sent = wechatInstalled();
        share(Details.openCase(), R.id.share_wechat, sent, "Chest pain at night", "/page/share/case/1");
        // The WeChat button sends to a chat (session scene), while the timeline button below sends
        // to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        share(Details.openCourse(), R.id.share_timeline, sent, "Reading an ECG", "/page/share/course/201");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
    }

    private static void share(Activity detail, int button, List<SendMessageToWX.Req> sent, String title, String page) {
        // The size before the click marks where this share's request will land in the shared list.
        int before = sent.size();
        detail.findViewById(R.id.share).performClick();
        detail.findViewById(button).performClick();
        // The share content comes back from the server asynchronously, so the test waits for the
        // request instead of checking right after the click.
        Screen.waitFor(() -> sent.size() > before);
        assertFalse(detail.findViewById(R.id.share_layout).isShown());
        assertEquals(title, sent.get(before).message.title);
        // Only the end of the page URL is checked, so the host and port of the stub server don't
        // matter.
        assertTrue(((WXWebpageObject) sent.get(before).message.mediaObject).webpageUrl.endsWith(page));
    }

    @Test
    public void weChatsAnswerReachesWXEntryActivityWhichCloses() {
        // These arguments mimic what WeChat sends back: a SendMessageToWX response packed into a
        // bundle, addressed to this app's package.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = new Bundle();
        new SendMessageToWX.Resp().toBundle(args.bundle);
        // Robolectric records the activity that the send starts instead of running it, and the
        // next line takes that intent.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        // WeChat sends through the same SDK channel and marks its intents with its token.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup runs create, start and resume, so the activity has handled the intent and finished
        // by the time it is returned.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        // The entry activity logs the response under the tag skin; a line containing onResp proves
        // the response reached its handler.
        assertTrue(ShadowLog.getLogsForTag("skin").stream().anyMatch(l -> l.msg.contains("onResp")));
    }
}
