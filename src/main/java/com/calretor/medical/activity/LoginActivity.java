/*
 * Logs a user in with phone and password: the click handler validates the fields, login posts them
 * with a device id and token, and a successful reply saves the user, opens the main screen,
 * finishes with RESULT_OK and broadcasts a login action. The phone field inserts spaces while
 * typing to group digits 3-4-4, and those spaces are stripped before sending. Registration opened
 * with request code 105 that returns OK also closes this screen with OK.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.bean.UserInfo;
import com.calretor.medical.openudid.DeviceIdHelper;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HashUtil;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.lzy.okgo.request.base.Request;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {
	private EditText phoneEditText;
	private EditText passwordEditText;
	private Button registerButton;
	private Button loginButton;
	private TextView registerLinkView;
	/**
	 * Captured at click time after validation and read by login, so login must run only after the
	 * click handler has set them.
	 */
	private String phone = "";
	private String password = "";
	private ProgressDialog progressDialog = null;

	private void findById() {
		toolbar_iv_left.setVisibility(View.VISIBLE);
		toolbar_title.setText(R.string.button_login);
		phoneEditText = (EditText) findViewById(R.id.et_phone);
		passwordEditText = (EditText) findViewById(R.id.et_pwd);
		registerButton = (Button) findViewById(R.id.button_register);
		loginButton = (Button) findViewById(R.id.button_login);
		registerLinkView = (TextView) findViewById(R.id.tv_register);
	}

	/**
	 * The password is sent only as its HashUtil.encrypt form, both as the pwd field and inside the
	 * token; the token uses user id 0 because no user is known yet.
	 */
	private void login() {
		Long timestamp = AppUtils.getServerTimeMillis();
		Map<String, String> map = new HashMap<>();
		String imei = DeviceIdHelper.getDeviceId();
		map.put("timestamp", timestamp + "");
		map.put("phone", phone);
		map.put("imei", imei);
		map.put("pwd", HashUtil.encrypt(password));
		map.put("token", TokenUtil.generateToken(0, timestamp, phone, HashUtil.encrypt(password)));
		HttpClient.requestWithBaseUrl(mContext, "XMVailUser.ashx", map, new HttpCallback() {
			@Override
			public void onStart(Request request) {
				super.onStart(request);
				// Shown when the request starts and dismissed at the top of onResult, before the
				// reply is parsed.
				progressDialog = AppUtils.showProgressDialog(mContext, R.string.string_wait, false);
			}

			@Override
			public void onResult(String json) {
				try {
					AppUtils.dismissDialogIfAlive(progressDialog, LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String des = "";
				int code = -999;
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A missing "code" counts as success; -999 remains only if the reply is not
					// valid JSON, which leads to the network toast.
					code = jsonObject.optInt("code", 1);
					des = jsonObject.optString("des");
					if (code > 0) {
						UserInfo user = JSON.parseObject(jsonObject.optString("result"), UserInfo.class);
						AppUtils.saveUserInfo(mContext, user);
						mUserId = user.getUserID();
						getUpdateState("2");
						// Sets OK for any caller that opened login for a result, before this
						// screen finishes.
						setResult(RESULT_OK);
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						finish();
						Intent broadcastIntent = new Intent("com.calretor.medical.login");
						sendBroadcast(broadcastIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(des)) {
					ToastUtils.show(des);
				}
				if (code == -999) {
					ToastUtils.show(R.string.net_unavailable);
				}
			}
		});
	}

	private void onClickListener() {
		toolbar_iv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count 1 means one character was typed. At length 4 a space is inserted before
				// the fourth character, so "1381" becomes "138 1" with the cursor at 5; at length
				// 9 "138 12345" becomes "138 1234 5". The setText call re-enters this method with
				// count equal to the whole new length, so neither branch repeats.
				if (count == 1) {
					if (s.length() == 4) {
						phoneEditText.setText(s.subSequence(0, 3) + " " + s.charAt(3));
						phoneEditText.setSelection(5);
					}
					if (s.length() == 9) {
						phoneEditText.setText(s.subSequence(0, 8) + " " + s.charAt(8));
						phoneEditText.setSelection(10);
					}
				} else if (count == 0) {
					// count 0 means a deletion; if it leaves a trailing separator space, the space
					// is removed too, so deleting from "138 1" yields "138 " and then "138".
					if (s.length() == 4 && s.charAt(3) == ' ') {
						phoneEditText.setText(s.subSequence(0, s.length() - 1));
						phoneEditText.setSelection(3);
					}
					if (s.length() == 9 && s.charAt(8) == ' ') {
						phoneEditText.setText(s.subSequence(0, s.length() - 1));
						phoneEditText.setSelection(8);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces added by the formatter are removed before the phone is checked or sent.
				phone = phoneEditText.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(phone.trim())) {
					ToastUtils.show(R.string.string_register_tip1);
					return;
				}
				password = passwordEditText.getText().toString();
				if (TextUtils.isEmpty(password.trim())) {
					ToastUtils.show(R.string.string_register_tip2);
					return;
				}
				login();
			}
		});
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegisterActivity.class);
				// Request code 105 is matched in onActivityResult so a successful registration
				// also closes this screen.
				startActivityForResult(intent, 105);
			}
		});
		registerLinkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegisterActivity.class);
				// Opens registration with type 1 and does not wait for a result, so its outcome
				// does not close this screen.
				intent.putExtra("Intent_registerType", 1);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 105) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findById();
		onClickListener();
	}
}
