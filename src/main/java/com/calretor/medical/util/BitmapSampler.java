/*
 * Picks the power-of-two or multiple-of-eight inSampleSize for BitmapFactory from the image bounds
 * in the options and two limits, where -1 means no limit. computeInitialSampleSize finds a raw
 * factor, and calculateInSampleSize rounds it.
 */
package com.calretor.medical.util;

import android.graphics.BitmapFactory;

public class BitmapSampler {

    /**
     * 获取导入图片的最小缩放因子
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels)
    {

        double w = options.outWidth;
        double h = options.outHeight;

        // Smallest factor that brings the pixel count within maxNumOfPixels. Example: 4000x3000
        // with a limit of 1,000,000 gives sqrt(12) ≈ 3.46, rounded up to 4.
        long lower_bound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

        // Largest factor that keeps both sides at least minSideLength, or 128 when there is no
        // side limit.
        long upper_bound = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        // When the two bounds conflict, the pixel limit wins.
        if (upper_bound < lower_bound)
        {
            return (int) lower_bound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1))
        {
            return 1;
        }
        else if (minSideLength == -1)
        {
            return (int) lower_bound;
        }
        else
        {
            return (int) upper_bound;
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels)
    {

        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        // Small factors are rounded up to a power of two, e.g. 3 becomes 4 and 5 becomes 8.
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
            // Larger factors are rounded up to a multiple of 8, e.g. 10 gives 17 / 8 * 8 = 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
}
