/*
 * Runtime permission helper built on AndPermission. Below Android 6, or when every permission is
 * already held, it reports success at once. Otherwise it requests the permissions. On a denial it
 * either asks again or, if any permission is permanently denied, shows a dialog with the
 * listener's explanation: confirming calls jumpSetting, and cancelling starts the request over.
 * The cycle continues until the user grants the permissions or confirms the dialog.
 */
package com.sydarex.trusteeshiplib;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 权限申请工具类
 */
public class PermissionUtil {

    /**
     * onAlwaysDeniedData supplies the dialog's message. jumpSetting runs when the user confirms
     * that dialog.
     */
    public interface PermissionQuestListener {
        void onGranted();

        String onAlwaysDeniedData();

        void jumpSetting();
    }

    public static void requestPermission(Context mContext, final PermissionQuestListener permissionQuestListener, final String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (permissionQuestListener != null) {
                permissionQuestListener.onGranted();
            }
            return;
        }

        // Every listed permission must already be held; if even one is missing, the whole set is
        // requested.
        if (AndPermission.hasPermissions(mContext, permissions)) {
            if (permissionQuestListener != null) {
                permissionQuestListener.onGranted();
            }

        } else {
            AndPermission.with(mContext).runtime()
                    .permission(permissions)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            if (permissionQuestListener != null) {
                                permissionQuestListener.onGranted();
                            }
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // The listener may be null on the grant paths only; this branch calls
                            // it directly.
                            if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                                String alwaysDeniedData = permissionQuestListener.onAlwaysDeniedData();
                                new AlertDialog.Builder(mContext)
                                        .setCancelable(false)
                                        .setTitle("打开权限")
                                        .setMessage(alwaysDeniedData)
                                        .setCancelable(false)
                                        .setPositiveButton("确定",
                                                (dialog, which) -> permissionQuestListener.jumpSetting())
                                        .setNegativeButton("取消", (dialog, which) -> {
                                            // Cancelling requests the permissions again. While a
                                            // permission stays permanently denied, that leads
                                            // straight back to this dialog.
                                            PermissionUtil.requestPermission(mContext,
                                                    permissionQuestListener, permissions);
                                        })

                                        .show();
                            } else {
                                // A plain denial requests again at once, so the system prompt
                                // keeps returning until the user grants or chooses "don't ask
                                // again", after which the dialog branch takes over.
                                PermissionUtil.requestPermission(mContext, permissionQuestListener,
                                        permissions);
                            }
                        }
                    })
                    .start();
        }
    }
}
