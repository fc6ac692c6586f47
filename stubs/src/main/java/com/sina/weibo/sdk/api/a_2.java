// Stands in for the Weibo SDK's single-part message (obfuscated com.sina.weibo.sdk.api.a): a is its content.
package com.sina.weibo.sdk.api;

public class a_2 {
    public TextObject a;
}
