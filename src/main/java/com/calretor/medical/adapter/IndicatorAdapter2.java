/*
 * Binds a list of IndicatorInfo items to rows that show only each item's name, using the item list
 * and inflater inherited from BaseListAdapter.
 */
package com.calretor.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.IndicatorInfo;

import java.util.List;

public class IndicatorAdapter2 extends BaseListAdapter<IndicatorInfo> {

	public IndicatorAdapter2(Context context, List<IndicatorInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A row layout is inflated only when the list passes no recycled view; a reused row keeps
		// its layout and only has its name text replaced below.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_indicator_item2, null);
		}
		TextView indicator = ViewHolder.findViewCached(convertView,R.id.indicator_tv);
		indicator.setText(getItems().get(position).getName());
		
		return convertView;
	}
}
