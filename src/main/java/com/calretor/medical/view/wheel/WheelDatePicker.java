/*
 * A year, month and day picker whose year range comes from the caller rather than from the current
 * year. Confirm reports the wheel values.
 */
package com.calretor.medical.view.wheel;

import android.app.Activity;

/**
 * 年份在 startYear..endYear 之间的年月日选择弹窗（预产期、孩子生日）
 */
public class WheelDatePicker extends WheelPopup {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private final OnDateSelectedListener listener;

    public WheelDatePicker(Activity activity, int startYear, int endYear, String title, OnDateSelectedListener listener) {
        super(activity, title, 3);
        this.listener = listener;
        // startYear must not exceed endYear, because they become the year wheel's min and max.
        initDate(startYear, endYear);
    }

    /** 月从1起；0 表示未设，选今天 */
    public void setSelectedDate(int year, int month, int day) {
        // If today's year lies outside startYear..endYear, it is clamped to the nearer end.
        selectDate(year, month, day);
    }

    @Override
    protected void onConfirm() {
        listener.onDateSelected(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
    }
}
