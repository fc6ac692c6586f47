/*
 * Covers the indicator explore page and the flow for choosing an indicator key and name, including
 * the full-list screen. The explore test seeds a record, launches the page with extras built by
 * explore, then checks its title, the WebView's loaded data and the share popup. It also checks an
 * unknown indicator. The selection test checks the validation toasts, fills the key from the
 * common grid and then from the full list, and reads the final result extras.
 */
package com.calretor.medical.indicators;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calretor.medical.AppTestCase;
import com.calretor.medical.R;
import com.calretor.medical.activity.IndicatorExploreActivity;
import com.calretor.medical.activity.IndicatorForAllActivity;
import com.calretor.medical.activity.SelectIndicatorActivity;
import com.calretor.medical.view.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.calretor.medical.indicators.IndicatorTabTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The explore page; entering an indicator key and name with the full list. */
public class IndicatorPickerTest extends AppTestCase {

    /**
     * Carries the name, the id and the member under the keys the explore page reads. The member
     * key is spelled Intent_memerid.
     */
    private Intent explore(String name, int id, int member) {
        return new Intent(app, IndicatorExploreActivity.class).putExtra("Intent_indicator_name", name)
                .putExtra("Intent_indicator_id", id).putExtra("Intent_memerid", member);
    }

    @Test
    public void explorePageShowsTheMembersValuesAndShares() {
        int member = signIn("13800000021").members.get(0).getIntValue("MemberID");
        record(server, member, "2026-2-3", "", "尿酸", "7", "455");
        IndicatorExploreActivity page = launch(IndicatorExploreActivity.class, explore("尿酸", 7, member));
        TextView title = page.findViewById(R.id.toolbar_title);
        // The title is filled after loading, so the test waits for it before comparing.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("尿酸变化探索", title.getText().toString());
        // The seeded value 455 must appear in the data loaded into the WebView.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.base_webview)).getLastLoadDataWithBaseURL().data.contains("455"));
        page.findViewById(R.id.toolbar_iv_right).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        // The right toolbar button shows a ShareDialog popup.
        assertTrue(share instanceof ShareDialog && share.isShowing());

        // With id 0 and an unrecorded name, the title is the bare name, without the "变化探索" suffix
        // that 尿酸 got.
        IndicatorExploreActivity unknown = launch(IndicatorExploreActivity.class, explore("自定义", 0, member));
        waitUntil(() -> "自定义".contentEquals(((TextView) unknown.findViewById(R.id.toolbar_title)).getText()));
    }

    @Test
    public void selectIndicatorFromGridOrFullListWithName() {
        int member = signIn("13800000022").members.get(0).getIntValue("MemberID");
        record(server, member, "2026-1-3", "", "尿酸,血压", "7,8", "300,120/80");
        SelectIndicatorActivity select = launch(SelectIndicatorActivity.class,
                new Intent(app, SelectIndicatorActivity.class).putExtra("Intent_memerid", member));
        GridView common = select.findViewById(R.id.gvIndicator);
        // The grid's adapter is set only after the member's records load.
        waitUntil(() -> common.getAdapter() != null);
        assertEquals(View.VISIBLE, select.findViewById(R.id.ll_indicators).getVisibility());
        // Two recorded names give 2 entries, and position 1 holds 尿酸.
        assertEquals(2, common.getAdapter().getCount());
        EditText key = select.findViewById(R.id.edtIndicatorKey);
        EditText name = select.findViewById(R.id.edtIndicatorName);
        View done = select.findViewById(R.id.toolbar_iv_right);

        // With both fields empty the key toast shows. Once a key is filled the name toast shows,
        // so the key is checked before the name.
        done.performClick();
        assertEquals(app.getString(R.string.toast_input_indicator_key), ShadowToast.getTextOfLatestToast());
        common.performItemClick(null, 1, 1);
        assertEquals("尿酸", key.getText().toString());
        done.performClick();
        assertEquals(app.getString(R.string.toast_input_indicator_name), ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.tvAllIndicator).performClick();
        // The full list is started for a result, and it is launched with that same request so its
        // result can be fed back.
        Intent request = shadowOf(select).getNextStartedActivityForResult().intent;
        IndicatorForAllActivity all = launch(IndicatorForAllActivity.class, request);
        ListView list = all.findViewById(R.id.indicator_list);
        // The full list holds 13 entries, and position 2 is 血红蛋白.
        waitUntil(() -> list.getAdapter().getCount() == 13);
        list.performItemClick(null, 2, 2);
        assertTrue(all.isFinishing());
        // Feeding the result back fills the key and moves focus to the name field.
        shadowOf(select).receiveResult(request, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        assertEquals("血红蛋白", key.getText().toString());
        assertTrue(name.hasFocus());

        name.setText("HGB");
        // With both fields filled, done finishes with RESULT_OK and returns the key and the name
        // as extras.
        done.performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("血红蛋白", shadowOf(select).getResultIntent().getStringExtra("Intent_indicator_key"));
        assertEquals("HGB", shadowOf(select).getResultIntent().getStringExtra("Intent_indicator_name"));
    }
}
