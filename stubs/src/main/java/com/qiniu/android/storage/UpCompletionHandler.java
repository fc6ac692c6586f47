// Stands in for the Qiniu upload callback (com.qiniu.android.storage.UpCompletionHandler).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** key: the upload's key; response: the stored file's answer, null on error. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
