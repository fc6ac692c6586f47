/*
 * Builds request tokens and upload names. getToken hashes the secret, user id, timestamp and any
 * extra values, concatenated in order. The secret is the stored UserSecret for ids above 1 and the
 * app key otherwise. The other token methods are fixed forms of getToken, and getUploadPrefix
 * makes names unique by time and a counter.
 */
package com.calretor.medical.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calretor.medical.application.MyApplication;

/**
 * 请求签名与上传相关：token = hash(密钥 + userid + timestamp + 其他参数)。
 * 登录后用服务器下发的UserSecret作密钥，登录前用应用密钥。
 */
public final class TokenUtil {

    private static final String APP_KEY = "YOUR_APP_KEY";

    public static String getToken(int userId, Long timestamp, String... values) {
        // Joined without separators, and a null timestamp appends "null"; e.g. user 5 at 123456789
        // hashes UserSecret + "5" + "123456789".
        StringBuilder buffer = new StringBuilder(secret(userId)).append(userId).append(timestamp);
        for (String value : values) {
            buffer.append(value);
        }
        return HashUtil.hash(buffer.toString());
    }

    public static String generateToken(int userId, Long timestamp, String... values) {
        return getToken(userId, timestamp, values);
    }

    public static String createToken(int userId, Long timestamp) {
        return getToken(userId, timestamp);
    }

    public static String getPhoneCodeToken(String phone, Long timestamp, String udid) {
        // Uses user 0, so these tokens are always signed with the app key, with phone and then
        // udid appended.
        return getToken(0, timestamp, phone, udid);
    }

    private static String secret(int userId) {
        MyApplication app = MyApplication.getInstance();
        // Falls back to the app key when the id is 1 or below, when no application instance exists
        // yet, or when no UserSecret is stored.
        String userSecret = (userId > 1 && app != null)
                ? app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("UserSecret", null) : null;
        return userSecret == null ? APP_KEY : userSecret;
    }

    private static int uploadCount;

    /**
     * 上传文件名（不含扩展名）：用户、时间与序号，保证每张图片不同
     */
    public static synchronized String getUploadPrefix(int userId) {
        // synchronized keeps counter increments from colliding, so two names in the same
        // millisecond still differ, e.g. u5_<millis>_1 and then u5_<millis>_2; the counter
        // restarts with the process.
        return "u" + userId + "_" + System.currentTimeMillis() + "_" + (++uploadCount);
    }

    public static String getAvatarFileName(int userId) {
        return "face_" + getUploadPrefix(userId);
    }

    /**
     * 上传凭证，登录后由BaseActivity.getUpdateState保存
     */
    public static String getUploadToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // Read from the same shared_key_setting store that BaseActivity opens as
        // mPreferences_setting.
        return sp.getString("shared_key_uptoken", "");
    }
}
