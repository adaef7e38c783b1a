/*
 * Checks the Discuss tab of the launched app against the stub server, logged in as user 1. It
 * covers the discussion list with its focus header, paging by ten with a load-more footer, an
 * on-disk cache file per page, pull to refresh, the review list and the no-network error page.
 * Tests wait on the count of data rows and on cache files rather than on time, and reach list rows
 * and pager pages through Screen helpers.
 */
package com.zalsabex.android.client.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.zalsabex.android.client.*;
import com.zalsabex.android.client.activity.DiscussDetailActivity;
import com.zalsabex.android.client.activity.WebViewActivity;
import com.zalsabex.android.client.utils.FileUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;

/** The Discuss tab's discussion and review lists. */
@RunWith(RobolectricTestRunner.class)
public class DiscussFragmentTest {

    /**
     * The activity of the current test, set by openDiscussTab and used for string resources and
     * started-intent checks.
     */
    private FragmentActivity mActivity;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void login() {
        Details.login("1");
    }

    private ListView openDiscussTab() throws Exception {
        // StartApp.launch returns the app's first activity, which is cast here for its fragment
        // manager.
        mActivity = (FragmentActivity) StartApp.launch();
        mActivity.findViewById(R.id.rb_discuss).performClick();
        return mActivity.findViewById(R.id.discuss_listview);
    }

    private static int rows(ListView list) {
        // The list has a header and a footer, so its adapter wraps the data adapter; counting the
        // wrapped one gives data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The cases show with presenter, look count and date under the focus header; a row or a focus page opens its case. */
    @Test
    public void discussListShowsCasesAndOpensOne() throws Exception {
        ListView list = openDiscussTab();
        // Ten rows is one full first page.
        Screen.waitFor(() -> rows(list) == 10);
        View row = Screen.child(list, "Confusion in an older");
        assertTrue(Screen.dump(row), Screen.shows(row, mActivity.getString(R.string.presenter, "Dr. "))
                && Screen.shows(row, "2017-03-13") && Screen.shows(row, mActivity.getString(R.string.look_count) + " "));
        row.performClick();
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DiscussDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("12", opened.getStringExtra("id"));

        // The focus header is a list child that holds the pager as its first child, and the page
        // is found inside it by title.
        ViewGroup pager = (ViewGroup) ((ViewGroup) Screen.child(list, "Chest pain at night")).getChildAt(0);
        Screen.child(pager, "Chest pain at night").performClick();
        assertEquals("1", shadowOf(mActivity).getNextStartedActivity().getStringExtra("id"));
    }

    /** Paging by 10: the end of page 1 loads page 2, the last (2 rows, no more loads); pull to refresh reloads page 1 and prunes cached page 2. */
    @Test
    public void pagesByTenThenRefreshPrunesOlderPages() throws Exception {
        ListView list = openDiscussTab();
        Screen.waitFor(() -> rows(list) == 10);
        // The single footer is the load-more view, shown while more pages may follow.
        assertEquals(1, list.getFooterViewsCount());
        list.setSelection(list.getCount() - 1);
        // Scrolling to the last item and then reporting an idle scroll state is what triggers
        // loading the next page.
        Screen.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screen.waitFor(() -> rows(list) == 12);
        assertEquals("page 2 is the last: the load-more footer goes", 0, list.getFooterViewsCount());
        // Each loaded page is cached as a file named by its page number.
        File page2 = new File(FileUtils.getApiCacheDir(), "discussList_2");
        assertTrue(page2.isFile());

        // Page 1 from the network drops the 2 extra rows and deletes the cached later pages.
        Screen.pull(list);
        Screen.waitFor(() -> rows(list) == 10);
        assertFalse("page 1 from the network prunes the older pages", page2.exists());
        assertTrue(new File(FileUtils.getApiCacheDir(), "discussList_1").isFile());
        assertEquals(1, list.getFooterViewsCount());
    }

    /** A refresh that fails (no network, no cached page 1) ends, and keeps the list and its paging: load-more brings page 2. */
    @Test
    public void failedRefreshEndsAndKeepsPaging() throws Exception {
        ListView list = openDiscussTab();
        Screen.waitFor(() -> rows(list) == 10);
        // Deleting every cached discussList page leaves the refresh with no cache to fall back on.
        FileUtils.deleteApiFileCache(mActivity, name -> name.startsWith("discussList_"));
        // The pull is expected to end without data, yet the shown page stays and the next page to
        // load is still 2.
        Screen.failedPull(list);
        assertEquals(10, rows(list));
        list.setSelection(list.getCount() - 1);
        Screen.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The footer leaves once the last page, 2, has loaded, which makes 12 rows.
        Screen.waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(12, rows(list));
    }

    /** The review tab lists the reviews; a row counts the view (action 36) and opens its page. */
    @Test
    public void reviewRowCountsTheViewAndOpensItsPage() throws Exception {
        // The reset gives a known starting view count for the newest review, which the last wait
        // compares against.
        StubServer.reset();
        openDiscussTab();
        mActivity.findViewById(R.id.tab_review).performClick();
        ListView list = mActivity.findViewById(R.id.passthrough_listview);
        Screen.waitFor(() -> rows(list) == 3);
        assertTrue(list.isShown());
        assertFalse(mActivity.findViewById(R.id.discuss_listview).isShown());
        // Read before the tap, so the wait below can see the count change.
        String before = newestReview();
        Screen.child(list, "Review: the fever").performClick();
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("content").matches("http://.*/page/review/3"));
        assertEquals("Review: the fever", opened.getStringExtra("title"));
        // The view is counted by a request after the tap, so the listing is polled until it
        // differs.
        Screen.waitFor(() -> !newestReview().equals(before));
    }

    /** The newest review as the server lists it (action 35), with its view count. */
    private static String newestReview() {
        // Splitting the action-35 reply at the first closing brace leaves the text of the first
        // listed review, which holds its view count, so any change there shows the view was
        // counted.
        return StubServer.api(35, "{}").split("\\}")[0];
    }

    /** A failed first load shows the error page; its retry reloads the shown list (discuss, then review). */
    @Test
    public void errorPageRetryReloadsTheShownList() throws Exception {
        // Screen.network(null) takes the network away and returns the former one, which is
        // restored before each retry.
        NetworkInfo network = Screen.network(null);
        ListView discuss = openDiscussTab();
        // The error view belongs to the fragment, not to the list, so it is found through the
        // fragment's view by tag.
        View error = mActivity.getSupportFragmentManager().findFragmentByTag(DiscussFragment.TAG).getView().findViewById(R.id.error_no_net);
        Screen.waitFor(error::isShown);
        Screen.network(network);
        error.performClick();
        Screen.waitFor(() -> rows(discuss) == 10);
        assertFalse(error.isShown());

        // With the network gone again, switching to the review tab makes its first load fail and
        // show the same error view.
        Screen.network(null);
        ListView review = mActivity.findViewById(R.id.passthrough_listview);
        mActivity.findViewById(R.id.tab_review).performClick();
        Screen.waitFor(error::isShown);
        Screen.network(network);
        error.performClick();
        // The retry loads the review list, the one shown, while the discuss list stays hidden.
        Screen.waitFor(() -> rows(review) == 3);
        assertTrue(review.isShown() && !discuss.isShown());
    }
}
