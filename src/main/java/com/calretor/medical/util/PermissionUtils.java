/*
 * Runtime permission requests. request checks each permission and, when all are held, calls
 * onGranted at once with the full list. Otherwise it adds a RequestFragment with no view, carrying
 * only the missing permissions; the fragment asks the system in onStart, collects the reply,
 * removes itself and reports to the callback. So the callback runs either synchronously or later,
 * and a later onGranted lists only the permissions that were asked for.
 */
package com.calretor.medical.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：已有的直接回调，缺的向系统申请，结果由一个不显示的Fragment接收
 */
public final class PermissionUtils {

    public interface PermissionCallback {
        void onGranted(List<String> granted, boolean all);

        void onDenied(List<String> denied, boolean never);
    }

    public static void request(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Activity.checkSelfPermission needs API 23 or later.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            List<String> granted = new ArrayList<>();
            java.util.Collections.addAll(granted, permissions);
            callback.onGranted(granted, true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[0]);
        // callback and permissions are plain fields, so a fragment recreated by the system has
        // neither; the null checks in onStart and in the result handler cover that case.
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        request(activity, permissions, callback);
    }

    public static class RequestFragment extends Fragment {
        static final String TAG = "permission_request";
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                // Asked in onStart, once the fragment is attached; clearing the array keeps a
                // later onStart, such as on returning from the dialog, from asking again.
                requestPermissions(permissions, 1);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                    // After a denial, shouldShowRequestPermissionRationale is false when the user
                    // chose not to be asked again, so one such permission sets never for the whole
                    // batch.
                    never |= !shouldShowRequestPermissionRationale(names[i]);
                }
            }
            // The fragment removes itself once it has a result, so each request adds and removes
            // one fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                // Any denial reports onDenied with just the denied permissions, and the granted
                // ones are then not reported; e.g. camera granted and storage denied gives
                // onDenied([storage], never).
                if (denied.isEmpty()) {
                    callback.onGranted(granted, true);
                } else {
                    callback.onDenied(denied, never);
                }
            }
        }
    }
}
