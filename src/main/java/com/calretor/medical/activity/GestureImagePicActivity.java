/*
 * Shows one image, loaded from a URL passed in the intent, full screen and zoomable, and can save
 * it to the device gallery. onCreate reads the URL, and findById starts a Glide load capped at the
 * screen size. When the bitmap arrives it goes into both the PhotoView and a second ImageView, and
 * an image taller than the screen at full width gets its own zoom limits. The save button goes
 * through SaveClickListener, SavePermissionCallback and SaveRunnable, which call saveImage on a
 * worker thread, so every toast there is posted with runOnUiThread. A single tap on the photo acts
 * like the back key.
 */
package com.calretor.medical.activity;

import android.content.ContentResolver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.target.SimpleTarget;

import com.calretor.medical.R;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.BitmapUtils;
import com.calretor.medical.view.photoview.PhotoView;
import com.calretor.medical.view.photoview.PhotoViewAttacher;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;

/**
 * 图片放大
 */
public class GestureImagePicActivity extends BaseActivity implements PhotoViewAttacher.OnSingleTapListener{

	private PhotoView photoView;

	private ProgressBar progressBar;

	private String imageUrl;

	@Override
	protected ImmersionBar createStatusBarConfig() {
		// Hides the status bar, makes the navigation bar transparent and turns off dark navigation
		// icons.
		return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_STATUS_BAR).transparentNavigationBar().navigationBarDarkIcon(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_image_detail);
		// If the extra is missing, imageUrl stays null and the substring call in saveImage throws
		// inside its try block, which shows the failure toast.
		imageUrl = getIntent().getStringExtra("Intent_imageurl");

		findById();
	}

	private void findById(){
		photoView = (PhotoView) findViewById(R.id.picdetail_pic);
		progressBar = (ProgressBar) findViewById(R.id.pb_picdetail_loading);
		ImageView save_btn = (ImageView) findViewById(R.id.picdetail_save);
		final FrameLayout layout = (FrameLayout) findViewById(R.id.picdetail_frag);
		final ImageView iv = (ImageView)findViewById(R.id.gesture_pic);
		progressBar.setVisibility(View.VISIBLE);
		// The image load is only started while the activity is not finishing.
		if(!isFinishing()){
			// override caps the decoded bitmap at the screen width and height, so a large source
			// image is not decoded at full size.
			com.bumptech.glide.Glide.with(mContext).load(imageUrl).asBitmap().override(AppUtils.getScreenWidth(mContext), AppUtils.getScreenHeight(mContext)).into(new SimpleTarget<Bitmap>(){
				@Override
				public void onResourceReady(Bitmap bm, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
				progressBar.setVisibility(View.GONE);
				int width = AppUtils.getScreenWidth(GestureImagePicActivity.this);
				// Scale that fits the bitmap to the screen width, e.g. 1080 / 1200 = 0.9.
				float value = (float) width / bm.getWidth();
				// Example on a 1080x1920 screen with a 1000x3000 bitmap: value is 1.08 and 1.08 *
				// 3000 = 3240 > 1920, so this branch runs. Shorter images keep PhotoView's default
				// scales.
				if ((value * bm.getHeight()) > AppUtils.getScreenHeight(GestureImagePicActivity.this))
				{
					// Same example: 1080 * 3000 / (1000 * 1920) = 1.6875, the zoom at which the
					// image fills the screen width. Min becomes 1.6875, mid about 2.95 and max
					// about 5.06.
					float scale = ((float) (AppUtils.getScreenWidth(GestureImagePicActivity.this) * bm.getHeight()))
					/ (bm.getWidth() * AppUtils.getScreenHeight(GestureImagePicActivity.this));
					photoView.setMaxScale(3 * scale);
					photoView.setMidScale(1.75f * scale);
					photoView.setMinScale(scale);
					// The (0, 0) focal point keeps the top-left corner in place, so the top of a
					// long image is shown first.
					photoView.setScale(scale, 0, 0);
				}
				photoView.setImageBitmap(bm);
				iv.setImageBitmap(bm);
				// Height keeps the bitmap's aspect ratio at screen width, using integer division:
				// 1080 * 3000 / 1000 = 3240 in the example above.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
				lp.width = AppUtils.getScreenWidth(GestureImagePicActivity.this);
				lp.height = AppUtils.getScreenWidth(GestureImagePicActivity.this) * bm.getHeight()/ bm.getWidth();

			 }
			});
		}

		save_btn.setOnClickListener(new SaveClickListener(this, layout));
		photoView.setOnSingleTapConfirmed(this);
	}

	/**
	 * Runs on the worker thread started by SavePermissionCallback. It saves the bitmap that
	 * BitmapUtils.getViewBitmap makes from the given layout, not the downloaded bitmap itself.
	 */
	final void saveImage(FrameLayout layout)
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			try {
				ContentResolver cr = mContext.getContentResolver();
				// Uses the text after the last '/' of the URL, e.g. ".../photos/b.jpg" gives
				// "CXR_b.jpg". With no '/', lastIndexOf returns -1, so the whole URL is used.
				String filename = "CXR_" + imageUrl.substring(imageUrl.lastIndexOf("/")+1);
				// insertImage returns the new item's content URI as a string, or null when the
				// insert fails.
				String url = MediaStore.Images.Media.insertImage(cr, BitmapUtils.getViewBitmap(layout, false), filename, "");

				if (url == null || url.trim().equals(""))
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show("保存失败!");
						}
					});
					return;
				}
				// Asks the media scanner to rescan the root of external storage after the insert.
				MediaScannerConnection.scanFile(mContext, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show("已保存到相册!");
					}
				});
			} catch (Exception e) {
				// Any exception in the save, including a null imageUrl, ends with the failure
				// toast.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show("保存失败!");
					}
				});
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reached when external storage is not mounted; no save is attempted.
					ToastUtils.show("保存失败!  请插入存储卡");
				}
			});
		}

	}

	@Override
	public void onViewTap() {
		// Sends a synthetic back-key press, so a tap leaves the screen the same way the back key
		// does.
		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
