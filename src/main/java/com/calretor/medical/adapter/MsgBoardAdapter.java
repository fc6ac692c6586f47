/*
 * Binds message-board entries to rows with the post content, the post time and an optional reply
 * line. The reply is coloured from its own colour string and hidden when it has no text.
 */
package com.calretor.medical.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.MsgBoardInfo;
import com.calretor.medical.util.AppUtils;

import java.util.List;

public class MsgBoardAdapter extends BaseListAdapter<MsgBoardInfo> {

	public MsgBoardAdapter(Context context, List<MsgBoardInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_value_board, null);
		}
		TextView content = ViewHolder.findViewCached(convertView, R.id.content_tv);
		TextView replycontent = ViewHolder.findViewCached(convertView, R.id.replycontent_tv);
		TextView posttime = ViewHolder.findViewCached(convertView, R.id.posttime_tv);
		TextView online = ViewHolder.findViewCached(convertView, R.id.online_tv);

		MsgBoardInfo itemdatas = getItems().get(position);
		content.setText(itemdatas.getContent());
		posttime.setText(itemdatas.getPostTime());

		// A reply without a colour of its own is drawn in the layout's #666666, also on a recycled row.
		if (!TextUtils.isEmpty(itemdatas.getReplyColor())) {
			replycontent.setTextColor(AppUtils.parseColor(itemdatas.getReplyColor()));
		} else {
			// 0xff666666 is that grey as an opaque ARGB int, which is the form setTextColor takes.
			replycontent.setTextColor(0xff666666);
		}
		
		// GONE removes the reply line from the layout, and clearing its text stops a recycled row
		// from keeping an old reply.
		if(!TextUtils.isEmpty(itemdatas.getReplyContent())){
			replycontent.setText(itemdatas.getReplyContent());
			replycontent.setVisibility(View.VISIBLE);
		} else {
			replycontent.setText("");
			replycontent.setVisibility(View.GONE);
		}

		return convertView;
	}
}
