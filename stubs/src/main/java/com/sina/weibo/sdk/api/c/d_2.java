// Stands in for the Weibo SDK's share answer (obfuscated com.sina.weibo.sdk.api.c.d): a is the error code,
// 0 when the share was taken.
package com.sina.weibo.sdk.api.c;

public class d_2 {
    public int a;
}
