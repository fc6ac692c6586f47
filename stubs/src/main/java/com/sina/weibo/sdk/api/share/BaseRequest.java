// Stands in for the Weibo SDK's share request base (com.sina.weibo.sdk.api.share.BaseRequest).
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
    public String transaction;
}
