/*
 * Checks that a request whose parser throws is reported to its callback as a failure and does not
 * stop the request queue. Five failing home requests go out first, then a normal one must still
 * come back successful.
 */
package com.zalsabex.android.client.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.bean.DataHull;
import com.zalsabex.android.client.bean.HomeBean;
import com.zalsabex.android.client.parser.HomeParser;
import com.zalsabex.android.client.volley.toolbox.SimpleResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkDispatcherTest {

    /** Sends the home request (action 1) through the parser; the result lands in the list. */
    private static void home(HomeParser parser, List<Boolean> results) {
        // NETWORK_ONLY makes every request go to the stub server and through the parser instead of
        // being answered from a cache.
        new HttpRequest<HomeBean>().setUrl("1").setRequestType(VolleyRequest.RequestManner.NETWORK_ONLY).setParser(parser)
                .setCallback(new SimpleResponse<HomeBean>() {
                    @Override
                    public void onResponse(VolleyRequest<HomeBean> request, HomeBean result, DataHull hull, boolean success) {
                        // Only the success flag is kept, one entry per request that calls back.
                        results.add(success);
                    }
                }).add();
    }

    /** A parser that throws fails its request; more such requests than network threads leave the queue serving. */
    @Test
    public void throwingParserFailsItsRequestAndTheQueueGoesOn() {
        StubServer.start();
        List<Boolean> failed = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            home(new HomeParser() {
                @Override
                public HomeBean parse(JSONObject object) {
                    throw new IllegalStateException("unreadable");
                }
            }, failed);
        }
        // This waits until all five have called back, so a throwing parser must still produce a
        // callback and not a lost request.
        Screen.waitFor(() -> failed.size() == 5);
        assertTrue(failed.stream().noneMatch(success -> success));

        List<Boolean> served = new ArrayList<>();
        // A normal parser after the failures must succeed, which shows the dispatcher threads
        // survived the exceptions.
        home(new HomeParser(), served);
        Screen.waitFor(() -> served.size() == 1);
        assertEquals(true, served.get(0));
    }
}
