// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common): accepts the page collection mode and collects nothing.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
