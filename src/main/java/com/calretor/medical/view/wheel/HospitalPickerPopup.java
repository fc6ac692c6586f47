/*
 * One text wheel whose values are indices into items and are shown through setDisplayedValues.
 * Confirm maps the selected index back to its string and reports it through onHospitalPicked,
 * whose default forwards to onPicked.
 */
package com.calretor.medical.view.wheel;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

/**
 * 单列文字的滚轮选择弹窗（医院、身高、体重）
 */
public class HospitalPickerPopup extends WheelPopup {

    /** 选中的文字；实现其中一个方法即可 */
    public interface HospitalPickListener {
        default void onHospitalPicked(String value) {
            onPicked(value);
        }

        default void onPicked(String value) {
        }
    }

    private final String[] items;
    private final HospitalPickListener listener;

    public HospitalPickerPopup(Activity activity, String[] items, int titleRes, HospitalPickListener listener) {
        this(activity, items, activity.getString(titleRes), listener);
    }

    public HospitalPickerPopup(Activity activity, String[] items, String title, HospitalPickListener listener) {
        super(activity, title, 1);
        this.items = items;
        this.listener = listener;
        // items must not be empty, or the max of -1 would fall below the min of 0.
        setRange(wheels[0], 0, items.length - 1);
        wheels[0].setDisplayedValues(items);
    }

    /** 选中 value；没有时选文字为 defaultValue 的一项，再没有时选第一项 */
    public void setSelectedValue(String value, int defaultValue) {
        List<String> list = Arrays.asList(items);
        int index = list.indexOf(value);
        if (index < 0) {
            // The fallback compares whole strings, so defaultValue 170 matches an item "170" but
            // not "170cm".
            index = list.indexOf("" + defaultValue);
        }
        // indexOf gives -1 when neither matches, and Math.max turns that into the first item.
        wheels[0].setValue(Math.max(index, 0));
    }

    /**
     * Same as setSelectedValue under another name.
     */
    public void setSelectedItem(String value, int defaultValue) {
        setSelectedValue(value, defaultValue);
    }

    @Override
    protected void onConfirm() {
        listener.onHospitalPicked(items[wheels[0].getValue()]);
    }
}
