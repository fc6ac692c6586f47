/*
 * Exercises the indicator library screen: browsing recent and grouped indicators, searching, and
 * filling value dialogs whose confirmed entries come back as the activity result. Tests seed
 * records on the stub server through IndicatorTabTest.record. They reach the library either
 * through the self-diagnosis tab in browse or by launching it directly with a member extra. They
 * then drive views and read the intents it starts or its result intent. The helpers groups, tap
 * and names read the ExpandableListView's adapter, so assertions work on IndicatorInfo items
 * rather than on rendered rows. Each test signs in with its own phone number.
 */
package com.calretor.medical.indicators;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.calretor.medical.AppTestCase;
import com.calretor.medical.R;
import com.calretor.medical.activity.AdviceActivity;
import com.calretor.medical.activity.IndicatorExploreActivity;
import com.calretor.medical.activity.IndicatorLibraryActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.bean.IndicatorInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

import static com.calretor.medical.indicators.IndicatorTabTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The indicator library, browsing and searching, and recording values for a record. */
public class IndicatorLibraryTest extends AppTestCase {

    /**
     * Looked up on every call, so callers see whichever adapter the library has set after loading
     * or after a search.
     */
    private ExpandableListView groups(Activity library) {
        return library.findViewById(R.id.expandableListView);
    }

    /** Taps the row of the indicator named so, expanding its group. */
    private void tap(Activity library, String name) {
        // Walks every group's children in adapter order and clicks the first child whose name
        // matches.
        ExpandableListView list = groups(library);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (name.equals(((IndicatorInfo) adapter.getChild(g, c)).getName())) {
                    // The group is expanded before its flat position is computed, because a
                    // child's flat position counts the expanded rows above it.
                    list.expandGroup(g);
                    // The packed child position is turned into the flat list position that
                    // performItemClick expects.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        // Fails the test with the missing name as the message when no child matches.
        throw new AssertionError(name);
    }

    /**
     * Returns one group's child names in adapter order, so the assertions check order as well as
     * content.
     */
    private List<String> names(ExpandableListAdapter adapter, int group) {
        List<String> names = new ArrayList<>();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            names.add(((IndicatorInfo) adapter.getChild(group, c)).getName());
        }
        return names;
    }

