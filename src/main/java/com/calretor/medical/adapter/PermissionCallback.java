/*
 * Continues a save after PermissionUtils reports the storage permissions granted. It shows a
 * "saving" dialog and moves the work to a new thread so the UI thread stays free.
 */
package com.calretor.medical.adapter;

import android.app.ProgressDialog;

import com.calretor.medical.R;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.PermissionHelper;
import com.calretor.medical.util.PermissionUtils;

import java.util.List;

class PermissionCallback implements PermissionUtils.PermissionCallback {
    final SaveClickListener listener;

    PermissionCallback(SaveClickListener saveClickListener) {
        this.listener = saveClickListener;
    }

    @Override
    public void onGranted(List<String> granted, boolean all) {
        ProgressDialog dialog = AppUtils.showProgressDialogWithMessage(this.listener.adapter.activity,
                this.listener.adapter.activity.getResources().getString(R.string.saving), false);
        // The dialog goes to SaveRunnable, which dismisses it after saveImage returns.
        new Thread(new SaveRunnable(this, dialog)).start();
    }

    @Override
    public void onDenied(List denied, boolean never) {
        // A denial goes to PermissionHelper, and no save is attempted.
        PermissionHelper.onDenied(this, denied, never);
    }
}
