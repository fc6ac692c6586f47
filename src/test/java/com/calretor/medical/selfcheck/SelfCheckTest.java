/*
 * Self-check tests that drive the real screens against the test server. They cover the tab's
 * notice and links, the symptom classes for the picked member, the question screen's answers, the
 * ranked sickness results and their articles, and the sickness library search. Each screen is
 * launched from the intent the previous one queued and checked through next(); results are passed
 * back by hand with receiveResult. The private helpers turn lists into strings, so one assertion
 * covers a whole screen: text joins a view's texts, texts joins list rows with "|", and groups
 * writes an expandable list as group[child,child] with red children marked. find, tap and click
 * locate and press rows by their text or position.
 */
package com.calretor.medical.selfcheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calretor.medical.AppTestCase;
import com.calretor.medical.R;
import com.calretor.medical.activity.AdviceActivity;
import com.calretor.medical.activity.IndicatorLibraryActivity;
import com.calretor.medical.activity.MailListActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.SelectMemberActivity;
import com.calretor.medical.activity.SelfDiagnosisActivity;
import com.calretor.medical.activity.SelfDiagnosisClassificationActivity;
import com.calretor.medical.activity.SelfDiagnosisResultActivity;
import com.calretor.medical.activity.SelfDiagnosisSicknessExploreActivity;
import com.calretor.medical.activity.SicknessLibraryActivity;
import com.calretor.medical.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelfCheckTest extends AppTestCase {

    /**
     * Signed-in run: the notice loads and opens its web page, and the indicator, sickness and
     * class links each start their screen.
     */
    @Test
    public void selfCheckTabShowsTheNoticeAndOpensEachPart() {
        Store.User user = signIn("13800001111");
        MainActivity main = launch(MainActivity.class);
        // The tab button switches the main window to the self-check screen, which is read back
        // through getCurrentActivity.
        main.findViewById(R.id.tab_self_diagnosis).performClick();
        Activity home = main.getCurrentActivity();
        View notice = home.findViewById(R.id.layout_notice);
        // The notice stays hidden until its text has loaded, so the test waits for it.
        waitUntil(() -> notice.getVisibility() == View.VISIBLE);
        // text() adds a space after each TextView, so the result is trimmed.
        assertEquals("春季流感高发，外出请注意防护", text(notice).trim());
        notice.performClick();
        // The notice's page is a file served by the test server.
        assertEquals(server.baseUrl() + "files/selfcheck-notice.html", next(WebViewActivity.class).getStringExtra("Intent_url"));
        home.findViewById(R.id.layout_indicator).performClick();
        // Intent_type is 1 here, while the library's advice button later sends 2.
        assertEquals(1, next(IndicatorLibraryActivity.class).getIntExtra("Intent_type", 0));
        home.findViewById(R.id.layout_sickness).performClick();
        next(SicknessLibraryActivity.class);

        home.findViewById(R.id.layout_classification).performClick();
        Activity classes = launch(SelfDiagnosisClassificationActivity.class, next(SelfDiagnosisClassificationActivity.class));
        ListView list = classes.findViewById(R.id.list_prediagnosis_classification);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // Each row is written as its TextViews' texts, each followed by a space, then "|". The
        // header row holds the member label, which ends in the last four digits of the signed-in
        // phone, and the prompt. Each later row holds two symptoms.
        assertEquals("我(1111) 请选择最不舒服的症状 |头痛 咽喉痛 |咳嗽 腹痛 |", texts(list));
        // tap clicks the cell that holds the text, not the TextView itself.
        tap(list, "咳嗽");
        Intent questions = next(SelfDiagnosisActivity.class);
        // The question screen receives the signed-in account's first member, the symptom id and
        // the symptom name.
        assertEquals(user.members.get(0).getIntValue("MemberID"), questions.getIntExtra("Intent_memerid", 0));
        assertEquals(3, questions.getIntExtra("Intent_symptomid", 0));
        assertEquals("咳嗽", questions.getStringExtra("Intent_symptomnamw"));
    }

    /**
     * Guest run: the classes follow the member picked in the picker, then reload for a new account
     * and again after logout.
     */
    @Test
    public void classesFollowThePickedMemberAndTheAccount() {
        // the guest: the demo members first, then the first one's classes
        ActivityController<SelfDiagnosisClassificationActivity> controller =
                Robolectric.buildActivity(SelfDiagnosisClassificationActivity.class).setup();
        Activity classes = controller.get();
        ListView list = classes.findViewById(R.id.list_prediagnosis_classification);
        // A guest starts with the demo members, and the header shows the first one.
        waitUntil(() -> texts(list).startsWith("爸爸"));
        // Row 0 is the header; clicking it opens the member picker with the current member id.
        list.getAdapter().getView(0, null, list).performClick();
        Intent pick = next(SelectMemberActivity.class);
        assertEquals(11, pick.getIntExtra("Intent_memerid", 0));
        // Simulates the picker choosing member 12, which reloads the classes for that member.
        shadowOf(classes).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Intent_memerid", 12));
        waitUntil(() -> texts(list).startsWith("妈妈"));
        tap(list, "头痛");
        // A symptom tapped now carries the picked member's id.
        assertEquals(12, next(SelfDiagnosisActivity.class).getIntExtra("Intent_memerid", 0));

        // signing in reloads when the screen comes back; signing out reloads at once
        Store.User user = signIn("13800002222");
        app.sendBroadcast(new Intent("com.calretor.medical.login"));
        shadowOf(Looper.getMainLooper()).idle();
        // pause().resume() plays the screen coming back after the login screens.
        controller.pause().resume();
        waitUntil(() -> texts(list).startsWith("我(2222)"));
        // Logout reloads without a resume, back to the demo members.
        app.logout();
        waitUntil(() -> texts(list).startsWith("爸爸"));
    }

    /**
     * Guest run through the whole chain: class, questions, ranked results and the article link.
     * Then completing the chain closes the three screens one by one.
     */
    @Test
    public void checkedAnswersGiveTheRankedSicknessesAndCompleteClosesTheChain() {
        Activity classes = launch(SelfDiagnosisClassificationActivity.class);
        ListView classList = classes.findViewById(R.id.list_prediagnosis_classification);
        waitUntil(() -> classList.getVisibility() == View.VISIBLE);
        tap(classList, "头痛");
        Intent toQuestions = next(SelfDiagnosisActivity.class);
        Activity questions = launch(SelfDiagnosisActivity.class, toQuestions);
        ListView list = questions.findViewById(R.id.list_prediagnosis_item);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // The question screen's title is the symptom name passed in the intent.
        assertEquals("头痛", ((TextView) questions.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(texts(list).startsWith("爸爸 请选择符合实际情况的答案 |头痛多久了 一天以内 反复发作 |"
                + "还有哪些表现 发热、鼻塞 恶心、怕光 头晕、乏力  |温馨提示 自检结果仅供参考"));
        View submit = questions.findViewById(R.id.btn_premember_submit);
        submit.performClick();
        // With no answer checked, submit only shows a toast and starts nothing.
        assertEquals("请选择符合实际情况的答案", ShadowToast.getTextOfLatestToast());

        // Taps toggle answers: the second tap on 发热、鼻塞 unchecks it, leaving 反复发作 and 恶心、怕光
        // checked.
        tap(list, "反复发作");
        tap(list, "发热、鼻塞");
        tap(list, "恶心、怕光");
        tap(list, "发热、鼻塞");
        // Checked answers show in red, and unchecked ones in the normal text color.
        assertEquals(questions.getColor(R.color.red), find(list, "恶心、怕光").getCurrentTextColor());
        assertEquals(questions.getColor(R.color.text_color), find(list, "发热、鼻塞").getCurrentTextColor());
        submit.performClick();
        Intent toResult = next(SelfDiagnosisResultActivity.class);
        // The result screen receives the two item ids comma-separated, one for each answer still
        // checked.
        assertEquals("102,104", toResult.getStringExtra("Intent_itemids"));

        // the sicknesses that most answers point to come first; each shows its answers, the chosen ones red
        Activity result = launch(SelfDiagnosisResultActivity.class, toResult);
        ExpandableListView sicknesses = result.findViewById(R.id.exlistView);
        waitUntil(() -> sicknesses.getVisibility() == View.VISIBLE);
        // groups() writes each sickness as name[question:answer,...], with "*" after answers the
        // user chose. 偏头痛 has two marked answers and comes before 紧张性头痛, which has one.
        assertEquals("偏头痛[头痛多久了:反复发作*,还有哪些表现:恶心、怕光*] 紧张性头痛[头痛多久了:反复发作*,还有哪些表现:头晕、乏力] ",
                groups(sicknesses));
        // These lines lie outside the groups that groups() reads; texts() reads every row the
        // list's adapter builds.
        assertTrue(texts(sicknesses).contains("根据所选答案，可能的疾病如下"));
        assertTrue(texts(sicknesses).contains("不能代替医生的诊断"));
        // click turns the packed group position into a flat row and clicks it, which expands group
        // 1.
        click(sicknesses, ExpandableListView.getPackedPositionForGroup(1));
        assertTrue(sicknesses.isGroupExpanded(1));
        // The second child of the second group opens that sickness's article for the guest's
        // member 11.
        click(sicknesses, ExpandableListView.getPackedPositionForChild(1, 1));
        Intent article = next(SelfDiagnosisSicknessExploreActivity.class);
        assertEquals(4, article.getIntExtra("Intent_sicknessid", 0));
        assertEquals(11, article.getIntExtra("Intent_memerid", 0));

        // The toolbar's right button completes the check: the result screen sets RESULT_OK and
        // finishes.
        result.findViewById(R.id.toolbar_iv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(result.isFinishing());
        // Each screen below finishes on receiving RESULT_OK, so the chain closes one step at a
        // time as results are handed down.
        shadowOf(questions).receiveResult(toResult, Activity.RESULT_OK, null);
        assertTrue(questions.isFinishing());
        shadowOf(classes).receiveResult(toQuestions, Activity.RESULT_OK, null);
        assertTrue(classes.isFinishing());
    }

    /**
     * The article screen loads its title and HTML body, and its share popup's SMS entry builds a
     * message from a text and the page URL.
     */
    @Test
    public void sicknessArticleShowsItsPageAndShares() {
        // Launched directly with an id and a name, with no earlier screens.
        Activity page = launch(SelfDiagnosisSicknessExploreActivity.class, new Intent(app, SelfDiagnosisSicknessExploreActivity.class)
                .putExtra("Intent_sicknessid", 2).putExtra("Intent_sicknessname", "偏头痛"));
        TextView title = page.findViewById(R.id.toolbar_title);
        // The title is set only once the article has loaded, so the test waits for it.
        waitUntil(() -> title.getText().toString().equals("认识偏头痛"));
        WebView web = page.findViewById(R.id.base_webview);
        // The body is passed to loadDataWithBaseURL, so its text is checked in the last data
        // loaded that way.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("反复发作的一侧搏动性头痛"));
        page.findViewById(R.id.toolbar_iv_right).performClick();
        // The share button shows a popup window, read back from the application's shadow.
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_sms).performClick();
        assertEquals("偏头痛的诱因与缓解 " + server.baseUrl() + "files/sickness-2.html",
                next(MailListActivity.class).getStringExtra("Intent_smsbody"));
    }

    /**
     * Library run: a search typed during loading is ignored, later searches filter and expand the
     * groups, and clearing restores the full collapsed list.
     */
    @Test
    public void libraryGroupsByClassAndSearchesByNameOrSpy() {
        // create() only: the screen is created but never started or resumed.
        Activity library = Robolectric.buildActivity(SicknessLibraryActivity.class).create().get();
        ExpandableListView list = library.findViewById(R.id.sickness_ev_list);
        EditText search = library.findViewById(R.id.sickness_et_search);
        View clear = library.findViewById(R.id.sickness_iv_search_close);
        // Text typed before the list arrives does not filter it, so all three groups appear once
        // loaded.
        search.setText("JX"); // typed while the list is still loading
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("呼吸系统[感冒,急性咽炎] 神经系统[偏头痛,紧张性头痛] 消化系统[胃炎,阑尾炎,急性肠胃炎] ", groups(list));

        // Setting the same text again after loading does filter, leaving two groups with one match
        // each.
        search.setText("JX");
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("呼吸系统[急性咽炎] 消化系统[急性肠胃炎] ", groups(list));
        // Filtered groups are expanded so the matches are visible.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // The clear button shows while the field has text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        // This query matches by name: both headache entries, in a single group.
        search.setText("头痛");
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("神经系统[偏头痛,紧张性头痛] ", groups(list));
        // Child 1 of group 0 is the second name shown, 紧张性头痛, sent with id 4.
        click(list, ExpandableListView.getPackedPositionForChild(0, 1));
        Intent article = next(SelfDiagnosisSicknessExploreActivity.class);
        assertEquals(4, article.getIntExtra("Intent_sicknessid", 0));
        assertEquals("紧张性头痛", article.getStringExtra("Intent_sicknessname"));

        // Clearing empties the field, makes the clear button INVISIBLE rather than GONE, and
        // restores all three groups collapsed.
        clear.performClick();
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("", search.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        assertTrue(!list.isGroupExpanded(0) && !list.isGroupExpanded(1));

        // The footer's advice button opens AdviceActivity with Intent_type 2.
        library.findViewById(R.id.footer_btn_advice).performClick();
        assertEquals(2, next(AdviceActivity.class).getIntExtra("Intent_type", 0));
    }

    private Intent next(Class<? extends Activity> screen) {
        // Each call consumes the oldest started intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails unless the next started screen is the expected class; the intent is returned for
        // further checks or for launching.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts a view shows, each followed by a space. */
    private static String text(View view) {
        // A TextView, including subclasses such as Button, adds its own text and a space and is
        // not searched further.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        // The loop condition is false at once for a view that is not a ViewGroup, so such views
        // add nothing. Example: a layout holding TextViews "a" and "b" gives "a b ".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The rows of a list as it builds them, header and footer included, each followed by "|". */
    private static String texts(ListView list) {
        // Rows are built by the adapter with no recycled view, so off-screen rows count too. A
        // list with headers or footers has them in its adapter, so they are included.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Example: a header with "x" and "y" followed by one row "z" gives "x y |z |".
            texts.append(text(list.getAdapter().getView(i, null, list))).append('|');
        }
        return texts.toString();
    }

    /** Groups with their children as the list shows them; a red child is marked with "*". */
    private static String groups(ExpandableListView list) {
        // Each group is written as its trimmed text and "[", then its children comma-separated,
        // then "] ". Example: "神经系统[偏头痛,紧张性头痛] ".
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder texts = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            texts.append(text(adapter.getGroupView(g, false, null, list)).trim()).append('[');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                // The child view must be a ViewGroup whose first child is a TextView, and that
                // TextView's color decides the mark.
                TextView first = (TextView) ((ViewGroup) child).getChildAt(0);
                // A child whose first TextView uses the red color gets "*" after its text.
                texts.append(c > 0 ? "," : "").append(text(child).trim())
                        .append(first.getCurrentTextColor() == list.getContext().getColor(R.color.red) ? "*" : "");
            }
            texts.append("] ");
        }
        return texts.toString();
    }

    /**
     * Searches rows in adapter order, header and footer included, and returns the first match.
     * Throws an AssertionError naming the text if no row shows it.
     */
    private static TextView find(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView found = find(list.getAdapter().getView(i, null, list), shown);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("not shown: " + shown);
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; returns null when
     * none does.
     */
    private static TextView find(View view, String shown) {
        if (view instanceof TextView && shown.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), shown);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the cell that shows the text (the text's own box). */
    private static void tap(ListView list, String shown) {
        ((View) find(list, shown).getParent()).performClick();
    }

    /**
     * Converts the packed group or child position into the list's flat row, builds that row and
     * clicks it. The expandable list turns the click into a group toggle or a child click.
     */
    private static void click(ExpandableListView list, long packedPosition) {
        int position = list.getFlatListPosition(packedPosition);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }
}
