/*
 * A share popup. Each button first dismisses it, then Weibo opens the Weibo share screen with the
 * subject, URL and bitmap, SMS opens the contact list with a prefilled message, and cancel does
 * nothing more. The picture is loaded asynchronously with Glide while the popup is built, so the
 * bitmap only exists once that load completes.
 */
package com.calretor.medical.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calretor.medical.R;
import com.calretor.medical.activity.MailListActivity;
import com.calretor.medical.activity.WeiboShareActivity;
import com.calretor.medical.util.ImageCache;

/**
 * 分享弹窗：分享到微博、短信邀请好友、取消
 */
public class ShareDialog extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private String shareDes;
    private String shareUrl;
    /**
     * Stays null until Glide delivers the image, or for good when sharePic is empty. A Weibo tap
     * before that passes null to ImageCache.
     */
    private Bitmap shareBitmap;

    public ShareDialog(Activity activity, String shareDes, String shareUrl, String sharePic) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.shareDes = shareDes;
        this.shareUrl = shareUrl;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View view = getContentView();
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.share_sms).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        // 分享图片先取下来，分享到微博时交给ImageCache
        if (!TextUtils.isEmpty(sharePic)) {
            Glide.with(activity).load(sharePic).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    shareBitmap = resource;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the branch means every button closes the popup, which is why cancel
        // needs no branch of its own.
        dismiss();
        if (v.getId() == R.id.share_weibo) {
            // The bitmap travels through a static holder, while only the two strings go into the
            // Intent as extras.
            ImageCache.setBitmap(shareBitmap);
            Intent intent = new Intent(activity, WeiboShareActivity.class);
            intent.putExtra("ShareSubject", shareDes);
            intent.putExtra("ShareUrl", shareUrl);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.share_sms) {
            Intent intent = new Intent(activity, MailListActivity.class);
            // Description and URL are joined by one space, so "Join" and "abc" give "Join abc".
            intent.putExtra("Intent_smsbody", shareDes + " " + shareUrl);
            activity.startActivity(intent);
        }
    }
}
