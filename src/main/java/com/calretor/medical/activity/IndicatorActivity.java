/*
 * Shows one member's medical indicator history as a line chart or as a list, filtered by start
 * month, end month, hospital and an indicator name chosen from a scrolling tab strip. Broadcasts
 * for login, logout, record changes and member changes only reset views or set the memberChanged
 * and needsReload flags, and onResume acts on those flags by restoring the stored member and
 * refetching. loadIndicatorStats sends the current filter fields; on success it replaces statInfo
 * and rebuilds the name tabs, the list, the point lists and the viewport, then calls
 * buildChartData. Every picker, tab click and member choice first writes its filter field and then
 * calls loadIndicatorStats, so those fields are the state shared between the UI and the request.
 * loadMemberList picks the first member and then chains into loadIndicatorStats.
 */
package com.calretor.medical.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.IndicatorValueAdapter;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.bean.IndicatorStatInfo;
import com.calretor.medical.bean.MemberInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.ColumnHorizontalScrollView;
import com.calretor.medical.view.wheel.DatePickerPopup;
import com.calretor.medical.view.wheel.HospitalPickerPopup;
import com.hjq.toast.ToastUtils;

import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONObject;

/**
 * Screen for indicator statistics; the filter fields below are what each request sends, and each
 * response redraws both the chart and the list.
 */
public class IndicatorActivity extends BaseActivity {

    /**
     * Horizontal strip of indicator-name tabs; it is shown by buildNameTabs and hidden by
     * resetData, in place of the toolbar title.
     */
    private RelativeLayout columnContainer;
    private ColumnHorizontalScrollView columnScrollView;
    /**
     * Holds one inflated tab per entry of statInfo.getNames(), so a child's index is also its
     * index in that list.
     */
    private LinearLayout columnItems;

    private RelativeLayout valueTabLayout;
    private RelativeLayout listTabLayout;
    private RelativeLayout chartContainer;
    private ListView listView;
    private TextView valueTabText;
    private TextView listTabText;

    private DatePickerPopup startDatePicker;
    private DatePickerPopup endDatePicker;
    private HospitalPickerPopup hospitalPicker;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private LinearLayout hospitalLayout;
    private TextView startYearText;
    private TextView startMonthText;
    private TextView endYearText;
    private TextView endMonthText;
    private TextView hospitalText;

    private TextView descText;
    private LinearLayout exploreLayout;
    private LinearLayout detailLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private IndicatorReceiver receiver;
    /**
     * Set by login and member broadcasts; onResume clears it and calls restoreSelectedMember.
     */
    private boolean memberChanged;
    /**
     * Set by login and record broadcasts and by restoreSelectedMember's fallback; onResume clears
     * it and refetches.
     */
    private boolean needsReload;

    private IndicatorValueAdapter adapter;
    /**
     * Created up front so that findById can hand its values to the adapter before any response
     * arrives; each successful response replaces it.
     */
    private IndicatorStatInfo statInfo = new IndicatorStatInfo();
    /**
     * Hospital choices from the latest response; the hospital row does nothing while this is null
     * or empty.
     */
    private String[] hospitals;
    /**
     * Year and month filters, where 0 means unset; resetData sets all four back to 0.
     */
    private int startYearValue;
    private int startMonthValue;
    private int endYearValue;
    private int endMonthValue;
    /**
     * hospitalName, nameAdmin and nameId go into every stats request; resetData sets them to an
     * empty string and 0.
     */
    private String hospitalName;
    private String nameAdmin;
    private int nameId;
    /**
     * Sent as memberid; it comes from the member list, from preferences, or from the
     * SelectMemberActivity result.
     */
    private int memberId;
    private String memberName;
    private List<MemberInfo> members = new ArrayList<>();

    private LineChartView chartView;
    /**
     * Chart inputs: axis labels and the value, upper-limit and lower-limit points. Each successful
     * response replaces them with new lists before buildChartData reads them.
     */
    List<AxisValue> valuePoints = new ArrayList<>();
    List<PointValue> mainPoints = new ArrayList<PointValue>();
    List<PointValue> upLimitPoints = new ArrayList<PointValue>();
    List<PointValue> downLimitPoints = new ArrayList<PointValue>();
    private ValueShape pointShape = ValueShape.CIRCLE;
    private LineChartData lineChartData;
    /**
     * Taken from the first limit point in buildChartData; every limit point shares the same y.
     */
    private float upperLimit;
    private float lowerLimit;

