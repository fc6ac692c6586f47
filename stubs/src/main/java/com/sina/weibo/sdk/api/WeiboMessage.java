// Stands in for the Weibo SDK's single-part message (com.sina.weibo.sdk.api.WeiboMessage): mediaObject is
// its content, here the text.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public TextObject mediaObject;
}
