/*
 * Base for QMUI fragment-hosting activities, repeating BaseActivity's setup: status bar mode,
 * slide-in transition, a pre-layout hook, the layout from getContentViewId, ButterKnife binding,
 * then init. Unlike BaseActivity, it defaults to light status bar mode, its init is empty rather
 * than abstract, it has no permission request or device dialog, and it passes non-permission
 * activity results only to super. It has the same single loading and tip dialog slots, uses
 * BaseActivity.TIP_DURATION for tips, and does the same EventBus cleanup in onDestroy.
 */
package com.elnodor.one.screen.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.elnodor.one.screen.R;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

    protected Context mContext;
    /**
     * Both are set to this in onCreate.
     */
    protected FragmentActivity mActivity;

    private QMUITipDialog tipDialog;
    private QMUITipDialog loadingDialog;

    protected abstract int getContentViewId();

    /**
     * Empty default that runs last in onCreate, after the views are bound.
     */
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to true here, so the status bar uses light mode unless a subclass overrides it.
        if (isStatusTextBlack()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }

        mContext = this;
        mActivity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // Hook for work that must come before the layout is set.
        setContentViewBefore();
        setContentView(getContentViewId());
        // Must follow setContentView so that the views exist.
        ButterKnife.bind(this);
        init();

    }

    protected boolean isStatusTextBlack() {
        return true;
    }

    protected void setContentViewBefore() {

    }

    /**
     * Reached from onActivityResult on XXPermissions.REQUEST_CODE; the default only logs.
     */
    protected void turnSystemPermissionBack() {
        System.out.println("BaseFragmentActivity-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统权限设置页返回
        if (requestCode == XXPermissions.REQUEST_CODE) {
            // Other request codes go only to super.
            turnSystemPermissionBack();
        }
    }

    /**
     * 注册EventBus
     */
    protected void registerEventBus() {
        // The guard prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy; the dialogs are cancelled and cleared afterwards.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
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
        // Comes after super.finish so that the back animation replaces the default.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    protected void showLoading(String msg) {
        // Only one loader at a time: the previous one is dismissed first.
        hideLoading();
        loadingDialog = null;
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    /**
     * Variant of showLoading that the user cannot cancel.
     */
    protected void showLoadingC(String msg) {
        hideLoading();
        loadingDialog = null;
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    /**
     * Dismisses without clearing the field.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showErrorTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // The runnable reads tipDialog when it fires, so a newer tip shown within 1000 ms is
        // closed at the first tip's deadline.
        container.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    protected void showSuccessTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        container.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    protected void showNormalTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        container.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    private void dismissTip() {
        // The guard makes the delayed call a no-op if the tip is already gone.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }
}
