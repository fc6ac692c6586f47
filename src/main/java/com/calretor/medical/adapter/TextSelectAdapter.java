/*
 * Shows a list of strings and marks one row, the one at selectedPosition, through the TextView's
 * selected state.
 */
package com.calretor.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;

import java.util.List;

public class TextSelectAdapter extends BaseListAdapter<String> {
    /**
     * Starts at 0, so the first row is marked until setSelectedPosition changes it; a position
     * outside the list marks no row.
     */
    private int selectedPosition = 0;

    public TextSelectAdapter(Context ctx, List<String> datas) {
        super(ctx, datas);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The redraw rebinds visible rows so the old row loses the selected state and the new one
        // gains it.
        notifyDataSetChanged();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_text_select, null);
        }
        TextView textView = ViewHolder.findViewCached(convertView, R.id.tv_indicator);
        textView.setText(getItems().get(position));
        // The state is set in both branches because a reused row could keep the selected state
        // from an earlier position.
        if (position == this.selectedPosition) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
        return convertView;
    }
}
