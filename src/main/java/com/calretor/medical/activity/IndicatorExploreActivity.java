/*
 * Shows the server's "explore" page for one indicator of one member, in the web view provided by
 * BaseWebViewActivity. onCreate reads the indicator name, indicator id and member id, then
 * loadIndicator sends a signed request. On a positive code the HTML content goes to loadHtml, and
 * the title comes from the response, falling back to the name passed in. menuPopup is then built
 * as a ShareDialog from the response's share text, link and picture. A non-positive code or a
 * parse error only sets the fallback title; an error also shows a service-error toast.
 */
package com.calretor.medical.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.bean.WebInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.dialog.ShareDialog;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 指标变化探索
 */
public class IndicatorExploreActivity extends BaseWebViewActivity {

    private String indicatorName;

    private int indicatorId;

    private WebInfo webInfo;

    private int memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        indicatorName = getIntent().getStringExtra("Intent_indicator_name");
        // A missing extra gives 0, which is still sent as "nameid".
        indicatorId = getIntent().getIntExtra("Intent_indicator_id", 0);
        memberId = getIntent().getIntExtra("Intent_memerid",0);
        loadIndicator();
    }

    //加载指标变化探索内容
    private void loadIndicator() {

        Long ts = AppUtils.getServerTimeMillis();

        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + mUserId);
        params.put("timestamp", "" + ts);
        // The token is derived from the user id and the same timestamp sent alongside it.
        params.put("token", TokenUtil.generateToken(mUserId, ts));
        params.put("nameid", ""+indicatorId);
        params.put("memberid", ""+memberId);

        HttpClient.requestWithBaseUrl(mContext, "AXMGetIndexExplore.ashx", params, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                int code = -999;
                String des = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response with no "code" is treated as success (1).
                    code = jsonObject.optInt("code", 1);
                    des = jsonObject.optString("des");
                    if (code > 0) {
                        // getString throws when "result" is missing. The catch then shows the name
                        // passed in as the title and an error toast; the share dialog stays unset.
                        webInfo = JSON.parseObject(jsonObject.getString("result"),WebInfo.class);
                        loadHtml(webInfo.getContent());
                        if(!TextUtils.isEmpty(webInfo.getTitle())){
                            toolbar_title.setText(webInfo.getTitle());
                        }else{
                            toolbar_title.setText(indicatorName);
                        }

                        //创建对话框
                        menuPopup = new ShareDialog(IndicatorExploreActivity.this,webInfo.getShareDes(),webInfo.getShareUrl(),webInfo.getSharePic());
                    }else {
                        // A non-positive code shows no toast; des is read but not displayed.
                        toolbar_title.setText(indicatorName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toolbar_title.setText(indicatorName);
                    ToastUtils.show(R.string.toast_srvice_error);
                }
            }
        });
    }

}
