/*
 * Renders hospital names in a list where at most one row, the one at selectedPosition, shows a
 * check mark. The last row shows arrow1 and every other row shows arrow2. Calling
 * setSelectedPosition moves the mark and redraws the list.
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
import com.calretor.medical.bean.HospitalInfo;

import java.util.List;

public class HospitalAdapter extends BaseListAdapter<HospitalInfo> {
    /**
     * -1 matches no position, so no row shows the check mark until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public HospitalAdapter(Context ctx, List<HospitalInfo> data) {
        super(ctx, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The redraw rebinds visible rows, hiding the mark on the old row and showing it on the
        // new one.
        notifyDataSetChanged();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_hospital, null);
        }
        TextView hospital = ViewHolder.findViewCached(convertView, R.id.hospital);
        ImageView checked = ViewHolder.findViewCached(convertView, R.id.checked);
        ImageView arrow1 = ViewHolder.findViewCached(convertView, R.id.arrow1);
        ImageView arrow2 = ViewHolder.findViewCached(convertView, R.id.arrow2);
        hospital.setText(getItems().get(position).getHospital());
        // Both branches are needed because recycled rows keep the visibility from their previous
        // position.
        if (this.selectedPosition == position) {
            checked.setVisibility(View.VISIBLE);
        } else {
            checked.setVisibility(View.GONE);
        }
        // With 3 items, position 2 shows arrow1 and positions 0 and 1 show arrow2. Each branch
        // sets both arrows so a reused row drops the arrow it had before.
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
