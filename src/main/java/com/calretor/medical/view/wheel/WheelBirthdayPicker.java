/*
 * A birthday picker with year, month and day wheels spanning from 120 years before the current
 * year up to it. Confirm reports the three wheel values.
 */
package com.calretor.medical.view.wheel;

import android.app.Activity;

import com.calretor.medical.R;

import java.util.Calendar;

/**
 * 出生日期选择弹窗（家庭成员）
 */
public class WheelBirthdayPicker extends WheelPopup {

    public interface OnBirthdaySelectedListener {
        void onBirthdaySelected(int year, int month, int day);
    }

    private final OnBirthdaySelectedListener listener;

    public WheelBirthdayPicker(Activity activity, OnBirthdaySelectedListener listener) {
        super(activity, activity.getString(R.string.wheel_birthday_title), 3);
        this.listener = listener;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        initDate(year - 120, year);
    }

    /** 月从1起；0 表示未设，选今天 */
    public void setSelectedDate(int year, int month, int day) {
        // The day is set after the day wheel has been resized for the chosen month, so 31 in
        // February lands on 28 or 29.
        selectDate(year, month, day);
    }

    @Override
    protected void onConfirm() {
        listener.onBirthdaySelected(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
    }
}
