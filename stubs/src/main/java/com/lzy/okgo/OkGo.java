// Stands in for the HTTP client library OkGo 3 (com.lzy.okgo.OkGo): one shared client that holds the
// headers sent with every request, and makes POST requests.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.base.Request;

public class OkGo {
    private static final OkGo instance = new OkGo();

    private final HttpHeaders commonHeaders = new HttpHeaders();

    public static OkGo getInstance() {
        return instance;
    }

    /** Set-up with the application; the client needs nothing from it. */
    public OkGo init(Application application) {
        return this;
    }

    /** Adds headers sent with every request. */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.putAll(headers);
        return this;
    }

    /** The common headers, for the requests. */
    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /** A POST request to the url. */
    public static <T> Request<T, ? extends Request> post(String url) {
        return new Request<T, Request>(url);
    }
}
