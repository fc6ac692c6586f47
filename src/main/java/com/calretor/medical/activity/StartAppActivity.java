/*
 * Runs the launch screen: it verifies the app signature, initialises the device id, and asks for
 * privacy and user agreement consent until the user accepts. Acceptance is stored in settings
 * preferences under key_is_agreement, so later launches skip the dialog. Once consent exists,
 * analytics is initialised and, after a short delay, the user is sent to MainActivity if signed
 * in, otherwise to LoginOrRegisterActivity.
 */
package com.calretor.medical.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.medical.R;
import com.calretor.medical.openudid.DeviceIdHelper;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.SignatureChecker;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.commonsdk.UMConfigure;

public class StartAppActivity extends BaseActivity {

    private ImageView splashImage;  // 启动图
    /**
     * Loaded from preferences in onCreate and set to true only by the agree button.
     */
    private boolean agreed;     // 是否已同意条款

    /**
     * 初始化友盟统计并跳转
     */
    private void initAndNavigate() {

        // Called only after consent has been given, either from a stored flag or from the agree
        // button.
        UMConfigure.init(mContext, UMConfigure.DEVICE_TYPE_PHONE, "");

        // Delays routing by 500 ms; the Handler is bound to the thread that calls this method.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // mUserId decides the destination, so a user with a stored id goes straight to the
                // main screen.
                if (AppUtils.isSignedIn(mUserId)) {
                    intent.setClass(mContext, MainActivity.class);
                } else {
                    intent.setClass(mContext, LoginOrRegisterActivity.class);
                }
                startActivity(intent);
                // Finishing removes the launch screen from the back stack, so Back does not return
                // to it.
                finish();
            }
        }, 500);
    }

    // 弹出是否同意条款弹框
    private void showAgreementDialog() {
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_remind, null);
        builder.setView(v);
        // A non-cancelable dialog forces an explicit agree or refuse; Back and outside taps cannot
        // dismiss it.
        builder.setCancelable(false);
        Dialog agreementDialog = builder.create();

        TextView btnAgree = (TextView) v.findViewById(R.id.btn_sure);    // 同意按钮
        TextView btnUnAgreed = (TextView) v.findViewById(R.id.btn_refuse);   // 拒绝按钮
        TextView textContent = (TextView) v.findViewById(R.id.txt_content);      // 文字内容


        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getResources().getString(R.string.tip_agree_yinsi));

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
        // Offsets count from the end of tip_agree_yinsi: with a 100-character text the privacy
        // link covers characters 74 to 79.
        ssb.setSpan(clickableSpan_yinsi, ssb.length() - 26, ssb.length() - 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With the same 100-character text, the user-agreement link covers characters 67 to 72;
        // editing the resource wording shifts both ranges.
        ssb.setSpan(clickableSpan_user, ssb.length() -33, ssb.length() - 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        //  赋值
        textContent.setMovementMethod(LinkMovementMethod.getInstance());
        textContent.setText(ssb);

        /**
         * 同意
         */
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = true;
                // commit writes synchronously, so the flag is stored before navigation starts.
                mPreferences_setting.edit().putBoolean("key_is_agreement", agreed).commit();
                agreementDialog.dismiss();
                // Proceeds the same way as a launch where consent was already stored.
                initAndNavigate();
            }
        });

        /**
         * 不同意
         */
        btnUnAgreed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing closes the launch screen without storing anything, so the dialog
                // appears again on the next launch.
                agreementDialog.dismiss();
                // 关闭启动页
                finish();
            }
        });
        agreementDialog.show();
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .barColor(R.color.base_color_white_f2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app);

        // 是否已经同意条款
        agreed = mPreferences_setting.getBoolean("key_is_agreement", false);

        // 绑定控件
        splashImage = (ImageView) findViewById(R.id.iv_start_app);
        // 签名校验失败，不允许使用APP
        if (!SignatureChecker.isSignatureValid(this, getPackageName())) {
            // Runs before device id setup and consent, so an invalid signature stops the app
            // before any of that happens.
            finish();
            return;
        }
        // 获取deviceId
        DeviceIdHelper.initDeviceId(this);

        // A stored consent skips the dialog and goes directly to analytics setup and routing.
        if (!agreed) {
            /**
             * 弹出用户协议提示
             */
            showAgreementDialog();
        } else {
            /**
             * 跳转
             */
            initAndNavigate();
        }
    }
}
