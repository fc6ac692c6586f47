/*
 * Shows the pictures passed in the Intent_images extra in a swipeable full-screen pager, starting
 * at Intent_position, with an index/total counter in the toolbar. The delete button removes the
 * current picture after confirmation and rebuilds the pager. Deleting the last picture finishes
 * the activity at once and returns the emptied list. The toolbar arrow, a single tap on an image
 * and the back key all go through onKeyDown, which returns the edited list only if something was
 * deleted. currentIndex is shared by the page listener, the delete flow and updateTitle.
 */
package com.calretor.medical.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.calretor.medical.R;
import com.calretor.medical.bean.PicInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.view.photoview.PhotoView;
import com.calretor.medical.view.photoview.PhotoViewAttacher;
import com.calretor.medical.view.viewpagerindicator.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PreviewImagePagerActivity extends BaseActivity {

	private HackyViewPager viewPager;

	private ImageView deleteButton;

	/**
	 * Index of the page on screen; it may briefly become -1 after the first picture is deleted,
	 * until updateTitle clamps it.
	 */
	private int currentIndex = 0;

	private ArrayList<PicInfo> picList;

	private ImagePagerAdapter adapter;

	/**
	 * The incoming extras, reused as the result bundle so any other extras the caller passed go
	 * back with it.
	 */
	private Bundle extras;

	/**
	 * Set once a picture is removed and others remain; decides whether onKeyDown sets a result.
	 */
	private boolean modified = false;

	private void showDeleteDialog(){
		AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
		builder.setTitle(R.string.delete);
		builder.setMessage(getResources().getString(R.string.del_msg_tip));
		builder.setPositiveButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stepping back one keeps the view on the preceding picture. Example: with
						// 3 pictures, deleting index 2 leaves index 1 and the title 2/2; deleting
						// index 0 gives -1, which updateTitle resets to 0, showing 1/2.
						picList.remove(currentIndex);
						currentIndex = currentIndex - 1;
						updateTitle();
						// With no pictures left the empty list is returned straight away.
						if(picList.size() == 0){
							extras.putParcelableArrayList("Intent_images",picList);
							Intent intent = new Intent();
							intent.putExtras(extras);
							setResult(RESULT_OK,intent);
							PreviewImagePagerActivity.this.finish();
						} else {
							modified = true;
							// A new adapter makes the pager rebuild every page from the shortened
							// list.
							adapter = new ImagePagerAdapter(picList,PreviewImagePagerActivity.this);
							viewPager.setAdapter(adapter);
							viewPager.setCurrentItem(currentIndex);
						}
					}

				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}

				});
		builder.create().show();
	}

	private void updateTitle(){
		// Values at or below 0 are clamped to 0 here, and the counter is hidden when at most one
		// picture remains.
		if(currentIndex <= 0){
			currentIndex = 0;
			if(picList.size() <= 1) {
				toolbar_tv_right.setVisibility(View.GONE);
			} else {
				toolbar_tv_right.setVisibility(View.VISIBLE);
				toolbar_tv_right.setText("1/" + picList.size());
			}
		} else{
			toolbar_tv_right.setText((currentIndex + 1)+ "/" + picList.size());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pager);

		deleteButton = (ImageView) findViewById(R.id.delete_btn);

		toolbar_title.setText(R.string.preview_pic);
		toolbar_tv_right.setText(R.string.delete);
		toolbar_iv_left.setVisibility(View.VISIBLE);

		extras = getIntent().getExtras();
		// Both extras are read without checks, so the caller must supply the list; the position
		// defaults to 0.
		picList = extras.getParcelableArrayList("Intent_images");
		int position = extras.getInt("Intent_position", 0);

		toolbar_tv_right.setVisibility(View.VISIBLE);

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		adapter = new ImagePagerAdapter(picList,this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		// currentIndex is set before updateTitle, which reads it for the counter.
		currentIndex = position;
		updateTitle();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the counter in step with swipes.
				currentIndex = position;
				updateTitle();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeleteDialog();
			}
		});

		toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK,keyEvent);
			}
		});
	}

	/**
	 * Builds one zoomable PhotoView page per picture and treats a single tap as back.
	 */
	class ImagePagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnSingleTapListener{

		/**
		 * Holds the activity's own list, so removals from picList are seen by any adapter built
		 * from it.
		 */
		private List<PicInfo> pics;
		private LayoutInflater inflater;

		public ImagePagerAdapter(List<PicInfo> pics,Context mContext) {
			this.pics = pics;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_preview_image, container, false);
			final PhotoView imageView = (PhotoView)imageLayout.findViewById(R.id.image);

			// No image load is started once the activity is finishing.
			if(!isFinishing())
			com.bumptech.glide.Glide.with(mContext).load(pics.get(position).getPath().replace("_320", "")).asBitmap().override(AppUtils.getScreenWidth(mContext), AppUtils.getScreenHeight(mContext)).centerCrop().dontAnimate().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					// If the bitmap scaled to screen width would be taller than the screen, the
					// zoom range is scaled by how much taller it is. Example: a 1000x3000 bitmap
					// on a 1000x2000 screen gives 3000 > 2000 and a coefficient of 1.5, so min
					// 1.5, mid 2.625 and max 4.5, starting at 1.5 anchored at the top-left corner.
					if((float) AppUtils.getScreenWidth(PreviewImagePagerActivity.this)/resource.getWidth()*resource.getHeight() > AppUtils.getScreenHeight(PreviewImagePagerActivity.this)){
						float coefficient = (float) (AppUtils.getScreenWidth(PreviewImagePagerActivity.this) * resource.getHeight()) / (float) (resource.getWidth() * AppUtils.getScreenHeight(PreviewImagePagerActivity.this));
						imageView.setMaxScale(3*coefficient);
						imageView.setMidScale(1.75f* coefficient);
						imageView.setMinScale(coefficient);
						imageView.setScale(coefficient,0,0);
					}
					imageView.setImageBitmap(resource);
				}
			});

			((ViewPager) container).addView(imageLayout, 0);
			// Taps on the image reach onSingleTap below.
			imageView.setOnSingleTapConfirmed(this);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view returned by instantiateItem is itself the key object.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages are rebuilt from picList.
			return null;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void startUpdate(View view) {

		}

		@Override
		public void onSingleTap() {
			// A single tap closes the preview the same way as back.
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK,keyEvent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; auto-repeat events from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Without a deletion, no result intent is set before finishing.
			if(modified) {
				extras.putParcelableArrayList("Intent_images", picList);
				Intent intent = new Intent();
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
