/*
 * A two-wheel year and month picker covering the hundred years before the current one up to it.
 * Confirm reports the wheel values, with month counted from 1.
 */
package com.calretor.medical.view.wheel;

import android.app.Activity;

import java.util.Calendar;

/**
 * 年、月选择弹窗（指标的起止月份）
 */
public class DatePickerPopup extends WheelPopup {

    public interface DatePickListener {
        void onDatePicked(int year, int month);
    }

    private final DatePickListener listener;

    public DatePickerPopup(Activity activity, String title, DatePickListener listener) {
        super(activity, title, 2);
        this.listener = listener;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        initDate(year - 100, year);
    }

    /** 0/0 表示未选，选当前月 */
    public void setSelectedDate(int year, int month) {
        // Day 1 is only a placeholder, since selectDate ignores the day when there are two wheels.
        // A year of 0 selects the current year and month.
        selectDate(year, month, 1);
    }

    @Override
    protected void onConfirm() {
        listener.onDatePicked(wheels[0].getValue(), wheels[1].getValue());
    }
}
