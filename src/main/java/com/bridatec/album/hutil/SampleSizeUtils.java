/*
 * Picks a BitmapFactory inSampleSize from the image size in outWidth and outHeight, so those
 * fields should already hold it. computeSampleSize finds a ratio from a pixel cap and a minimum
 * side length, where -1 turns either limit off, and getInSampleSize rounds that ratio up.
 */
package com.bridatec.album.hutil;

import android.graphics.BitmapFactory;

public class SampleSizeUtils {

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // For example, 4000x3000 with a cap of 1,000,000 pixels gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the two limits conflict, the pixel cap wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static int getInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Ratios up to 8 round up to a power of two, for example 3 becomes 4.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Larger ratios round up to a multiple of 8, for example 10 becomes 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

}
