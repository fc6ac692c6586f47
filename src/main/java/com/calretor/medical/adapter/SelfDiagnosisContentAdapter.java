/*
 * Renders self-diagnosis questions, each with its answers laid out two per row in a container that
 * is rebuilt on every bind. createRow inflates one row_vertical layout per pair of answers and
 * makes each answer cell toggle that answer's isChecked between 1 and 0, repainting its tick icon
 * and text colour at once. The toggles change the answer objects held in the adapter's item list,
 * so a later bind, or a caller reading the list, sees the choices made.
 */
package com.calretor.medical.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.SelfDiagnosisAnswerInfo;
import com.calretor.medical.bean.SelfDiagnosisContentInfo;

import java.util.List;

public class SelfDiagnosisContentAdapter extends BaseListAdapter<SelfDiagnosisContentInfo> {

	public SelfDiagnosisContentAdapter(Context context, List<SelfDiagnosisContentInfo> list) {
		super(context, list);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.list_self_diagnosis_item, null);
		}
		TextView diagnosisquestion = ViewHolder.findViewCached(convertView, R.id.diagnosisquestion_tv);
		LinearLayout diagnosisanswerslayout = ViewHolder.findViewCached(convertView, R.id.diagnosisanswerslayout);

		SelfDiagnosisContentInfo diagnosisQuestionInfo = getItems().get(position);
		diagnosisquestion.setText(diagnosisQuestionInfo.getQuestion());

		// Ceiling division by two: 5 answers give (5-1)/2+1 = 3 rows and 4 give 2; an empty list
		// still gives one row, because -1/2 truncates to 0 in Java.
		int rows = (diagnosisQuestionInfo.getAnswers().size() - 1) / 2 + 1;// 获取行数

		// Rebuilding from scratch keeps a recycled row from showing answer rows that belong to
		// another question.
		diagnosisanswerslayout.removeAllViews();// 首先清空父容器
		for (int i = 0; i < rows; i++) {
			View rowView = createRow(i, position);
			diagnosisanswerslayout.addView(rowView, i);
		}
		return convertView;
	}
	
	/**
	 * Row number row covers the answers at 2*row and 2*row+1, so row 1 shows answers 2 and 3;
	 * position picks the question whose answers are read.
	 */
	private View createRow(final int row, int position) {
		// 填充一行的布局
		View rowView = inflater.inflate(R.layout.row_vertical, null);
		// 获取其中的子布局的对象
		final LinearLayout diagnosislayout1 = (LinearLayout) rowView.findViewById(R.id.diagnosisanswerlayout1);
		final LinearLayout diagnosislayout2 = (LinearLayout) rowView.findViewById(R.id.diagnosisanswerlayout2);
		final ImageView checkedimg1 = (ImageView) rowView.findViewById(R.id.checkedimg1_iv);
		final ImageView checkedimg2 = (ImageView) rowView.findViewById(R.id.checkedimg2_iv);
		final TextView diagnosisanswer1 = (TextView) rowView.findViewById(R.id.diagnosisanswer1_tv);
		final TextView diagnosisanswer2 = (TextView) rowView.findViewById(R.id.diagnosisanswer2_tv);

		// 获取该问题的答案列表
		final List<SelfDiagnosisAnswerInfo> diagnosisAnswerInfos = getItems().get(position).getAnswers();

		// The first cell is filled only when answer 2*row exists; for the last row of an odd count
		// the second cell is left untouched.
		if (row * 2 < diagnosisAnswerInfos.size()) {// 如果该数据项存在，则将其显示到布局中
			diagnosislayout1.setVisibility(View.VISIBLE);
			final SelfDiagnosisAnswerInfo diagnosisAnswerInfo1 = diagnosisAnswerInfos.get(row * 2);
			diagnosisanswer1.setText(diagnosisAnswerInfo1.getAnswer());
			if (diagnosisAnswerInfo1.getIsChecked() == 1) {// 红色
				checkedimg1.setImageResource(R.drawable.answer_selected_icon);
				diagnosisanswer1.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				checkedimg1.setImageResource(R.drawable.answer_normal_icon);
				diagnosisanswer1.setTextColor(context.getResources().getColor(R.color.text_color));
			}
			// The listener captures this answer object and its views, so a click flips isChecked
			// and repaints the cell directly, without notifyDataSetChanged.
			diagnosislayout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (diagnosisAnswerInfo1.getIsChecked() == 1) {
						diagnosisAnswerInfo1.setIsChecked(0);
						checkedimg1.setImageResource(R.drawable.answer_normal_icon);
						diagnosisanswer1.setTextColor(context.getResources().getColor(R.color.text_color));
					} else {
						diagnosisAnswerInfo1.setIsChecked(1);
						checkedimg1.setImageResource(R.drawable.answer_selected_icon);
						diagnosisanswer1.setTextColor(context.getResources().getColor(R.color.red));
					}
					diagnosisAnswerInfos.set(row * 2, diagnosisAnswerInfo1);
				}
			});
		}

		// The second cell works like the first for answer 2*row+1, with its own listener toggling
		// that answer.
		if ((row * 2 + 1) < diagnosisAnswerInfos.size()) {// 如果该数据项存在，则将其显示到布局中
			diagnosislayout2.setVisibility(View.VISIBLE);
			final SelfDiagnosisAnswerInfo diagnosisAnswerInfo2 = diagnosisAnswerInfos.get(row * 2 + 1);
			diagnosisanswer2.setText(diagnosisAnswerInfo2.getAnswer());
			if (diagnosisAnswerInfo2.getIsChecked() == 1) {
				checkedimg2.setImageResource(R.drawable.answer_selected_icon);
				diagnosisanswer2.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				checkedimg2.setImageResource(R.drawable.answer_normal_icon);
				diagnosisanswer2.setTextColor(context.getResources().getColor(R.color.text_color));
			}

			diagnosislayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (diagnosisAnswerInfo2.getIsChecked() == 1) {
						diagnosisAnswerInfo2.setIsChecked(0);
						checkedimg2.setImageResource(R.drawable.answer_normal_icon);
						diagnosisanswer2.setTextColor(context.getResources().getColor(R.color.text_color));
					} else {
						diagnosisAnswerInfo2.setIsChecked(1);
						checkedimg2.setImageResource(R.drawable.answer_selected_icon);
						diagnosisanswer2.setTextColor(context.getResources().getColor(R.color.red));
					}
					diagnosisAnswerInfos.set(row * 2 + 1, diagnosisAnswerInfo2);
				}
			});
		}
		return rowView;
	}
}
