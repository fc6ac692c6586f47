/*
 * Drives the indicator tab inside MainActivity for signed-in, guest and logged-out users. Tests
 * seed records on the stub server with record, which the other indicator tests also use. They open
 * the tab and read the chart lines, the list rows and the filter labels. Filters are set through
 * the shared wheel popup in pick. Member changes are fed back as results to the member picker, and
 * the links are checked through the intents the tab starts.
 */
package com.calretor.medical.indicators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calretor.medical.AppTestCase;
import com.calretor.medical.R;
import com.calretor.medical.activity.IndicatorActivity;
import com.calretor.medical.activity.IndicatorExploreActivity;
import com.calretor.medical.activity.LoginOrRegisterActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.MedicalRecordDetailActivity;
import com.calretor.medical.activity.SelectMemberActivity;
import com.calretor.medical.bean.IndicatorInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import stub.server.Store;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The indicator tab, its chart and list, the filters, the member, the record and explore links. */
public class IndicatorTabTest extends AppTestCase {

    /** A record as the records' actions keep it (server-side data). */
    static int record(StubServer server, int member, String time, String hospital, String names, String ids, String values) {
        // Names, NameID and Value are comma-joined lists matched by position. For example, names
        // "空腹血糖,总胆固醇" with ids "5,6" and values "5.2,6.0" pair 总胆固醇 with id 6 and value 6.0.
        JSONObject record = new JSONObject();
        // Takes a fresh id from the store, and the method returns it so tests can match a row's
        // record link.
        record.put("TopicID", server.store.nextId());
        record.put("MemberID", member);
        record.put("Time", time);
        record.put("Hospital", hospital);
        record.put("Name", names);
        record.put("NameID", ids);
        record.put("Value", values);
        // Written straight into the stub store, so records must be seeded before the screen loads
        // them.
        server.store.records(member).add(record);
        return record.getIntValue("TopicID");
    }

