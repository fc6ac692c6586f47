// Stands in for the Weibo SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK) and the Weibo app it
// talks to. Weibo counts as not installed unless a test calls WeiboShareSDK.setInstalled(true). Installed,
// it takes a share, keeps it in WeiboShareSDK.lastRequest, and answers OK by starting the calling activity
// again (single top) with an intent that handleWeiboResponse turns into the handler's onResponse.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

public class WeiboShareSDK {
    private static boolean installed;

    /** The last share Weibo took; a test reads what was shared from it. */
    public static BaseRequest lastRequest;

    /** Test hook: whether Weibo counts as installed (default false). */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            private IWeiboDownloadListener downloadListener;

            @Override
            public int getWeiboAppSupportAPI() {
                return installed ? 10351 : -1;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (!intent.hasExtra("weibo_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("weibo_errcode", 0);
                handler.onResponse(response);
                return true;
            }

            @Override
            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
                downloadListener = listener;
            }

            @Override
            public boolean registerApp() {
                return installed;
            }

            @Override
            public boolean checkEnvironment(boolean offerDownload) throws WeiboShareException {
                if (installed) {
                    return true;
                }
                // No download is offered here: it counts as declined.
                if (offerDownload && downloadListener != null) {
                    downloadListener.onCancel();
                }
                throw new WeiboShareException("Weibo is not installed");
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendRequest(BaseRequest request) {
                if (!installed) {
                    return false;
                }
                lastRequest = request;
                context.startActivity(new Intent(context, context.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("weibo_errcode", 0));
                return true;
            }
        };
    }
}
