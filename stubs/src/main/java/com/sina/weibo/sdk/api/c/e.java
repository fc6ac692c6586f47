// Stands in for the Weibo SDK's listener for a declined Weibo download (obfuscated com.sina.weibo.sdk.api.c.e).
package com.sina.weibo.sdk.api.c;

public interface e {
    /** The user did not get Weibo. */
    void a();
}
