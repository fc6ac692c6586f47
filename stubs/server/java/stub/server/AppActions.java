/*
 * Part of the server stand-in (see StubServer): the app's latest release (data/version.json) with its package
 * served under files/, and the crash reports the app sends, kept as files/logs/error-<id>.txt.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class AppActions {

    static void register(final StubServer server) {
        final JSONObject release = JSON.parseObject(Data.text("version.json"));
        final String file = (String) release.remove("File");
        // the package is a placeholder of the given size (no real build to hand out)
        byte[] apk = new byte[(Integer) release.remove("Size")];
        Arrays.fill(apk, (byte) 'x');
        server.files.put(file, apk);
        server.on("XMGetVersion", request -> {
            if (request.num("phonetype") != release.getIntValue("PhoneType")) {
                return StubServer.answer(0, "没有该平台的版本");
            }
            JSONObject version = (JSONObject) release.clone();
            version.put("DownUrl", server.baseUrl() + "files/" + file);
            return StubServer.ok(version);
        });
        server.on("XMELog", request -> {
            server.files.put("logs/error-" + server.store.nextId() + ".txt",
                    ("userid=" + request.num("userid") + "\n" + request.str("error")).getBytes(StandardCharsets.UTF_8));
            return StubServer.answer(1, "");
        });
    }
}
