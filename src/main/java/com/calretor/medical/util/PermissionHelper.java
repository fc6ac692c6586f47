/*
 * Reacts to denied permissions: a plain denial shows a toast, and a permanent one shows a
 * different toast and also opens this app's system settings page. The three public entry points
 * all lead to handleDenied, where only the never flag decides the outcome.
 */
package com.calretor.medical.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.calretor.medical.R;
import com.calretor.medical.application.MyApplication;
import com.hjq.toast.ToastUtils;

import java.util.List;

/**
 * 权限被拒绝时的提示；选了不再询问的，打开本应用的系统设置页
 */
public final class PermissionHelper {

    public static void handleDenied(PermissionUtils.PermissionCallback callback, List<String> denied, boolean never) {
        if (!never) {
            ToastUtils.show(R.string.permission_denied);
            return;
        }
        ToastUtils.show(R.string.permission_denied_never);
        MyApplication app = MyApplication.getInstance();
        // The package URI points the settings screen at this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.getPackageName(), null));
        // Started from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to go through.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showDeniedTip(PermissionUtils.PermissionCallback callback, List<String> denied, boolean never) {
        handleDenied(callback, denied, never);
    }

    public static void onDenied(PermissionUtils.PermissionCallback callback, List<String> denied, boolean never) {
        handleDenied(callback, denied, never);
    }
}
