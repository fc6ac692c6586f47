/*
 * Hosts one text-entry screen whose mode comes from the integer extra read in onCreate. Modes 0, 1
 * and 2 show an editable form with different titles and hints, while mode 3 locks the content
 * field with account-deletion notice text. findById sets up the views for the mode, then
 * onClickListener wires the toolbar. The right button copies the fields into content and phone and
 * either submits at once or, in mode 3, asks for confirmation first. submitAdvice posts that copy
 * with a signed token, and a positive server code opens showResultDialog, which closes the screen.
 */
package com.calretor.medical.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.application.MyApplication;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.lzy.okgo.request.base.Request;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdviceActivity extends BaseActivity {

    private EditText contentEdit;
    private EditText phoneEdit;
    /**
     * Copies of the two fields taken when the right toolbar button is clicked; submitAdvice sends
     * these, not the live field text, so a confirm dialog sends what was on screen at click time.
     */
    private String content = "";
    private String phone = "";
    private int type;  // 3  注销账号
    private LinearLayout contentLayout;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_advice);
        Intent intent = getIntent();
        // A missing extra defaults to 0, the feedback mode; values other than 0 to 3 match no
        // branch in findById, leaving the layout's defaults in place.
        type = intent.getIntExtra("Intent_type", 0);
        findById();
        onClickListener();
    }

    private void findById() {
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_iv_right.setImageResource(R.mipmap.icon_route);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        contentEdit = findViewById(R.id.toolbar_et_title);
        phoneEdit = findViewById(R.id.toolbar_et_phone);
        contentLayout = findViewById(R.id.toolbar_ll_content);
        resultText = findViewById(R.id.toolbar_tv_result);
        // Modes 0, 1 and 2 start with the submit button disabled; the TextWatcher enables it once
        // the content field holds text.
        if (type == 1) {
            toolbar_title.setText(R.string.make_advice);
            toolbar_iv_right.setEnabled(false);
            contentEdit.setHint(R.string.make_advice_hint);
            contentLayout.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
        } else if (type == 2) {
            toolbar_title.setText(R.string.make_appointment);
            toolbar_iv_right.setEnabled(false);
            contentEdit.setHint(R.string.make_appointment_hint);
            contentLayout.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
        } else if (type == 0) {
            toolbar_title.setText(R.string.feedback);
            toolbar_iv_right.setEnabled(false);
            contentEdit.setHint(R.string.feedback_hint);
            contentLayout.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
        } else if (type == 3) { //注销账号
            contentLayout.setVisibility(View.GONE);
            resultText.setVisibility(View.VISIBLE);
            toolbar_iv_right.setEnabled(true);
            toolbar_title.setText(R.string.logout_account);
            contentEdit.setText(R.string.logout_account_tip);
            contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
            contentEdit.setKeyListener(null);
        }
    }

    private void onClickListener() {
        // The enabled state follows whether the content field is empty, so deleting the last
        // character disables submission again. findById runs before this watcher is attached, so
        // the mode 3 setText does not trigger it.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    toolbar_iv_right.setEnabled(true);
                } else {
                    toolbar_iv_right.setEnabled(false);
                }
            }
        });
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content = contentEdit.getText().toString();
                phone = phoneEdit.getText().toString();
                if (type == 3) {
                    showConfirmDialog();
                } else {
                    submitAdvice();
                }
            }
        });
        // 返回
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A synthetic ACTION_DOWN back event with zero repeat count is handed to
                // onKeyDown, so the toolbar arrow takes the same path as the hardware back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
    }

    private void submitAdvice() {
        // The token is derived from the user id and this server-based time, and the same timestamp
        // value is sent so the token and timestamp parameters match.
        final Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", mUserId + "");
        params.put("timestamp", timestamp + "");
        params.put("token", TokenUtil.generateToken(mUserId, timestamp));
        params.put("content", content);
        params.put("phone", phone);

        // Modes 0 and 3 post to one endpoint, modes 1 and 2 to the other.
        String url = (type == 0 || type == 3) ? "XMAddUserAdvice.ashx" : "XMAddAdvice.ashx";
        HttpClient.requestWithBaseUrl(mContext, url, params, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String result) {
                String des = "";
                // -999 remains only when parsing throws before code is assigned, such as a
                // non-JSON body; a JSON object without a code field yields 1 and is treated as
                // success.
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    code = jsonObject.optInt("code", 1);
                    des = jsonObject.optString("des");
                    // With a positive code, mode 3 always shows the fixed waiting notice. Other
                    // modes show the server's des, and show nothing and leave the screen open when
                    // des is empty.
                    if (code > 0) {
                        if (type == 3) {
                            showResultDialog(getResources().getString(R.string.logout_account_wait_tip));
                        } else {
                            if (!TextUtils.isEmpty(des)) {
                                showResultDialog(des);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Zero gives no feedback at all. For example, code -2 with a non-empty des shows
                // that des as a toast, while -999 shows the generic connection error.
                if (code < 0) {
                    if (code == -999) {
                        ToastUtils.show(R.string.err_conn);
                    } else {
                        if (!TextUtils.isEmpty(des)) {
                            ToastUtils.show(des);
                        }
                    }
                }
            }
        });
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
        // Only the positive button submits; the dialog cannot be cancelled by back or an outside
        // touch, so the user must pick one of the two buttons.
        builder.setMessage(R.string.logout_account_confirm_tip).setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        submitAdvice();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false);
        builder.create().show();
    }

    private void showResultDialog(String des) {
        // The keyboard is hidden before the modal dialog so it does not stay over the result.
        AppUtils.hideKeyboard(mContext);
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
        builder.setMessage(des).setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // In mode 3 the app session is cleared, MainActivity is finished if its
                        // static instance exists, and the login screen is launched; other modes
                        // report RESULT_OK to the caller. Either way this screen closes.
                        if (type == 3) {
                            MyApplication.getInstance().logout();
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().finish();
                            }
                            Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_OK);
                        }
                        AdviceActivity.this.finish();
                    }
                }).setCancelable(false);
        builder.create().show();
    }
}
