// Stands in for the Weibo SDK's image part of a share (com.sina.weibo.sdk.api.ImageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    /** Sets the image. */
    public void c(Bitmap image) {
        bitmap = image;
    }
}
