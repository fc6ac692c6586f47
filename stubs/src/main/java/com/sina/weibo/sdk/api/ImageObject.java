// Stands in for the Weibo SDK's image part of a share (com.sina.weibo.sdk.api.ImageObject); it keeps the
// bitmap as given.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    /** Sets the image. */
    public void setImageObject(Bitmap image) {
        bitmap = image;
    }
}