    /**
     * Reaches the library as a user does: the self-diagnosis tab, then the indicator layout, then
     * the intent that layout starts.
     */
    private IndicatorLibraryActivity browse() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_self_diagnosis).performClick();
        main.getCurrentActivity().findViewById(R.id.layout_indicator).performClick();
        Intent intent = shadowOf(main.getCurrentActivity()).getNextStartedActivity();
        // The library is launched with this same intent, so the advice link later sees Intent_type
        // 1 as well.
        assertEquals(1, intent.getIntExtra("Intent_type", 0));
        IndicatorLibraryActivity library = launch(IndicatorLibraryActivity.class, intent);
        // Returns only once the grouped list has loaded, so callers can read the groups right
        // away.
        waitUntil(() -> groups(library).getExpandableListAdapter().getGroupCount() > 0);
        return library;
    }

    @Test
    public void browseShowsRecentAndGroupsAndOpensExplore() {
        Store.User user = signIn("13800000011");
        int member = user.members.get(0).getIntValue("MemberID");
        // Names, ids and values are comma-joined and matched by position, so this record holds 尿蛋白
        // with id 10 and value 0, and 空腹血糖 with id 5 and value 5.0.
        record(server, member, "2025-6-1", "", "尿蛋白,空腹血糖", "10,5", "0,5.0");
        record(server, member, "2026-1-2", "", "血糖", "5", "6.3");
        IndicatorLibraryActivity library = browse();

        GridView recent = library.findViewById(R.id.grid_indicator);
        assertEquals(View.VISIBLE, recent.getVisibility());
        // The records name three indicators but only two ids, 10 and 5; the grid shows 2 entries,
        // the first being the name from the newer record.
        assertEquals(2, recent.getAdapter().getCount());
        assertEquals("血糖", ((IndicatorInfo) recent.getAdapter().getItem(0)).getName());
        ExpandableListAdapter adapter = groups(library).getExpandableListAdapter();
        // The grouped list has 5 groups. The first, 血常规, has these four children in this order.
        assertEquals(5, adapter.getGroupCount());
        assertEquals("血常规", ((IndicatorInfo) adapter.getGroup(0)).getTypeName());
        assertEquals(List.of("白细胞计数", "红细胞计数", "血红蛋白", "血小板计数"), names(adapter, 0));

        // Clicking a recent entry opens explore with that entry's name and id.
        recent.performItemClick(null, 0, 0);
        Intent explore = shadowOf(library).getNextStartedActivity();
        assertEquals(IndicatorExploreActivity.class.getName(), explore.getComponent().getClassName());
        assertEquals("血糖", explore.getStringExtra("Intent_indicator_name"));
        assertEquals(5, explore.getIntExtra("Intent_indicator_id", 0));
        // 尿酸 is not among the seeded records, yet tapping it in the groups still starts explore
        // with id 7.
        tap(library, "尿酸");
        assertEquals(7, shadowOf(library).getNextStartedActivity().getIntExtra("Intent_indicator_id", 0));

        library.findViewById(R.id.advice).performClick();
        Intent advice = shadowOf(library).getNextStartedActivity();
        assertEquals(AdviceActivity.class.getName(), advice.getComponent().getClassName());
        // The advice page gets the same Intent_type the library was opened with.
        assertEquals(1, advice.getIntExtra("Intent_type", 0));
    }

    @Test
    public void searchByNameOrSpyExpandsAllAndClearRestores() {
        signIn("13800000012");
        IndicatorLibraryActivity library = browse();
        ExpandableListView list = groups(library);
        EditText search = library.findViewById(R.id.et_search);

        // "XT" narrows the list to one group holding only 空腹血糖. While text is entered, the clear
        // button shows and the recent grid is hidden.
        search.setText("XT");
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(List.of("空腹血糖"), names(list.getExpandableListAdapter(), 0));
        assertEquals(View.VISIBLE, library.findViewById(R.id.clearButton).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.grid_indicator).getVisibility());

        // "血" leaves 4 groups. The first keeps two of its four children, and every group in the
        // filtered list is expanded.
        search.setText("血");
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4);
        assertEquals(List.of("血红蛋白", "血小板计数"), names(list.getExpandableListAdapter(), 0));
        for (int g = 0; g < 4; g++) {
            assertTrue(list.isGroupExpanded(g));
        }

        // Clearing empties the field and restores all 5 groups with their full children, collapsed
        // again.
        library.findViewById(R.id.clearButton).performClick();
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        assertEquals("", search.getText().toString());
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(!list.isGroupExpanded(0));
    }

    /** Fills the open value dialog: the two inputs, then taps on the toggle and the grid, then confirm. */
    private void enter(Activity library, String name, String a, String b, int toggles, int grid) {
        tap(library, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks that the dialog opened with the layout this call expects before anything is
        // typed.
        assertEquals(View.VISIBLE, dialog.findViewById(a == null ? R.id.layout_choice : R.id.layout_input).getVisibility());
        if (a != null) {
            ((EditText) dialog.findViewById(R.id.et_input)).setText(a);
        }
        if (b != null) {
            ((EditText) dialog.findViewById(R.id.et_input2)).setText(b);
        }
        for (int i = 0; i < toggles; i++) {
            dialog.findViewById(R.id.iv_process).performClick();
        }
        if (grid >= 0) {
            GridView labels = dialog.findViewById(R.id.grid_select);
            // The grid index is passed as both position and id.
            labels.performItemClick(null, grid, grid);
        }
        dialog.findViewById(R.id.cancelbutton).performClick();
        // The toast is checked and then reset, so each call sees only its own dialog's toast.
        assertEquals(app.getString(R.string.string_indicatorselect7), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void valueDialogsStoreTheTextsTheRecordMaps() {
        Store.User user = signIn("13800000013");
        // Launched directly with the member extra, under its key spelled Intent_memerid, rather
        // than through browse.
        IndicatorLibraryActivity library = launch(IndicatorLibraryActivity.class, new Intent(app, IndicatorLibraryActivity.class)
                .putExtra("Intent_memerid", user.members.get(0).getIntValue("MemberID")));
        waitUntil(() -> groups(library).getExpandableListAdapter().getGroupCount() > 0);

        enter(library, "空腹血糖", "5.6", null, 0, -1);
        // The dialog for 空腹血糖 shows its unit, mmol/L, next to the input.
        assertEquals("mmol/L", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_unit)).getText().toString());
        // Two inputs make one value joined with a slash, "120/80", stored under id 8.
        enter(library, "血压", "120", "80", 0, -1);
        // With no toggle or label, id 10 stores the text of indicator_value_1. A single toggle, as
        // on the next line, gives id 13 the text of indicator_value_3.
        enter(library, "尿蛋白", null, null, 0, -1);
        enter(library, "乙肝表面抗原", null, null, 1, -1);
        enter(library, "尿潜血", null, null, 0, -1);
        // The same indicator entered twice gives two stored entries for id 11: first
        // indicator_value_2, then indicator_value_3 followed by indicator_value_8 from grid label
        // 2.
        enter(library, "尿潜血", null, null, 1, 2);
        enter(library, "尿白细胞", null, null, 1, -1);
        // The left toolbar button finishes with RESULT_OK and the entered values under
        // Intent_indicatorinfos.
        library.findViewById(R.id.toolbar_iv_left).performClick();

        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        ArrayList<IndicatorInfo> values = shadowOf(library).getResultIntent().getParcelableArrayListExtra("Intent_indicatorinfos");
        List<String> stored = new ArrayList<>();
        for (IndicatorInfo value : values) {
            // Each stored entry becomes "NameID Value", so the list below checks ids, texts and
            // their order together.
            stored.add(value.getNameID() + " " + value.getValue());
        }
        String positive = app.getString(R.string.indicator_value_3);
        // Expected in entry order. The two id-11 entries from 尿潜血 are both kept, and id 12
        // combines indicator_value_3 with indicator_value_4.
        assertEquals(List.of("5 5.6", "8 120/80", "10 " + app.getString(R.string.indicator_value_1), "13 " + positive,
                "11 " + app.getString(R.string.indicator_value_2), "11 " + positive + app.getString(R.string.indicator_value_8),
                "12 " + positive + app.getString(R.string.indicator_value_4)), stored);
    }
}
