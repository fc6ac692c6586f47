package com.calretor.medical.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.calretor.medical.R;
import com.calretor.medical.util.ImageCache;
import com.hjq.toast.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.a_2;
import com.sina.weibo.sdk.api.c.d_2;
import com.sina.weibo.sdk.api.c.e;
import com.sina.weibo.sdk.api.c.f;
import com.sina.weibo.sdk.api.c.g;
import com.sina.weibo.sdk.api.c.h;
import com.sina.weibo.sdk.api.c.j;
import com.sina.weibo.sdk.api.c.n;

/**
 * 处理微博分享
 */
public class WeiboShareActivity extends Activity implements f {
    public interface ShareCallback {
        public void onShareResult(d_2 baseResponse);
    }

    private static ShareCallback callback;

    private g shareHandler = null;
    private Bitmap shareBitmap = null;
    private String shareSubject = "";
    private String shareUrl = "";

    private ImageObject createImageObject() {
        ImageObject imageObject = new ImageObject();
        if (shareBitmap == null) {
            shareBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        }
        imageObject.c(shareBitmap);
        return imageObject;
    }

    /**
     * 创建文本消息对象
     *
     * @return 文本消息对象。
     */
    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        textObject.g = shareSubject + " " + shareUrl;
        return textObject;
    }

    public static void setCallback(ShareCallback shareCallback) {
        callback = shareCallback;
    }

    private void shareToWeibo() {
        if (!shareHandler.f()) {
            shareHandler.c(new e() {
                @Override
                public void a() {
                    ToastUtils.show(R.string.weiboLimit);
                }
            });
        }

        try {
            if (shareHandler.e(true)) {
                shareHandler.d();

                if (shareHandler.a() >= 10351) {
                    com.sina.weibo.sdk.api.b_2 weiboMessage = new com.sina.weibo.sdk.api.b_2();
                    weiboMessage.a = createTextObject();
                    weiboMessage.b_4 = createImageObject();
                    j request = new j();
                    request.a = String.valueOf(System.currentTimeMillis());
                    request.b = weiboMessage;
                    shareHandler.g(request);
                } else {
                    a_2 weiboMessage = new a_2();
                    weiboMessage.a = createTextObject();
                    h request = new h();
                    request.a = String.valueOf(System.currentTimeMillis());
                    request.b = weiboMessage;
                    shareHandler.g(request);
                }
            }
        } catch (b.d.a.a.a.b_2 ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    public void a(d_2 response) {
        if (callback != null) {
            callback.onShareResult(response);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.weibo_share_layout);

        shareSubject = getIntent().getStringExtra("ShareSubject");
        shareUrl = getIntent().getStringExtra("ShareUrl");
        shareBitmap = ImageCache.getBitmap();

        shareHandler = n.a(this, "YOUR_WEIBO_APP_KEY");
        // Recreated (e.g. turned) while the share is out: the share was sent already, only its answer is awaited.
        if (bundle != null) {
            shareHandler.b(getIntent(), this);
        } else {
            shareToWeibo();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareHandler.b(intent, this);
    }
}
