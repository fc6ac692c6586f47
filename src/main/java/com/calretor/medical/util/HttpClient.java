package com.calretor.medical.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calretor.medical.application.PrefsKeys;

import java.util.Map;

/**
 * 框架网络访问类
 */
public class HttpClient {
    public static void requestWithBaseUrl(Context context,
                                          String url_action, Map<String, String> param, HttpCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("shared_key_setting",
                Context.MODE_PRIVATE);
        String baseurl = sp.getString(PrefsKeys.baseUrlKey, "http://api.example/");
        sendPost(baseurl + url_action, param, callback);
    }

    private static void sendPost(String url, Map<String, String> param, final HttpCallback callback) {
        b.c.a.k.c.d_2 request = ((b.c.a.a_2) null).m(url);
        for (String key : param.keySet()) {
            if (!TextUtils.isEmpty(param.get(key)))
                request.params(key, param.get(key));
        }
        Logger.logWithTag("url", url);
        // 只记录参数名，不记录参数值（含token）
        Logger.logWithTag("请求参数", param.keySet().toString());
        request.execute(new b.c.a.d.c_2() {
            @Override
            public void b(b.c.a.j.e<String> response) {
                super.b(response);
                Logger.logWithTag("返回码", "error--" + response.b());
                if (callback != null) {
                    callback.onResult("");
                }
            }

            @Override
            public void c(b.c.a.j.e<String> response) {
                Logger.logWithTag("返回码", "" + response.b());
                // 返回内容可能包含用户密钥，只记录长度
                Logger.logWithTag("postRequest_result",
                        "length " + (response.a() == null ? 0 : response.a().length()));
                if (callback != null) {
                    callback.onResult(response.a());
                }
            }

            @Override
            public void e(b.c.a.k.c.d_2<String, ? extends b.c.a.k.c.d_2> request) {
                super.e(request);
                if (callback != null) {
                    callback.onStart(request);
                }
            }
        });
    }

    public static void postToUrl(String url, Map<String, String> param, HttpCallback callback) {
        sendPost(url, param, callback);
    }

}
