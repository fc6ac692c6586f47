/*
 * Lists members for a single choice, showing a check icon on the row at selectedPosition and
 * connector images chosen by each row's place in the list, so the rows read as one vertical chain.
 * setSelectedPosition moves the check and redraws every row through notifyDataSetChanged.
 */
package com.calretor.medical.adapter;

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

public class MemberSelectAdapter extends BaseListAdapter<MemberInfo> {

	/**
	 * -1 means no selection, since no row position can equal it.
	 */
	private int selectedPosition = -1;

	public MemberSelectAdapter(Context context, List<MemberInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_member_select_item, null);
		}

		TextView membername = ViewHolder.findViewCached(convertView, R.id.membername_tv);
		ImageView check = ViewHolder.findViewCached(convertView, R.id.check_iv);
		ImageView iconimg = ViewHolder.findViewCached(convertView, R.id.iconimg_iv);
		ImageView bottomimg = ViewHolder.findViewCached(convertView, R.id.bottomimg_iv);
		ImageView topimg = ViewHolder.findViewCached(convertView, R.id.topimg_iv);

		MemberInfo selectinfo = getItems().get(position);
		membername.setText(selectinfo.getMemberName());
		if (selectedPosition == position) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}
		// The first row shows the icon, the last row shows bottomimg and every other row shows
		// topimg: with one row, row 0 gets icon and bottom; with three, row 0 gets icon and top,
		// row 1 top, row 2 bottom.
		if (position == 0 && getCount() == 1) {
			iconimg.setVisibility(View.VISIBLE);
			bottomimg.setVisibility(View.VISIBLE);
			topimg.setVisibility(View.GONE);
		} else if (position == 0 && getCount() > 1) {
			iconimg.setVisibility(View.VISIBLE);
			bottomimg.setVisibility(View.GONE);
			topimg.setVisibility(View.VISIBLE);
		} else {
			iconimg.setVisibility(View.GONE);
			if (position == getCount() - 1) {
				bottomimg.setVisibility(View.VISIBLE);
				topimg.setVisibility(View.GONE);
			} else {
				bottomimg.setVisibility(View.GONE);
				topimg.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	// Call on UI thread
	public void setSelectedPosition(int pos) {
		// Any int is accepted; a value outside 0..count-1 simply leaves no row checked.
		selectedPosition = pos;
		notifyDataSetChanged();
	}
}
