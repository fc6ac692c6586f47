/*
 * Receives WeChat's callback intents and passes the result of an authorization login to a callback
 * held in a static field. A login screen has to set that field through setLoginCallback before the
 * user is sent to WeChat. Both onCreate and onNewIntent hand the intent to the SDK's handleIntent,
 * which calls back onReq or onResp. Each of those finishes the activity, so it closes once the
 * intent is handled.
 */
package com.calretor.medical.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXSignIn;

/**
 * 微信回调页：授权登录的结果经这里交给登录页设置的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final int LOGIN_TYPE_DEFAULT = 0;
    public static int loginType = LOGIN_TYPE_DEFAULT;
    /**
     * Static, so it outlives the login screen that set it. With none set, responses are ignored
     * and the activity just closes.
     */
    private static WeChatLoginCallback loginCallback;

    public interface WeChatLoginCallback {
        /**
         * openid, nickname, headimgurl
         */
        void onLoginSuccess(String... args);

        void onLoginFail();

        Context getContext();
    }

    public static void setLoginCallback(WeChatLoginCallback callback) {
        loginCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent so later getIntent calls see the new one.
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types reach no callback but still close the activity.
        if (resp instanceof SendAuth.Resp && loginCallback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                loginCallback.onLoginSuccess(WXSignIn.userInfo(((SendAuth.Resp) resp).code));
            } else {
                loginCallback.onLoginFail();
            }
        }
        finish();
    }
}
