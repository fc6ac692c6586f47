/*
 * Shows the entry screen for an account: a tappable consent row, links to the privacy and user
 * agreement pages, and three ways in (password login, registration, WeChat login). Every way in
 * first checks the agreed flag, which is toggled by the consent row. If consent is missing, the
 * row shakes and a hint popup appears. Password login and registration run as child activities,
 * and this screen closes when either returns RESULT_OK. WeChat login registers a callback with
 * WXEntryActivity, sends an auth request, then posts the returned openid, nickname and avatar to
 * the server and opens MainActivity on success.
 */
package com.calretor.medical.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.b.b.b_2;

import com.lzy.okgo.request.base.Request;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.bean.UserInfo;
import com.calretor.medical.openudid.DeviceIdHelper;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.wxapi.WXEntryActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录注册界面
 */
public class LoginOrRegisterActivity extends BaseActivity {
    /**
     * Click target that toggles agreed; agreementText forwards its plain clicks here too.
     */
    private LinearLayout agreementLayout;   // 是否同意条款布局
    private ImageView agreementIcon;    // 是否同意条款
    /**
     * Starts false on every creation and is not restored from preferences, so the user must tick
     * the box each time this screen opens.
     */
    private boolean agreed;     // 是否已同意条款

    private IWXAPI wxApi;   // 微信API

    /**
     * Non-null only while a shake is running, and used as a guard so repeated taps do not restart
     * the animation.
     */
    private TranslateAnimation shakeAnimation;      // 摇动条款布局的动画
    /**
     * Keeps the last popup built by showAgreementTip so a second one is not built while c() on it
     * returns true.
     */
    private b_2 tipPopup;      // 提示框

    // 进度条对话框
    private ProgressDialog loginProgressDialog = null;
    /**
     * Shown after the WeChat auth request is sent and dismissed in both WeChat callbacks.
     */
    private ProgressDialog wxProgressDialog = null;

    // 界面上的控件
    private ImageView backButton;   // 返回键
    private Button registerButton;  // 注册按钮
    private Button loginButton;     // 登录按钮
    private TextView wxLoginText;     // 微信登录文字
    private TextView agreementText;   // 同意条款

    // 绑定控件
    private void findById() {
        // All of these ids must exist in activity_login_or_register, because the listeners set in
        // onClickListener dereference them without null checks.
        agreementLayout = (LinearLayout) findViewById(R.id.layout);
        agreementIcon = (ImageView) findViewById(R.id.iv_agree);
        backButton = (ImageView) findViewById(R.id.iv_back);
        registerButton = (Button) findViewById(R.id.btn_register);      // 注册按钮
        loginButton = (Button) findViewById(R.id.btn_login);        // 登录按钮
        wxLoginText = (TextView) findViewById(R.id.txt_wechat);     // 微信登录文字
        agreementText = (TextView) findViewById(R.id.txt_xieyi);    // 同意条款

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getResources().getString(R.string.tip_agree_yinsi_user));

