/*
 * Holds one static bitmap for passing a share image between screens; each set replaces the last
 * one, and get returns null until set.
 */
package com.calretor.medical.util;

import android.graphics.Bitmap;

/**
 * 分享图片的中转：ShareDialog放入，WeiboShareActivity取出
 */
public class ImageCache {
    private static Bitmap bitmap;

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setBitmap(Bitmap shareBitmap) {
        bitmap = shareBitmap;
    }
}
