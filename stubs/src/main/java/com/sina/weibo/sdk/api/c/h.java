// Stands in for the Weibo SDK's single-part share request (obfuscated com.sina.weibo.sdk.api.c.h): b is the
// message.
package com.sina.weibo.sdk.api.c;

import com.sina.weibo.sdk.api.a_2;

public class h extends c_2 {
    public a_2 b;
}
