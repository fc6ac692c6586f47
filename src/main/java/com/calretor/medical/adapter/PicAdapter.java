/*
 * Renders each PicInfo as a single image cell, loading its path with Glide as a bitmap without
 * animation and showing avatar_default until the load completes.
 */
package com.calretor.medical.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.PicInfo;

import java.util.List;

/**
 * Suppresses the lint warning for inflating row layouts with a null parent.
 */
@SuppressLint("InflateParams")
public class PicAdapter extends BaseListAdapter<PicInfo> {

	public PicAdapter(Context context, List<PicInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_pic_item, null);
		}
		ImageView pic_iv = ViewHolder.findViewCached(convertView,
				R.id.pic_iv);

		PicInfo maininfo = getItems().get(position);
		// The context is cast to Activity, so this adapter needs an Activity context; while that
		// Activity is finishing no load starts, and a recycled cell keeps the image it already
		// had.
		if (!((Activity) context).isFinishing()) {
			com.bumptech.glide.Glide.with(context).load(maininfo.getPath()).asBitmap().centerCrop().dontAnimate()
			.placeholder(R.drawable.avatar_default).into(pic_iv);
		}
		
		// 设置图片在ImageView控件中的缩放填充方式
		pic_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return convertView;
	}
}