    /**
     * Decides which of chartContainer and listView is visible; the two tab click handlers switch
     * it.
     */
    private int tabIndex = 0; // 0: chart tab, 1: list tab
    /**
     * Index of the highlighted tab in both statInfo.getNames() and columnItems.
     */
    private int selectedNameIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator);

        // Only record and member changes and login and logout are listened for; the handlers
        // mostly set flags for onResume to act on.
        receiver = new IndicatorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calretor.medical.login");
        filter.addAction("com.calretor.medical.logout");
        filter.addAction("com.calretor.medical.add.medical");
        filter.addAction("com.calretor.medical.edit.medical");
        filter.addAction("com.calretor.medical.delete.medical");
        filter.addAction("com.calretor.medical.add.member");
        filter.addAction("com.calretor.medical.edit.member");
        filter.addAction("com.calretor.medical.delete.member");
        registerReceiver(receiver, filter);

        findById();
        initDatePickers();
        onClickListener();

        // When isSignedIn holds, both flags are set so that the onResume that follows restores the
        // member and fetches stats. When isNotRegistered holds, the member list is fetched
        // directly, and it chains into the stats request. Otherwise only the detail panel is
        // hidden and nothing is loaded.
        if(AppUtils.isSignedIn(mUserId)){
            memberChanged = true;
            needsReload = true;
        }else if(AppUtils.isNotRegistered(mUserId, mContext)){
            memberChanged = false;
            needsReload = false;
            loadMemberList();
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    private void findById(){
        toolbar_title.setText(R.string.indicator);

        columnContainer = (RelativeLayout)findViewById(R.id.rl_column);
        columnScrollView = (ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
        columnItems = (LinearLayout)findViewById(R.id.mRadioGroup_content);

        valueTabLayout = (RelativeLayout)findViewById(R.id.rl_indicator_chart);
        listTabLayout = (RelativeLayout)findViewById(R.id.rl_indicator_list);
        chartContainer = (RelativeLayout)findViewById(R.id.rl_indicator_chart_container);
        listView = (ListView)findViewById(R.id.lv);
        valueTabText = (TextView)findViewById(R.id.tv_indicator_chart);
        listTabText = (TextView)findViewById(R.id.tv_indicator_list);

        startDateLayout = (LinearLayout)findViewById(R.id.ll_indicator_start_date);
        endDateLayout = (LinearLayout)findViewById(R.id.ll_indicator_end_date);
        hospitalLayout = (LinearLayout)findViewById(R.id.ll_indicator_hospital);
        startYearText = (TextView)findViewById(R.id.tv_indicator_start_year);
        startMonthText = (TextView)findViewById(R.id.tv_indicator_start_month);
        endYearText = (TextView)findViewById(R.id.tv_indicator_end_year);
        endMonthText = (TextView)findViewById(R.id.tv_indicator_end_month);
        hospitalText = (TextView)findViewById(R.id.tv_indicator_hospital);

        descText = (TextView)findViewById(R.id.tv_indicator_desc);
        exploreLayout = (LinearLayout)findViewById(R.id.ll_indicator_explore);
        detailLayout = (LinearLayout)findViewById(R.id.ll_indicator_detail);

        // The adapter starts with the initial statInfo's values; later responses give it new lists
        // through setItems.
        adapter = new IndicatorValueAdapter(mContext, statInfo.getValues());
        listView.setAdapter(adapter);

        // Applies the starting tabIndex with the same selection and visibility changes the tab
        // click handlers make.
        if(tabIndex == 0){
            valueTabLayout.setSelected(true);
            valueTabText.setSelected(true);
            chartContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else if(tabIndex == 1){
            listTabLayout.setSelected(true);
            listTabText.setSelected(true);
            chartContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        chartView = (LineChartView) findViewById(R.id.vcv_chart);
        // With automatic calculation off, the chart keeps the viewport that loadIndicatorStats
        // sets instead of recomputing one from the data.
        chartView.setViewportCalculationEnabled(false);
    }

    /**
     * Clears the filters, the list, the chart and the name strip, and brings back the toolbar
     * title. It does not touch memberId or hospitals. It runs on a failed response, on login, on
     * logout and before reloading for a newly chosen member.
     */
    private void resetData(){
        hospitalName = "";
        nameId = 0;
        endYearValue = 0;
        endMonthValue = 0;
        startYearValue = 0;
        startMonthValue = 0;
        startYearText.setText(R.string.default_indicator_year);
        startMonthText.setText("");
        endYearText.setText(R.string.default_indicator_year);
        endMonthText.setText("");
        nameAdmin = "";
        hospitalText.setText("");
        adapter.setItems(null);
        chartView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);

        columnContainer.setVisibility(View.GONE);
        toolbar_title.setVisibility(View.VISIBLE);
    }

    /**
     * Builds up to three lines. Index 0 is always the measured values, then the upper-limit line
     * and the lower-limit line if they have points. onValueSelected relies on this order: only set
     * index 0 opens a record.
     */
    private void buildChartData() {
        List<Line> lines = new ArrayList<>();
        Line line = new Line(mainPoints);
        //線條設定
        line.setColor(lecho.lib.hellocharts.util.ChartUtils.COLORS[0]);
        line.setShape(pointShape);
        line.setCubic(true);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setPointColor(lecho.lib.hellocharts.util.ChartUtils.COLORS[0]);
        line.setFormatter(new SimpleLineChartValueFormatter().setDecimalDigitsNumber(5));
        lines.add(line);

        // All upper-limit points have the same y, so the first one gives the limit.
        if(upLimitPoints.size() > 0){
            upperLimit = upLimitPoints.get(0).getY();
        }
        if(upLimitPoints.size() > 0){
            Line upLimitline = new Line(upLimitPoints);
            upLimitline.setColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN);
            upLimitline.setShape(pointShape);
            upLimitline.setCubic(true);
            upLimitline.setFilled(true);
            upLimitline.setHasLabels(true);
            upLimitline.setHasLabelsOnlyForSelected(false);
            upLimitline.setHasLines(true);
            upLimitline.setHasPoints(false);
            upLimitline.setStrokeWidth(2);
            lines.add(upLimitline);
        }
        // With no lower limit this stays 0, which also becomes the fill base below.
        lowerLimit = downLimitPoints.size() > 0 ? downLimitPoints.get(0).getY() : 0;
        if(downLimitPoints.size() > 0){
            Line downLimitline = new Line(downLimitPoints);
            downLimitline.setColor(lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN);
            downLimitline.setShape(pointShape);
            downLimitline.setCubic(true);
            downLimitline.setFilled(false);
            downLimitline.setHasLabels(true);
            downLimitline.setHasLabelsOnlyForSelected(false);
            downLimitline.setHasLines(true);
            downLimitline.setHasPoints(false);
            downLimitline.setStrokeWidth(2);
            lines.add(downLimitline);
        }

        lineChartData = new LineChartData(lines);
        //加横向坐標軸
        Axis axisX = new Axis(valuePoints).setHasLines(true).setTextColor(getResources().getColor(R.color.gray_line_bg));
        //加豎向坐標軸
        Axis axisY = new Axis().setHasLines(true)
                .setTextColor(getResources().getColor(R.color.gray_line_bg));
        axisX.setMaxLabelChars(5);
        lineChartData.setAxisXBottom(axisX);
        lineChartData.setAxisYLeft(axisY);
        // The filled upper-limit line shades down to the lower limit, or to 0 when there is none.
        lineChartData.setBaseValue(lowerLimit);
        chartView.setLineChartData(lineChartData);
    }

    private void loadIndicatorStats(){
        // The token is built from the user id and the server timestamp, the same way as in
        // loadMemberList.
        Long stimestamp = AppUtils.getServerTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + mUserId);
        params.put("timestamp", "" + stimestamp);
        params.put("token", TokenUtil.generateToken(mUserId, stimestamp));
        // Date filters are sent only when both parts are set, as year, a dash, then the month
        // without zero padding; month 3 ends in "-3", not "-03".
        if(startYearValue > 0 && startMonthValue > 0){
            params.put("timestart", startYearValue + "-" + startMonthValue);
        }
        if(endYearValue > 0 && endMonthValue > 0){
            params.put("timeend", endYearValue + "-" + endMonthValue);
        }
        params.put("memberid", "" + memberId);
        params.put("name", nameAdmin);
        params.put("nameid", "" + nameId);
        params.put("hospital", hospitalName);
        // The endpoint depends on the user state; when neither branch matches, action stays an
        // empty string.
        String action = "";
        if(AppUtils.isSignedIn(mUserId)){
            action = "AXMGetIndexStat.ashx";
        }else if(mUserId == 1){
            action = "AXMGetIndexStatTest.ashx";
        }

        HttpClient.requestWithBaseUrl(mContext, action, params, new HttpCallback(){

            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                // -999 marks a response that could not be parsed as JSON. A JSON response without
                // "code" counts as 1, which is success.
                int code = -999;
                try {
                    JSONObject json = new JSONObject(result);
                    code = json.optInt("code", 1);
                    json.optString("des");
                    if(code > 0){
                        String data = json.optString("result");
                        // This replaces the stat object. The adapter and the click handlers read
                        // the new lists only because setItems below and the later statInfo
                        // lookups go through this field.
                        statInfo = JSON.parseObject(data, IndicatorStatInfo.class);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Everything below runs on the main callback path and reads the statInfo that was
                // just parsed.
                if(code > 0){
                    hospitals = statInfo.getHospitals();
                    nameAdmin = statInfo.getNameAdmin();
                    // Falls back to tab 0 when nameAdmin matches no name; nameId is updated only
                    // when a name matches.
                    selectedNameIndex = 0;
                    if(statInfo.getNames().size() > 0){
                        for(int i=0; i<statInfo.getNames().size(); i++){
                            if(statInfo.getNames().get(i).getName().equals(nameAdmin)){
                                selectedNameIndex = i;
                                nameId = statInfo.getNames().get(i).getNameID();
                                break;
                            }
                        }
                        // Tabs and the detail panel appear only when names exist; otherwise the
                        // strip is hidden and the title comes back.
                        buildNameTabs();
                        descText.setText(statInfo.getDes());
                        detailLayout.setVisibility(View.VISIBLE);
                    }else{
                        detailLayout.setVisibility(View.GONE);
                        columnContainer.setVisibility(View.GONE);
                        toolbar_title.setVisibility(View.VISIBLE);
                    }
                    // The chart shows only when there are values, but the list adapter is updated
                    // either way.
                    if(statInfo.getValues().size() > 0){
                        chartView.setVisibility(View.VISIBLE);
                    }else{
                        chartView.setVisibility(View.GONE);
                    }
                    adapter.setItems(statInfo.getValues());
                    // Fresh lists for each response, so points from an earlier filter never mix
                    // into the new chart.
                    mainPoints = new ArrayList<PointValue>();
                    upLimitPoints = new ArrayList<PointValue>();
                    downLimitPoints = new ArrayList<PointValue>();
                    valuePoints = new ArrayList<AxisValue>();
                    // The running max and min start from the first value rather than from 0. For
                    // values 4, 7 and 2 they end as 7 and 2.
                    float talMaxValue = 0f;
                    float talMinValue = 0f;
                    for(int i=0; i<statInfo.getValues().size(); i++){
                        IndicatorInfo indicatorInfo = statInfo.getValues().get(i);
                        // A value that fails to parse is plotted as 0 and still counts toward max
                        // and min.
                        float value = 0f;
                        try {
                            value = Float.parseFloat(indicatorInfo.getValue());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(i == 0){
                            talMaxValue = value;
                            talMinValue = value;
                        }else {
                            talMaxValue = Math.max(talMaxValue, value);
                            talMinValue = Math.min(talMinValue, value);
                        }
                        // X is the position in the list, so points are evenly spaced whatever the
                        // gaps between dates; the date appears only as the axis label at that
                        // position.
                        PointValue point = new PointValue(i, value);
                        // Without a value name, the point shows its raw value string.
                        if(!TextUtils.isEmpty(indicatorInfo.getValueName())){
                            point.setLabel(indicatorInfo.getValueName());
                        }else {
                            point.setLabel(indicatorInfo.getValue());
                        }
                        mainPoints.add(point);
                        valuePoints.add(new AxisValue(i).setLabel(indicatorInfo.getDate()));
                    }
                    float upLimit = 0f;
                    float lowLimit = 0f;
                    // A limit widens the range only when it is present. A limit that is present
                    // but cannot be parsed counts as 0 and still widens the range.
                    if(!TextUtils.isEmpty(statInfo.getValueUp())){
                        try {
                            upLimit = Float.parseFloat(statInfo.getValueUp());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        talMaxValue = Math.max(talMaxValue, upLimit);
                    }
                    if(!TextUtils.isEmpty(statInfo.getValueDown())){
                        try {
                            lowLimit = Float.parseFloat(statInfo.getValueDown());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        talMinValue = Math.min(talMinValue, lowLimit);
                    }
                    // At least 10 x positions are always laid out. With 3 values, each limit line
                    // gets 10 points and valuePoints gets 7 empty labels at indices 3 to 9. The
                    // range set below still uses the count of real values.
                    int max = Math.max(valuePoints.size(), 10);
                    for(int i=0; i<max; i++){
                        if(!TextUtils.isEmpty(statInfo.getValueUp())){
                            PointValue point = new PointValue(i, upLimit);
                            point.setLabel("" + statInfo.getValueUp());
                            upLimitPoints.add(point);
                        }
                        if(!TextUtils.isEmpty(statInfo.getValueDown())){
                            PointValue point = new PointValue(i, lowLimit);
                            point.setLabel("" + statInfo.getValueDown());
                            downLimitPoints.add(point);
                        }
                        if(i >= valuePoints.size()){
                            valuePoints.add(new AxisValue(i).setLabel(""));
                        }
                    }
                    float top = talMaxValue;
                    float bottom = 0f;
                    // The bottom edge stays at 0 unless a value or the lower limit is negative,
                    // and then it goes 10 below the minimum.
                    if(talMinValue < 0){
                        bottom = talMinValue - 10;
                    }
                    // The top edge sits 1 above the highest value or limit. Worked example: values
                    // 3 to 8 with no limits give top 9, bottom 0; values -2 to 5 give bottom -12
                    // and top 6.
                    Viewport defaultViewPort = new Viewport(chartView.getMaximumViewport());
                    defaultViewPort.bottom = bottom;
                    defaultViewPort.top = top + 1;
                    defaultViewPort.left = 0;
                    // The right edge is the count of real values. With 3 values x runs from 0 to
                    // 3, so padded limit points past that lie outside the view.
                    defaultViewPort.right = statInfo.getValues().size();

                    // The current viewport equals the maximum one, so the whole range is visible
                    // and there is nothing further to scroll to.
                    chartView.setMaximumViewport(defaultViewPort);
                    chartView.setCurrentViewport(defaultViewPort);
                    buildChartData();
                }else {
                    // A failed or unparsed response clears filters and views through resetData.
                    resetData();
                }
            }
        });
    }

    private void loadMemberList(){
        Long stimestamp = AppUtils.getServerTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + mUserId);
        params.put("timestamp", "" + stimestamp);
        params.put("token", TokenUtil.generateToken(mUserId, stimestamp));
        // This method always uses this one endpoint, whatever the user state.
        String api = "XMGetMemberListTest.ashx";
        HttpClient.requestWithBaseUrl(mContext, api, params, new HttpCallback(){

            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                int code = -999;
                String des = "";
                try {
                    JSONObject json = new JSONObject(result);
                    code = json.optInt("code", 1);
                    des = json.optString("des");
                    if(code > 0){//成功
                        String data = json.optString("result");
                        // The parsed list is saved under json_memberinfo, the key
                        // restoreSelectedMember reads back.
                        members = JSON.parseArray(data, MemberInfo.class);
                        //獲取成功時，保存最新的成员列表数据
                        String dataStr = JSON.toJSONString(members);
                        mPreferences_userinfo.edit().putString("json_memberinfo", dataStr).commit();
                        // The first member becomes the selection. With an empty list memberId
                        // keeps its previous value.
                        if(members.size()  > 0){
                            memberName = members.get(0).getMemberName();
                            memberId = members.get(0).getMemberID();

                            toolbar_tv_left.setText(memberName);
                            toolbar_tv_left.setVisibility(View.VISIBLE);
                        }
                        // Stats are requested only after the member list succeeds, so the memberid
                        // sent is already set.
                        loadIndicatorStats();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server's des text is shown whether the call succeeded or not.
                if(!TextUtils.isEmpty(des)){
                    ToastUtils.show(des);
                }
                // code is still -999 only when the response could not be parsed as JSON.
                if(code == -999){
                    ToastUtils.show(R.string.connect_server_err);
                }
            }
        });
    }

    /**
     * Returns whether the stored member id is still in the member list. Preferences are reread
     * only when isSignedIn holds; otherwise the in-memory list from loadMemberList is used. An
     * empty or null list changes nothing and returns false.
     */
    private boolean restoreSelectedMember(){
        boolean found = false;
        if (AppUtils.isSignedIn(mUserId)){
            memberId = mPreferences_userinfo.getInt("indicator_memberid", 0);
            String membersStr = mPreferences_userinfo.getString("json_memberinfo", "");
            members = JSON.parseArray(membersStr, MemberInfo.class);
        }
        // i is declared outside the loop so that after the break it holds the matching index.
        int i=0;
        if(members != null && members.size() > 0) {
            for (; i < members.size(); i++) {
                if (memberId == members.get(i).getMemberID()) {
                    found = true;
                    break;
                }
            }
            // fall back to the first member when the stored one no longer exists
            if(!found){
                i = 0;
            }
            memberId = members.get(i).getMemberID();
            memberName = members.get(i).getMemberName();
            toolbar_tv_left.setText(memberName);
            toolbar_tv_left.setVisibility(View.VISIBLE);

            mPreferences_userinfo.edit().putInt("indicator_memberid", memberId).commit();
            // Falling back changes the member, so needsReload makes onResume refetch. For example,
            // stored id 12 with members 5 and 8 selects 5 and sets the flag.
            if(!found){
                needsReload = true;
            }
        }
        return found;
    }

    private void initDatePickers(){
        // Both pickers use MainActivity.getInstance() as their host and write their filter fields
        // before refetching.
        startDatePicker = new DatePickerPopup(MainActivity.getInstance(), "", new DatePickerPopup.DatePickListener() {
            @Override
            public void onDatePicked(int year, int month) {
                // Choosing the same year and month as before does nothing, which avoids a repeat
                // request.
                if(startYearValue == year && startMonthValue == month){
                    return;
                }
                startYearValue = year;
                startMonthValue = month;
                startYearText.setText(getResources().getString(R.string.indicator_year, startYearValue));
                // The month is zero-padded for display only: 3 shows as "03" and 11 as "11".
                String monthStr = (startMonthValue > 9 ? (startMonthValue + "") : ("0" + startMonthValue));
                startMonthText.setText(getResources().getString(R.string.indicator_month, monthStr));
                loadIndicatorStats();
            }
        });
        endDatePicker = new DatePickerPopup(MainActivity.getInstance(), "", new DatePickerPopup.DatePickListener() {
            @Override
            public void onDatePicked(int year, int month) {
                if(endYearValue == year && endMonthValue == month){
                    return;
                }
                endYearValue = year;
                endMonthValue = month;
                endYearText.setText(getResources().getString(R.string.indicator_year, endYearValue));
                String monthStr = (endMonthValue > 9 ? (endMonthValue + "") : ("0" + endMonthValue));
                endMonthText.setText(getResources().getString(R.string.indicator_month, monthStr));
                loadIndicatorStats();
            }
        });
    }

    /**
     * Rebuilds the tab strip from statInfo.getNames() after each successful response that has
     * names, and highlights selectedNameIndex.
     */
    private void buildNameTabs(){
        columnContainer.setVisibility(View.VISIBLE);
        toolbar_title.setVisibility(View.GONE);
        columnItems.removeAllViews();
        int len = 6;
        int itemWidth = AppUtils.getScreenWidth(this) / len;
        ImageView arrowLeft = (ImageView)findViewById(R.id.iv_arrow_left);
        ImageView arrowRight = (ImageView)findViewById(R.id.iv_arrow_right);
        // Posted so that it runs after layout, when columnContainer.getWidth() returns the
        // measured width.
        columnContainer.post(new Runnable() {
            @Override
            public void run() {
                columnScrollView.setParams(IndicatorActivity.this, columnContainer.getWidth(), columnItems, arrowLeft, arrowRight, columnContainer);
            }
        });
        // Tabs are added in list order, so the child index j in the click handler indexes
        // statInfo.getNames().
        for (int i = 0; i < statInfo.getNames().size(); i++) {
            View item = LayoutInflater.from(mContext)
                    .inflate(R.layout.column_item, null);
            TextView nameText = (TextView)item.findViewById(R.id.tv_item_name);
            nameText.setText(statInfo.getNames().get(i).getName());
            //设置选中效果
            if(selectedNameIndex == i){
                item.setSelected(true);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unselects every other tab. Clicking the tab that is already selected stops
                    // the loop without a request.
                    for(int j=0; j<columnItems.getChildCount(); j++){
                        final View checkView = columnItems.getChildAt(j);
                        if(checkView != v){
                            checkView.setSelected(false);
                        }else {
                            if (selectedNameIndex == j){
                                break;
                            }
                            selectedNameIndex = j;
                            checkView.setSelected(true);
                            // The tab's name and id become the filter; the response then rebuilds
                            // the strip through buildNameTabs.
                            nameAdmin = statInfo.getNames().get(j).getName();
                            nameId = statInfo.getNames().get(j).getNameID();
                            loadIndicatorStats();
                            // Posted so that the tab's measured position is available. It centers
                            // the tab: left 300, width 120 and a 720-wide strip give 300 + 60 -
                            // 360 = 0.
                            columnScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    int width = checkView.getMeasuredWidth();
                                    int newScrollX = checkView.getLeft() + width / 2 - columnScrollView.getWidth() / 2;
                                    columnScrollView.smoothScrollTo(newScrollX, 0);
                                }
                            });
                        }
                    }
                }
            });
            columnItems.addView(item);
        }
    }

    private void onClickListener(){
        toolbar_tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectMemberActivity.class);
                intent.putExtra("Intent_memerid", memberId);
                // Request code 110 is the one onActivityResult handles.
                startActivityForResult(intent, 110);
            }
        });
        // Switching tabs only swaps visibility; it sends no request.
        valueTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabIndex == 0){
                    return;
                }
                tabIndex = 0;

                listTabLayout.setSelected(false);
                listTabText.setSelected(false);
                valueTabLayout.setSelected(true);
                valueTabText.setSelected(true);
                chartContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        });
        listTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tabIndex == 1){
                    return;
                }
                tabIndex = 1;

                listTabLayout.setSelected(true);
                listTabText.setSelected(true);
                valueTabLayout.setSelected(false);
                valueTabText.setSelected(false);
                chartContainer.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isRegistered holds, the login or register screen opens instead of the
                // picker. The end date and hospital rows do the same.
                if (AppUtils.isRegistered(mUserId, mContext)){
                    Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                    startActivity(intent);
                }else {
                    // Opens the picker on the current filter, which is 0 for parts that are unset.
                    startDatePicker.setSelectedDate(startYearValue, startMonthValue);
                    startDatePicker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isRegistered(mUserId, mContext)){
                    Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                    startActivity(intent);
                }else {
                    endDatePicker.setSelectedDate(endYearValue, endMonthValue);
                    endDatePicker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
        hospitalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isRegistered(mUserId, mContext)){
                    Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                    startActivity(intent);
                }else {
                    if(hospitals == null || hospitals.length == 0){
                        return;
                    }
                    // A new picker is built on each click so that it lists the hospitals from the
                    // latest response.
                    hospitalPicker = new HospitalPickerPopup(MainActivity.getInstance(),
                            hospitals, R.string.name,
                            new HospitalPickerPopup.HospitalPickListener() {
                        @Override
                        public void onHospitalPicked(String name) {
                            hospitalName = name;
                            hospitalText.setText(hospitalName);
                            loadIndicatorStats();
                        }
                    });
                    hospitalPicker.setSelectedItem(hospitalName, 0);
                    hospitalPicker.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

        chartView.setOnValueTouchListener(new lecho.lib.hellocharts.listener.LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int setIndex, int pointIndex, PointValue value) {
                // pointIndex maps straight to statInfo.getValues() because each point's x is its
                // list position; touches on the limit lines (set 1 or 2) are ignored.
                switch (setIndex){
                    case 0:
                        IndicatorInfo indicatorInfo = statInfo.getValues().get(pointIndex);
                        Intent intent = new Intent(mContext, MedicalRecordDetailActivity.class);
                        intent.putExtra("Intent_topicid", indicatorInfo.getTopicID());
                        intent.putExtra("Intent_medical_no_operation", true);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onValueDeselected() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position indexes statInfo.getValues(), the same list given to the
                // adapter.
                IndicatorInfo indicatorInfo = statInfo.getValues().get(i);
                Intent intent = new Intent(mContext, MedicalRecordDetailActivity.class);
                intent.putExtra("Intent_topicid", indicatorInfo.getTopicID());
                intent.putExtra("Intent_medical_no_operation", true);
                startActivity(intent);
            }
        });

        exploreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current indicator name, indicator id and member to the explore
                // screen.
                Intent intent = new Intent(mContext, IndicatorExploreActivity.class);
                intent.putExtra("Intent_indicator_name", nameAdmin);
                intent.putExtra("Intent_indicator_id", nameId);
                intent.putExtra("Intent_memerid", memberId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the member picker (code 110) is handled; any other result
        // is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    if(data != null) {
                        // memberId becomes 0 when the extra is missing.
                        memberId = data.getIntExtra("Intent_memerid", 0);
                        memberName = data.getStringExtra("Intent_memername");
                        // Only other-type users persist the choice. Both reload with cleared
                        // filters.
                        if (AppUtils.isSignedIn(mUserId)) {
                            toolbar_tv_left.setText(memberName);
                            SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                            editor.putInt("indicator_memberid", memberId);
                            editor.commit();

                            // Clears the previous member's filters before the request, so they are
                            // not sent with the new memberid.
                            resetData();
                            loadIndicatorStats();
                        } else if(mUserId == 1) {
                            toolbar_tv_left.setText(memberName);
                            resetData();
                            loadIndicatorStats();
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class IndicatorReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                // Login rereads the user id (default 1) and sets both flags, so the next onResume
                // restores the member and refetches.
                case "com.calretor.medical.login":
                    resetData();
                    mUserId = mPreferences_userinfo.getInt("userid", 1);

                    memberChanged = true;
                    needsReload = true;
                    break;
                // Logout clears the views and hides the member name but sets no flags, so nothing
                // reloads.
                case "com.calretor.medical.logout":
                    resetData();
                    toolbar_tv_left.setVisibility(View.GONE);
                    mUserId = mPreferences_userinfo.getInt("userid", 1);
                    break;
                // Record changes only mark the stats as stale for the next onResume.
                case "com.calretor.medical.add.medical":
                case "com.calretor.medical.edit.medical":
                case "com.calretor.medical.delete.medical":
                    needsReload = true;
                    break;
                // Member changes only trigger a restore; that refetches only if the selected
                // member has disappeared.
                case "com.calretor.medical.add.member":
                case "com.calretor.medical.edit.member":
                case "com.calretor.medical.delete.member":
                    memberChanged = true;
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The restore runs before the reload check, so the request uses the restored memberId and
        // sees any needsReload the restore set.
        if(memberChanged){
            memberChanged = false;
            restoreSelectedMember();
        }
        if(needsReload){
            needsReload = false;
            loadIndicatorStats();
        }
    }
}
