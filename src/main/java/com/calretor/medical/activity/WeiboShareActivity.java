/*
 * Sends a subject, link and picture to the Weibo app through the Weibo share SDK, passes the SDK's
 * answer to a static callback and then closes. The caller sets the callback, stores the picture in
 * ImageCache and starts this activity with the ShareSubject and ShareUrl extras. onCreate sends
 * the share on a fresh start. The Weibo app's answer comes back as a new intent, which onNewIntent
 * hands to the SDK, and the SDK then calls onResponse.
 */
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
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * 处理微博分享
 */
public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {
    public interface ShareCallback {
        public void onShareResult(BaseResponse baseResponse);
    }

    /**
     * Static, so it outlives this activity; it stays set until setCallback replaces it.
     */
    private static ShareCallback callback;

    private IWeiboShareAPI shareHandler = null;
    private Bitmap shareBitmap = null;
    private String shareSubject = "";
    private String shareUrl = "";

    private ImageObject createImageObject() {
        ImageObject imageObject = new ImageObject();
        // Without a cached picture, the launcher icon is shared instead.
        if (shareBitmap == null) {
            shareBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        }
        imageObject.setImageObject(shareBitmap);
        return imageObject;
    }

    /**
     * 创建文本消息对象
     *
     * @return 文本消息对象。
     */
    private TextObject createTextObject() {
        TextObject textObject = new TextObject();
        // Subject and link joined by one space; a missing extra appears as the word null through
        // string concatenation.
        textObject.text = shareSubject + " " + shareUrl;
        return textObject;
    }

    public static void setCallback(ShareCallback shareCallback) {
        callback = shareCallback;
    }

    private void shareToWeibo() {
        // When the Weibo app is missing, cancelling the SDK's download offer shows a toast.
        if (!shareHandler.isWeiboAppInstalled()) {
            shareHandler.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    ToastUtils.show(R.string.weiboLimit);
                }
            });
        }

        try {
            if (shareHandler.checkEnvironment(true)) {
                shareHandler.registerApp();

                // Apps at or above support level 10351 get text and picture in one multi message;
                // older ones get the text only.
                if (shareHandler.getWeiboAppSupportAPI() >= 10351) {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    weiboMessage.textObject = createTextObject();
                    weiboMessage.imageObject = createImageObject();
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // The current time in milliseconds serves as the request's transaction id.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    shareHandler.sendRequest(request);
                } else {
                    WeiboMessage weiboMessage = new WeiboMessage();
                    weiboMessage.mediaObject = createTextObject();
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;
                    shareHandler.sendRequest(request);
                }
            }
        } catch (WeiboShareException ex) {
            // A share error closes the screen without calling the callback.
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    public void onResponse(BaseResponse response) {
        // The callback, if set, receives every answer, successful or not, and the screen then
        // closes.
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

        shareHandler = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Recreated (e.g. turned) while the share is out: the share was sent already, only its answer is awaited.
        if (bundle != null) {
            shareHandler.handleWeiboResponse(getIntent(), this);
        } else {
            shareToWeibo();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo app returns here with its answer; the SDK reads it and calls onResponse.
        shareHandler.handleWeiboResponse(intent, this);
    }
}
