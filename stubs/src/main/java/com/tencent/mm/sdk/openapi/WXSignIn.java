// Stands in for WeChat's sign-in web service (not the SDK), which turns an auth code into the user's profile.
// Sign-in is not rebuilt: the stand-in WeChat is one person, whom every auth code resolves to, with no network.
package com.tencent.mm.sdk.openapi;

public class WXSignIn {
    private static String openId = "o-wechat-user";
    private static String nickname = "WeChat user";

    /** Test hook: the person signed in to the stand-in WeChat (default o-wechat-user, "WeChat user"). */
    public static void setPerson(String id, String name) {
        openId = id;
        nickname = name;
    }

    /** The openid, nickname and avatar URL of the user who granted the code. */
    public static String[] userInfo(String code) {
        return new String[]{openId, nickname, "http://wx.example/avatar/" + openId + ".png"};
    }
}
