// Stands in for WeChat's sign-in web service (not the SDK), which turns an auth code into the user's profile.
// Sign-in is not rebuilt: the profile is derived from the code, with no network.
package com.tencent.mm.sdk.openapi;

public class WXSignIn {
    /** The openid, nickname and avatar URL of the user who granted the code. */
    public static String[] userInfo(String code) {
        String openId = "o" + code;
        return new String[]{openId, "WeChat " + code.substring(0, Math.min(6, code.length())),
                "http://wx.example/avatar/" + openId + ".png"};
    }
}
