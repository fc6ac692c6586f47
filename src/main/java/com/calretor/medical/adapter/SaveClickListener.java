/*
 * Handles a tap on a page's save button by requesting storage permissions. The adapter, container
 * and position it keeps are read later by PermissionCallback and SaveRunnable to save that page.
 */
package com.calretor.medical.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.calretor.medical.util.PermissionConstants;
import com.calretor.medical.util.PermissionUtils;

class SaveClickListener implements View.OnClickListener {
    final ImagePagerAdapter adapter;
    final FrameLayout pageContainer;
    final int position;

    SaveClickListener(ImagePagerAdapter imagePagerAdapter, FrameLayout frameLayout, int position) {
        this.adapter = imagePagerAdapter;
        this.pageContainer = frameLayout;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Each tap starts a new request with a new callback bound to this listener.
        PermissionUtils.request(this.adapter.activity, PermissionConstants.storagePermissions, new PermissionCallback(this));
    }
}
