/*
 * Builds process-wide lists of drawable resource ids and color ints on first use, keeps a shared
 * list of files, and formats durations as minutes and seconds. Each list getter fills its static
 * list on the first call that finds it empty. It then returns that same instance, so every caller
 * shares one list and can change it.
 */
package com.elnodor.one.screen.util;

import android.graphics.Color;

import com.elnodor.one.screen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ThisUtils {

    private static final ArrayList<Integer> watermark1 = new ArrayList<>();
    private static final ArrayList<Integer> watermark2 = new ArrayList<>();
    private static final ArrayList<Integer> textColor = new ArrayList<>();
    private static final ArrayList<Integer> color = new ArrayList<>();
    private static final ArrayList<File> documentList = new ArrayList<>();

    /**
     * Returns twenty mipmap resource ids in the order 01 to 20. Because of the empty check, a
     * caller that clears the list causes a refill on the next call, while a caller that adds to it
     * stops the refill and the extra entries stay.
     */
    public static ArrayList<Integer> getWatermark1() {
        if (watermark1.isEmpty()) {
            watermark1.add(R.mipmap.xiao01);
            watermark1.add(R.mipmap.xiao02);
            watermark1.add(R.mipmap.xiao03);
            watermark1.add(R.mipmap.xiao04);
            watermark1.add(R.mipmap.xiao05);
            watermark1.add(R.mipmap.xiao06);
            watermark1.add(R.mipmap.xiao07);
            watermark1.add(R.mipmap.xiao08);
            watermark1.add(R.mipmap.xiao09);
            watermark1.add(R.mipmap.xiao10);
            watermark1.add(R.mipmap.xiao11);
            watermark1.add(R.mipmap.xiao12);
            watermark1.add(R.mipmap.xiao13);
            watermark1.add(R.mipmap.xiao14);
            watermark1.add(R.mipmap.xiao15);
            watermark1.add(R.mipmap.xiao16);
            watermark1.add(R.mipmap.xiao17);
            watermark1.add(R.mipmap.xiao18);
            watermark1.add(R.mipmap.xiao19);
            watermark1.add(R.mipmap.xiao20);
        }
        return watermark1;
    }

    /**
     * Uses the same lazy fill as getWatermark1, with the twenty da-prefixed mipmap ids.
     */
    public static ArrayList<Integer> getWatermark2() {
        if (watermark2.isEmpty()) {
            watermark2.add(R.mipmap.da01);
            watermark2.add(R.mipmap.da02);
            watermark2.add(R.mipmap.da03);
            watermark2.add(R.mipmap.da04);
            watermark2.add(R.mipmap.da05);
            watermark2.add(R.mipmap.da06);
            watermark2.add(R.mipmap.da07);
            watermark2.add(R.mipmap.da08);
            watermark2.add(R.mipmap.da09);
            watermark2.add(R.mipmap.da10);
            watermark2.add(R.mipmap.da11);
            watermark2.add(R.mipmap.da12);
            watermark2.add(R.mipmap.da13);
            watermark2.add(R.mipmap.da14);
            watermark2.add(R.mipmap.da15);
            watermark2.add(R.mipmap.da16);
            watermark2.add(R.mipmap.da17);
            watermark2.add(R.mipmap.da18);
            watermark2.add(R.mipmap.da19);
            watermark2.add(R.mipmap.da20);
        }
        return watermark2;
    }

    /**
     * Holds ten color ints: black first, then nine parsed from hex strings, so Color.parseColor
     * runs only on the first call.
     */
    public static ArrayList<Integer> getTextColor() {
        if (textColor.isEmpty()) {
            textColor.add(Color.BLACK);
            textColor.add(Color.parseColor("#E02020"));
            textColor.add(Color.parseColor("#FA6400"));
            textColor.add(Color.parseColor("#F7B500"));
            textColor.add(Color.parseColor("#6DD400"));
            textColor.add(Color.parseColor("#44D7B6"));
            textColor.add(Color.parseColor("#32C5FF"));
            textColor.add(Color.parseColor("#0091FF"));
            textColor.add(Color.parseColor("#6236FF"));
            textColor.add(Color.parseColor("#B620E0"));
        }
        return textColor;
    }

    /**
     * Holds eleven color ints: black and white, then nine hex colors. Eight of the hex values
     * match getTextColor, but this is a separate list, so changing one does not affect the other.
     */
    public static ArrayList<Integer> getColor() {
        if (color.isEmpty()) {
            color.add(Color.BLACK);
            color.add(Color.WHITE);
            color.add(Color.parseColor("#E02020"));
            color.add(Color.parseColor("#FA6400"));
            color.add(Color.parseColor("#F7B500"));
            color.add(Color.parseColor("#6DD400"));
            color.add(Color.parseColor("#44D7B6"));
            color.add(Color.parseColor("#32C5FF"));
            color.add(Color.parseColor("#0091FF"));
            color.add(Color.parseColor("#6236FF"));
            color.add(Color.parseColor("#0544AB"));
        }
        return color;
    }

    /**
     * Nothing is added here. It is one static list, so files added by one caller stay visible to
     * all later callers until they are removed.
     */
    public static ArrayList<File> getDocumentList() {
        return documentList;
    }

    /**
     * Turns milliseconds into minutes and seconds, dropping leftover milliseconds and never
     * wrapping into hours. For example, 3,725,000 ms gives 3725 s, which is 62 min and 5 s,
     * printed as "62:05".
     */
    public static String updateTime2(long ms) {
        long allS = ms / 1000;
        long s = allS % 60;
        long m = allS / 60;
        // The fixed locale keeps the output the same whatever the device locale is.
        return String.format(Locale.CHINA, "%02d:%02d", m, s);
    }
}
