/*
 * Robolectric tests of the pass-through quiz screen, run on a very tall screen so every row gets
 * laid out. Each test logs user 1 in on a fresh stub, starts the quiz from a plain host activity
 * and takes the activity it launched through Details.next. The tests cover what is shown,
 * committing answers and how they are marked, the expert and back-to-case links, the check for a
 * missing answer, and a retry after the questions fail that must not add the headers a second
 * time.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.zalsabex.android.client.activity.DiscussDetailActivityTest.is;
import static com.zalsabex.android.client.activity.DiscussDetailActivityTest.option;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.text.*;
import android.view.*;
import android.widget.*;

import com.zalsabex.android.client.*;
import com.zalsabex.android.client.bean.*;
import com.zalsabex.android.client.view.IndicatorView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The pass-through quiz of a case (reached from a favourite case). The tall screen lays out all of it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PassThroughDetailActivityTest {

    /**
     * A bare activity that only launches the quiz, so the started intent can be picked up from it.
     */
    private final Activity mHost = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void login() {
        StubServer.reset();
        Details.login("1");
    }

    private PassThroughDetailActivity start() {
        // The quiz is launched for case id "1", and Details.next builds the activity from the
        // intent the host started.
        PassThroughDetailActivity.launch(mHost, "1");
        return Details.next(mHost, PassThroughDetailActivity.class);
    }

    private PassThroughDetailActivity open() {
        PassThroughDetailActivity a = start();
        // An option's text showing up means the questions have loaded, not just the detail.
        Screen.waitFor(() -> option(a, "Sweating") != null);
        return a;
    }

    /** The quiz shows its expert, pictures, text and numbered questions; committed answers come back marked; "back to case" opens the case. */
    @Test
    public void quizCommitsAnswersAndShowsResults() {
        PassThroughDetailActivity a = open();
        View root = a.getWindow().getDecorView();
        // The mode title, expert, case title and intro, then the numbering and the single- and
        // multiple-choice markers for both questions.
        for (String shown : new String[] {"闯关模式", "Dr. Chen Li", "Chest pain at night", "Answer the questions of this case in one pass",
                "1、", "（单选）", "2、", "（多选）"}) {
            assertTrue(shown + " in\n" + Screen.dump(root), Screen.shows(root, shown));
        }
        // Two indicator dots, one for each picture of the case.
        assertEquals(2, ((IndicatorView) a.findViewById(R.id.discuss_article_indicator)).getCount());
        View commit = a.findViewById(R.id.pass_through_commit);
        assertTrue(is(commit.getBackground(), R.drawable.commit));

        // Question 1 gets its right answer; on question 2 one right choice and one wrong choice
        // are picked, and "Sweating", the other right choice, is left unchosen.
        option(a, "Airway and breathing").performClick();
        option(a, "Pain spreading to the left arm").performClick();
        option(a, "Itching").performClick();
        commit.performClick();
        // Disabled options mean the commit result has come back.
        Screen.waitFor(() -> !option(a, "Sweating").isEnabled());
        // Index 2 of getCompoundDrawables is the right-hand drawable. Right answers get the
        // correct mark whether or not they were picked, which is why "Sweating" has one too.
        assertTrue(is(option(a, "Airway and breathing").getCompoundDrawables()[2], R.drawable.correct));
        assertTrue(is(option(a, "Sweating").getCompoundDrawables()[2], R.drawable.correct));
        // The wrong pick keeps its checked box on the left (index 0) but gets no right-hand mark.
        assertTrue(is(option(a, "Itching").getCompoundDrawables()[0], R.drawable.checkbox_checked));
        assertNull(option(a, "Itching").getCompoundDrawables()[2]);
        assertTrue("everything answered: commit is spent", is(commit.getBackground(), R.drawable.commited));

        // The expert's avatar opens the expert page and passes the case along in the intent.
        a.findViewById(R.id.discuss_detail_avatar).performClick();
        Intent expert = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpertsInfoActivity.class.getName(), expert.getComponent().getClassName());
        assertTrue(((CaseDetailBean.Case) expert.getSerializableExtra("case")).v);

        // Back to case opens the case discussion with the same id and closes the quiz.
        a.findViewById(R.id.discuss_detail_back_to_case).performClick();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(DiscussDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("1", back.getStringExtra("id"));
        assertTrue(a.isFinishing());
    }

    /** Commit needs a choice on an open question; answered questions drop out and commit stays active for the rest. */
    @Test
    public void commitChecksForAnAnswer() {
        PassThroughDetailActivity a = open();
        View commit = a.findViewById(R.id.pass_through_commit);
        // Nothing is chosen yet, so commit only toasts.
        commit.performClick();
        assertEquals(a.getString(R.string.pass_through_select_answer), ShadowToast.getTextOfLatestToast());
        option(a, "Airway and breathing").performClick();
        commit.performClick();
        // Only question 1 is committed; its options lock while question 2 stays open, so commit
        // keeps its active background.
        Screen.waitFor(() -> !option(a, "Airway and breathing").isEnabled());
        assertTrue(option(a, "Sweating").isEnabled());
        assertTrue(is(commit.getBackground(), R.drawable.commit));
    }

    /** When the questions fail after the detail loaded, the error page's retry loads the questions without adding the headers again. */
    @Test
    public void retryAfterFailedQuestionsKeepsOneHeader() {
        // Screen.network(null) cuts the network and returns the previous state, so it can be put
        // back.
        NetworkInfo network = Screen.network(null);
        PassThroughDetailActivity a = start();
        View error = a.findViewById(R.id.error_no_net);
        Screen.waitFor(error::isShown);
        // the network drops again just as the detail arrives (its expert's name is set), so the questions fail
        TextView name = a.findViewById(R.id.discuss_detail_name);
        // The watcher fires when the expert's name is first set, which means the detail has
        // arrived, and cuts the network before the questions load.
        name.addTextChangedListener(new TextWatcher() {
            private boolean mDropped;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mDropped limits the cut to the first change, so the later retry is not cut
                // again.
                if (!mDropped) {
                    mDropped = true;
                    Screen.network(null);
                }
            }

            public void afterTextChanged(Editable s) { }
        });
        // The network is restored and retried: the detail loads, the watcher drops the network,
        // and the questions fail.
        Screen.network(network);
        error.performClick();
        // The error page showing with a name already set means the detail loaded and the questions
        // failed.
        Screen.waitFor(() -> error.isShown() && name.getText().length() > 0);
        ListView list = a.findViewById(R.id.passthrough_detail_listview);
        // Counts taken after the first header was added; the second retry must leave them
        // unchanged.
        int headers = list.getHeaderViewsCount();
        int footers = list.getFooterViewsCount();

        // This time the watcher does nothing, so the retry loads the questions.
        Screen.network(network);
        error.performClick();
        Screen.waitFor(() -> option(a, "Sweating") != null);
        assertEquals(headers, list.getHeaderViewsCount());
        assertEquals(footers, list.getFooterViewsCount());
    }
}
