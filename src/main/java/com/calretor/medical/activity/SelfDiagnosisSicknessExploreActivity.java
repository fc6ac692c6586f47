/*
 * Shows the HTML explanation of one sickness for one member inside the base web view. It requests
 * AXMGetSicknessExplore.ashx with the ids from the intent, loads the returned content, and sets
 * the toolbar title. The title is the reply's title, or the sickness name from the intent when the
 * title is empty or the request fails. On success it also replaces menuPopup with a ShareDialog
 * built from the reply's share fields.
 */
package com.calretor.medical.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.bean.WebInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.view.dialog.ShareDialog;

import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SelfDiagnosisSicknessExploreActivity extends BaseWebViewActivity {

    private String sicknessName;
    private int sicknessId;
    private int memberId;
    /**
     * Holds the parsed reply after a successful request; it stays null otherwise.
     */
    private WebInfo webInfo;

    private void loadSicknessExplore() {
        Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> param = new HashMap();
        param.put("userid", mUserId + "");
        param.put("timestamp", timestamp + "");
        param.put("token", TokenUtil.createToken(mUserId, timestamp));
        param.put("sicknessid", sicknessId + "");
        param.put("memberid", memberId + "");

        HttpClient.requestWithBaseUrl(mContext, "AXMGetSicknessExplore.ashx", param, new HttpCallback() {

            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    // A reply without "code" defaults to 1 and is treated as success.
                    int code = object.optInt("code", 1);
                    String des = object.optString("des");
                    if (code > 0) {
                        // getString throws when "result" is missing. The catch then skips the
                        // title and share setup, so the toolbar keeps its earlier text.
                        String result = object.getString("result");
                        webInfo = JSON.parseObject(result, WebInfo.class);
                        loadHtml(webInfo.getContent());
                        if (!TextUtils.isEmpty(webInfo.getTitle())) {
                            toolbar_title.setText(webInfo.getTitle());
                        } else {
                            toolbar_title.setText(sicknessName);
                        }
                        // Share text, URL and picture come from this reply, so the share dialog
                        // exists only after a successful load.
                        menuPopup = new ShareDialog(SelfDiagnosisSicknessExploreActivity.this, webInfo.getShareDes(), webInfo.getShareUrl(), webInfo.getSharePic());
                    } else {
                        // For a non-positive code, only the title is set, and no HTML is loaded.
                        toolbar_title.setText(sicknessName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before loadSicknessExplore, which sends them and uses the name
        // as the title fallback.
        sicknessName = getIntent().getStringExtra("Intent_sicknessname");
        sicknessId = getIntent().getIntExtra("Intent_sicknessid", 0);
        memberId = getIntent().getIntExtra("Intent_memerid", 0);

        loadSicknessExplore();
    }
}
