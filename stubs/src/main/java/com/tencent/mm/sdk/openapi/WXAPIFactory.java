// Stands in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory) and the WeChat app it
// talks to. WeChat counts as not installed unless a test calls setInstalled(true). Installed, a sign-in
// request starts the app's <package>.wxapi.WXEntryActivity with the answer: a fresh auth code, or the
// refusal set with setRefusal; handleIntent turns that intent into onResp(SendAuth.Resp).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    private static boolean installed;
    private static int refusal = BaseResp.ErrCode.ERR_OK;

    /** Test hook: whether WeChat counts as installed (default false). */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    /** Test hook: the error code sign-ins are answered with; ERR_OK (the default) grants them. */
    public static void setRefusal(int errCode) {
        refusal = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean registerApp(String appId) {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                String pkg = context.getPackageName();
                Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wx_errcode", refusal)
                        .putExtra("wx_state", ((SendAuth.Req) req).state);
                if (refusal == BaseResp.ErrCode.ERR_OK) {
                    answer.putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""));
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("wx_errcode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_OK);
                resp.code = intent.getStringExtra("wx_code");
                resp.state = intent.getStringExtra("wx_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
