/*
 * Wraps a full-width, focusable PopupWindow. Every button click goes to one listener, and so does
 * a dismissal with no click before it. The answered flag keeps a dismissal that follows a click,
 * such as the listener closing the popup, from also being reported as cancel.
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
 * 底部弹出的选图方式：相册、拍照、取消，点哪个都把那个按钮交给监听者。
 * 点外面或返回键关掉时按取消处理，这样等着回答的一方总会收到回答。
 * 弹窗包在里面而不是继承PopupWindow：调用处传的是findViewById的结果，
 * 而PopupWindow另有一个参数为IBinder的showAtLocation，继承时这样的调用会有歧义。
 */
public class BottomSheetDialog implements View.OnClickListener, PopupWindow.OnDismissListener {

    private final PopupWindow window;
    private final View.OnClickListener listener;
    private final View cancel;
    /**
     * Set by the first click. Once set, onDismiss no longer synthesizes a cancel click, and
     * nothing here clears it again.
     */
    private boolean answered;

    public BottomSheetDialog(Activity activity, View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_bottom_sheet, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        view.findViewById(R.id.item_popupwindows_photo).setOnClickListener(this);
        view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
        cancel = view.findViewById(R.id.item_popupwindows_cancel);
        cancel.setOnClickListener(this);
        // A background makes touches outside the popup and the back key dismiss it, and that
        // dismissal goes through onDismiss below.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(this);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }

    @Override
    public void onClick(View v) {
        answered = true;
        listener.onClick(v);
    }

    @Override
    public void onDismiss() {
        if (!answered) {
            // Passes the real cancel view, so the listener can tell this case apart by id just as
            // it would for a tap on cancel.
            onClick(cancel);
        }
    }
}
