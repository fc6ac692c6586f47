/*
 * Handles the result of the storage permission request started by SaveClickListener. When
 * permission is granted it shows a "please wait" progress dialog and starts a new thread that runs
 * SaveRunnable with that dialog. When permission is denied the case goes to
 * PermissionHelper.handleDenied. It reaches the activity and the layout through the stored
 * SaveClickListener.
 */
package com.calretor.medical.activity;

import android.app.ProgressDialog;

import com.calretor.medical.R;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.PermissionHelper;
import com.calretor.medical.util.PermissionUtils;

import java.util.List;

class SavePermissionCallback implements PermissionUtils.PermissionCallback {
    final SaveClickListener saveClickListener;

    SavePermissionCallback(SaveClickListener saveClickListener) {
        this.saveClickListener = saveClickListener;
    }

    @Override
    public void onGranted(List<String> permissionsGranted, boolean all) {
        ProgressDialog progressDialog = AppUtils.showProgressDialogWithMessage(this.saveClickListener.activity.mContext,
                this.saveClickListener.activity.mContext.getResources().getString(R.string.please_wait), false);
        // Saving runs off the main thread; saveImage posts its toasts back with runOnUiThread, and
        // SaveRunnable closes this dialog.
        new Thread(new SaveRunnable(this, progressDialog)).start();
    }

    @Override
    public void onDenied(List permissionsDeniedForever, boolean beforeRequest) {
        // Passes along both the permanently denied list and the beforeRequest flag unchanged.
        PermissionHelper.handleDenied(this, permissionsDeniedForever, beforeRequest);
    }
}
