/*
 * Lists dated values for an indicator, one row per item. Each row shows the date, the value name
 * or raw value, an optional tip, and an arrow image that differs on the last row.
 */
package com.calretor.medical.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.IndicatorInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class IndicatorValueAdapter extends BaseListAdapter<IndicatorInfo> {
    public IndicatorValueAdapter(Context ctx, List<IndicatorInfo> data) {
        super(ctx, data);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_indicator_value, null);
        }
        TextView date = ViewHolder.findViewCached(convertView, R.id.date);
        TextView value = ViewHolder.findViewCached(convertView, R.id.value);
        TextView valueTip = ViewHolder.findViewCached(convertView, R.id.value_tip);
        ImageView arrow1 = ViewHolder.findViewCached(convertView, R.id.arrow1);
        ImageView arrow2 = ViewHolder.findViewCached(convertView, R.id.arrow2);
        IndicatorInfo info = getItems().get(position);
        date.setText(info.getDate());
        // TextUtils.isEmpty accepts null, so a null or empty tip hides the tip view.
        if (!TextUtils.isEmpty(info.getValueTip())) {
            valueTip.setText(info.getValueTip());
            valueTip.setVisibility(View.VISIBLE);
        } else {
            // Hiding explicitly matters for reused rows, which may still show an earlier item's
            // tip.
            valueTip.setVisibility(View.GONE);
        }
        // A non-empty getValueName is shown in place of getValue: for value "5.6" and value name
        // "normal" the row reads "normal".
        if (!TextUtils.isEmpty(info.getValueName())) {
            value.setText(info.getValueName());
        } else {
            value.setText(info.getValue());
        }
        // Same last-row rule as the other lists: with 2 items, only position 1 shows arrow1, and
        // both arrows are set in each branch.
        if (position == getCount() - 1) {
            arrow1.setVisibility(View.VISIBLE);
            arrow2.setVisibility(View.GONE);
        } else {
            arrow1.setVisibility(View.GONE);
            arrow2.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
