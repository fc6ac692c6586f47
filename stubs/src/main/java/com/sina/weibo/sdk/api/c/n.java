// Stands in for the Weibo SDK's factory (obfuscated com.sina.weibo.sdk.api.c.n) and the Weibo app it talks
// to. Weibo counts as not installed unless a test calls n.setInstalled(true). Installed, it takes a share,
// keeps it in n.lastRequest, and answers OK by starting the calling activity again (single top) with an
// intent that b(Intent, f) turns into the handler's a(d_2).
package com.sina.weibo.sdk.api.c;

import android.content.Context;
import android.content.Intent;

public class n {
    private static boolean installed;

    /** The last share Weibo took; a test reads what was shared from it. */
    public static c_2 lastRequest;

    /** Test hook: whether Weibo counts as installed (default false). */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    public static g a(final Context context, String appKey) {
        return new g() {
            private e downloadListener;

            @Override
            public int a() {
                return installed ? 10351 : -1;
            }

            @Override
            public boolean b(Intent intent, f handler) {
                if (!intent.hasExtra("weibo_errcode")) {
                    return false;
                }
                d_2 response = new d_2();
                response.a = intent.getIntExtra("weibo_errcode", 0);
                handler.a(response);
                return true;
            }

            @Override
            public void c(e listener) {
                downloadListener = listener;
            }

            @Override
            public boolean d() {
                return installed;
            }

            @Override
            public boolean e(boolean offerDownload) throws b.d.a.a.a.b_2 {
                if (installed) {
                    return true;
                }
                // No download is offered here: it counts as declined.
                if (offerDownload && downloadListener != null) {
                    downloadListener.a();
                }
                throw new b.d.a.a.a.b_2("Weibo is not installed");
            }

            @Override
            public boolean f() {
                return installed;
            }

            @Override
            public boolean g(c_2 request) {
                if (!installed) {
                    return false;
                }
                lastRequest = request;
                context.startActivity(new Intent(context, context.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("weibo_errcode", 0));
                return true;
            }
        };
    }
}
