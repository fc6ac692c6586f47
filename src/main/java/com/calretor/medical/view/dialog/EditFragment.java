/*
 * An input dialog preset with the message-board title string. The listener subtype only narrows
 * what callers pass in.
 */
package com.calretor.medical.view.dialog;

import android.content.Context;

import com.calretor.medical.R;

/**
 * 写留言的输入对话框
 */
public class EditFragment extends InputFragment {

    public interface OnEditListener extends OnInputListener {
    }

    public void setData(Context context, String text, OnEditListener listener) {
        setData(context, context.getString(R.string.msgboard_write), text, listener);
    }
}
