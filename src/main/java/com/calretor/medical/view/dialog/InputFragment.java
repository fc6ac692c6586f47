/*
 * A DialogFragment that keeps the title, text and listener given to setData and builds a new
 * AlertDialog around an EditText whenever the dialog is created. setData has to be called before
 * showing, because onCreateDialog only reads those fields.
 */
package com.calretor.medical.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.calretor.medical.R;

/**
 * 单行输入对话框：标题、初始文字，确定时把输入交给监听器
 */
public class InputFragment extends DialogFragment {

    public interface OnInputListener {
        void onConfirm(String content);
    }

    private String title;
    private String text;
    private OnInputListener listener;

    public void setData(Context context, String title, String text, OnInputListener listener) {
        this.title = title;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText edit = new EditText(getActivity());
        edit.setText(text);
        // Puts the cursor after the existing text. With null text the field is empty and the
        // cursor sits at 0.
        edit.setSelection(edit.length());
        return new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setView(edit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null-checked because setData may not have run. The cancel button has no
                        // listener, so it only closes the dialog.
                        if (listener != null) {
                            // Reads the field when the button is tapped, so any edits the user
                            // made are included.
                            listener.onConfirm(edit.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
