/*
 * A bottom popup menu built from a layout whose direct children are the menu items. Every child
 * gets the caller's listener, and then the cancel item's listener is replaced by one that only
 * dismisses. The public constructor hides the delete and preview items by its flags. Subclasses
 * pass their own layout and hide items with showItem.
 */
package com.calretor.medical.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calretor.medical.R;

/**
 * 家庭成员操作底部菜单：删除（不是本人时）、编辑、查看头像（有头像时），取消关闭菜单
 */
public class ToggleSheetDialog extends PopupWindow {

    public ToggleSheetDialog(Activity activity, boolean notSelf, boolean hasFace, View.OnClickListener listener) {
        this(activity, R.layout.dialog_toggle_sheet, listener);
        showItem(R.id.tv_del, notSelf);
        showItem(R.id.tv_preview_img, hasFace);
    }

    /**
     * 布局中除取消外的每一项都交给listener
     */
    protected ToggleSheetDialog(Activity activity, int layout, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Assumes the layout root is a ViewGroup. Only its direct children get the listener, not
        // views nested inside a row.
        ViewGroup items = (ViewGroup) getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setOnClickListener(listener);
        }
        // Set after the loop so it overrides the caller's listener on cancel. Every layout passed
        // in has to contain sheet_cancel.
        items.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void showItem(int id, boolean visible) {
        // GONE takes the row out of the layout, so hidden items leave no gap.
        getContentView().findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
