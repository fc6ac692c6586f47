/*
 * Worker-thread body of the image save. It calls saveImage on the activity with the layout held by
 * SaveClickListener, then closes the progress dialog.
 */
package com.calretor.medical.activity;

import android.app.ProgressDialog;

import com.calretor.medical.util.AppUtils;

class SaveRunnable implements Runnable {
    final SavePermissionCallback permissionCallback;
    final ProgressDialog dialog;

    SaveRunnable(SavePermissionCallback permissionCallback, ProgressDialog progressDialog) {
        this.permissionCallback = permissionCallback;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        // Blocks this worker thread until saving ends; failures inside saveImage's try block end
        // in toasts rather than escaping.
        this.permissionCallback.saveClickListener.activity.saveImage(this.permissionCallback.saveClickListener.layout);
        try{
            // Wrapped in a try so an exception while dismissing only prints a stack trace instead
            // of ending the thread with an error.
            AppUtils.dismissDialogIfAlive(dialog,this.permissionCallback.saveClickListener.activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
