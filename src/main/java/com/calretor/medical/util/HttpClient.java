/*
 * Sends form-encoded POST requests through OkGo and passes the outcome to an HttpCallback.
 * requestWithBaseUrl prefixes the action with a base URL stored in the settings preferences, while
 * postToUrl takes a full URL. Both go through sendPost, which drops empty parameters, logs the URL
 * and the parameter names, and reports start, success and error to the callback.
 */
package com.calretor.medical.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calretor.medical.application.PrefsKeys;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.Map;

/**
 * 框架网络访问类
 */
public class HttpClient {
    public static void requestWithBaseUrl(Context context,
                                          String url_action, Map<String, String> param, HttpCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("shared_key_setting",
                Context.MODE_PRIVATE);
        // The stored base URL must end with '/' because the action is appended directly.
        String baseurl = sp.getString(PrefsKeys.baseUrlKey, "http://api.example/");
        sendPost(baseurl + url_action, param, callback);
    }

    private static void sendPost(String url, Map<String, String> param, final HttpCallback callback) {
        Request request = OkGo.post(url);
        // param must not be null. Keys whose value is null or empty are left out of the request.
        for (String key : param.keySet()) {
            if (!TextUtils.isEmpty(param.get(key)))
                request.params(key, param.get(key));
        }
        Logger.logWithTag("url", url);
        // 只记录参数名，不记录参数值（含token）
        Logger.logWithTag("请求参数", param.keySet().toString());
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.logWithTag("返回码", "error--" + response.code());
                if (callback != null) {
                    // Errors reach the caller as an empty string, so onResult must handle "" as
                    // well as a real body.
                    callback.onResult("");
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                Logger.logWithTag("返回码", "" + response.code());
                // 返回内容可能包含用户密钥，只记录长度
                Logger.logWithTag("postRequest_result",
                        "length " + (response.body() == null ? 0 : response.body().length()));
                if (callback != null) {
                    // The body can be null here, and it is passed on unchanged.
                    callback.onResult(response.body());
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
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
