/*
 * Sets up RxHttp's global networking once, with cookies kept in files under the external cache
 * directory, 10-second timeouts, debug logging and an on-disk response cache. init has to run
 * before RxHttp requests rely on these settings. simpleClient is a separate default OkHttpClient
 * that has none of this configuration.
 */
package com.elnodor.one.screen.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpManager {

    public static OkHttpClient simpleClient = new OkHttpClient.Builder().build();

    public static void init(Application application) {
        File cacheDirCookie = new File(application.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cacheDirCookie))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        RxHttp.init(client);
        RxHttp.setDebug(true, true);
        //设置全局缓存目录和缓存大小
        File cacheDir = new File(application.getExternalCacheDir(), "RxHttpCache");
        // Caps the cache at 100000 bytes, and the cache mode named here reads from the cache only
        // when the network request fails.
        RxHttpPlugins.setCache(cacheDir, 100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        //添加不需要参与缓存key换算的参数名
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}