    /**
     * Returns the tab's current activity cast to IndicatorActivity.
     */
    private IndicatorActivity openTab() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_indicator).performClick();
        return (IndicatorActivity) main.getCurrentActivity();
    }

    /**
     * Y values in point order, so comparisons check order too.
     */
    private static List<Float> ys(Line line) {
        List<Float> ys = new ArrayList<>();
        for (PointValue point : line.getValues()) {
            ys.add(point.getY());
        }
        return ys;
    }

    /**
     * Reads the IndicatorInfo items behind the lv list in adapter order.
     */
    private List<IndicatorInfo> rows(Activity tab) {
        ListView list = tab.findViewById(R.id.lv);
        List<IndicatorInfo> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((IndicatorInfo) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** Sets the picker's wheels and confirms. */
    private void pick(View filter, int... values) {
        // Wheel values go to wheel_row's children by index. Wheels beyond the given values keep
        // the value they opened with.
        filter.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ViewGroup wheels = popup.getContentView().findViewById(R.id.wheel_row);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        popup.getContentView().findViewById(R.id.wheel_confirm).performClick();
    }

    @Test
    public void signedInUserSeesChartAndOpensRecordAndExplore() {
        Store.User user = signIn("13800000001");
        int member = user.members.get(0).getIntValue("MemberID");
        record(server, member, "2026-1-5", "协和医院", "空腹血糖,总胆固醇", "5,6", "5.2,6.0");
        // The second 空腹血糖 value comes from a later record whose TopicID the record link must
        // carry.
        int topic = record(server, member, "2026-3-8", "人民医院", "空腹血糖", "5", "7.1");
        IndicatorActivity tab = openTab();
        LineChartView chart = tab.findViewById(R.id.vcv_chart);
        waitUntil(() -> chart.getVisibility() == View.VISIBLE);

        assertEquals(user.members.get(0).getString("MemberName"), ((TextView) tab.findViewById(R.id.toolbar_tv_left)).getText().toString());
        LinearLayout names = tab.findViewById(R.id.mRadioGroup_content);
        // One chip per recorded name, two here, and the first is selected.
        assertEquals(2, names.getChildCount());
        assertTrue(names.getChildAt(0).isSelected());
        assertTrue(((TextView) tab.findViewById(R.id.tv_indicator_desc)).getText().toString().contains("糖"));
        // the values, then the upper limit filled down to the lower limit
        LineChartData data = chart.getLineChartData();
        // The values 5.2 and 7.1 come first. The filled upper line starts at 6.1, and the lower
        // line and the base value are 3.9.
        assertEquals(3, data.getLines().size());
        assertEquals(List.of(5.2f, 7.1f), ys(data.getLines().get(0)));
        assertEquals(6.1f, data.getLines().get(1).getValues().get(0).getY(), 0.001);
        assertTrue(data.getLines().get(1).isFilled());
        assertEquals(3.9f, data.getLines().get(2).getValues().get(0).getY(), 0.001);
        assertEquals(3.9f, data.getBaseValue(), 0.001);
        // The second row, the 7.1 from the later record, gets the tip 偏高.
        assertEquals("偏高", rows(tab).get(1).getValueTip());

        // the next name has an upper limit only: the band goes down to 0, not to the last lower limit
        names.getChildAt(1).performClick();
        // 总胆固醇 draws only two lines, its value 6.0 and a single limit line.
        waitUntil(() -> chart.getLineChartData().getLines().size() == 2);
        assertEquals(List.of(6.0f), ys(chart.getLineChartData().getLines().get(0)));
        assertEquals(0f, chart.getLineChartData().getBaseValue(), 0.001);

        names.getChildAt(0).performClick();
        // Switching back to the first name brings back its two rows.
        waitUntil(() -> rows(tab).size() == 2);
        tab.findViewById(R.id.rl_indicator_list).performClick();
        ListView list = tab.findViewById(R.id.lv);
        // The second row opens the record detail for the later record, with
        // Intent_medical_no_operation set to true.
        list.performItemClick(null, 1, 1);
        Intent record = shadowOf(tab).getNextStartedActivity();
        assertEquals(MedicalRecordDetailActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(topic, record.getIntExtra("Intent_topicid", 0));
        assertTrue(record.getBooleanExtra("Intent_medical_no_operation", false));

        tab.findViewById(R.id.ll_indicator_explore).performClick();
        Intent explore = shadowOf(tab).getNextStartedActivity();
        assertEquals(IndicatorExploreActivity.class.getName(), explore.getComponent().getClassName());
        assertEquals("空腹血糖", explore.getStringExtra("Intent_indicator_name"));
        assertEquals(5, explore.getIntExtra("Intent_indicator_id", 0));
        // The explore link carries the selected name, its id and the current member.
        assertEquals(member, explore.getIntExtra("Intent_memerid", 0));
    }

    @Test
    public void hospitalMonthAndMemberReload() {
        Store.User user = signIn("13800000002");
        int member = user.members.get(0).getIntValue("MemberID");
        // Three 血红蛋白 values, 120, 100 and 130, at two hospitals across three months.
        record(server, member, "2025-12-30", "协和医院", "血红蛋白", "3", "120");
        record(server, member, "2026-2-1", "人民医院", "血红蛋白", "3", "100");
        record(server, member, "2026-3-1", "协和医院", "血红蛋白", "3", "130");
        IndicatorActivity tab = openTab();
        waitUntil(() -> rows(tab).size() == 3);
        // the chart's top is just above the upper limit 160, whatever the lowest value
        assertEquals(161f, ((LineChartView) tab.findViewById(R.id.vcv_chart)).getMaximumViewport().top, 0.001);

        // Hospital wheel index 0 is 协和医院, which drops the 人民医院 record and leaves 2 rows.
        pick(tab.findViewById(R.id.ll_indicator_hospital), 0);
        waitUntil(() -> rows(tab).size() == 2);
        assertEquals("协和医院", ((TextView) tab.findViewById(R.id.tv_indicator_hospital)).getText().toString());
        // A start of 2026 month 1 also drops the 2025-12-30 record, leaving only 130. The month
        // label is zero-padded as "01月".
        pick(tab.findViewById(R.id.ll_indicator_start_date), 2026, 1);
        waitUntil(() -> rows(tab).size() == 1);
        assertEquals("130", rows(tab).get(0).getValue());
        assertEquals("2026年", ((TextView) tab.findViewById(R.id.tv_indicator_start_year)).getText().toString());
        assertEquals("01月", ((TextView) tab.findViewById(R.id.tv_indicator_start_month)).getText().toString());

        // another member: filters cleared, its values shown
        JSONObject other = new JSONObject();
        other.put("MemberID", server.store.nextId());
        other.put("MemberName", "孩子");
        // The new member is added to the user's member list in the store, with one 体温 record.
        user.members.add(other);
        record(server, other.getIntValue("MemberID"), "2024-5-6", "儿童医院", "体温", "9", "38.5");
        tab.findViewById(R.id.toolbar_tv_left).performClick();
        // The member picker is started for a result. The test then hands back its result directly,
        // without launching the picker.
        Intent picker = shadowOf(tab).getNextStartedActivityForResult().intent;
        assertEquals(SelectMemberActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("Intent_memerid", other.getIntValue("MemberID")).putExtra("Intent_memername", "孩子"));
        // The tab reloads for the returned member, showing its single 38.5 row under its name, and
        // the hospital label is cleared.
        waitUntil(() -> rows(tab).size() == 1 && "38.5".equals(rows(tab).get(0).getValue()));
        assertEquals("孩子", ((TextView) tab.findViewById(R.id.toolbar_tv_left)).getText().toString());
        assertEquals("", ((TextView) tab.findViewById(R.id.tv_indicator_hospital)).getText().toString());
    }

    @Test
    public void guestSeesDemoMemberAndReloadsForAnother() {
        // No sign-in here. The stored records of members 11 and 12 are cleared, so each shows only
        // the one record seeded below.
        server.store.records(11).clear();
        server.store.records(12).clear();
        record(server, 11, "2026-1-5", "协和医院", "尿蛋白", "10", "1");
        record(server, 12, "2026-1-6", "协和医院", "空腹血糖", "5", "5.0");
        IndicatorActivity tab = openTab();
        waitUntil(() -> rows(tab).size() == 1);
        assertEquals("爸爸", ((TextView) tab.findViewById(R.id.toolbar_tv_left)).getText().toString());
        // The guest view opens on 爸爸, and the value "1" for 尿蛋白 is displayed as 阳性.
        assertEquals("阳性", rows(tab).get(0).getValueName());

        tab.findViewById(R.id.toolbar_tv_left).performClick();
        Intent picker = shadowOf(tab).getNextStartedActivityForResult().intent;
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("Intent_memerid", 12).putExtra("Intent_memername", "妈妈"));
        // Choosing member 12 reloads the list with that member's 5.0 value.
        waitUntil(() -> rows(tab).size() == 1 && "5.0".equals(rows(tab).get(0).getValue()));
        assertEquals("妈妈", ((TextView) tab.findViewById(R.id.toolbar_tv_left)).getText().toString());
    }

    @Test
    public void loggedOutUserIsSentToLoginByTheFilters() {
        // The registered flag is set without signing in. commit writes it synchronously, before
        // the tab is opened.
        app.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).edit().putBoolean("shared_key_hasregister", true).commit();
        IndicatorActivity tab = openTab();
        assertEquals(View.GONE, tab.findViewById(R.id.ll_indicator_detail).getVisibility());
        // Each of the three filters is still shown, and each one opens the login screen.
        for (int id : new int[]{R.id.ll_indicator_start_date, R.id.ll_indicator_end_date, R.id.ll_indicator_hospital}) {
            assertTrue(tab.findViewById(id).isShown());
            tab.findViewById(id).performClick();
            assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
