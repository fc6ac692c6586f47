/*
 * Records-tab tests that run the real screens against the test server. They seed records, open the
 * main window and follow the flows from the list to search, detail, the picture pager and the edit
 * screen. Screens started by others are launched by hand from the queued intents. Results are
 * handed back with receiveResult in the order the app would deliver them: first the edit screen to
 * the detail, then the detail to the tab. The fields hold the tab, its list, the intent that
 * opened the detail and the detail itself; showTab and openFirst set them for the helpers and
 * assertions that follow.
 */
package com.calretor.medical.records;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.calretor.medical.R;
import com.calretor.medical.activity.AddMedicalRecordActivity;
import com.calretor.medical.activity.GestureImagePagerActivity;
import com.calretor.medical.activity.LoginOrRegisterActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.MedicalRecordActivity;
import com.calretor.medical.activity.MedicalRecordDetailActivity;
import com.calretor.medical.activity.MedicalRecordSearchActivity;
import com.calretor.medical.bean.MedicalRecordInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordsTest extends RecordsCase {

    /**
     * Set by showTab; done and the delete test deliver the detail's results to it.
     */
    private MedicalRecordActivity tab;
    private ListView list;
    /**
     * The intent the tab started for the detail, reused as the request when the detail's result is
     * passed back to the tab.
     */
    private Intent opened;
    private MedicalRecordDetailActivity detail;

    /**
     * Builds the main window and caches the records tab and its list. Returns the controller so a
     * test can pause and resume the window.
     */
    private ActivityController<MainActivity> showTab() {
        ActivityController<MainActivity> main = main();
        tab = tab(main);
        list = tab.findViewById(R.id.list);
        return main;
    }

    private static String chip(LinearLayout tags, int index) {
        // Reads the label inside the chip at the given index; in the guest test, index 0 is the
        // all-tags chip.
        return ((TextView) tags.getChildAt(index).findViewById(R.id.abnormal_type_desc)).getText().toString();
    }

    private void openFirst() {
        showTab();
        // Rows arrive asynchronously, so clicking before the first load finishes would open
        // nothing.
        waitUntil(() -> !titles(list).isEmpty());
        // Position 1 is the first record, the row after the list's header, which titles() also
        // skips.
        list.performItemClick(null, 1, 0);
        // Keeps the started intent in opened before launching the detail with it.
        detail = launch(MedicalRecordDetailActivity.class, opened = nextStarted());
    }

    private AddMedicalRecordActivity edit() {
        // The detail's edit button starts the edit screen, which is then launched from the queued
        // intent.
        detail.findViewById(R.id.activity_medical_record_detail_edit).performClick();
        return launch(AddMedicalRecordActivity.class, nextStarted());
    }

    /** Done on the edit screen: the detail reloads the record and hands it to the tab. */
    private void done(AddMedicalRecordActivity edit) {
        // The toolbar's right text saves the record; the test then waits until the edit screen has
        // finished.
        edit.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(edit::isFinishing);
        // Hands the edit screen's result to the detail, as the answer to the request that started
        // the edit screen.
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The detail sets its own result only after it has handled the edit, so waiting here keeps
        // the tab from getting a null intent.
        waitUntil(() -> shadowOf(detail).getResultIntent() != null);
        // Delivered with RESULT_OK and the original opened intent, which is the request the tab
        // made when it started the detail.
        shadowOf(tab).receiveResult(opened, RESULT_OK, shadowOf(detail).getResultIntent());
    }

    /**
     * Guest run with no sign-in, showing the demo members' records. Chip 1 filters to the two
     * records with its tag. The second member's records show with the tag row hidden. The add
     * button sends a guest to the login screen.
     */
    @Test
    public void guestBrowsesDemoMembersByTagAndAddAsksToSignIn() {
        showTab();
        waitUntil(() -> titles(list).equals(Arrays.asList("控制饮食后复查", "复查血糖", "体检：血糖偏高")));
        LinearLayout tags = tab.findViewById(R.id.tag_container);
        assertEquals("#全部#", chip(tags, 0));
        tags.getChildAt(1).performClick();
        // Only two of the three records carry the tag of chip 1.
        waitUntil(() -> titles(list).size() == 2);
        assertEquals("#复查#", chip(tags, 1));

        LinearLayout members = tab.findViewById(R.id.member_container);
        members.getChildAt(1).performClick();
        waitUntil(() -> titles(list).equals(Arrays.asList("尿常规复查正常", "尿常规")));
        // The second demo member's list has no tag row.
        assertEquals(View.GONE, tab.findViewById(R.id.tag_layout).getVisibility());
        tab.findViewById(R.id.toolbar_iv_right).performClick();
        // Checking the component class name confirms the target screen without launching it.
        assertEquals(LoginOrRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Twelve records for one member: the first page holds ten, and tapping the footer fetches the
     * remaining two.
     */
    @Test
    public void listLoadsTheNextPageAtItsEnd() {
        int member = member("13800000001");
        for (int day = 1; day <= 12; day++) {
            record(member, "2025-1-" + day, "记录" + day, "复查");
        }
        showTab();
        waitUntil(() -> titles(list).size() == 10);
        loadMore(list);
        waitUntil(() -> titles(list).size() == 12);
        // Index 11 is the last row, and it holds day 1, the first record added.
        assertEquals("记录1", titles(list).get(11));
    }

    @Test
    public void addOpensWithoutASavedMemberList() {
        signIn("13800000001");
        // Removes the saved member list from the "userinfo" preferences; commit() writes it at
        // once, before the tab is built.
        app.getSharedPreferences("userinfo", 0).edit().remove("json_memberinfo").commit();
        showTab();
        tab.findViewById(R.id.toolbar_iv_right).performClick();
        // The add screen still starts even without the saved member list.
        assertEquals(AddMedicalRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutEmptiesTheTabAndLoginShowsTheNewUsersTags() {
        // member() signs in the first account, so this record belongs to it.
        record(member("13800000001"), "2025-1-1", "旧账号的记录", "体检");
        ActivityController<MainActivity> main = showTab();
        waitUntil(() -> titles(list).size() == 1);
        // Logging out empties the rows once the looper has run the resulting work.
        app.logout();
        idle();
        assertEquals(Arrays.asList(), titles(list));
        // With no account, the tag row is hidden as well.
        assertEquals(View.GONE, tab.findViewById(R.id.tag_layout).getVisibility());

        // signed in again on the login screens, over the main window
        main.pause();
        // member() signs in the second account while the window is paused. The login broadcast is
        // also sent while paused, and the list shows only the new account's record after resume.
        record(member("13800000002"), "2025-2-1", "新账号的记录", "复查");
        app.sendBroadcast(new Intent("com.calretor.medical.login"));
        idle();
        main.resume();
        waitUntil(() -> titles(list).equals(Arrays.asList("新账号的记录")));
        // The tag row is visible again, for the new account's tag.
        assertTrue(tab.findViewById(R.id.tag_container).isShown());
    }

    /**
     * Thirteen records, of which only twelve have 复查 in the summary.
     */
    @Test
    public void searchPagesAndOpensARecord() {
        int member = member("13800000001");
        record(member, "2025-1-20", "体检");
        for (int day = 1; day <= 12; day++) {
            record(member, "2025-1-" + day, "复查" + day);
        }
        showTab();
        tab.findViewById(R.id.iv_search).performClick();
        MedicalRecordSearchActivity search = launch(MedicalRecordSearchActivity.class, nextStarted());
        EditText key = search.findViewById(R.id.activity_medical_record_search_edit);
        // Sending the search action with an empty field only shows the prompt toast.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

        key.setText("复查");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.activity_medical_record_search_list);
        // The first page shows ten results, and the footer then loads the last two.
        waitUntil(() -> titles(found).size() == 10);
        loadMore(found);
        waitUntil(() -> titles(found).size() == 12);
        // Position 12 is the last of twelve results after the header, and its record is day 1, the
        // first added.
        found.performItemClick(null, 12, 0);
        // The detail receives the whole record as a parcelable extra, not just its id.
        assertEquals("复查1", nextStarted().<MedicalRecordInfo>getParcelableExtra("Intent_medical_record").getSummary());
    }

    @Test
    public void detailShowsTheRecordAndItsPicturesInThePager() throws Exception {
        // Both pictures are served, so the detail and the pager can download them.
        picture("a.jpg", 300, 200);
        picture("b.jpg", 300, 200);
        // Indicator names, ids and values are comma-separated lists paired by index. Pics holds
        // the URLs with "_320" appended to each name.
        record(member("13800000001"), "2025-3-5", "胃镜检查", "复查", "胃病").fluentPut("Name", "空腹血糖,尿潜血").fluentPut("NameID", "5,11")
                .fluentPut("Value", "6.8,2").put("Pics", Arrays.asList(url("a.jpg_320"), url("b.jpg_320")));
        openFirst();
        assertEquals("2025-3-5", text(detail, R.id.activity_medical_record_detail_date));
        assertEquals("胃镜检查", text(detail, R.id.activity_medical_record_detail_summary));
        // The tag line shows TagDes, the space-joined tags.
        assertEquals("复查 胃病", text(detail, R.id.activity_medical_record_detail_tag));
        LinearLayout indicators = detail.findViewById(R.id.activity_medical_record_detail_indicator);
        // The first pair, name 空腹血糖 with value 6.8, shows as "空腹血糖:6.8".
        assertEquals("空腹血糖:6.8", ((TextView) indicators.getChildAt(0)).getText().toString());
        // a grade is kept as the code the app sent, and shown in words
        assertEquals("尿潜血:阳性++", ((TextView) indicators.getChildAt(1)).getText().toString());

        ((GridView) detail.findViewById(R.id.activity_medical_record_detail_pics)).performItemClick(null, 1, 0);
        // Clicking grid position 1, the second picture, starts the pager.
        Intent viewing = nextStarted();
        // The pager receives both picture URLs without the "_320" ending, in the record's order.
        assertArrayEquals(new String[]{url("a.jpg"), url("b.jpg")}, viewing.getStringArrayExtra("Intent_images"));
        GestureImagePagerActivity pager = launch(GestureImagePagerActivity.class, viewing);
        ViewPager pages = pager.findViewById(R.id.pager);
        // The pager opens on the tapped picture, index 1.
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        // External storage is mounted and both storage permissions are granted before saving; the
        // test then waits for the saved toast instead of checking the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits until the save button is on screen before clicking it.
        waitUntil(() -> pager.findViewById(R.id.saveBtn).isShown());
        pager.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "已保存到相册!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Deletion goes through the confirm dialog. The server record is removed and a delete
     * broadcast is sent. The row leaves the tab only through the detail's result.
     */
    @Test
    public void deleteAsksThenDropsTheRow() {
        int member = member("13800000001");
        record(member, "2025-3-5", "胃镜检查");
        openFirst();
        detail.findViewById(R.id.activity_medical_record_detail_operation_delete).performClick();
        confirm();
        waitUntil(detail::isFinishing);
        // The member's list on the server is empty once the detail has finished.
        assertTrue(server.store.records(member).isEmpty());
        // get(0) relies on the delete broadcast being the first one sent in this test.
        assertEquals("com.calretor.medical.delete.medical", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Passes back whatever result code and intent the detail set.
        shadowOf(tab).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(Arrays.asList(), titles(list));
    }

    /**
     * Moves a record to another member through the member picker. The record keeps its two tags
     * and leaves the first member's list.
     */
    @Test
    public void editToAnotherMemberKeepsTagsAndDropsTheRow() {
        JSONObject record = record(member("13800000001"), "2025-3-5", "胃镜检查", "复查", "胃病");
        openFirst();
        AddMedicalRecordActivity edit = edit();
        // Two tags were seeded, so the count reads "2".
        assertEquals("2", text(edit, R.id.tagCountText));
        edit.findViewById(R.id.memberLayout).performClick();
        // A fresh id from the shared counter, so no seeded member or record has it.
        int child = server.store.nextId();
        // Simulates the member picker returning the new member's id and name.
        shadowOf(edit).receiveResult(nextStarted(), RESULT_OK, new Intent().putExtra("Intent_memerid", child).putExtra("Intent_memername", "儿子"));
        done(edit);
        // The server now files the record under the new member.
        assertEquals(Arrays.asList(record), server.store.records(child));
        assertEquals("复查 胃病", record.getString("TagDes"));
        // The tab shows the first member, so the moved record drops out of the list.
        assertEquals(Arrays.asList(), titles(list));
    }

    @Test
    public void editWithoutIndicatorsUpdatesDetailAndRow() {
        // A single indicator, so the edit screen lists one indicator row.
        record(member("13800000001"), "2025-3-5", "胃镜检查").fluentPut("Name", "空腹血糖").fluentPut("NameID", "5").put("Value", "6.8");
        openFirst();
        AddMedicalRecordActivity edit = edit();
        ((LinearLayout) edit.findViewById(R.id.indicatorLayout)).getChildAt(0).findViewById(R.id.indicatorText).performClick();
        // Tapping the indicator's text opens a dialog, and confirming it removes the indicator
        // from the edit screen.
        confirm();
        ((TextView) edit.findViewById(R.id.summaryText)).setText("胃镜复查");
        done(edit);
        // After handling the edit, the detail shows no indicator rows.
        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.activity_medical_record_detail_indicator)).getChildCount());
        // The row's title follows the new summary.
        assertEquals(Arrays.asList("胃镜复查"), titles(list));
    }
}
