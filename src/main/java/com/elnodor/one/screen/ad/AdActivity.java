/*
 * Routes ad requests from a subclass activity to the AdManager singleton and reports ad closes
 * back to the subclass through EventBus callbacks. The activity registers with the default
 * EventBus in onCreate and unregisters in onDestroy, so its subscriber methods receive events only
 * while it is alive. Video closes are matched by class name through the static curVideoClass,
 * which AdFragment also writes. Dialog closes are matched by the per-instance isShowDialog flag.
 * When AdConfig.adDisable is set, the video path runs adCloseCallBack at once instead of
 * requesting an ad.
 */
package com.elnodor.one.screen.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import com.elnodor.one.screen.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 1. 继承 此Activity类
// 2. 展示激励视频广告 调用 showVideoAd() 默认1 普通激励广告
// 3. 搜 需要实现 adCloseCallBack()
// 4. 休假 时触发 忽略。 需要实现 adDialogCloseCallBack

public abstract class AdActivity extends BaseActivity {
    protected boolean isShowDialog = false;//是否展示弹窗广告
    /**
     * Static, so it is shared by every AdActivity in the process: loadDialogAd skips the first
     * dialog it is asked for and clears this flag, and later calls show dialogs.
     */
    private static boolean isFirstDialog = true; //是否是 第一次 弹窗
    /**
     * Holds a class name, not an instance. The first live subscriber of that class to receive
     * ADCloseEvent clears it, so only one subscriber runs its callback per close.
     */
    public static String curVideoClass=null; //标记 当前 需要接收 视频广告关闭事件的 Activity所属类名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 展示广告
     * 需要重写 adCloseCallBack() 不然本doc无效
     */
    protected void showVideoAd() {
        showVideoAd1();
    }

    //普通 视频广告
    protected void showVideoAd1() {
        if (AdConfig.adDisable) {
            adCloseCallBack();
            return;
        }
        // Must be set before the ad is requested so that adClose can recognise this activity's
        // class when the close event arrives.
        curVideoClass=getClass().getName(); //保存 需要调阅事件的Activity

        // Any vacation value other than VACATION_WORKING uses showVideoAd; only the working value
        // uses showVideoAd1.
        if (AdConfig.vacation != AdConfig.VACATION_WORKING) {
            AdManager.getInstance().setActivity(this).showVideoAd();
        } else {
            AdManager.getInstance().setActivity(this).showVideoAd1();
        }
    }

    //holiday 弹窗广告
    protected void loadDialogAdVacation() {
        // Unlike loadVacationDialog, this runs adDialogCloseCallBack directly when no dialog is
        // shown, so the subclass flow continues without waiting for an event.
        if (!AdConfig.adDisable && AdConfig.vacation != AdConfig.VACATION_WORKING) {
            isShowDialog = true;
            AdManager.getInstance().setActivity(mActivity).loadDialogAdNew();
        } else {
            adDialogCloseCallBack();
        }
    }

    //弹窗广告 第一次 不弹
    private void loadDialogAd() {
        if (!AdConfig.adDisable && !isFirstDialog) { //不是 第一次 弹窗 + 广告开启
            isShowDialog = true;
            AdManager.getInstance().setActivity(this).loadDialogAdNew();
        } else {
            isFirstDialog = false;
        }
    }

    //休假 弹窗广告
    protected void loadVacationDialog() {
        if (!AdConfig.adDisable && AdConfig.vacation != AdConfig.VACATION_WORKING) {
            isShowDialog = true;
            AdManager.getInstance().setActivity(this).loadDialogAdNew();
        }
    }

    //底部 小Banner
    private void showBannerAd(ViewGroup container) {
        if (AdConfig.adDisable) return;
        AdManager.getInstance().setActivity(this).showBannerBottom(container);
    }

    //中部 大Banner
    private void showMidBannerAd(ViewGroup container) {
        if (AdConfig.adDisable) return;
        AdManager.getInstance().setActivity(this).showBannerMiddle(container);
    }

    /**
     * 第二页 大Banner
     */
    private void showSecondPageAd_BigBanner(ViewGroup container) {
        loadVacationDialog();
        showMidBannerAd(container);
    }

    /**
     * 第二页 小Banner
     */
    protected void showSecondPage_SmallBanner(ViewGroup container) {
        loadVacationDialog();
        showBannerAd(container);
    }


    //视频广告关闭 事件 后 Act中 需要执行的代码
    protected void adCloseCallBack() {

    }

    //弹窗广告关闭 事件 后 Act中 需要执行的代码
    protected void adDialogCloseCallBack() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(ADCloseEvent event) {
        String actClzName=getClass().getName();
        // equals is called on the non-null own class name, so a null curVideoClass simply fails
        // the match.
        if(actClzName.equals(curVideoClass)){
            curVideoClass=null;
            adCloseCallBack();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(ADDialogCloseEvent event) {
        // Only an instance that requested a dialog reacts. The flag is cleared before the callback
        // runs, so a repeated event does not run it twice.
        if (isShowDialog) {
            isShowDialog = false;
            adDialogCloseCallBack();
        }
    }

}
