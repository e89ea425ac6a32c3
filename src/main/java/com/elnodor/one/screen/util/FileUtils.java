/*
 * File helpers: a timestamp-based random name, a delete that tolerates a null path or a missing
 * file, and a byte-count formatter.
 */
package com.elnodor.one.screen.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

    private static final Random RANDOM = new Random();

    // A unique name without extension, e.g. "20240101120000_4821".
    public static String getRandomFileName() {
        // Time is kept to the second, so the random suffix from 1000 to 9999 is what separates
        // names made in the same second.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        return time + "_" + (1000 + RANDOM.nextInt(9000));
    }

    public static void delFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Uses steps of 1024 and one decimal place, so 1572864 gives "1.5 MB" and 1023 gives "1023 B".
     */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.CHINA, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.CHINA, "%.1f MB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.CHINA, "%.1f KB", (float) size / kb);
        }
        return size + " B";
    }
}
