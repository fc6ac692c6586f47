/*
 * Drives one phone-plus-SMS-code form whose submit action depends on the Intent_registerType
 * extra: 0 calls register, 1 calls getUserPassword and 2 calls bindMobile, and findById sets a
 * matching title and hint. onCreate must run findById before onClickListener, because the
 * listeners attach to the views and countdown helper that findById looks up. The click handlers
 * write the phone, code and pwd fields, and the request methods then read them, so every request
 * uses the values captured at the last click. Each request callback parses a JSON reply with code
 * and des, shows des as a toast, and treats a code above zero as success.
 */
package com.calretor.medical.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.request.base.Request;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.bean.UserInfo;
import com.calretor.medical.openudid.UdidManager;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.CountdownHelper;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.PasswordUtil;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Passed to CountdownHelper.start after a code request succeeds; each tick then shows the
     * remaining value in brackets on tvPhoneCode.
     */
    private static long COUNTDOWN_TIME = 60;
    private EditText edtPhone;
    private EditText edtCode;
    private EditText edtPwd;
    private TextView tvPhoneCode;
    private Button btnRegister;
    private CountdownHelper mSmsCountdown;

    /**
     * Read once in onCreate, default 0. It decides the title, the hint, the otype sent with the
     * SMS request and which request the submit button makes. Any other value leaves the layout
     * text unchanged and makes the submit button do nothing after validation.
     */
    private int registerType;

    /**
     * Phone with spaces removed, SMS code and raw password; the click handlers set them just
     * before the request methods read them.
     */
    private String phone = "";
    private String code = "";
    private String pwd = "";

    /**
     * Shared by the three submit requests: each onStart stores its dialog here and the matching
     * onResult dismisses it.
     */
    private ProgressDialog pDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        registerType = getIntent().getIntExtra("Intent_registerType", 0);

        findById();
        onClickListener();
    }

    /**
     * 通过请求获取验证码
     */
    private void getCodeByNetwork() {


        // Sends the phone, the device id and the server time, plus a token built from those same
        // three values.
        Long time = AppUtils.getServerTimeMillis();
        Map<String, String> mapForJson = new HashMap<>();
        String imei = UdidManager.getUdid();
        mapForJson.put("timestamp", "" + time);
        mapForJson.put("phone", phone);
        mapForJson.put("imei", imei);
        mapForJson.put("token", TokenUtil.getPhoneCodeToken(phone, time, UdidManager.getUdid()));
        // Type 2 asks for the code with otype 0, the same as type 0; types 0 and 1 send their own
        // number.
        if(registerType==2){
            mapForJson.put("otype", "0");
        }else {
            mapForJson.put("otype", "" + registerType);
        }


        // Disabled before sending so a second tap cannot start another request. A failed reply
        // below enables it again; after a success, the countdown's onFinish does.
        tvPhoneCode.setEnabled(false);
        HttpClient.requestWithBaseUrl(mContext, "XMSetMobileCode.ashx", mapForJson, new HttpCallback() {
            @Override
            public void onResult(String responseString) {
                String message = "";
                // This local code shadows the SMS code field, so the reply never changes the value
                // later sent with a submit. It stays -999 if the reply is not JSON. optInt
                // defaults it to 1 when the key is missing, which counts as success.
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    code = jsonObject.optInt("code", 1);
                    message = jsonObject.optString("des");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!"".equals(message)) {
                    ToastUtils.show(message);
                }

                // Only a positive code starts the countdown; zero, a negative code or -999
                // re-enables the button at once. Unlike the submit requests, this callback shows
                // no network toast.
                if (code > 0) {
                    mSmsCountdown.start(COUNTDOWN_TIME);
                }else {
                    tvPhoneCode.setEnabled(true);
                }
            }

        });
    }

    private void findById() {
        // The countdown listener is attached later in onClickListener and cleared in onDestroy.
        mSmsCountdown = CountdownHelper.getInstance();

        toolbar_iv_left.setVisibility(View.VISIBLE);

        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtCode = (EditText) findViewById(R.id.edtCode);
        edtPwd = (EditText) findViewById(R.id.edtPwd);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        tvPhoneCode = (TextView) findViewById(R.id.tvPhoneCode);

        if (registerType == 1) {
            edtPwd.setHint(R.string.activity_register_hint_resetpwd);
            toolbar_title.setText(R.string.activity_resetpasswrod_title);
        } else if (registerType == 0) {
            edtPwd.setHint(R.string.activity_register_hint_password);
            toolbar_title.setText(R.string.activity_register_title);
        } else if (registerType == 2) {
            edtPwd.setHint(R.string.activity_register_hint_password);
            toolbar_title.setText(R.string.markermobile);
        }

    }


    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a back key-down event and hands it to onKeyDown, so the toolbar arrow
                // takes the same path as the hardware back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);

            }
        });

        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count == 1 means one character was typed, and the text is grouped 3-4-4. Typing
                // the fourth digit of 1381 gives "138 1" with the cursor at 5, and typing the
                // ninth character of "138 12345" gives "138 1234 5" with the cursor at 10. setText
                // fires this watcher again with count equal to the new length (5 or 10), so
                // neither branch repeats. Pasting several characters at once is not reformatted.
                if (count == 1) {
                    if (charSequence.length() == 4) {
                        edtPhone.setText(charSequence.subSequence(0, 3) + " " + charSequence.charAt(3));
                        edtPhone.setSelection(5);
                    }
                    if (charSequence.length() == 9) {
                        edtPhone.setText(charSequence.subSequence(0, 8) + " " + charSequence.charAt(8));
                        edtPhone.setSelection(10);
                    }
                } else if (count == 0) {
                    // A deletion that leaves a trailing space at 4 or 9 characters removes it as
                    // well. "138 " becomes "138" and "138 1234 " becomes "138 1234".
                    if (charSequence.length() == 4 && charSequence.charAt(3) == ' ') {
                        edtPhone.setText(charSequence.subSequence(0, charSequence.length() - 1));
                        edtPhone.setSelection(3);
                    }

                    if (charSequence.length() == 9 && charSequence.charAt(8) == ' ') {
                        edtPhone.setText(charSequence.subSequence(0, charSequence.length() - 1));
                        edtPhone.setSelection(8);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the spaces added by the formatter, so "138 1234 5678" is sent as
                // 13812345678.
                phone = edtPhone.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(phone.trim())) {
                    ToastUtils.show( R.string.input_phone);
                    return;
                }
                // Focus moves to the code box before the request starts, so it is ready when the
                // code arrives.
                edtCode.requestFocus();
                AppUtils.showKeyboardDelayed(edtCode);
                getCodeByNetwork();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = edtPhone.getText().toString().replace(" ", "");

                // The checks run in the order phone, code, password, password length, and stop at
                // the first failure with its own toast.
                if (TextUtils.isEmpty(phone.trim())) {
                    ToastUtils.show( R.string.input_phone);
                    return;
                }


                code = edtCode.getText().toString();
                if (TextUtils.isEmpty(code.trim())) {
                    ToastUtils.show( R.string.input_phonecode);
                    return;
                }

                pwd = edtPwd.getText().toString();


                if (TextUtils.isEmpty(pwd.trim())) {
                    ToastUtils.show( R.string.input_password);
                    return;
                }

                // The length check uses the trimmed password, so "  12345 " counts as 5 and is
                // rejected, while the value encrypted and sent later is the untrimmed pwd.
                if (pwd.trim().length() < 6) {
                    ToastUtils.show( R.string.password_short_number);
                    return;
                }
                if (registerType == 0) {
                    register();
                } else if (registerType == 1) {
                    getUserPassword();
                }else if(registerType==2){
                    bindMobile();
                }
            }
        });

        mSmsCountdown.setListener(new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Posted to the UI thread so the text and enabled state change there whichever
                // thread the helper calls back on. Each tick also disables the button again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvPhoneCode.setText(getResources().getString(R.string.get_phone_code) + "(" + millisUntilFinished + ")");
                        tvPhoneCode.setEnabled(false);
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvPhoneCode.setText(getResources().getString(R.string.get_phone_code));
                        tvPhoneCode.setEnabled(true);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener set in onClickListener so later ticks no longer reach this destroyed
        // screen's views.
        mSmsCountdown.setListener(null);
    }

    /**
     * 绑定手机号码
     */
    private void bindMobile() {
        Long time = AppUtils.getServerTimeMillis();
        Map<String, String> mapForJson = new HashMap<>();
        String imei = UdidManager.getUdid();

        mapForJson.put("timestamp", "" + time);
        mapForJson.put("phone", phone);
        mapForJson.put("imei", imei);
        // Unlike register, this request also sends the inherited mUserId as userid.
        mapForJson.put("userid", "" + mUserId);
        // The token is built from 0, the time, the phone and the device id, the same inputs as in
        // register; the code and the encrypted password travel beside it.
        mapForJson.put("token", TokenUtil.getToken(0, time, phone, imei));

        mapForJson.put("code", code);
        mapForJson.put("pwd", PasswordUtil.encrypt(pwd));

        HttpClient.requestWithBaseUrl(mContext, "XMBindMobile.ashx", mapForJson, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
                pDialog = AppUtils.showProgressDialogWithMessage(mContext, mContext.getResources().getString(R.string.progress_message_loading), false);
            }

            @Override
            public void onResult(String responseString) {

                // Dismissal sits in its own try, so a failure there still lets the reply be
                // parsed.
                try {
                    AppUtils.dismissDialogIfAlive(pDialog, RegisterActivity.this);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }

                String message = "";
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    code = jsonObject.optInt("code", 1);
                    message = jsonObject.optString("des");
                    // On success the Safe preference is set to 0 with commit, which writes
                    // synchronously before finish closes the screen.
                    if (code > 0) {

                        mPreferences_userinfo.edit().putInt("Safe", 0).commit();
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }

                // -999 survives only when the reply could not be parsed as JSON, and that case is
                // reported as no network.
                if (code == -999) {
                    ToastUtils.show(R.string.have_not_net);
                }
            }


        });
    }

    /**
     * 重置密码
     */
    private void getUserPassword() {
        Long time = AppUtils.getServerTimeMillis();
        Map<String, String> mapForJson = new HashMap<>();
        UdidManager.getUdid();

        mapForJson.put("timestamp", "" + time);
        mapForJson.put("phone", phone);
        // Here the token also covers the SMS code and the encrypted password, and no imei field is
        // sent.
        mapForJson.put("token", TokenUtil.getToken(0, time, phone, code, PasswordUtil.encrypt(pwd)));
        mapForJson.put("code", code);

        mapForJson.put("pwd", PasswordUtil.encrypt(pwd));

        HttpClient.requestWithBaseUrl(mContext, "XMUserPwdGet.ashx", mapForJson, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
                pDialog = AppUtils.showProgressDialogWithMessage(mContext, getResources().getString(R.string.progress_message_loading), false);

            }

            @Override
            public void onResult(String responseString) {

                try {
                    AppUtils.dismissDialogIfAlive(pDialog, RegisterActivity.this);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }

                String message = "";
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    code = jsonObject.optInt("code", 1);
                    message = jsonObject.optString("des");
                    // Success only closes the screen; the toast below still shows des, because
                    // finish does not return early.
                    if (code > 0) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }

                if (code == -999) {
                    ToastUtils.show(R.string.have_not_net);
                }
            }


        });
    }


    private void register() {
        Long time = AppUtils.getServerTimeMillis();
        Map<String, String> mapForJson = new HashMap<>();
        String imei = UdidManager.getUdid();
        mapForJson.put("timestamp", "" + time);
        mapForJson.put("phone", phone);
        mapForJson.put("imei", imei);
        mapForJson.put("token", TokenUtil.getToken(0, time, phone, imei));
        mapForJson.put("code", code);
        mapForJson.put("pwd", PasswordUtil.encrypt(pwd));


        HttpClient.requestWithBaseUrl(mContext, "XMRegister.ashx", mapForJson, new HttpCallback() {

            @Override
            public void onStart(Request request) {
                super.onStart(request);
                pDialog = AppUtils.showProgressDialogWithMessage(mContext, mContext.getResources().getString(R.string.progress_message_register), false);
            }

            @Override
            public void onResult(String responseString) {

                try {
                    AppUtils.dismissDialogIfAlive(pDialog, RegisterActivity.this);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }

                String message = "";
                int errorCode = -999;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    errorCode = jsonObject.optInt("code", 1);
                    message = jsonObject.optString("des");
                    // On success the result object becomes the saved user and mUserId takes its
                    // id. The caller then gets RESULT_OK before MainActivity starts and this
                    // screen finishes. The broadcast after finish still runs, because finish only
                    // schedules the close. Any exception in these steps is caught below, so des
                    // and the -999 check still run; the steps before the one that threw stay done.
                    if (errorCode > 0) {

                        UserInfo userInfo = JSON.parseObject(jsonObject.optString("result"), UserInfo.class);
                        AppUtils.saveUserInfo(mContext, userInfo);

                        mUserId = userInfo.getUserID();


                        getUpdateState("1");

                        setResult(RESULT_OK);
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();

                        //发送登录成功广播。
                        Intent intentbro = new Intent("com.calretor.medical.login");
                        sendBroadcast(intentbro);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.show(message);
                }

                if (errorCode == -999) {
                    ToastUtils.show(R.string.have_not_net);
                }
            }

        });
    }

}
