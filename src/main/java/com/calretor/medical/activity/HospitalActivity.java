/*
 * Lets the user choose a hospital name and returns it to the caller. The name lives in the search
 * box: onCreate fills it with any name passed in, then loads this member's hospital list from the
 * server. Tapping a row copies that hospital's name into the box and marks the row. The right
 * toolbar icon returns whatever text is in the box as "Intent_hospital" with RESULT_OK, so a typed
 * name that is not in the list is accepted too. findById must run before onClickListener, because
 * the listeners are attached to views it looks up.
 */
package com.calretor.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.HospitalAdapter;
import com.calretor.medical.bean.HospitalInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择医院
 */
public class HospitalActivity extends BaseActivity{

    private ListView listView;

    private EditText searchEdit;

    private LinearLayout emptyLayout;

    private List<HospitalInfo> hospitals;

    private HospitalAdapter adapter;

    //已选择的医院名称
    private String hospitalName;

    private int memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hospital);
        hospitalName = getIntent().getStringExtra("Intent_hospital");
        // The key name is used as it stands; without the extra, memberId is 0 and is still sent to
        // the server.
        memberId = getIntent().getIntExtra("Intent_memerid", 0);
        findById();
        onClickListener();
        loadHospitals();
    }

    private void findById() {
        toolbar_title.setText(R.string.indicator_hospital);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_right.setImageResource(R.mipmap.ic_success_click);
        toolbar_iv_right.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.hospital_list);
        searchEdit = (EditText) findViewById(R.id.hospital_search);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

        hospitals = new ArrayList<>();

        if(!TextUtils.isEmpty(hospitalName)){
            searchEdit.setText(hospitalName);
            // Puts the cursor after the prefilled name.
            searchEdit.setSelection(searchEdit.length());
        }
    }

    //加载搜索的医院
    private void loadHospitals(){

        // The same server-based timestamp fills both the timestamp param and the token, so the two
        // must come from one value.
        Long ts = AppUtils.getServerTimeMillis();

        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + mUserId);
        params.put("timestamp", "" + ts);
        params.put("token", TokenUtil.generateToken(mUserId, ts));
        params.put("memberid", "" + memberId);

        HttpClient.requestWithBaseUrl(mContext, "XMGetHospitalList.ashx", params, new HttpCallback() {
            @Override
                public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                // -999 marks a response that could not be parsed. It survives only if the
                // JSONObject constructor throws, and then the timeout toast is shown.
                int code = -999;
                String des = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response with no "code" counts as success (1).
                    code = jsonObject.optInt("code", 1);
                    des = jsonObject.optString("des");
                    // For a zero or negative code nothing is rendered and only des is shown.
                    if (code > 0) {
                        // The adapter is created only here, after a non-empty result. Row clicks
                        // read from it, and before this there are no rows to click.
                        hospitals = JSON.parseArray(jsonObject.optString("result"), HospitalInfo.class);

                        if (hospitals.size() > 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            adapter = new HospitalAdapter(mContext, hospitals);
                            listView.setAdapter(adapter);
                        }else{
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 如果有错误信息，显示下
                if (!TextUtils.isEmpty(des)) {
                    ToastUtils.show(des);
                }

                // 如果解析出错或连接超时，显示超时
                if (code == -999) {
                    ToastUtils.show(R.string.connect_time_out);
                }
            }
        });
    }

    private void onClickListener(){
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the box text as it stands, whether it came from a list row or from
                // typing.
                hospitalName =searchEdit.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("Intent_hospital", hospitalName);
                setResult(Activity.RESULT_OK, intent);
                AppUtils.hideKeyboard(mContext);
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads through the adapter so the position matches the list that is shown.
                HospitalInfo info = adapter.getItems().get(position);
                adapter.setSelectedPosition(position);
                searchEdit.setText(info.getHospital());
                searchEdit.setSelection(searchEdit.length());
            }
        });

    }
}
