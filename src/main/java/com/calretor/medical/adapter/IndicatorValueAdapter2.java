/*
 * Binds IndicatorInfo items to single-line rows that show each indicator's name and value joined
 * by a colon, using BaseListAdapter's item list and inflater.
 */
package com.calretor.medical.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.IndicatorInfo;

import java.util.List;

/**
 * Suppresses the lint warning for inflating with a null parent, which getItemView does for each
 * new row.
 */
@SuppressLint("InflateParams") 
public class IndicatorValueAdapter2 extends BaseListAdapter<IndicatorInfo> {

	public IndicatorValueAdapter2(Context context, List<IndicatorInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_indicator_value_item, null);
		}

		TextView indicator = ViewHolder.findViewCached(convertView,
				R.id.indicatorvalue_tv);

		IndicatorInfo maininfo = getItems().get(position);
		// The label is plain string concatenation, so a name "pH" with value 7 reads "pH:7", and a
		// null name or value appears as the text "null".
		indicator.setText(maininfo.getName() +":"+maininfo.getValue());
		return convertView;
	}
}
