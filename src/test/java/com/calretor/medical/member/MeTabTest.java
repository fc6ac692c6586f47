/*
 * Tests the main window's tab bar and the screens reached from its Me tab: the member list with
 * its action sheet, the guest view, and the member picker that reads the members the Me tab
 * caches. Helpers find views by id and tap them, and they read the newest popup. The Me tab is
 * opened only once its notice text is filled, which signals that its data request finished. Tests
 * seed the server store (users, members, messages) before launching so the screens load that data.
 * The picker tests write the "userinfo" member cache themselves.
 */
package com.calretor.medical.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.AppTestCase;
import com.calretor.medical.R;
import com.calretor.medical.activity.AddMemberActivity;
import com.calretor.medical.activity.IndicatorActivity;
import com.calretor.medical.activity.LoginOrRegisterActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.MeActivity;
import com.calretor.medical.activity.MedicalRecordActivity;
import com.calretor.medical.activity.SelectMemberActivity;
import com.calretor.medical.activity.SelfDiagnosisHomeActivity;
import com.calretor.medical.bean.MemberInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.Store;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTabTest extends AppTestCase {

    /** The Me tab of the main window, once its data has come. */
    MeActivity openMe(MainActivity main) {
        // The Me tab is hosted inside the main window, so the current child activity is cast to
        // it. Waiting on the first notice avoids asserting on a list that has not loaded yet.
        click(main, R.id.tab_member);
        MeActivity me = (MeActivity) main.getCurrentActivity();
        waitUntil(() -> !text(me, R.id.tv_notice1).isEmpty());
        return me;
    }

    /**
     * Holds one cell per member and, when signed in, a trailing add cell.
     */
    static ViewGroup list(Activity me) {
        return me.findViewById(R.id.listview_member_avatar);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps an item of the popup (sheet) that shows last. */
    static void popupClick(int id) {
        // Uses the application shadow's latest popup, so the sheet must have been opened just
        // before this call.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Taps item of the sheet that a tap on member cell i opens. */
    static void sheet(Activity me, int i, int item) {
        // The tap goes to the inner item view of cell i, not to the cell itself; item is an id
        // inside the sheet that opens.
        list(me).getChildAt(i).findViewById(R.id.ll_member_item).performClick();
        popupClick(item);
    }

    @Test
    public void mainWindowSwitchesTabsAndMeShowsCountNoticesAndMembers() {
        signIn("13800000001");
        // Keeps only the first two messages, so the count label shows 2.
        server.store.messages.subList(2, server.store.messages.size()).clear();
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.getCurrentActivity() instanceof MedicalRecordActivity);
        int[] tabs = {R.id.tab_indicator, R.id.tab_self_diagnosis, R.id.tab_record};
        Class<?>[] screens = {IndicatorActivity.class, SelfDiagnosisHomeActivity.class, MedicalRecordActivity.class};
        // Each tab tap swaps the hosted screen to the matching class and marks that tab selected;
        // the loop ends back on the record tab.
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(screens[i], main.getCurrentActivity().getClass());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        MeActivity me = openMe(main);
        assertEquals("2条留言", text(me, R.id.tv_liuyan_counts));
        assertEquals(View.GONE, me.findViewById(R.id.container_login).getVisibility());
        // the user's first member, then the add cell; the members are cached for the other screens
        assertEquals(2, list(me).getChildCount());
        assertEquals("我(0001)", ((TextView) list(me).getChildAt(0).findViewById(R.id.membername_tv)).getText());
        assertEquals(View.VISIBLE, list(me).getChildAt(1).findViewById(R.id.addface_iv).getVisibility());
        String cached = me.getSharedPreferences("userinfo", 0).getString("json_memberinfo", "");
        // The cached JSON array holds only the members, without the add cell.
        assertEquals(1, JSON.parseArray(cached, MemberInfo.class).size());

        // the share dot stays until the share row is tapped, then not even after a reload
        View dot = me.findViewById(R.id.img_red_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Tapping share opens its popup and records that the dot has been seen.
        click(me, R.id.ll_item_share);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        ((TextView) me.findViewById(R.id.tv_notice1)).setText("");
        me.sendBroadcast(new Intent("com.calretor.medical.login"));
        waitUntil(() -> !text(me, R.id.tv_notice1).isEmpty());
        assertEquals(View.GONE, dot.getVisibility());

        click(me, R.id.ll_item_rate);
        // Rating opens the market page for the app's package id.
        assertEquals("market://details?id=com.calretor.medical", shadowOf(me).getNextStartedActivity().getDataString());
    }

    @Test
    public void guestSeesTheLoginBoxAndNoMembers() {
        MeActivity me = openMe(launch(MainActivity.class));
        assertEquals(View.VISIBLE, me.findViewById(R.id.container_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.container_memberinfo).getVisibility());
        // A guest gets no cells at all, not even the add cell.
        assertEquals(0, list(me).getChildCount());
        click(me, R.id.btn_login);
        assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberSheetDeletesAfterConfirmEditsAndPreviews() {
        Store.User user = signIn("13800000002");
        // A second member with face f_120.jpg, which becomes cell 1.
        user.members.add(JSON.parseObject("{MemberID:" + server.store.nextId() + ",MemberName:'女儿',Face:'f_120.jpg'}"));
        MeActivity me = openMe(launch(MainActivity.class));
        // the user's own member can't be deleted, and has no face to preview
        list(me).getChildAt(0).findViewById(R.id.ll_member_item).performClick();
        View own = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, own.findViewById(R.id.tv_del).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_preview_img).getVisibility());

        sheet(me, 1, R.id.tv_edit);
        Intent edit = shadowOf(me).getNextStartedActivity();
        assertEquals(AddMemberActivity.class.getName(), edit.getComponent().getClassName());
        // Type 1 opens the member editor for editing, with the member passed as a parcelable.
        assertEquals(1, edit.getIntExtra("Intent_type", 0));
        assertEquals("女儿", ((MemberInfo) edit.getParcelableExtra("Intent_memerinfo")).getMemberName());
        sheet(me, 1, R.id.tv_preview_img);
        // The preview gets the face name without its _120 suffix: f_120.jpg becomes f.jpg.
        assertEquals("f.jpg", shadowOf(me).getNextStartedActivity().getStringExtra("Intent_imageurl"));

        // delete asks first: cancel keeps the member, ok deletes it on the server and here
        sheet(me, 1, R.id.tv_del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该家庭成员吗？", shadowOf(confirm).getMessage().toString());
        // Cancel sends nothing; settle lets any request that was started finish before the
        // server's member count is checked.
        confirm.getButton(BUTTON_NEGATIVE).performClick();
        settle(300);
        assertEquals(2, user.members.size());
        sheet(me, 1, R.id.tv_del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        // After the delete, the list is back to the own member plus the add cell.
        waitUntil(() -> list(me).getChildCount() == 2);
        assertEquals(1, user.members.size());
        // The delete is announced with this broadcast action, the first broadcast recorded.
        assertEquals("com.calretor.medical.delete.member", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    /**
     * Opens the picker with current as the marked member id, then lays out its rows so that
     * getChildAt returns views.
     */
    ListView rows(int current) {
        Intent intent = new Intent(app, SelectMemberActivity.class).putExtra("Intent_memerid", current);
        ListView rows = launch(SelectMemberActivity.class, intent).findViewById(R.id.lvMember);
        shadowOf(rows).populateItems();
        return rows;
    }

    @Test
    public void selectMemberListsTheCachedMembersMarksTheCurrentAndReturnsAnotherOne() {
        // With nothing cached, the picker is empty.
        assertEquals(0, rows(0).getCount());
        // Caches the guest's members as the Me tab would; the assertions below show the first has
        // id 11 and the second id 12.
        app.getSharedPreferences("userinfo", 0).edit()
                .putString("json_memberinfo", JSON.toJSONString(server.store.user(Store.GUEST).members)).commit();
        ListView rows = rows(12);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.check_iv).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.check_iv).getVisibility());
        // Picking another member finishes the picker with RESULT_OK, that member's id and its
        // name.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity select = (Activity) rows.getContext();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(11, shadowOf(select).getResultIntent().getIntExtra("Intent_memerid", 0));
        assertEquals("爸爸", shadowOf(select).getResultIntent().getStringExtra("Intent_memername"));
        // the current member again: closed without a result
        rows = rows(12);
        // Picking the member already marked just finishes, leaving RESULT_CANCELED.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertTrue(((Activity) rows.getContext()).isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf((Activity) rows.getContext()).getResultCode());
    }
}
