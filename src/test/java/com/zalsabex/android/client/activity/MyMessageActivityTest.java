/*
 * Robolectric tests of the my-messages screen against the stub server. Each test resets the stub,
 * logs a user in and builds the activity, then polls with Screen.waitFor until the rows loaded in
 * the background appear. The tests cover what a reply row and a like row show, paging through the
 * load-more footer after a failed refresh, and the empty state.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalsabex.android.client.Details;
import com.zalsabex.android.client.R;
import com.zalsabex.android.client.Screen;
import com.zalsabex.android.client.StubServer;
import com.zalsabex.android.client.view.PaginationListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My messages (action 31), the replies and likes other users made on my comments. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Before
    public void seed() {
        // Resetting before every test keeps posts made in one test, such as the nine extra
        // replies, out of the next.
        StubServer.reset();
    }

    /**
     * The login is set before setup(), which runs the activity's creation, so the load it starts
     * is made for this uid.
     */
    private static MyMessageActivity open(String uid) {
        Details.login(uid);
        return Robolectric.buildActivity(MyMessageActivity.class).setup().get();
    }

    @Test
    public void repliesAndLikesShowWithFriendAvatarNameAndMyComment() {
        MyMessageActivity activity = open("1");
        ListView list = activity.findViewById(R.id.message_listview);
        // The list fills after a request, so the row is polled for; looking it up straight away
        // could give null.
        Screen.waitFor(() -> Screen.child(list, "回复了我：Troponin can be normal early.") != null);
        View reply = Screen.child(list, "回复了我：Troponin can be normal early.");
        assertTrue(Screen.shows(reply, "Alice Wang"));
        assertTrue(Screen.shows(reply, "Agreed, and check the troponin too."));
        // A reply row keeps the like icon hidden, which is how it differs from the like row
        // checked next.
        assertTrue(!reply.findViewById(R.id.message_zan).isShown());

        // the like came last, so it is listed first
        View like = list.getChildAt(list.indexOfChild(reply) - 1);
        assertTrue(like.findViewById(R.id.message_zan).isShown());
        assertTrue(Screen.shows(like, "Alice Wang") && Screen.shows(like, "Agreed, and check the troponin too."));
        ImageView avatar = reply.findViewById(R.id.friend_avatar);
        // Alice's avatar (160x120) shows round, cut to its 120-pixel square
        Screen.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);
    }

    /** A refresh that fails first ends and keeps the paging: load-more still brings page 2. */
    @Test
    public void eleventhMessageComesWithTheSecondPage() {
        // Nine replies posted through action 55 onto user 1's comment; each response must carry
        // Code 1, or the counts below would be off.
        for (int i = 1; i <= 9; i++) {
            assertTrue(StubServer.api(55, "{\"uid\":\"2\",\"pid\":\"1\",\"tid\":\"101\",\"cid\":\"2\",\"content\":\"Reply " + i + "\"}")
                    .contains("\"Code\": 1"));
        }
        MyMessageActivity activity = open("1");
        PaginationListView list = activity.findViewById(R.id.message_listview);
        Screen.waitFor(() -> Screen.child(list, "Reply 9") != null);
        // Data rows are the adapter count minus header and footer views; 10 means a full first
        // page came back.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The single footer is the load-more footer, still there because another page remains.
        assertEquals(1, list.getFooterViewsCount());
        // The later steps check that load-more still works after this failed pull.
        Screen.failedPull(list);

        // Selecting the last row and then reporting the idle scroll state is what makes the list
        // ask for the next page.
        list.setSelection(list.getCount() - 1);
        Screen.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The footer goes once the last page has arrived.
        Screen.waitFor(() -> list.getFooterViewsCount() == 0);
        // 10 from page one plus 1 from page two gives 11; no footer is left, so only the headers
        // are subtracted.
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void userWithoutMessagesSeesNoData() {
        // After the reset, user 2 has no messages, so only the no-data view should come up.
        MyMessageActivity activity = open("2");
        Screen.waitFor(() -> activity.findViewById(R.id.message_no_data).isShown());
    }
}
