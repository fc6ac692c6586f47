/*
 * Click handler for the image screen's save button. It asks for the storage permissions and passes
 * itself, holding the activity and the layout to save, to SavePermissionCallback, which saves once
 * the permissions are granted.
 */
package com.calretor.medical.activity;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.calretor.medical.util.PermissionConstants;
import com.calretor.medical.util.PermissionUtils;

class SaveClickListener implements View.OnClickListener {
    final GestureImagePicActivity activity;
    final FrameLayout layout;

    SaveClickListener(GestureImagePicActivity gestureImagePicActivity, FrameLayout frameLayout) {
        this.activity = gestureImagePicActivity;
        this.layout = frameLayout;
    }

    @Override
    public void onClick(View view) {
        // Casts mContext to Activity, so the activity's mContext must be an Activity instance.
        PermissionUtils.request((Activity) this.activity.mContext, PermissionConstants.storagePermissions, new SavePermissionCallback(this));
    }
}
