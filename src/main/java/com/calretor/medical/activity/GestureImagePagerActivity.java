/*
 * Full-screen image viewer: the intent's Intent_images array feeds a pager adapter, and the pager
 * opens at Intent_position, defaulting to the first page.
 */
package com.calretor.medical.activity;

import android.os.Bundle;

import com.calretor.medical.R;
import com.calretor.medical.adapter.ImagePagerAdapter;
import com.calretor.medical.view.viewpagerindicator.HackyViewPager;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 图片全屏浏览：Intent_images（图片地址数组）逐页显示，从Intent_position那张开始；
 * 可缩放，单击关闭，保存按钮存到相册
 */
public class GestureImagePagerActivity extends BaseActivity {

	@Override
	protected ImmersionBar createStatusBarConfig() {
		// Keeps the base toolbar colour and window fitting, but hides the status bar and makes the
		// navigation bar transparent with light icons.
		return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_STATUS_BAR).transparentNavigationBar().navigationBarDarkIcon(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_image_pager);
		// getExtras is null when the intent carries no extras, so callers must always put
		// Intent_images.
		Bundle extras = getIntent().getExtras();
		HackyViewPager pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(extras.getStringArray("Intent_images"), this, true, false));
		// Set after the adapter so the pager has pages to select.
		pager.setCurrentItem(extras.getInt("Intent_position", 0));
	}
}
