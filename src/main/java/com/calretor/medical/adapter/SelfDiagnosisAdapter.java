/*
 * Feeds an ExpandableListView with a self-diagnosis result: each group is a sickness showing its
 * name and an up or down arrow, and its children are that sickness's question-and-answer contents.
 * Checked answers are drawn in red, and connector lines mark the last child of a group differently
 * from the rest. The sickness list is held by reference and can be replaced with setSicknesses,
 * which redraws the list; a null list is stored as an empty one.
 */
package com.calretor.medical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.SelfDiagnosisResultContentInfo;
import com.calretor.medical.bean.SelfDiagnosisSicknessInfo;

import java.util.ArrayList;
import java.util.List;

public class SelfDiagnosisAdapter extends BaseExpandableListAdapter {
	private List<SelfDiagnosisSicknessInfo> sicknesses;
	private Context context;
	public LayoutInflater inflater;

	public SelfDiagnosisAdapter(Context context, List<SelfDiagnosisSicknessInfo> sicknesses) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if (sicknesses == null) {
			this.sicknesses = new ArrayList<SelfDiagnosisSicknessInfo>();
		} else {
			this.sicknesses = sicknesses;
		}
	}
	
	/**
	 * A null list becomes an empty one, so getGroupCount returns 0 instead of failing.
	 */
	public void setSicknesses(List<SelfDiagnosisSicknessInfo> sicknesses){
		if (sicknesses == null) {
			this.sicknesses = new ArrayList<SelfDiagnosisSicknessInfo>();
		} else {
			this.sicknesses = sicknesses;
		}
		notifyDataSetChanged();
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Child lookups go through each group's getContents, so every sickness needs a non-null
		// contents list.
		return sicknesses.get(groupPosition).getContents().get(childPosition);
	}

	/**
	 * Ids are plain positions, consistent with hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_self_diagnosis_result_item, null);
		}

		// The child layout reuses the membername_tv, bottomimg_iv and topimg_iv ids, here holding
		// the question-and-answer text and the connector lines.
		TextView qaresult = ViewHolder.findViewCached(convertView, R.id.membername_tv);
		ImageView bottomLine = ViewHolder.findViewCached(convertView, R.id.bottomimg_iv);
		ImageView topLine = ViewHolder.findViewCached(convertView, R.id.topimg_iv);

		final SelfDiagnosisResultContentInfo diagnosisResultInfo = sicknesses.get(groupPosition).getContents().get(childPosition);

		qaresult.setText(diagnosisResultInfo.getQuestion() + ":" + diagnosisResultInfo.getAnswer());
		// An isChecked of exactly 1 selects red; any other value uses text_color.
		if (diagnosisResultInfo.getIsChecked() == 1) {// 红色
			qaresult.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			qaresult.setTextColor(context.getResources().getColor(R.color.text_color));
		}

		// Only a group's last child shows bottomimg: with three children, positions 0 and 1 show
		// topimg and position 2 shows bottomimg.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			bottomLine.setVisibility(View.VISIBLE);
			topLine.setVisibility(View.GONE);
		} else {
			bottomLine.setVisibility(View.GONE);
			topLine.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return sicknesses.get(groupPosition).getContents().size();
	}

	public Object getGroup(int groupPosition) {
		return sicknesses.get(groupPosition);
	}

	public int getGroupCount() {
		return sicknesses.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_self_diagnosis_result_item_group, null);
		}
		TextView sicknessname = ViewHolder.findViewCached(convertView, R.id.sicknessname_tv);
		ImageView resultimg = ViewHolder.findViewCached(convertView, R.id.resultimg_iv);

		onGroupExpanded(groupPosition);
		// The arrow follows the expanded state passed in by the list: up_icon when open, down_icon
		// when closed.
		if (isExpanded) {
			resultimg.setImageResource(R.drawable.up_icon);
		} else {
			resultimg.setImageResource(R.drawable.down_icon);
		}
		sicknessname.setText(sicknesses.get(groupPosition).getSickness());

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returning true lets clicks on child rows reach the list's child-click handling.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
