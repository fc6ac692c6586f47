/*
 * Lists every indicator the server returns and sends the tapped one's name back to the caller as
 * "Intent_indicator_key" with RESULT_OK. findById creates the adapter before any data exists, and
 * loadIndicators later hands it the parsed list through setItems. The request carries only the
 * user id, a timestamp and the token built from them. Server messages in des are shown as toasts,
 * and an unparseable response shows the timeout toast. Tapping a row finishes the screen at once;
 * there is no confirm step.
 */
package com.calretor.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.IndicatorAdapter;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择指标
 */
public class IndicatorForAllActivity extends BaseActivity {

    private ListView listView;

    private List<IndicatorInfo> indicators;

    private IndicatorAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_indicator);
        findById();
        onClickListener();
        loadIndicators();
    }

    private void findById() {
        toolbar_title.setText(R.string.indicator_search);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.indicator_list);

        // indicators has not been loaded yet, so the adapter starts from the null field and gets
        // its data later through setItems.
        adapter = new IndicatorAdapter(mContext,indicators);
        listView.setAdapter(adapter);
    }

    //加载指标
    private void loadIndicators(){

        Long ts = AppUtils.getServerTimeMillis();

        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + mUserId);
        params.put("timestamp", "" + ts);
        params.put("token", TokenUtil.generateToken(mUserId, ts));

        HttpClient.requestWithBaseUrl(mContext, "XMGetIndex.ashx", params, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                // -999 stays only when the JSONObject constructor throws, which triggers the
                // timeout toast below.
                int code = -999;
                String des = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "code" counts as success (1).
                    code = jsonObject.optInt("code", 1);
                    des = jsonObject.optString("des");
                    if (code > 0) {
                        indicators = JSON.parseArray(jsonObject.optString("result"), IndicatorInfo.class);

                        // Replaces the adapter's items with the freshly parsed list.
                        adapter.setItems(indicators);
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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads through the adapter so the position lines up with the rows shown.
                IndicatorInfo info = adapter.getItems().get(position);
                Intent intent = new Intent();
                // Only the indicator's name is returned, not the whole IndicatorInfo.
                intent.putExtra("Intent_indicator_key", info.getName());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }
}
