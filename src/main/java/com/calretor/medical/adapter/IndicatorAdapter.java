/*
 * Lists indicator names one per row, giving the last row a different arrow image from the rows
 * above it.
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
import com.calretor.medical.bean.IndicatorInfo;

import java.util.List;

public class IndicatorAdapter extends BaseListAdapter<IndicatorInfo> {
    public IndicatorAdapter(Context ctx, List<IndicatorInfo> data) {
        super(ctx, data);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers none to reuse.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_select_indicator, null);
        }
        TextView name = ViewHolder.findViewCached(convertView, R.id.name);
        ImageView arrow1 = ViewHolder.findViewCached(convertView, R.id.arrow1);
        ImageView arrow2 = ViewHolder.findViewCached(convertView, R.id.arrow2);
        name.setText(getItems().get(position).getName());
        // getCount comes from BaseListAdapter, so with 4 items only position 3 shows arrow1. Both
        // arrows are set in each branch so a reused row drops its earlier arrow.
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
