// Stands in for the Weibo SDK's share answer receiver (obfuscated com.sina.weibo.sdk.api.c.f).
package com.sina.weibo.sdk.api.c;

public interface f {
    void a(d_2 response);
}
