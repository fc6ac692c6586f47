// Stands in for the Weibo SDK's listener for a declined Weibo download
// (com.sina.weibo.sdk.api.share.IWeiboDownloadListener).
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
    /** The user did not get Weibo. */
    void onCancel();
}
