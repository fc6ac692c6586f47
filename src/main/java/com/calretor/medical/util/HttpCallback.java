/*
 * Callback for HttpClient requests: onStart is optional, and onResult receives the body, or "" on
 * error.
 */
package com.calretor.medical.util;

import com.lzy.okgo.request.base.Request;

public abstract class HttpCallback {
    public void onStart(Request request) {
    }

    public abstract void onResult(String result);
}
