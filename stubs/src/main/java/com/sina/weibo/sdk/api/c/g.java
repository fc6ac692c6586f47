// Stands in for the Weibo SDK's share API (obfuscated com.sina.weibo.sdk.api.c.g); n makes it.
package com.sina.weibo.sdk.api.c;

import android.content.Intent;

public interface g {
    /** The API level the Weibo app supports. */
    int a();

    /** Hands an answer intent to the handler; false when the intent holds none. */
    boolean b(Intent intent, f handler);

    /** Listener told when Weibo is missing and not got. */
    void c(e listener);

    /** Registers the app with Weibo. */
    boolean d();

    /** Whether Weibo can take a share; throws when it can't. */
    boolean e(boolean offerDownload) throws b.d.a.a.a.b_2;

    /** Whether Weibo is installed. */
    boolean f();

    /** Sends a share request. */
    boolean g(c_2 request);
}
