/*
 * Non-scrolling list: setAdapter removes all children and adds one fresh adapter view per row, so
 * the list follows data changes only when setAdapter is called again.
 */
package com.calretor.medical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：每个适配器行一个子控件，每次setAdapter重建
 */
public class LinearLayoutForListView extends LinearLayout {

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
