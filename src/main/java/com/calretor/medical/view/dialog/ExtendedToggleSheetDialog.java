/*
 * Reuses ToggleSheetDialog's wiring with a larger layout, then shows or hides the show and delete
 * items by the two flags. Every visible item except cancel reports to the listener.
 */
package com.calretor.medical.view.dialog;

import android.app.Activity;
import android.view.View;

import com.calretor.medical.R;

/**
 * 头像底部菜单：相册、拍照，已选图片时还有查看和删除
 */
public class ExtendedToggleSheetDialog extends ToggleSheetDialog {

    public ExtendedToggleSheetDialog(Activity activity, boolean canShow, boolean canDelete, View.OnClickListener listener) {
        super(activity, R.layout.dialog_extended_toggle_sheet, listener);
        showItem(R.id.dialog_show_pic_button, canShow);
        showItem(R.id.dialog_delete_pic_button, canDelete);
    }
}
