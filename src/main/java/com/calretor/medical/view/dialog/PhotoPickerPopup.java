/*
 * A full-width popup with camera and album buttons that both use the caller's listener, which
 * tells them apart by view id. No button here closes the popup, so the listener has to dismiss it.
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
 * 添加图片的底部弹窗：拍照 / 从相册选择，两个按钮的点击交给调用者（按id区分）
 */
public class PhotoPickerPopup extends PopupWindow {

    public PhotoPickerPopup(Activity activity, View.OnClickListener listener) {
        // Width matches the parent and height wraps the layout. The last argument makes the popup
        // focusable so it receives the back key.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_photo_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.cameraButton).setOnClickListener(listener);
        getContentView().findViewById(R.id.albumButton).setOnClickListener(listener);
        // a background lets a touch outside or the back key close the popup
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