        // 隐私协议
        ClickableSpan clickableSpan_yinsi= new ClickableSpan() {
            public void onClick(View view) {
                // 跳转到htmlActivity
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("Intent_url", "http://www.app.example/rule_ys.html");
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);//去掉下划线
                ds.setFakeBoldText(true);//加粗
                ds.setColor(mContext.getResources().getColor(R.color.base_color_blue_48));
            }
        };
        // 用户协议
        ClickableSpan clickableSpan_user= new ClickableSpan() {
            public void onClick(View view) {
                // 跳转到htmlActivity
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("Intent_url", "http://www.app.example/rule_yh.html");
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);//去掉下划线
                ds.setFakeBoldText(true);//加粗
                ds.setColor(mContext.getResources().getColor(R.color.base_color_blue_48));
            }
        };
        // Span offsets are counted from the end of the string resource: with a 30-character text,
        // the privacy link covers characters 24 to 29. Changing the resource wording moves the
        // clickable range.
        ssb.setSpan(clickableSpan_yinsi, ssb.length() - 6, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With the same 30-character text, the user-agreement link covers characters 17 to 22,
        // leaving one unlinked character before the privacy span.
        ssb.setSpan(clickableSpan_user, ssb.length() -13, ssb.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //  赋值
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method set on the line above is what lets the ClickableSpans receive taps;
        // without it the links render but do nothing.
        agreementText.setText(ssb);
    }

    /**
     * 切换是否同意条款
     */
    private void toggleAgreement(View v) {
        // Each call flips the state, so a click on the row or forwarded from the text alternates
        // between checked and unchecked icons.
        agreed = !agreed;
        if (agreed) {
            agreementIcon.setImageResource(R.drawable.ic_base_radio_checked);
        } else {
            agreementIcon.setImageResource(R.drawable.ic_base_radio_unchecked);
        }
    }

    /**
     * Reuses the row's own listener through performClick, so tapping the text toggles exactly as
     * tapping the row does.
     */
    private void clickAgreementLayout(View v) {
        agreementLayout.performClick();
    }

    /**
     * 设置监听器
     */
    private void onClickListener() {
        agreementLayout.setOnClickListener((view) -> {
            toggleAgreement(view);
        });
        agreementText.setOnClickListener((view) -> {
            clickAgreementLayout(view);
        });
        // 返回键事件监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 登录事件监听
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same consent gate guards login, register and WeChat login.
                if (!agreed) {
                    shakeAgreement();
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // Request code 113 is matched in onActivityResult to close this screen after a
                    // successful login.
                    startActivityForResult(intent, 113);
                }
            }
        });
        // 注册事件监听
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreed) {
                    shakeAgreement();
                } else {
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    // Request code 105 is the registration counterpart checked in
                    // onActivityResult.
                    startActivityForResult(intent, 105);
                }
            }
        });
        // 微信登录事件监听
        wxLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed) {
                    shakeAgreement();
                } else {
                    loginWithWeChat();
                }
            }
        });
    }

    /**
     * 使用微信登录
     */
    private void loginWithWeChat() {
        // Stops before any callback or dialog is set up, so nothing is left waiting when WeChat is
        // absent.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show(R.string.tip_wechat_not_install);
            return;
        }

        // The callback is stored on WXEntryActivity before sendReq, because the auth result comes
        // back through that activity and not through this one.
        WXEntryActivity.setLoginCallback(new WXEntryActivity.WeChatLoginCallback() {
            @Override
            public void onLoginSuccess(String... args) {
                AppUtils.dismissDialogIfAlive(wxProgressDialog, LoginOrRegisterActivity.this);
                // Relies on WXEntryActivity passing openid, nickname and avatar URL in that order;
                // fewer than three args would throw here.
                String opedid = args[0];
                String nickName = args[1];
                String avotarUrl = args[2];
                registerWeChatUser(opedid, nickName, avotarUrl);
            }

            @Override
            public void onLoginFail() {
                AppUtils.dismissDialogIfAlive(wxProgressDialog, LoginOrRegisterActivity.this);
            }

            @Override
            public Context getContext() {
                return mContext;
            }
        });
        // Resets the shared static login mode so WXEntryActivity treats this response as a plain
        // login.
        WXEntryActivity.loginType = WXEntryActivity.LOGIN_TYPE_DEFAULT;
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // snsapi_userinfo asks for profile data, which is what supplies the nickname and avatar
        // used in registerWeChatUser.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "health";
        wxApi.sendReq(req);
        wxProgressDialog = AppUtils.showProgressDialogWithMessage(mContext, mContext.getResources().getString(R.string.txt_waiting), false);
    }

    /**
     * 注册微信用户
     *
     * @param openId    微信openId
     * @param nickName  昵称
     * @param avatarUrl 头像
     */
    private void registerWeChatUser(String openId, String nickName, String avatarUrl) {
        // Server-adjusted time is used both as a parameter and inside the token, so both carry the
        // same value.
        Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> params = new HashMap<>();
        String imei = DeviceIdHelper.getDeviceId();
        // The token ties together the timestamp, openid and device id sent alongside it.
        String token = TokenUtil.generateToken(0, timestamp, openId, imei);
        params.put("timestamp", "" + timestamp);
        params.put("openid", openId);
        params.put("imei", imei);
        params.put("token", token);
        params.put("nickname", nickName);
        params.put("headimgurl", avatarUrl);
        HttpClient.requestWithBaseUrl(mContext, "XMRegisterWX.ashx", params, new HttpCallback() {
            @Override
            public void onStart(Request request) {
                super.onStart(request);
            }

            @Override
            public void onResult(String response) {
                try {
                    // Wrapped separately so a failure while dismissing cannot stop the response
                    // from being handled.
                    AppUtils.dismissDialogIfAlive(loginProgressDialog, LoginOrRegisterActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String des = "";
                // -999 survives only if the body is not valid JSON, because optInt below always
                // assigns a value once parsing succeeds.
                int code = -999;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing code field defaults to 1 and is therefore treated as success.
                    code = jsonObject.optInt("code", 1);
                    des = jsonObject.optString("des", "");
                    // For example, a code of 0 or -1 skips saving and navigation, and only the des
                    // message is shown.
                    if (code > 0) {
                        String result = jsonObject.optString("result", "");
                        UserInfo userInfo = JSON.parseObject(result, UserInfo.class);
                        AppUtils.saveUserInfo(mContext, userInfo);
                        mUserId = userInfo.getUserID();

                        // The user's action id is passed as a string to the base class update
                        // check.
                        getUpdateState("" + userInfo.getActionId());

                        // Set before finish so a caller that started this screen for a result sees
                        // success.
                        setResult(RESULT_OK);

                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                        // Sent after finish so other registered receivers learn of the login even
                        // though this activity is closing.
                        Intent loginSuccess = new Intent("com.calretor.medical.login");
                        sendBroadcast(loginSuccess);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // des is read before the success branch, so the server message is shown for both
                // success and failure codes.
                if (!TextUtils.isEmpty(des)) {
                    ToastUtils.show(des);
                }
                if (code == -999) {
                    ToastUtils.show(R.string.tip_server_error);
                }
            }
        });
    }

    /**
     * 显示协议提示
     */
    private void showAgreementTip() {
        // Avoids building a second popup while the existing one's c() reports true.
        if (null != tipPopup && tipPopup.c()) {
            return;
        }
        // The popup is attached above agreementLayout with a 7 dp offset, converted to pixels.
        tipPopup = new b_2(this)
                .h(R.string.tip_hold_for_agreement)
                .i(2000)
                .l(R.layout.popup_tip_layout);
        tipPopup.p(agreementLayout,
                Gravity.TOP,
                0,
                AppUtils.dp2px(mContext, 7.0F));
    }

    /**
     * 摇动同意条款
     */
    private void shakeAgreement() {
        // Ignores taps while a shake is already running.
        if (shakeAnimation != null) {
            return;
        }
        // Moves the row horizontally by up to 10 px and back, with no vertical movement.
        shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        // Five cycles over 600 ms make each left-right swing last about 120 ms.
        shakeAnimation.setInterpolator(new CycleInterpolator(5));
        shakeAnimation.setDuration(600);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before showing the tip so the next blocked tap can shake again.
                shakeAnimation = null;
                showAgreementTip();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        agreementLayout.startAnimation(shakeAnimation);
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .barColor(R.color.base_color_white_f2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two request codes started here with RESULT_OK close this screen; cancelled or
        // failed child screens leave it open.
        super.onActivityResult(requestCode, resultCode, data);
        // 注册或登录成功后关闭本界面
        if (resultCode == RESULT_OK && (requestCode == 105 || requestCode == 113)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_register);

        // Created once per instance; registerApp is called later, just before each auth request.
        if (null == wxApi) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        }

        // 绑定控件
        findById();
        // 设置监听
        onClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
