// Stands in for the Qiniu cloud storage upload client (com.qiniu.android.storage.UploadManager). The cloud
// can't be had: the bytes are kept under their key in a local folder, and the answer comes on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UploadManager {
    /** Where the uploads are kept; a caller or test may point it elsewhere. */
    public static File folder = new File(System.getProperty("java.io.tmpdir"), "qiniu");

    /** Stores data under key; a missing token is refused. The options are not used. */
    public void put(byte[] data, final String key, String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        ResponseInfo info;
        JSONObject body = null;
        if (token == null || token.isEmpty()) {
            info = new ResponseInfo(401, "no upload token");
        } else {
            File file = new File(folder, key);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
                body = new JSONObject().put("key", key);
                info = new ResponseInfo(200, null);
            } catch (IOException | JSONException ex) {
                info = new ResponseInfo(-1, ex.toString());
            }
        }
        final ResponseInfo answer = info;
        final JSONObject response = body;
        new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, answer, response));
    }
}
