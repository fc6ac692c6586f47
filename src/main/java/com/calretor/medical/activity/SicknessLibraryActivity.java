/*
 * Shows a searchable, expandable list of sicknesses grouped by class name, and opens a detail
 * screen for a tapped entry. onCreate binds the views and builds the adapter, wires the listeners,
 * then fetches the list from the server. The reply is parsed, regrouped by groupByClassName into
 * groupedList and handed to the adapter. Typing filters through the adapter's filter, and a
 * DataSetObserver expands every group while a search term is present and collapses them all
 * otherwise. The observer is registered in onClickListener and removed in onDestroy.
 */
package com.calretor.medical.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.SicknessAdapter;
import com.calretor.medical.bean.SicknessInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.lzy.okgo.request.base.Request;

/**
 * 疾病库
 */
public class SicknessLibraryActivity extends BaseActivity {
    private EditText searchEdit;
    private ImageButton clearButton;
    private ExpandableListView expandableListView;
    /**
     * Registered on the adapter in onClickListener and unregistered in onDestroy, so this field
     * must hold the same instance for both calls.
     */
    private DataSetObserver dataSetObserver;

    private View footerView;
    private TextView footerAdviceButton;

    private SicknessAdapter adapter;
    /**
     * Flat list as the server returns it, in server order; groupByClassName reads it.
     */
    private List<SicknessInfo> sicknessList;
    /**
     * One SicknessInfo per run of equal class names, each carrying its entries as its child list;
     * null until the first successful load.
     */
    private List<SicknessInfo> groupedList;

    private void findById() {
        toolbar_iv_left = findViewById(R.id.toolbar_iv_left);
        toolbar_iv_left.setVisibility(View.VISIBLE);

        searchEdit = findViewById(R.id.sickness_et_search);
        clearButton = findViewById(R.id.sickness_iv_search_close);

        // Inflated without a parent; addFooterView below attaches it after the last list row.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.footer_advice_layout, null);
        footerAdviceButton = footerView.findViewById(R.id.footer_btn_advice);
        footerAdviceButton.setText(R.string.sickness_library_advice);
        expandableListView = findViewById(R.id.sickness_ev_list);
        expandableListView.addFooterView(footerView);

        // groupedList has not been built yet at this point; the adapter receives real groups later
        // through setGroups in loadSicknessList.
        adapter = new SicknessAdapter(mContext, groupedList);
        expandableListView.setAdapter(adapter);

        expandableListView.requestFocus();
    }

    /**
     * 按所属类别对疾病进行分组列表。
     */
    private void groupByClassName() {
        // Merges only adjacent entries with the same class name, so the server order decides the
        // groups: classes A, A, B, A give three groups, A with two children, B with one, then A
        // again with one. An empty list leaves groupedList empty.
        groupedList = new ArrayList<>();

        if (sicknessList.size() > 0) {
            // The first entry opens the first group, which is why the loop starts at index 1.
            String lastClassName = sicknessList.get(0).getClassName();
            SicknessInfo group = new SicknessInfo();
            group.setClassName(lastClassName);

            List<SicknessInfo> childItemList = new ArrayList<>();
            childItemList.add(sicknessList.get(0));

            for (int i = 1; i < sicknessList.size(); i++) {
                SicknessInfo currentItem = sicknessList.get(i);
                if (lastClassName.equals(currentItem.getClassName())) {
                    childItemList.add(currentItem);
                } else {
                    // The class name changed, so the current group is closed with its children and
                    // a new one is started holding the current entry.
                    group.setChildList(childItemList);
                    groupedList.add(group);

                    group = new SicknessInfo();
                    childItemList = new ArrayList<>();
                    lastClassName = currentItem.getClassName();
                    childItemList.add(currentItem);
                    group.setClassName(lastClassName);
                }
            }
            // The last open group is never closed inside the loop, so it is added here.
            group.setChildList(childItemList);
            groupedList.add(group);
        }
    }

    private void loadSicknessList() {
        // The token is computed from the user id and this same timestamp, which is also sent in
        // the request, so both must come from this one call.
        Long timestamp = AppUtils.getServerTimeMillis();

        Map<String, String> data = new HashMap<>();
        data.put("userid", mUserId + "");
        data.put("timestamp", timestamp + "");
        data.put("token", TokenUtil.getToken(mUserId, timestamp));

        HttpClient.requestWithBaseUrl(mContext, "AXMGetSicknessItem.ashx", data, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                String des = "";
                // -999 stays only if the JSONObject constructor throws, because optInt falls back
                // to 1 when the code field is missing.
                int code = -999;
                try {
                    JSONObject jo = new JSONObject(result);
                    code = jo.optInt("code", 1);
                    des = jo.optString("des");

                    // A positive code counts as success: the result array is parsed, regrouped and
                    // passed to the adapter.
                    if (code > 0) {
                        sicknessList = JSON.parseArray(jo.optString("result"), SicknessInfo.class);
                        groupByClassName();
                        adapter.setGroups(groupedList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The server's des text is shown whenever it is present, whatever the code,
                // success included.
                if (!TextUtils.isEmpty(des)) {
                    ToastUtils.show(des);
                }

                // If parsing fails after code was read, for example on a malformed result array,
                // code keeps its read value, so this error toast is not shown and only the server
                // text, if any, appears.
                if (code == -999) {
                    ToastUtils.show(R.string.sickness_library_response_error);
                }
            }
        });
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the toolbar back icon through onKeyDown as a synthetic back key press, so
                // it behaves like the hardware back key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // Filtering goes through the adapter; any exception it throws is caught and
                    // ignored, so typing carries on.
                    adapter.getFilter().filter(charSequence.toString());
                } catch (Exception e) {

                }

                // The clear button shows only while the field holds text; INVISIBLE keeps its
                // layout space.
                if (charSequence.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Runs whenever the adapter reports a change. With a search term every group is
                // expanded so the matches are visible; with an empty field all groups are
                // collapsed.
                if (searchEdit.getText().length() > 0) {
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        expandableListView.expandGroup(i);
                    }
                } else {
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        };
        adapter.registerDataSetObserver(dataSetObserver);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text triggers onTextChanged, which refilters with an empty string
                // and hides this button again.
                AppUtils.hideKeyboard(SicknessLibraryActivity.this);
                searchEdit.getText().clear();
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                        int childPosition, long id) {
                // The child is read from the adapter, so the positions match what the list
                // displays.
                SicknessInfo sicknessInfo = (SicknessInfo) adapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(mContext, SelfDiagnosisSicknessExploreActivity.class);
                intent.putExtra("Intent_sicknessid", sicknessInfo.getSicknessID());
                intent.putExtra("Intent_sicknessname", sicknessInfo.getSickness());
                startActivity(intent);
                // Returning false leaves the click unhandled for the list after the new screen has
                // been started.
                return false;
            }
        });

        footerAdviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AdviceActivity.class);
                intent.putExtra("Intent_type", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: findById creates the adapter that onClickListener registers the observer
        // on, and the load runs last so that the observer is in place before data arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sickness_library_layout);
        findById();
        onClickListener();

        loadSicknessList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the observer that onClickListener registered.
        adapter.unregisterDataSetObserver(dataSetObserver);
    }
}
