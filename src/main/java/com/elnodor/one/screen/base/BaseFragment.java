/*
 * Fragment counterpart of BaseActivity for QMUI fragments. onCreateView inflates the subclass
 * layout, binds it with ButterKnife and calls init, while onViewCreated runs initKotlinWidget for
 * the first view only. It keeps the same loading and tip dialog slots, built on the host activity
 * and cancelled in onDestroy, the same permission request flow with retry and settings dialogs,
 * and opt-in EventBus registration. onActivityResult routes only the return from the permission
 * settings page to turnSystemPermissionBack and offers no hook for other codes.
 */
package com.elnodor.one.screen.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    /**
     * Refreshed from the host on every onCreateView call.
     */
    protected Context mContext;
    public FragmentActivity mActivity;
    private QMUITipDialog tipDialog;
    private QMUITipDialog loadingDialog;

    /**
     * Inflated on every onCreateView call.
     */
    protected abstract int getLayoutId();

    /**
     * Runs each time onCreateView is called, after ButterKnife binding, so it can run again when
     * the view is rebuilt.
     */
    protected void init() {

    }

    @Override
    protected View onCreateView() {
        mActivity = getActivity();
        mContext = getContext();
        // Inflating with a null parent ignores the root element's layout params; the view is
        // returned for QMUI to attach.
        View rootView = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    /**
     * Instance flag, so initKotlinWidget runs once per fragment object even when onViewCreated
     * fires again for a new view.
     */
    private boolean isFirst = true;

    protected void initKotlinWidget() {

    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        if (isFirst) {
            // Unlike init, this runs only for the first view created.
            initKotlinWidget();
            isFirst = false;
        }
    }

    /**
     * Called on return from the settings page opened by showPermissionNeverDialog; the default
     * only logs.
     */
    protected void turnSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统权限设置页返回
        if (requestCode == XXPermissions.REQUEST_CODE) {
            // Other request codes go only to super; this class has no doOnActivityResult hook.
            turnSystemPermissionBack();
        }
    }

    /**
     * 注册EventBus
     */
    protected void registerEventBus() {
        // The guard keeps repeated calls from registering the fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Dialogs are cancelled after super.onDestroy and cleared so that later checks see null.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    protected void showLoading(String msg) {
        hideLoading();
        loadingDialog = null;
        // Built on getActivity(), so the dialog attaches to the host window, and the fragment must
        // be attached when this is called.
        loadingDialog = new QMUITipDialog.Builder(getActivity())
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
        loadingDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    /**
     * Only dismisses; the instance stays until it is replaced or cancelled in onDestroy.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showErrorTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // Uses the activity's TIP_DURATION. The runnable reads tipDialog when it fires, so a newer
        // tip shown within that second is closed at the first tip's deadline.
        container.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    protected void showSuccessTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // Same flow as showErrorTip, with the success icon.
        container.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    protected void showNormalTip(View container, String msg) {
        dismissTip();
        tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // Same flow, with the info icon.
        container.postDelayed(() -> dismissTip(), BaseActivity.TIP_DURATION);
    }

    private void dismissTip() {
        // A no-op when the tip is already gone.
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
        // The request is tied to this fragment; the callback flow matches BaseActivity's.
        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {

                    // Both callbacks share this per-request flag, which limits each request to one
                    // failure dialog.
                    boolean isShowDialog = false;

                    @Override
                    public void onGranted(List<String> list, boolean all) {
                        // Only a full grant calls permissionSuc.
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
                            // A permanently denied permission leads to the settings dialog;
                            // otherwise the retry dialog is shown.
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
     * Hook run only after every requested permission is granted.
     */
    protected void permissionSuc() {

    }


    /**
     * @param permissions 权限组
     */
    private void showPermissionFailDialog(String... permissions) {
        // Uses mActivity, set in onCreateView, as the dialog context.
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("相关权限获取失败，是否重新获取权限?")
                .addAction("取消", (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction("确认", (dialog, index) -> {
                    dialog.dismiss();
                    // Re-requests with a new callback and a fresh flag.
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
                    // The result comes back through onActivityResult with
                    // XXPermissions.REQUEST_CODE.
                    XXPermissions.startPermissionActivity(this, permissions);
                }).show();
    }

}
