/*
 * Lists symptom categories, each with an image and its symptoms laid out two per row. Every
 * getItemView clears and rebuilds that category's rows with createSymptomRow. Tapping a symptom
 * starts SelfDiagnosisActivity for a result with request code 115. The intent carries the memberId
 * given through setMemberId, plus the symptom's id and name.
 */
package com.calretor.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calretor.medical.R;
import com.calretor.medical.activity.SelfDiagnosisActivity;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;
import com.calretor.medical.bean.SymptomContentInfo;
import com.calretor.medical.bean.SymptomInfo;

import java.util.List;

/**
 * $症状列表适配器$
 */

public class SymptomAdapter extends BaseListAdapter<SymptomContentInfo>{
    /**
     * Read when a symptom is tapped, so a click sends the value set most recently.
     */
    private int memberId;

    public SymptomAdapter(Context context, List<SymptomContentInfo> items) {
        super(context, items);
    }


    // 生成一行，每行最多显示两个症状
    private View createSymptomRow(int i ,int arrPosition){
        View rowView = inflater.inflate(R.layout.item_symptom_child,null);

        LinearLayout row1 ,row2;

        row1 = (LinearLayout) rowView.findViewById(R.id.item_symptom_child_row1);
        row2 = (LinearLayout) rowView.findViewById(R.id.item_symptom_child_row2);
        TextView text1 = (TextView) rowView.findViewById(R.id.item_symptom_child_row1_text);
        TextView text2 = (TextView) rowView.findViewById(R.id.item_symptom_child_row2_text);

        List<SymptomInfo> symptoms = getItems().get(arrPosition).getSymptoms();

        // Guards the left cell; it is only false when the category has no symptoms.
        if(i*2 <symptoms.size()){
            final SymptomInfo symptom = symptoms.get(i*2);
            text1.setText(symptom.getSymptom());
            row1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelfDiagnosisActivity.class);
                    intent.putExtra("Intent_memerid", memberId);
                    intent.putExtra("Intent_symptomid",symptom.getSymptomID());
                    intent.putExtra("Intent_symptomnamw",symptom.getSymptom());
                    ((Activity)context).startActivityForResult(intent, 115);
                }
            });

        }
        int index = i*2 + 1;
        if(index < symptoms.size()){
            // The right cell gets the column background only when it holds a symptom; otherwise it
            // is painted white, so an odd count ends with a blank cell.
            row2.setBackgroundResource(R.drawable.item_child_column);
            final SymptomInfo symptom = symptoms.get(index);
            text2.setText(symptom.getSymptom());
            row2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelfDiagnosisActivity.class);
                    intent.putExtra("Intent_memerid",memberId);
                    intent.putExtra("Intent_symptomid",symptom.getSymptomID());
                    intent.putExtra("Intent_symptomnamw",symptom.getSymptom());
                    ((Activity)context).startActivityForResult(intent, 115);
                }
            });
        } else{
            row2.setBackgroundResource(R.color.white);
        }

        return rowView;
    }

    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_symptom, null);
        }

        ImageView symptomImg = ViewHolder.findViewCached(view,R.id.item_symptom_img);
        LinearLayout symptomContainer = ViewHolder.findViewCached(view,R.id.item_symptom_container);
        SymptomContentInfo content = getItems().get(i);

        // Loads the category image as a bitmap, caches the source on disk, center-crops it and
        // skips the fade animation.
        Glide.with(context).load(content.getPic()).asBitmap().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).centerCrop().dontAnimate().into(symptomImg);

        // Rounds up size/2. For example, 5 symptoms give 4/2+1 = 3 rows and 4 give 3/2+1 = 2. With
        // 0 symptoms, Java's -1/2 is 0, which still gives one empty row.
        int length = (content.getSymptoms().size() - 1) / 2 + 1;

        // A recycled view still holds the previous category's rows, so they are removed before the
        // new ones are added.
        symptomContainer.removeAllViews();

        for (int j = 0; j < length; j++) {
            symptomContainer.addView(createSymptomRow(j, i), j);
        }

        return view;
    }

    public void setMemberId(int mId){
        this.memberId = mId;
    }
}
