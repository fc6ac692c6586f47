package com.calretor.medical.records;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.activity.LoginOrRegisterActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.MedicalRecordActivity;
import com.calretor.medical.activity.MedicalRecordSearchActivity;
import com.calretor.medical.bean.MedicalRecordInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordsTabTest extends RecordsCase {

    private static String tag(LinearLayout tags, int index) {
        return ((TextView) tags.getChildAt(index).findViewById(R.id.abnormal_type_desc)).getText().toString();
    }

    @Test
    public void guestBrowsesTheDemoMembersByTagAndIsSentToSignInToAdd() {
        MedicalRecordActivity tab = (MedicalRecordActivity) main().get().getCurrentActivity();
        ListView list = tab.findViewById(R.id.list);
        waitUntil(() -> titles(list).size() == 3);
        assertEquals(Arrays.asList("控制饮食后复查", "复查血糖", "体检：血糖偏高"), titles(list));
        LinearLayout tags = tab.findViewById(R.id.tag_container);
        assertEquals(Arrays.asList("#全部#", "复查", "体检"), Arrays.asList(tag(tags, 0), tag(tags, 1), tag(tags, 2)));

        tags.getChildAt(1).performClick();
        waitUntil(() -> titles(list).size() == 2);
        assertEquals("#复查#", tag(tags, 1));

        LinearLayout members = tab.findViewById(R.id.member_container);
        assertEquals("妈妈", ((TextView) members.getChildAt(1).findViewById(R.id.tv_membername)).getText().toString());
        members.getChildAt(1).performClick();
        waitUntil(() -> titles(list).equals(Arrays.asList("尿常规复查正常", "尿常规")));
        assertEquals(View.GONE, tab.findViewById(R.id.tag_layout).getVisibility());

        tab.findViewById(R.id.toolbar_iv_right).performClick();
        assertEquals(LoginOrRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInListLoadsTheNextPageAtTheEnd() {
        int member = memberOf(signIn("13800000001"));
        for (int day = 1; day <= 12; day++) {
            record(member, "2025-1-" + day, "记录" + day, "复查");
        }
        MedicalRecordActivity tab = (MedicalRecordActivity) main().get().getCurrentActivity();
        ListView list = tab.findViewById(R.id.list);
        waitUntil(() -> titles(list).size() == 10);
        assertEquals("记录12", titles(list).get(0));

        loadMore(list);
        waitUntil(() -> titles(list).size() == 12);
        assertEquals("记录1", titles(list).get(11));
        loadMore(list);
        settle(300);
        assertEquals(12, titles(list).size());
    }

    @Test
    public void logoutEmptiesTheTabAndTheNextLoginShowsThatUsersRecordsAndTags() {
        record(memberOf(signIn("13800000001")), "2025-1-1", "旧账号的记录", "体检");
        ActivityController<MainActivity> main = main();
        MedicalRecordActivity tab = (MedicalRecordActivity) main.get().getCurrentActivity();
        ListView list = tab.findViewById(R.id.list);
        waitUntil(() -> titles(list).size() == 1);

        app.logout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), titles(list));
        assertEquals(View.GONE, tab.findViewById(R.id.tag_layout).getVisibility());

        // signed in again on the login screens, over the main window
        main.pause();
        record(memberOf(signIn("13800000002")), "2025-2-1", "新账号的记录", "复查");
        app.sendBroadcast(new android.content.Intent("com.calretor.medical.login"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.resume();
        waitUntil(() -> titles(list).equals(Collections.singletonList("新账号的记录")));
        assertTrue(tab.findViewById(R.id.tag_container).isShown());
    }

    @Test
    public void searchPagesThroughTheMatchesAndOpensOne() {
        int member = memberOf(signIn("13800000001"));
        record(member, "2025-1-20", "体检");
        for (int day = 1; day <= 12; day++) {
            record(member, "2025-1-" + day, "复查" + day);
        }
        MedicalRecordActivity tab = (MedicalRecordActivity) main().get().getCurrentActivity();
        tab.findViewById(R.id.iv_search).performClick();
        MedicalRecordSearchActivity search = launch(MedicalRecordSearchActivity.class, nextStarted());
        EditText key = search.findViewById(R.id.activity_medical_record_search_edit);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

        key.setText("复查");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.activity_medical_record_search_list);
        waitUntil(() -> titles(list).size() == 10);
        loadMore(list);
        waitUntil(() -> titles(list).size() == 12);
        assertEquals("复查1", titles(list).get(11));

        list.performItemClick(null, 12, 0);
        assertEquals("复查1", nextStarted().<MedicalRecordInfo>getParcelableExtra("Intent_medical_record").getSummary());
    }
}
