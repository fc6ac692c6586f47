/*
 * Does the save work off the UI thread by calling the adapter's saveImage for the tapped page,
 * then dismissing the progress dialog.
 */
package com.calretor.medical.adapter;

import android.app.ProgressDialog;

import com.calretor.medical.util.AppUtils;

class SaveRunnable implements Runnable {
    final PermissionCallback callback;
    final ProgressDialog dialog;

    SaveRunnable(PermissionCallback permissionCallback, ProgressDialog progressDialog) {
        this.callback = permissionCallback;
        this.dialog = progressDialog;
    }

    @Override
    public void run() {
        SaveClickListener listener = this.callback.listener;
        listener.adapter.saveImage(listener.pageContainer, listener.position);
        // The dialog is dismissed only after saveImage returns; that method turns any Exception
        // from its try block into a toast, so those failures still reach this line.
        AppUtils.dismissDialogIfAlive(this.dialog, this.callback.listener.adapter.activity);
    }
}
