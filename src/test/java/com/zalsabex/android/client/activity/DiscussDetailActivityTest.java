/*
 * Checks the case detail screen against the stub server's seeded cases: the login redirect, what a
 * case shows, how article templates size the picture area, answering single- and multiple-choice
 * questions, the expert page, and a favourite notice reaching screens that failed to load. Each
 * test resets the server and logs in. open() starts the case through its static launch from a
 * plain host activity and waits until the entries are rendered. The static helpers find views by
 * text prefix, compare drawables by constant state and collect every view with a given id.
 */
package com.zalsabex.android.client.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.view.*;
import android.widget.*;

import com.zalsabex.android.client.*;
import com.zalsabex.android.client.discussdetail.DiscussDetailHead;
import com.zalsabex.android.client.utils.DataHelper;
import com.zalsabex.android.client.utils.Utils;
import com.zalsabex.android.client.view.CommonWebView;
import com.zalsabex.android.client.view.IndicatorView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A case, answering its questions and the expert info. The tall screen lays out the whole case. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DiscussDetailActivityTest {

    /**
     * A bare activity used only to start others, so the intents it started can be read off its
     * shadow.
     */
    private final Activity mHost = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void login() {
        StubServer.reset();
        Details.login("1");
    }

    private DiscussDetailActivity open(String id) {
        DiscussDetailActivity.launch(mHost, id);
        // Picks up the activity that the host's launch started.
        DiscussDetailActivity a = Details.next(mHost, DiscussDetailActivity.class);
        // The case has loaded and rendered its entries once a shown text starts with this prefix
        // and an article date view exists.
        Screen.waitFor(() -> text(root(a), "浏览 ") != null && a.findViewById(R.id.discuss_article_date) != null);
        return a;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The shown TextView starting with the prefix. */
    static TextView text(View view, String prefix) {
        // Only shown TextViews match, so hidden views carrying the same text are skipped.
        return (TextView) Screen.find(view,
                v -> v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix));
    }

    /**
     * An option is found by its label and cast, so the label must be unique among shown views and
     * belong to a CompoundButton.
     */
    static CompoundButton option(Activity a, String text) {
        return (CompoundButton) text(root(a), text);
    }

    static boolean is(Drawable drawable, int res) {
        // Drawables are compared by constant state, because getDrawable gives a new instance on
        // each call. A null drawable never matches.
        return drawable != null && drawable.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(res).getConstantState();
    }

    private static View answerButton(Activity a, String question) {
        // The question text and its answer button must share a parent for this lookup to work.
        return ((View) text(root(a), question).getParent()).findViewById(R.id.answer_btn);
    }

    /**
     * Depth first, adding a view before its children, so matches are listed in layout order; the
     * template test relies on that order.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** Login first; then the expert, title, dated entries (articles with pictures, questions, an answer), comments and the ad. */
    @Test
    public void caseShowsHeaderEntriesCommentsAndAd() {
        // With the user info cleared, launching the case starts LoginActivity instead.
        DataHelper.clearUserInfo();
        DiscussDetailActivity.launch(mHost, "1");
        assertEquals(LoginActivity.class.getName(), shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());
        // Logs in again so that the same case can open.
        login();

        DiscussDetailActivity a = open("1");
        String screen = Screen.dump(root(a));
        for (String shown : new String[] {"Dr. Chen Li", "Chest pain at night", "2017-03-02", "2017-03-03",
                "First day: the patient", "The patient went to the cath lab", "Which test do you order first?（单选）",
                "Which drugs do you give now? (several)（多选）", "where is the infarct?（答案）",
                "I would start with an ECG straight away.", "Agreed, and check the troponin too."}) {
            assertTrue(shown + " in\n" + screen, screen.contains(shown));
        }
        // An answered question disables its options. Index 2 of the compound drawables is the
        // right-hand one, which marks only the correct option.
        assertFalse(option(a, "Inferior wall").isEnabled());
        assertTrue(is(option(a, "Inferior wall").getCompoundDrawables()[2], R.drawable.correct));
        assertNull(option(a, "Anterior wall").getCompoundDrawables()[2]);
        // an article's pager pages its 3 pictures; a page opens them full screen
        View article = (View) text(root(a), "The ECG shows").getParent();
        // The indicator counts the article's three pictures.
        assertEquals(3, ((IndicatorView) article.findViewById(R.id.discuss_article_indicator)).getCount());
        ((ViewGroup) ((ViewGroup) article.findViewById(R.id.discuss_article_focusview)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(3, shadowOf(a).getNextStartedActivity().getStringArrayListExtra("pic_list").size());
        // the ad (33) shows; a tap (34) opens its page
        View ad = a.findViewById(R.id.discuss_detail_ad_contain);
        assertTrue(ad.isShown());
        ad.performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("content").endsWith("/page/ad/1"));
    }

    /** Templates 1-6 size the article's picture area: 1, 3, 5 full width; 2 and 4 a 120x200 dp box ; 6 none. */
    @Test
    public void articleTemplatesSizeThePictureArea() {
        int full = ViewGroup.LayoutParams.MATCH_PARENT;
        // Full width times 692/985; a width of 985 px gives 692 px.
        int tall = Utils.getScreenWidth() * 692 / 985;
        int w = Utils.dipToPx(120);
        int h = Utils.dipToPx(200);
        // One row per case, listing a width and height pair for each article's picture area in
        // layout order.
        int[][] expected = {{full, tall, full, tall, w, h}, {w, h}, {full, tall}, {0, 0}}; // cases 1-4: templates 1, 3, 2; 4; 5; 6
        for (int c = 0; c < expected.length; c++) {
            List<View> areas = new ArrayList<>();
            collect(root(open(String.valueOf(c + 1))), R.id.discuss_article_focusview, areas);
            // Case 4 expects one pair, so template 6 still lays out one area, sized 0 by 0.
            assertEquals(expected[c].length / 2, areas.size());
            for (int i = 0; i < areas.size(); i++) {
                assertEquals("case " + (c + 1), expected[c][2 * i], areas.get(i).getLayoutParams().width);
                assertEquals("case " + (c + 1), expected[c][2 * i + 1], areas.get(i).getLayoutParams().height);
            }
        }
    }

    /** Choose an option and answer (57); the reloaded case shows the question answered, the right option marked. */
    @Test
    public void answeringAQuestionShowsItAnswered() {
        DiscussDetailActivity a = open("1");
        option(a, "ECG").performClick();
        assertTrue(option(a, "ECG").isChecked());
        answerButton(a, "Which test do you order first?").performClick();
        // The answer goes to the server and the case reloads; disabled options show that the
        // reload has happened.
        Screen.waitFor(() -> !option(a, "ECG").isEnabled());
        // The answer button's background turns to submited.
        assertTrue(is(answerButton(a, "Which test do you order first?").getBackground(), R.drawable.submited));
        assertTrue(option(a, "ECG").isChecked());
        assertTrue(is(option(a, "ECG").getCompoundDrawables()[2], R.drawable.correct));
        assertNull(option(a, "Chest X-ray").getCompoundDrawables()[2]);
    }

    /** No option: a toast and nothing sent. Single choice keeps one option; multiple choice toggles each and sends them all. */
    @Test
    public void choiceRules() {
        DiscussDetailActivity a = open("1");
        // Answering with no option picked only shows a toast; the option staying enabled shows
        // that nothing was sent.
        answerButton(a, "Which drugs do you give now?").performClick();
        assertEquals(a.getString(R.string.pass_through_select_answer), ShadowToast.getTextOfLatestToast());
        assertTrue(option(a, "Aspirin").isEnabled());

        // ECG and Blood sugar belong to the single-choice question, so the second click unchecks
        // the first.
        option(a, "ECG").performClick();
        option(a, "Blood sugar").performClick();
        assertFalse(option(a, "ECG").isChecked());
        assertTrue(option(a, "Blood sugar").isChecked());

        // Antibiotics is clicked twice and ends unchecked, while Aspirin and Heparin stay checked.
        for (String o : new String[] {"Aspirin", "Antibiotics", "Heparin", "Antibiotics"}) {
            option(a, o).performClick();
        }
        answerButton(a, "Which drugs do you give now?").performClick();
        Screen.waitFor(() -> !option(a, "Aspirin").isEnabled());
        // After the reload, the left-hand drawable at index 0 shows each option's sent state.
        assertTrue(is(option(a, "Aspirin").getCompoundDrawables()[0], R.drawable.checkbox_checked));
        assertTrue(is(option(a, "Heparin").getCompoundDrawables()[0], R.drawable.checkbox_checked));
        assertTrue(is(option(a, "Antibiotics").getCompoundDrawables()[0], R.drawable.checkbox_uncheck));
    }

    /** The case header's avatar opens the expert's page: name, team, badge, and the intro in the web view. */
    @Test
    public void avatarOpensExpertInfo() {
        DiscussDetailActivity a = open("1");
        a.findViewById(R.id.discuss_detail_avatar).performClick();
        ExpertsInfoActivity e = Details.next(a, ExpertsInfoActivity.class);
        assertTrue(Screen.shows(root(e), "Dr. Chen Li") && Screen.shows(root(e), "Cardiology, City Hospital"));
        assertTrue(e.findViewById(R.id.experts_detail_v_icon).isShown());
        // The web view loads the expert's intro page, ending in /page/expert/1.
        assertTrue(shadowOf((CommonWebView) e.findViewById(R.id.experts_detail_webview)).getLastLoadedUrl().endsWith("/page/expert/1"));
    }

    /** A favourite change that comes while a case and a course failed to load (no network) leaves both on their error page. */
    @Test
    public void favouriteChangeBeforeTheDetailLoadsIsIgnored() {
        // Takes the network away and keeps the previous state, which is restored once both screens
        // show their error.
        NetworkInfo network = Screen.network(null);
        Activity a = Details.start(DiscussDetailActivity.class, "1").get();
        Activity c = Details.start(CourseDetailActivity.class, "201").get();
        Screen.waitFor(() -> a.findViewById(R.id.error_no_net).isShown() && c.findViewById(R.id.error_no_net).isShown());
        Screen.network(network);
        // A favourite change posted through the application's observable. Both error pages still
        // showing means neither screen replaced its error page.
        SkinApplication.getInstance().observable.update(new DiscussDetailHead.NotifyFavChange(true));
        assertTrue(a.findViewById(R.id.error_no_net).isShown() && c.findViewById(R.id.error_no_net).isShown());
    }
}
