/*
 * Crops a picture given by file path and returns the cropped file's path. The input path comes in
 * the "path" extra, and the output goes back under the same key. init loads the bitmap; a null
 * result or any exception shows a toast, sets RESULT_CANCELED and finishes. The crop view shows a
 * copy scaled to 800x800. Confirming shows a progress dialog and crops and saves on a new thread.
 * The main-thread handler then dismisses the dialog, returns the path with RESULT_OK, finishes and
 * recycles the original bitmap. The back key and the left icon both ask for confirmation before
 * cancelling. initToolbar must run before init, because it looks up cropView, which showImage
 * uses.
 */
package com.calretor.medical.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.calretor.medical.R;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.BitmapUtils;
import com.calretor.medical.view.cropper.CropImageView;
import com.hjq.toast.ToastUtils;

/**
 * 图片裁剪
 *
 */
@SuppressLint({ "NewApi" ,"HandlerLeak"})
public class ImageFilterCropActivity extends BaseActivity {

	// Replaced with a timestamped name before each save.
	private String fileName = "pic.jpg";
	
	private CropImageView cropView;
    // Holds the input path at first, then the saved crop's path, which the handler returns. The
    // worker thread writes it and the handler reads it.
    private String croppedPath;
	
	private Bitmap bitmap;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_crop_img);
			
		initToolbar();
		setListeners();
		init();
	}
	
	private void init() {
        croppedPath = getIntent().getStringExtra("path");
        try {
            bitmap = BitmapUtils.loadBitmap(croppedPath);
            if (bitmap == null) {
                ToastUtils.show(R.string.invalid_pic);
                setResult(RESULT_CANCELED);
                finish();
            }else{
                showImage(bitmap);
            }
        }catch (Exception e){
            ToastUtils.show(R.string.invalid_pic);
            setResult(RESULT_CANCELED);
            finish();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the dialog; repeats from a held key go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	private void showExitDialog() {
		// alert dialog
		AlertDialog.Builder dialog = AppUtils.createAlertDialogBuilder(mContext);
		dialog.setTitle(getResources().getString(R.string.exit_photo));
		dialog.setMessage(getResources().getString(R.string.exit_or_not));

		// set buttons
		dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming the exit cancels the crop without a result path.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// create and show dialog
		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	private void initToolbar() {
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_tv_right.setVisibility(View.VISIBLE);
		toolbar_title.setText(getResources().getString(R.string.gallery));
		toolbar_tv_right.setText(getResources().getString(R.string.ok));
		cropView = (CropImageView) findViewById(R.id.crop);
	}

	private void showImage(Bitmap save) {
        // Scales the bitmap field to fit 800 by 800, the same bounds passed to the crop view.
        Drawable drawable = new BitmapDrawable(BitmapUtils.scaleBitmap(bitmap, 800, 800));
        cropView.setImageDrawable(drawable,800,800);
	}

	private void setListeners() {
		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = AppUtils.showProgressDialogWithMessage(mContext, mContext.getResources().getString(R.string.please_wait), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The millisecond timestamp gives each crop its own file name.
						fileName = "crop"+System.currentTimeMillis()+".jpg";
						croppedPath =  BitmapUtils.saveBitmap(cropView.getCropImage(),fileName);
						// The result and finish go through the handler because the dialog and the
						// activity must be touched on the main thread.
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
	}

	// A Handler built without a Looper binds to the thread that creates it. This field is set
	// during construction on the main thread, so handleMessage runs there.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("path", croppedPath);
			setResult(RESULT_OK, intent);
			ImageFilterCropActivity.this.finish();
			if(bitmap != null) {
				// Frees the pixels of the full-size bitmap loaded in init once the crop has been
				// saved.
				bitmap.recycle();
			}
		};
	};
}
