/*
 * Fragment counterpart of AdActivity: it subscribes to EventBus for its lifetime and requests ads
 * through AdManager, passing the host activity. It runs fragmentAdClose when a video close event
 * matches its class. It stores its class name in AdActivity.curVideoClass. Fragments and
 * activities therefore share one pending-video slot, and the latest request overwrites any earlier
 * one. A dialog close only resets isShowDialog; there is no subclass callback for dialogs.
 */
package com.elnodor.one.screen.ad;

import android.os.Bundle;

import com.elnodor.one.screen.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 1. 继承 此Fragment类
// 2. 展示激励视频广告 调用 showVideoAd() 默认1 普通激励广告
// 3. 搜 需要实现 fragmentAdClose()
public abstract class AdFragment extends BaseFragment {
    private boolean isShowDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 展示广告
     * 需要重写 fragmentAdClose() 不然本doc无效
     */
    protected void showVideoAd() {
        showVideoAd1();
    }

    //普通 视频广告
    protected void showVideoAd1() {
        if (AdConfig.adDisable) {
            fragmentAdClose();
            return;
        }
        // Writes the slot shared with AdActivity, replacing any class name an activity or fragment
        // stored earlier.
        AdActivity.curVideoClass = getClass().getName(); //保存 需要调阅事件的Fragment

        if (AdConfig.vacation != AdConfig.VACATION_WORKING) {
            AdManager.getInstance().setActivity(getActivity()).showVideoAd();
        } else {
            AdManager.getInstance().setActivity(getActivity()).showVideoAd1();
        }
    }

    //弹窗广告
    private void loadDialogAd() {
        // Unlike loadVacationDialog, this requests a dialog whatever the vacation setting.
        if (AdConfig.adDisable) return;
        isShowDialog = true;
        AdManager.getInstance().setActivity(getActivity()).loadDialogAdNew();
    }

    //休假 弹窗广告
    protected void loadVacationDialog() {
        if (!AdConfig.adDisable && AdConfig.vacation != AdConfig.VACATION_WORKING) {
            isShowDialog = true;
            AdManager.getInstance().setActivity(getActivity()).loadDialogAdNew();
        }
    }

    //视频广告关闭 事件 后 Fragment中 需要执行的代码
    protected void fragmentAdClose() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(ADCloseEvent event) {
        String fragClzName = getClass().getName();
        // Same class-name match as in AdActivity; clearing the slot stops a later close event from
        // running fragmentAdClose again.
        if (fragClzName.equals(AdActivity.curVideoClass)) {
            AdActivity.curVideoClass = null;
            fragmentAdClose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(ADDialogCloseEvent event) {
        // Only resets the flag; no subclass code runs on dialog close.
        if (isShowDialog) {
            isShowDialog = false;
        }
    }
}
