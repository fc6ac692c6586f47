/*
 * Lets the user fill in an indicator key and name for the member given by the Intent_memerid
 * extra, and returns both to the caller. onCreate looks up the views, attaches the listeners, then
 * calls loadIndicators, which fetches the member's indicator list and fills the grid when it is
 * not empty. The key box can be filled by typing, by tapping a grid item, or from the result of
 * IndicatorForAllActivity under request code 104. The right toolbar icon checks both boxes and
 * returns them as Intent_indicator_key and Intent_indicator_name with RESULT_OK.
 */
package com.calretor.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.request.base.Request;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.adapter.IndicatorAdapter2;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择指标
 */

public class SelectIndicatorActivity extends BaseActivity {

    private GridView gvIndicator;
    private EditText edtIndicatorKey;
    private EditText edtIndicatorName;
    private TextView tvAllIndicator;

    private String indicatorKey;
    private String indicatorName;
    /**
     * From the Intent_memerid extra, 0 when absent; sent as memberid when loading indicators.
     */
    private int memberId;

    private List<IndicatorInfo> indicators;
    /**
     * Created only when the server returns a non-empty list, so before that the grid has no items
     * a click could reach.
     */
    private IndicatorAdapter2 indicatorAdapter;


    private LinearLayout indicatorsLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectindicator);

        memberId = getIntent().getIntExtra("Intent_memerid",0);

        findById();
        onClickListener();

        loadIndicators();
    }

    private void findById(){
        toolbar_title.setText(R.string.selected_indicator);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        // The right icon acts as the confirm button wired in onClickListener.
        toolbar_iv_right.setImageResource(R.mipmap.yes_icon);
        toolbar_iv_right.setVisibility(View.VISIBLE);

        gvIndicator = (GridView) findViewById(R.id.gvIndicator);
        edtIndicatorKey = (EditText) findViewById(R.id.edtIndicatorKey);
        edtIndicatorName = (EditText) findViewById(R.id.edtIndicatorName);
        tvAllIndicator = (TextView) findViewById(R.id.tvAllIndicator);

        indicatorsLayout = (LinearLayout) findViewById(R.id.ll_indicators);


    }

    private void onClickListener(){
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);

            }
        });

        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indicatorKey = edtIndicatorKey.getText().toString();
                indicatorName = edtIndicatorName.getText().toString();

                // Only empty text is rejected; a key or name made of spaces passes through
                // unchanged.
                if(TextUtils.isEmpty(indicatorKey)){
                    ToastUtils.show(R.string.toast_input_indicator_key);
                    return;
                }

                if(TextUtils.isEmpty(indicatorName)){
                    ToastUtils.show(R.string.toast_input_indicator_name);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("Intent_indicator_key",indicatorKey);
                intent.putExtra("Intent_indicator_name",indicatorName);
                setResult(RESULT_OK,intent);

                AppUtils.hideKeyboard(mContext);
                finish();

            }
        });

        gvIndicator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndicatorInfo indicatorInfo = indicatorAdapter.getItems().get(position);
                // A tap copies the item's name into the key box, not the name box, and moves the
                // cursor to its end.
                edtIndicatorKey.setText(indicatorInfo.getName());
                edtIndicatorKey.setSelection(edtIndicatorKey.length());
            }
        });

        tvAllIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, IndicatorForAllActivity.class);
                // 104 must match the requestCode checked in onActivityResult.
                startActivityForResult(intent, 104);
            }
        });


    }


    /**
     * 加载指标
     */
    private void loadIndicators(){
        Long curTime = AppUtils.getServerTimeMillis();
        Map<String, String> mapForJson = new HashMap<>();
        mapForJson.put("userid", "" + mUserId);
        mapForJson.put("timestamp", "" + curTime);
        // The token is built from the user id and the same timestamp that is sent beside it.
        mapForJson.put("token", TokenUtil.getToken(mUserId, curTime));
        mapForJson.put("memberid", "" + memberId);
        
        HttpClient.requestWithBaseUrl(mContext, "XMGetIndexList.ashx", mapForJson, new HttpCallback() {

            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String responseString) {
                String message = "";
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    code = jsonObject.optInt("code", 1);
                    message = jsonObject.optString("des");
                    if (code > 0) {
                        // A non-empty list shows the indicator block and gives the grid a new
                        // adapter; an empty one hides the block. If parseArray yields null, size
                        // throws, and the catch leaves the layout as it was while des is still
                        // shown.
                        indicators = JSON.parseArray(jsonObject.optString("result"), IndicatorInfo.class);
                        if(indicators.size()>0){
                            indicatorsLayout.setVisibility(View.VISIBLE);
                            indicatorAdapter = new IndicatorAdapter2(mContext, indicators);
                            gvIndicator.setAdapter(indicatorAdapter);
                        }else {
                            indicatorsLayout.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }
                // -999 means the reply was not JSON.
                if (code == -999) {
                    ToastUtils.show(R.string.have_not_net);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, another request code or null data leaves both boxes as they were.
        // Otherwise the returned key fills the key box, and focus and the keyboard move to the
        // name box.
        if(resultCode == RESULT_OK){
            if(requestCode==104){
                if(data!=null){
                    edtIndicatorKey.setText(data.getStringExtra("Intent_indicator_key"));
                    edtIndicatorKey.setSelection(edtIndicatorKey.length());
                    edtIndicatorName.requestFocus();
                    edtIndicatorName.setSelection(edtIndicatorName.length());
                    AppUtils.showKeyboardDelayed(edtIndicatorName);
                }
            }
        }
    }
}
