/*
 * Requests runtime permissions through XXPermissions and calls listener.havePermission only when
 * every requested permission is granted. On denial it shows a dialog that offers to open the
 * settings page for the denied permissions, or to dismiss.
 */
package com.elnodor.one.screen.util;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class MyPermissionsUtils {

    public interface HavePermissionListener {
        void havePermission();
    }

    /**
     * 请求权限：全部授予后回调；被拒绝时提示跳转设置界面
     */
    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... permissions) {
        XXPermissions.with(activity)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> list, boolean all) {
                        // A partial grant leaves the listener uncalled.
                        if (all) {
                            listener.havePermission();
                        }
                    }

                    @Override
                    public void onDenied(List<String> list, boolean never) {
                        // Shown for every denial, whether or not never is set.
                        new QMUIDialog.MessageDialogBuilder(activity)
                                .setTitle("权限提示")
                                .setMessage("相关权限未授予，是否跳转设置界面开启权限?")
                                .addAction("取消", (dialog, index) -> dialog.dismiss())
                                .addAction("去设置", (dialog, index) -> {
                                    dialog.dismiss();
                                    // Only the denied permissions in list are passed to the
                                    // settings page.
                                    XXPermissions.startPermissionActivity(activity, list.toArray(new String[0]));
                                }).show();
                    }
                });
    }
}
