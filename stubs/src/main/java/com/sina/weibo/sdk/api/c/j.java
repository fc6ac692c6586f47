// Stands in for the Weibo SDK's text-and-image share request (obfuscated com.sina.weibo.sdk.api.c.j): b is
// the message.
package com.sina.weibo.sdk.api.c;

import com.sina.weibo.sdk.api.b_2;

public class j extends c_2 {
    public b_2 b;
}
