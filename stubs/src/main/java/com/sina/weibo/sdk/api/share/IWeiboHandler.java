// Stands in for the Weibo SDK's handlers (com.sina.weibo.sdk.api.share.IWeiboHandler): Response receives
// the share answer.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
