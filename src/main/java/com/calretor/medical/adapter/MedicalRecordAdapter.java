/*
 * Renders medical record rows with a date, an optional title, hospital and picture description,
 * and up to three thumbnails loaded with Glide from the record's picture URLs. Tapping a thumbnail
 * opens GestureImagePagerActivity with the whole picture list, passed through
 * AppUtils.stripSuffix320, and the tapped index as the start position. Rows are recycled, so each
 * bind resets the visibility of the optional fields and the thumbnails before filling them. The
 * constructor also reads a user id from the "userinfo" shared preferences.
 */
package com.calretor.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.activity.GestureImagePagerActivity;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.MedicalRecordInfo;
import com.calretor.medical.util.AppUtils;

import java.util.List;

public class MedicalRecordAdapter extends BaseListAdapter<MedicalRecordInfo> {

	/**
	 * Read once at construction from the "userinfo" preferences, and 1 when no "userid" entry
	 * exists.
	 */
	private int userId;
	
	public MedicalRecordAdapter(Context context, List<MedicalRecordInfo> list) {
		super(context, list);
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userId = sp.getInt("userid", 1);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_medical_record_item, null);
		}
		final TextView title = ViewHolder.findViewCached(convertView, R.id.title_tv);
		TextView dayinfo = ViewHolder.findViewCached(convertView, R.id.dayinfo_tv);
		TextView dateinfo = ViewHolder.findViewCached(convertView, R.id.dateinfo_tv);
		TextView content = ViewHolder.findViewCached(convertView, R.id.picdes_tv);
		LinearLayout itemlayout = ViewHolder.findViewCached(convertView, R.id.item_layout);
		final ImageView pic2 = ViewHolder.findViewCached(convertView, R.id.pic2_iv);
		final ImageView pic3 = ViewHolder.findViewCached(convertView, R.id.pic3_iv);
		final ImageView pic4 = ViewHolder.findViewCached(convertView, R.id.pic4_iv);
		final ImageView pic1 = ViewHolder.findViewCached(convertView, R.id.pic1_iv);
		
		final MedicalRecordInfo medicalRecordInfo = getItems().get(position);
		// The date goes into dayinfo_tv, while dateinfo_tv further down carries the hospital name;
		// title, hospital and description are each hidden with GONE when empty, so the row
		// collapses around them.
		dayinfo.setText(medicalRecordInfo.getDate());
		if(!TextUtils.isEmpty(medicalRecordInfo.getPicDes())){
			content.setVisibility(View.VISIBLE);
			content.setText(medicalRecordInfo.getPicDes());
		}else{
			content.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(medicalRecordInfo.getTitle())){
			title.setVisibility(View.VISIBLE);
			title.setText(medicalRecordInfo.getTitle());
		}else{
			title.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(medicalRecordInfo.getHospital())){
			dateinfo.setVisibility(View.VISIBLE);
			dateinfo.setText(medicalRecordInfo.getHospital());
		}else{
			dateinfo.setVisibility(View.GONE);
		}
		
		final String[] pics = medicalRecordInfo.getPics();
		// Thumbnails are cleared and made INVISIBLE before binding so a recycled row never shows
		// another record's pictures; INVISIBLE rather than GONE keeps the space of all three
		// slots.
		pic2.setImageDrawable(null);
		pic3.setImageDrawable(null);
		pic4.setImageDrawable(null);
		pic2.setVisibility(View.INVISIBLE);
		pic3.setVisibility(View.INVISIBLE);
		pic4.setVisibility(View.INVISIBLE);				
		
		// Only the first three URLs are shown: with two pictures, pic2 and pic3 get pics[0] and
		// pics[1] and pic4 stays invisible; a null or empty array hides the whole picture layout.
		if (pics != null && pics.length > 0) {
			itemlayout.setVisibility(View.VISIBLE);
			if (pics.length >= 1) {
				// The context is cast to Activity, so this adapter needs an Activity context; once
				// that Activity is finishing no load starts, and the slot is still made visible
				// with its image cleared.
				if (!((Activity) context).isFinishing()) {
					com.bumptech.glide.Glide.with(context).load(pics[0]).centerCrop().crossFade()
							.placeholder(R.drawable.avatar_default).into(pic2);}
				pic2.setVisibility(View.VISIBLE);
			}
			if (pics.length >= 2) {
				if (!((Activity) context).isFinishing()) {
					com.bumptech.glide.Glide.with(context).load(pics[1]).centerCrop().crossFade()
							.placeholder(R.drawable.avatar_default).into(pic3);}
				pic3.setVisibility(View.VISIBLE);
			}
			if (pics.length >= 3) {
				if (!((Activity) context).isFinishing()) {
					com.bumptech.glide.Glide.with(context).load(pics[2]).centerCrop().crossFade()
							.placeholder(R.drawable.avatar_default).into(pic4);}
				pic4.setVisibility(View.VISIBLE);
			}
		} else {
			itemlayout.setVisibility(View.GONE);
		}
		// Listeners are set on every bind whatever the picture count; each one captures this row's
		// pics array and passes its own fixed index, 0, 1 or 2, as Intent_position for the pager.
		pic2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GestureImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Intent_position", 0);
				// The pager gets the list after AppUtils.stripSuffix320, not the raw URLs that
				// Glide loaded into the thumbnails above.
				bundle.putStringArray("Intent_images",AppUtils.stripSuffix320(pics));
				intent.putExtras(bundle);
				context.startActivity(intent);	

			}
		});
		pic3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GestureImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Intent_position", 1);
				bundle.putStringArray("Intent_images",AppUtils.stripSuffix320(pics));
				intent.putExtras(bundle);
				context.startActivity(intent);	
			}
		});
		pic4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GestureImagePagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("Intent_position", 2);
				bundle.putStringArray("Intent_images",AppUtils.stripSuffix320(pics));
				intent.putExtras(bundle);
				context.startActivity(intent);	
			}
		});
		return convertView;
	}
}
