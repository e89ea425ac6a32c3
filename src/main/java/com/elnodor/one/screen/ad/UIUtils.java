/*
 * Screen-size helpers that read the context's display metrics; the width in dp is the pixel width
 * divided by density, so 720 px at density 2.0 gives 360 dp.
 */
package com.elnodor.one.screen.ad;

import android.content.Context;

public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        return px2dip(context, getScreenWidthInPx(context));
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
