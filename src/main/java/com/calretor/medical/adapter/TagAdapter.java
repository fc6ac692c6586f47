/*
 * Binds TagInfo items to rows that show each tag's text, using the item list and inflater
 * inherited from BaseListAdapter.
 */
package com.calretor.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.TagInfo;

import java.util.List;

public class TagAdapter extends BaseListAdapter<TagInfo> {

	public TagAdapter(Context context, List<TagInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is passed in; a reused row just has its
		// tag text replaced.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_tag_item, null);
		}
		TextView tag = ViewHolder.findViewCached(convertView, R.id.tag_tv);
		tag.setText(getItems().get(position).getTag());
		return convertView;
	}
}
