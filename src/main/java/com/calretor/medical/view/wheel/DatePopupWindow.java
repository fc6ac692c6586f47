/*
 * A year, month and day picker whose years run from a hundred years back to the current one,
 * titled from a string resource. Confirm passes the three wheel values in order.
 */
package com.calretor.medical.view.wheel;

import android.app.Activity;

import com.calretor.medical.R;

import java.util.Calendar;

/**
 * 年月日选择弹窗（病历日期）
 */
public class DatePopupWindow extends WheelPopup {

    public interface OnDateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    private final OnDateSelectListener listener;

    public DatePopupWindow(Activity activity, OnDateSelectListener listener) {
        super(activity, activity.getString(R.string.wheel_date_title), 3);
        this.listener = listener;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        initDate(year - 100, year);
    }

    /** 月从1起 */
    public void setDate(int year, int month, int day) {
        // Values outside a wheel's range are clamped to it, and a year of 0 selects today.
        selectDate(year, month, day);
    }

    @Override
    protected void onConfirm() {
        listener.onDateSelected(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
    }
}
