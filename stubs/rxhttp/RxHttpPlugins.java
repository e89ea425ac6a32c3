// Stand-in for RxHttp 2.x (rxhttp.RxHttpPlugins): only the members this app calls; the settings are kept, not used.
package rxhttp;

import java.io.File;

import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {
    private static File cacheDir;
    private static long cacheSize;
    private static CacheMode cacheMode;
    private static String[] excludeCacheKeys = new String[0];

    public static void setCache(File dir, long maxSize, CacheMode mode) {
        cacheDir = dir;
        cacheSize = maxSize;
        cacheMode = mode;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = keys;
    }
}
