/*
 * Shows one zoomable page per image URL in a ViewPager, loading each with Glide at screen size,
 * and lets the user save the shown page into the device's image store. A save tap goes to
 * SaveClickListener, which requests storage permissions. PermissionCallback then shows a progress
 * dialog and starts a thread running SaveRunnable, which calls saveImage and dismisses the dialog.
 * A single tap on a photo finishes the activity.
 */
package com.calretor.medical.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.calretor.medical.R;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.BitmapUtils;
import com.calretor.medical.view.photoview.PhotoView;
import com.calretor.medical.view.photoview.PhotoViewAttacher;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter implements PhotoViewAttacher.OnSingleTapListener {
    /**
     * Package-visible so SaveClickListener, PermissionCallback and SaveRunnable can reach it for
     * the permission request, the dialog and posting toasts to the UI thread.
     */
    Activity activity;
    private String[] imageUrls;
    /**
     * Taken from the constructor's isClip and passed to BitmapUtils.createViewBitmap when a page
     * is saved.
     */
    private boolean includeFrame;
    private LayoutInflater inflater;
    private boolean showSaveButton;

    public ImagePagerAdapter(String[] fileList, Activity act, boolean showSaveButton, boolean isClip) {
        this.imageUrls = fileList;
        this.activity = act;
        this.includeFrame = isClip;
        this.showSaveButton = showSaveButton;
        this.inflater = LayoutInflater.from(act);
    }

    @Override
    public int getCount() {
        return this.imageUrls.length;
    }

    /**
     * Removes the page view itself, because instantiateItem returns that view as the page key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View v) {
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // attachToRoot is false because the page is added to the pager at index 0 further down.
        View imageLayout = this.inflater.inflate(R.layout.item_pager_image, view, false);
        final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.photoView);
        final ProgressBar progressBar = imageLayout.findViewById(R.id.pb);
        final ImageView saveBtn = imageLayout.findViewById(R.id.saveBtn);
        final FrameLayout pageContainer = imageLayout.findViewById(R.id.rl_page_container);
        final ImageView secondImageView = imageLayout.findViewById(R.id.imageView);
        ((FrameLayout.LayoutParams) saveBtn.getLayoutParams()).bottomMargin = ImmersionBar.getNavigationBarHeight(this.activity);
        // The progress bar stays until the bitmap arrives. onResourceReady hides it and shows the
        // save button only then, and only when showSaveButton is set.
        progressBar.setVisibility(View.VISIBLE);
        // While the activity is finishing no load starts, so the page keeps its progress bar and
        // never shows the save button.
        if (!this.activity.isFinishing()) {
            com.bumptech.glide.Glide.with(this.activity).load(this.imageUrls[position]).asBitmap().override(AppUtils.getScreenWidth(this.activity), AppUtils.getScreenHeight(this.activity)).centerCrop().dontAnimate().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                @SuppressLint("NewApi")
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    progressBar.setVisibility(View.GONE);
                    if (showSaveButton) {
                        saveBtn.setVisibility(View.VISIBLE);
                    }
                    // image taller than the screen once fitted to the screen width
                    if ((AppUtils.getScreenWidth(activity) * resource.getHeight()) / resource.getWidth() > AppUtils.getScreenHeight(activity)) {
                        // scale is the height the bitmap would have at screen width, divided by
                        // the screen height. With a 1080x1920 screen and a 1000x4000 bitmap, the
                        // fitted height is 4320, so scale = 2.25. Max is then 6.75, mid is 3.9375
                        // and min is 2.25, and the view starts at 2.25 from the top-left corner.
                        float scale = (AppUtils.getScreenWidth(activity) * resource.getHeight() * 1.0f) / (resource.getWidth() * AppUtils.getScreenHeight(activity));
                        photoView.setMaxScale(scale * 3.0f);
                        photoView.setMidScale(scale * 1.75f);
                        photoView.setMinScale(scale);
                        photoView.setScale(scale, 0.0f, 0.0f);
                    }
                    photoView.setImageBitmap(resource);
                    secondImageView.setImageBitmap(resource);
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) pageContainer.getLayoutParams();
                    frameLayoutParams.width = AppUtils.getScreenWidth(activity);
                    // The container keeps the bitmap's aspect ratio at screen width; the same
                    // 1000x4000 bitmap on a 1080-wide screen gives a height of 4320, with integer
                    // division dropping any remainder.
                    frameLayoutParams.height = (resource.getHeight() * AppUtils.getScreenWidth(activity)) / resource.getWidth();
                }
            });
        }
        ((ViewPager) view).addView(imageLayout, 0);
        // The listener keeps this page's container and position; saveImage later draws that
        // container into the saved bitmap and takes the file name from that position's URL.
        saveBtn.setOnClickListener(new SaveClickListener(this, pageContainer, position));
        // Single taps on the photo reach onSingleTap below, which finishes the activity.
        photoView.setOnSingleTapConfirmed(this);
        return imageLayout;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so restoreState has nothing to restore.
        return null;
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Equality with the view identifies the page because instantiateItem returns the inflated
        // layout as its key.
        return view.equals(o);
    }

    @Override
    public void onSingleTap() {
        this.activity.finish();
    }

    /**
     * Called from SaveRunnable on a background thread, so each toast is posted through
     * runOnUiThread.
     */
    final void saveImage(FrameLayout view, int position) {
        // Any other state skips saving and shows the storage-card toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                ContentResolver contentResolver = this.activity.getApplication().getContentResolver();
                // The title uses the text after the last slash: "a/b/c.jpg" gives "c.jpg", so the
                // title becomes "medical_c.jpg". A URL with no slash is used whole, since
                // lastIndexOf returns -1 and substring starts at 0.
                String photoName = this.imageUrls[position].substring(this.imageUrls[position].lastIndexOf("/") + 1);
                // insertImage returns the new item's URI string, or null when the insert fails.
                String result = MediaStore.Images.Media.insertImage(contentResolver, BitmapUtils.createViewBitmap(view, this.includeFrame), "medical_" + photoName, "");
                // A null or blank result counts as a failure and gets the same toast as an
                // exception.
                if (result != null && !result.trim().equals("")) {
                    // The scan is given the external storage root rather than the saved item's
                    // path, with no MIME type and no completion callback.
                    MediaScannerConnection.scanFile(this.activity, new String[]{Environment.getExternalStorageDirectory().getPath()}, null, null);
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("已保存到相册!");
                        }
                    });
                } else {
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show("保存失败!");
                        }
                    });
                }
            } catch (Exception e) {
                // Any Exception in the try block, whether from drawing the bitmap, an index out of
                // range or the insert, ends in the same failure toast.
                e.printStackTrace();
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("保存失败!");
                    }
                });
            }
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show("保存失败!请插入存储卡");
                }
            });
        }
    }
}
