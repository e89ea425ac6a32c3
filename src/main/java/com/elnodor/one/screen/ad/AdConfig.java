/*
 * Keeps process-wide ad settings in static fields. Slot and app identifiers are read and replaced
 * through paired getters and setters. The class also holds show and disable flags, display
 * counters, reward amounts, an analytics key and a vacation mode, all shared by every caller.
 */
package com.elnodor.one.screen.ad;

public class AdConfig {
    private static String AD_APP_ID = "YOUR_AD_APP_ID";
    private static String SplashCodeId = "YOUR_SPLASH_CODE_ID";
    private static String VideoCodeId = "YOUR_VIDEO_CODE_ID";
    private static String DialogCodeId = "YOUR_DIALOG_CODE_ID";
    private static String BannerCodeId = "YOUR_BANNER_CODE_ID";

    public static String getAdAppId() {
        return AD_APP_ID;
    }

    public static String getSplashCodeId() {
        return SplashCodeId;
    }

    public static String getVideoCodeId() {
        return VideoCodeId;
    }

    public static String getDialogCodeId() {
        return DialogCodeId;
    }

    public static String getBannerCodeId() {
        return BannerCodeId;
    }

    /**
     * Each setter overwrites the shared value for all later reads, and none checks its argument,
     * so null is stored as given.
     */
    public static void setAdAppId(String adAppId) {
        AD_APP_ID = adAppId;
    }

    public static void setSplashCodeId(String splashCodeId) {
        SplashCodeId = splashCodeId;
    }

    public static void setVideoCodeId(String videoCodeId) {
        VideoCodeId = videoCodeId;
    }

    public static void setDialogCodeId(String dialogCodeId) {
        DialogCodeId = dialogCodeId;
    }

    public static void setBannerCodeId(String bannerCodeId) {
        BannerCodeId = bannerCodeId;
    }

    private static String BannerCodeId_600x150 = "";

    public static String getBannerCodeId_600x150() {
        return BannerCodeId_600x150;
    }

    public static void setBannerCodeId_600x150(String bannerCodeId_600x150) {
        BannerCodeId_600x150 = bannerCodeId_600x150;
    }

    /**
     * The two flags are separate fields, and nothing here keeps them consistent with each other.
     */
    public static boolean isShowAd = true;
    public static boolean adDisable = false; //false 开启广告，true 关闭广告


    /**
     * Both counters start at zero, and nothing in this class increments or resets them.
     */
    public static int showVideoCount = 0; // 视频显示次数
    public static int showDialogAdCount = 0; // 弹窗广告显示次数
    // 广告界面的广告奖励 8次
    public static int rewardAmount = 8;
    // 弹窗广告奖励 6次
    public static int dialogAdAmount = 6;

    public static String UmengId = "YOUR_UMENG_APP_KEY"; // 友盟ID

    public static final String AD_LOG_TAG = "广告TAG";


    public static final int VACATION_WORKING = 0; // 工作日
    public static final int VACATION_OFF_WORK = 1; // 下班后
    public static final int VACATION_HOLIDAY = 2; // 休假日
    /**
     * The mode defaults to VACATION_WORKING, and nothing here limits it to the three constants.
     */
    public static int vacation = VACATION_WORKING;
}
