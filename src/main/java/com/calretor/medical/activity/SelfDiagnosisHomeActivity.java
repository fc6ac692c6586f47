/*
 * Builds the self-diagnosis home screen. Three fixed rows open the classification, indicator
 * library and sickness library screens. One request fetches a notice item: when its title is
 * non-empty, the notice row shows that title and opens the item's Url in WebViewActivity. onCreate
 * must run findById first, because the listener setup and the reply handler both use the view
 * fields it fills.
 */
package com.calretor.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.request.base.Request;

import com.calretor.medical.R;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelfDiagnosisHomeActivity extends BaseActivity {

    /**
     * View fields stay null until findById assigns them from the inflated layout.
     */
    private RelativeLayout classificationLayout;
    private RelativeLayout indicatorLayout;
    private RelativeLayout sicknessLayout;
    private RelativeLayout noticeLayout;
    private TextView noticeText;

    /**
     * Sends the user id, a timestamp and a token to AXMGetItem.ashx, then updates the notice row
     * from the JSON reply on the callback.
     */
    private void loadSelfDiagnosisItem() {
        // The same timestamp value is both sent and passed to TokenUtil.createToken, so the two
        // always match within one request.
        Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> param = new HashMap();
        param.put("userid", mUserId + "");
        param.put("timestamp", timestamp + "");
        param.put("token", TokenUtil.createToken(mUserId, timestamp));

        HttpClient.requestWithBaseUrl(mContext, "AXMGetItem.ashx", param, new HttpCallback() {

            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    // A reply with no "code" field defaults to 1 and counts as success. For
                    // example, {"result":{"Title":"X"}} still shows the notice.
                    int code = object.optInt("code", 1);
                    // If "result" is absent, itemObject is null and the next call throws. The
                    // catch below then ends handling, and the row keeps its layout visibility.
                    JSONObject itemObject = object.optJSONObject("result");
                    String name = itemObject.optString("Title");
                    String url = itemObject.optString("Url");
                    // When code is zero or negative, the notice row's visibility and listener are
                    // left unchanged.
                    if (code > 0) {
                        if (!TextUtils.isEmpty(name)) {
                            noticeLayout.setVisibility(View.VISIBLE);
                            noticeText.setText(name);
                            // The listener captures url from this reply. A later reply replaces
                            // both the text and the listener.
                            noticeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, WebViewActivity.class);
                                    intent.putExtra("Intent_url", url);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            noticeLayout.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    // Parse failures are only logged; the user gets no message.
                    e.printStackTrace();
                }
            }
        });
    }

    private void findById() {
        toolbar_title.setText(R.string.self_diagnosis);

        classificationLayout = (RelativeLayout) findViewById(R.id.layout_classification);
        indicatorLayout = (RelativeLayout) findViewById(R.id.layout_indicator);
        sicknessLayout = (RelativeLayout) findViewById(R.id.layout_sickness);
        noticeLayout = (RelativeLayout) findViewById(R.id.layout_notice);
        noticeText = (TextView) findViewById(R.id.tv_notice);
    }

    /**
     * Only the three fixed rows get listeners here. The notice row gets its listener when the
     * reply arrives.
     */
    private void onClickListener() {
        classificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelfDiagnosisClassificationActivity.class);
                startActivity(intent);
            }
        });

        indicatorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, IndicatorLibraryActivity.class);
                intent.putExtra("Intent_type", 1);
                startActivity(intent);
            }
        });

        sicknessLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SicknessLibraryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_diagnosis_home);

        // Order matters: fields are bound, then listeners attached, then the request sent, so the
        // reply never finds null views.
        findById();
        onClickListener();

        loadSelfDiagnosisItem();
    }
}
