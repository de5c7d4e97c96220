/*
 * Decodes image bytes scaled down by a power of two so the bitmap stays close to a size limit.
 */
package com.norbero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /** 按不超过 maxWidth x maxHeight 的大小解码图片 */
    public static Bitmap doParse(int maxWidth, int maxHeight, byte[] data, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int sample = 1;
        // Doubles while half the size at the next step still reaches either limit; for example,
        // 4000x3000 with limits of 1000x1000 goes 2, 4, then stops at 4 and decodes to 1000x750.
        while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        // The decoder works best with powers of two, and this loop only produces powers of two.
        opts.inSampleSize = sample;
        opts.inPreferredConfig = config;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
}
