/*
 * Abstract base for the app's QMUI activities. onCreate sets the status bar mode, the slide-in
 * transition and the subclass layout, binds views with ButterKnife, then hands over to init.
 * Subclasses get shared helpers for one loading dialog and one auto-dismissing tip dialog; both
 * live in fields that onDestroy cancels. They also get an XXPermissions request flow whose failure
 * dialogs can retry or open the system settings page. The return from that page reaches
 * turnSystemPermissionBack through onActivityResult; other results go to doOnActivityResult, and
 * EventBus registration is opt-in through registerEventBus and undone in onDestroy.
 */
package com.elnodor.one.screen.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.XPopup;
import com.elnodor.one.screen.App;
import com.elnodor.one.screen.R;
import com.elnodor.one.screen.util.MyPermissionsUtils;
import com.elnodor.one.screen.view.DeviceListDialog;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends QMUIActivity {

    /**
     * Milliseconds a tip stays up before the delayed dismiss posted by each show*Tip method runs.
     */
    public static final int TIP_DURATION = 1000;//Tip显示时长

    /**
     * Layout resource passed to setContentView, read once per onCreate.
     */
    protected abstract int getContentViewId();

    /**
     * Runs last in onCreate, after ButterKnife has bound the views, so subclasses can use bound
     * fields here.
     */
    protected abstract void init();

    /**
     * Both are set to this in onCreate and are public, so the lambdas below and other classes can
     * reach this activity.
     */
    public Context mContext;
    public BaseActivity mActivity;

    /**
     * Tips and the loader use separate slots, so a tip can appear over a running loader; each slot
     * holds at most one dialog.
     */
    private QMUITipDialog tipDialog;
    private QMUITipDialog loadingDialog;
    /**
     * Assigned by showConnectDialog each time the device list is shown, and null until then.
     */
    public DeviceListDialog deviceListDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default of false picks dark mode; a subclass returns true to get light mode.
        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }

        mContext = this;
        mActivity = this;
        // Enter animation; finish sets the matching back animation.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // Hook for work that must happen before the layout is set.
        setContentViewBefore();
        setContentView(getContentViewId());
        // Binding needs the inflated views, so it must come after setContentView and before init.
        ButterKnife.bind(this);
        init();

    }

    protected boolean isStatusTextBlack() {
        return false;
    }

    protected void setContentViewBefore() {
    }

    /**
     * Called on return from the system settings page opened by showPermissionNeverDialog; the
     * default only logs, and subclasses override it to react.
     */
    protected void turnSystemPermissionBack() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统权限设置页返回
        if (requestCode == XXPermissions.REQUEST_CODE) {
            // Only the XXPermissions request code lands here, which is the return from its
            // settings page; every other code goes to doOnActivityResult.
            turnSystemPermissionBack();
        } else {
            doOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hook for subclass results; it never receives XXPermissions.REQUEST_CODE.
     */
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 注册EventBus
     */
    protected void registerEventBus() {
        // The isRegistered check makes repeated calls harmless, since EventBus throws when the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events reaching a destroyed activity; the
        // check also covers subclasses that never called registerEventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Both dialogs are cancelled and cleared so they do not outlive the window.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so the back animation replaces the default exit animation.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    protected void showLoading(String msg) {
        // Any current loader is dismissed first so only one is ever shown; the old instance is
        // then dropped.
        hideLoading();
        loadingDialog = null;
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    /**
     * Same as showLoading except for create(false), which builds a loader the user cannot cancel.
     */
    public void showLoadingC(String msg) {
        hideLoading();
        loadingDialog = null;
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    /**
     * Dismisses but keeps the reference; the next showLoading replaces it and onDestroy cancels
     * it.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showErrorTip(View container, String msg) {
        // Closes any tip still showing before the field is replaced.
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // The runnable reads tipDialog when it fires, so it closes whichever tip is current then.
        // For example, tip A shown at 0 ms and tip B at 600 ms means A's runnable dismisses B at
        // 1000 ms, only 400 ms after B appeared.
        container.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    /**
     * Same flow as showErrorTip, with the success icon.
     */
    public void showSuccessTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        container.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    /**
     * Same flow, with the info icon.
     */
    protected void showNormalTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        container.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    /**
     * Same flow, with the text only.
     */
    protected void showNoIconTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        container.postDelayed(() -> dismissTip(), TIP_DURATION);
    }

    private void dismissTip() {
        // The isShowing guard makes late or repeated delayed calls a no-op once the tip is gone.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * 权限相关
     */

    /**
     * 获取权限
     */
    protected void requestPermission(String... permissions) {
        // The request is tied to this activity; the callback below chooses between permissionSuc
        // and one of the two dialogs.
        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    // Both callbacks of this one request share this flag, so at most one dialog
                    // appears per request even if both fire; a retry builds a new callback with a
                    // fresh flag.
                    boolean isShowDialog = false;

                    @Override
                    public void onGranted(List<String> list, boolean all) {
                        // all is true only when every requested permission was granted; a partial
                        // grant falls through to the retry dialog.
                        if (all) {
                            permissionSuc();
                        } else if (!isShowDialog) {
                            isShowDialog = true;
                            showPermissionFailDialog(permissions);
                        }
                    }

                    @Override
                    public void onDenied(List<String> list, boolean never) {
                        if (!isShowDialog) {
                            isShowDialog = true;
                            // never means a permission was permanently denied, so the system
                            // prompt cannot appear again; the settings page is offered instead.
                            if (never) {
                                showPermissionNeverDialog(permissions);
                            } else {
                                showPermissionFailDialog(permissions);
                            }
                        }
                    }
                });
    }

    /**
     * Hook run only when every requested permission is granted.
     */
    protected void permissionSuc() {

    }


    /**
     * @param permissions 权限组
     */
    private void showPermissionFailDialog(String... permissions) {
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("相关权限获取失败，是否重新获取权限?")
                .addAction("取消", (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction("确认", (dialog, index) -> {
                    dialog.dismiss();
                    // Retries with the same permission array, starting a fresh request and
                    // callback.
                    requestPermission(permissions);
                }).show();
    }

    /**
     * @param permissions 权限组
     */
    private void showPermissionNeverDialog(String... permissions) {
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("相关权限被禁止，是否跳转设置界面开启权限?")
                .addAction("取消", (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction("确认", (dialog, index) -> {
                    dialog.dismiss();
                    // Opens the system settings page; the return arrives in onActivityResult with
                    // XXPermissions.REQUEST_CODE.
                    XXPermissions.startPermissionActivity(this, permissions);
                }).show();
    }


    public void showConnectDialog() {
        // MyPermissionsUtils.requestPermissionsTurn receives this callback together with the three
        // permissions below.
        MyPermissionsUtils.requestPermissionsTurn(mActivity, () -> {
            // If DLNA is not initialized yet, this call only starts initialization and returns
            // without showing the list; a later call shows it.
            if (!App.getContext().isInitDLNA) {
                //初始化DLNA资源
                App.getContext().initDLNAManager();
                return;
            }
            // isDestroyOnDismiss discards the popup when it closes, so every call builds a new
            // DeviceListDialog.
            deviceListDialog = (DeviceListDialog) new XPopup.Builder(mContext)
                    .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                    .asCustom(new DeviceListDialog(mActivity));
            deviceListDialog.show();
        }, new String[]{
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION
        });

    }

    /**
     * Empty by default so that subclasses can override it.
     */
    public void connectSuccessful() {

    }

}
