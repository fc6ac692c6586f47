/*
 * A base popup that inflates a shared layout and fills its row with count equally wide
 * NumberPickers. Cancel dismisses, and confirm dismisses and then calls the subclass's onConfirm.
 * Date subclasses call initDate once in their constructor and later selectDate. With three wheels,
 * the day wheel's maximum is recomputed whenever the year or month changes. Wheel values are read
 * only when confirm is tapped.
 */
package com.calretor.medical.view.wheel;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calretor.medical.R;

import java.util.Calendar;

/**
 * 滚轮选择弹窗的共用部分：标题、取消/确定和一排滚轮（平台的NumberPicker）。
 * 日期类的选择器用年、月、日三个滚轮（或年、月两个），日的上限随年月变化。
 */
abstract class WheelPopup extends PopupWindow {

    /**
     * For date pickers, index 0 is the year, 1 the month and 2 the day. Single-column pickers hold
     * a list index at index 0.
     */
    protected final NumberPicker[] wheels;

    WheelPopup(Activity activity, CharSequence title, int count) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_wheel, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.wheel_title)).setText(title);
        LinearLayout row = (LinearLayout) view.findViewById(R.id.wheel_row);
        wheels = new NumberPicker[count];
        for (int i = 0; i < count; i++) {
            wheels[i] = new NumberPicker(activity);
            // Keeps the picker's inner text field from taking focus, so it cannot be typed into.
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Width 0 with weight 1 splits the row equally among the wheels.
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        view.findViewById(R.id.wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.wheel_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onConfirm();
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /** 点确定后把滚轮上的值交给监听者 */
    protected abstract void onConfirm();

    /** 年（startYear..endYear）、月，三个滚轮时还有日 */
    protected void initDate(int startYear, int endYear) {
        setRange(wheels[0], startYear, endYear);
        setRange(wheels[1], 1, 12);
        // Two-wheel pickers have no day wheel, so they need no change listener.
        if (wheels.length > 2) {
            NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fitDays();
                }
            };
            wheels[0].setOnValueChangedListener(listener);
            wheels[1].setOnValueChangedListener(listener);
            // Sets the first day range for the wheels' starting year and month.
            fitDays();
        }
    }

    /** 日的上限为所选年月的天数 */
    private void fitDays() {
        Calendar c = Calendar.getInstance();
        // clear removes the current time so only the fields set below count. Calendar months start
        // at 0, hence the -1.
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        // Month 2 gives 29 in a leap year and 28 otherwise. NumberPicker pulls the current day
        // down when the max shrinks below it.
        setRange(wheels[2], 1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 选中年月日（月从1起）；年为0时选今天 */
    protected void selectDate(int year, int month, int day) {
        // Year 0 marks an unset date, and any month and day passed with it are ignored.
        if (year == 0) {
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
        }
        select(wheels[0], year);
        select(wheels[1], month);
        if (wheels.length > 2) {
            // The day range has to match the new year and month before the day is set, or a valid
            // 31 could be clamped by the old range.
            fitDays();
            select(wheels[2], day);
        }
    }

    static void setRange(NumberPicker wheel, int min, int max) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        // Set after both bounds, because NumberPicker can recompute wrapping when its bounds
        // change.
        wheel.setWrapSelectorWheel(false);
    }

    static void select(NumberPicker wheel, int value) {
        // Clamps into the wheel's range, so with days 1..30, 31 becomes 30 and 0 becomes 1.
        wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), value)));
    }
}
