/*
 * Bitmap helpers. decodeBitmap reads a file's bounds, decodes it at a sample size that keeps the
 * pixel count near maxSize squared, and then scaleBitmap shrinks the result to fit a square box;
 * loadBitmap uses the larger screen side as that box. saveBitmap writes JPEG files to the image
 * directory, and createViewBitmap renders a view, or its visible part, into a new bitmap.
 */
package com.calretor.medical.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.calretor.medical.application.ImageConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片的解码、缩放、保存和控件截图
 */
public class BitmapUtils {

    /**
     * 原尺寸解码
     */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 解码后长宽都不超过maxSize：先按采样率解码省内存，再缩放到界内
     */
    public static Bitmap decodeBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, options);
        // BitmapSampler takes (min side length, max number of pixels)
        options.inSampleSize = BitmapSampler.calculateInSampleSize(options, -1, maxSize * maxSize);
        // Sampling reduces only by whole factors, so a side may still exceed maxSize; scaleBitmap
        // below trims it to the exact bound.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A failed decode, such as a missing or unreadable file, returns null without reaching
        // scaleBitmap.
        return bitmap == null ? null : scaleBitmap(bitmap, maxSize, maxSize);
    }

    /**
     * 按屏幕大小解码，供显示和裁剪
     */
    public static Bitmap loadBitmap(String path) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The larger screen side lets a picture fill the screen in either orientation; e.g. a
        // 1080x1920 screen gives a 1920 box.
        return decodeBitmap(path, Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * 等比缩小到maxWidth x maxHeight以内；已在界内的原样返回
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio makes both sides fit; e.g. 4000x3000 into 1920x1920 gives min(0.48,
        // 0.64) = 0.48 and a 1920x1440 result.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Never enlarges; the same object is returned, not a copy.
        if (scale >= 1) {
            return bitmap;
        }
        // Rounded sides are kept at 1 or more, because a very thin image could otherwise round to
        // 0, which createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 以JPEG存到图片目录，返回文件的绝对路径，失败返回null
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        File dir = new File(ImageConfig.imageDir);
        // If the directory cannot be made, opening the stream fails and null is returned.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90; an existing file of the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getViewBitmap(View view, boolean clip) {
        return createViewBitmap(view, clip);
    }

    /**
     * 控件截图：整个控件，clip时只取它在屏幕上露出的部分
     */
    public static Bitmap createViewBitmap(View view, boolean clip) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // With clip, getLocalVisibleRect narrows the rect to the on-screen part and returns false
        // when no part shows, which yields null.
        if (clip && !view.getLocalVisibleRect(rect)) {
            return null;
        }
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the drawing so the rect's top-left lands at the bitmap's origin; e.g. a visible
        // part starting at y=200 draws the view 200 pixels up.
        canvas.translate(-rect.left, -rect.top);
        view.draw(canvas);
        return bitmap;
    }
}
