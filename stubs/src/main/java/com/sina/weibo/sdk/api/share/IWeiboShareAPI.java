// Stands in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI); WeiboShareSDK
// makes it.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

public interface IWeiboShareAPI {
    /** The API level the Weibo app supports. */
    int getWeiboAppSupportAPI();

    /** Hands an answer intent to the handler; false when the intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    /** Listener told when Weibo is missing and not got. */
    void registerWeiboDownloadListener(IWeiboDownloadListener listener);

    /** Registers the app with Weibo. */
    boolean registerApp();

    /** Whether Weibo can take a share; throws when it can't. */
    boolean checkEnvironment(boolean offerDownload) throws WeiboShareException;

    /** Whether Weibo is installed. */
    boolean isWeiboAppInstalled();

    /** Sends a share request. */
    boolean sendRequest(BaseRequest request);
}
