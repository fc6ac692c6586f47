package com.calretor.medical.util;

import android.graphics.BitmapFactory;

public class BitmapSampler {

    /**
     * 获取导入图片的最小缩放因子
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int reqWidth, int reqHeight)
    {

        double w = options.outWidth;
        double h = options.outHeight;

        long lower_bound = reqHeight == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / reqHeight));

        long upper_bound = reqWidth == -1 ? 128 : (int) Math.min(Math.floor(w / reqWidth),
                Math.floor(h / reqWidth));

        if (upper_bound < lower_bound)
        {
            return (int) lower_bound;
        }

        if ((reqHeight == -1) && (reqWidth == -1))
        {
            return 1;
        }
        else if (reqWidth == -1)
        {
            return (int) lower_bound;
        }
        else
        {
            return (int) upper_bound;
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight)
    {

        int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);

        int roundedSize;
        if (initialSize <= 8)
        {
            roundedSize = 1;
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
}
