// Stands in for OkGo's text callback (com.lzy.okgo.callback.StringCallback): start, success and error of a
// request, each called on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class StringCallback {
    /** The request failed: no answer, or a code outside 2xx. */
    public void onError(Response<String> response) {
    }

    /** The request answered with a 2xx code. */
    public abstract void onSuccess(Response<String> response);

    /** The request is about to be sent. */
    public void onStart(Request<String, ? extends Request> request) {
    }
}
