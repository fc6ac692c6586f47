/*
 * Shows member tiles with a Glide-loaded face and a name, and turns the last tile into an "add"
 * button when that item's member name is "add". The sentinel is recognised only at the last
 * position, so an item named "add" anywhere else renders as a normal member.
 */
package com.calretor.medical.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.MemberInfo;

import java.util.List;

@SuppressLint("InflateParams") 
public class MemberAdapter extends BaseListAdapter<MemberInfo> {

	public MemberAdapter(Context context, List<MemberInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_member_item, null);
		}
		ImageView face = ViewHolder.findViewCached(convertView, R.id.face_iv);
		ImageView addface = ViewHolder.findViewCached(convertView, R.id.addface_iv);
		TextView membername = ViewHolder.findViewCached(convertView, R.id.membername_tv);
		
		final MemberInfo memberInfo = getItems().get(position);
		// The last item must have a non-null member name, since equals is called on it; the add
		// tile clears the name text so a recycled row shows no old name.
		if (position == getCount() - 1 && memberInfo.getMemberName().equals("add")) {// 最后一项显示“添加”按钮
			face.setVisibility(View.GONE);
			addface.setVisibility(View.VISIBLE);
			membername.setText("");
		}
		else{
			face.setVisibility(View.VISIBLE);
			addface.setVisibility(View.GONE);
			// No load starts while the Activity context is finishing; asBitmap and dontAnimate
			// show the face without a crossfade, with header_default shown until it arrives.
			if (!((Activity) context).isFinishing()) {
				com.bumptech.glide.Glide.with(context).load(memberInfo.getFace()).asBitmap().centerCrop().dontAnimate()
				.placeholder(R.drawable.header_default).into(face);
			}
			membername.setText(memberInfo.getMemberName());
		}
		
		return convertView;
	}
}
