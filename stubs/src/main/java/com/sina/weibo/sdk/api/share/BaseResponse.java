// Stands in for the Weibo SDK's share answer (com.sina.weibo.sdk.api.share.BaseResponse): errCode is 0 when
// the share was taken.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
