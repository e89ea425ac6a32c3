/*
 * Decodes an image file twice: once for its size only, then with a power-of-two sample size that
 * keeps the result at least screen-wide.
 */
package com.elnodor.one.screen.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoUtils {

    // Decodes the file, downsampled by powers of two to about the screen width.
    public static Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int target = Resources.getSystem().getDisplayMetrics().widthPixels;
        int sample = 1;
        // A 4000 px wide file on a 1080 px screen: 2000 ≥ 1080 gives 2, then 1000 < 1080 stops, so
        // it decodes at about 2000 px.
        while (target > 0 && options.outWidth / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
