/*
 * Base screen for the app's activities. onCreate opens the two preference stores and reads the
 * stored user id. The overridden setContentView binds the shared toolbar views and applies the
 * status bar style, so subclasses call setContentView after super.onCreate and before touching the
 * toolbar fields. The back key finishes the screen, and getUpdateState signs a request with the
 * stored user id and saves the server's reply.
 */
package com.calretor.medical.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.R;
import com.calretor.medical.bean.UpdateStateInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HttpCallback;
import com.calretor.medical.util.HttpClient;
import com.calretor.medical.util.TokenUtil;
import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有页面的基类：上下文、用户信息与设置、标题栏控件、状态栏、返回键
 */
public class BaseActivity extends FragmentActivity {

    protected Context mContext;
    protected int mUserId;
    protected SharedPreferences mPreferences_userinfo;
    /**
     * Same store that TokenUtil.getUploadToken reads the upload token from.
     */
    protected SharedPreferences mPreferences_setting;

    protected TextView toolbar_title;
    protected ImageView toolbar_iv_left;
    protected ImageView toolbar_iv_right;
    protected TextView toolbar_tv_left;
    protected TextView toolbar_tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mPreferences_userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
        mPreferences_setting = getSharedPreferences("shared_key_setting", MODE_PRIVATE);
        // Defaults to 1 when no id is stored; TokenUtil signs any id of 1 or below with the app
        // key instead of a user secret.
        mUserId = mPreferences_userinfo.getInt("userid", 1);
    }

    /**
     * 设置布局后绑定标题栏（布局里没有的控件为null），再应用状态栏设置
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Bound here rather than in onCreate because the views exist only once a layout is set;
        // each later call rebinds them to the new layout.
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_iv_left = (ImageView) findViewById(R.id.toolbar_iv_left);
        toolbar_iv_right = (ImageView) findViewById(R.id.toolbar_iv_right);
        toolbar_tv_left = (TextView) findViewById(R.id.toolbar_tv_left);
        toolbar_tv_right = (TextView) findViewById(R.id.toolbar_tv_right);
        // Runs after every layout change; subclasses adjust the style by extending the builder
        // returned from createStatusBarConfig, as GestureImagePagerActivity does.
        createStatusBarConfig().init();
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.toolbar_bg);
    }

    /**
     * 标题栏的返回图标发送的也是返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press finishes the screen; repeated events from a held key
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登录或注册后取图片尺寸、压缩质量和上传凭证
     */
    protected void getUpdateState(String type) {
        final Context context = getApplicationContext();
        // The same timestamp is sent as a parameter and hashed into the token, whose input is
        // secret + userid + timestamp; type is sent but not part of the token.
        Long timestamp = AppUtils.getServerTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + mUserId);
        params.put("timestamp", "" + timestamp);
        params.put("token", TokenUtil.getToken(mUserId, timestamp));
        params.put("type", type);
        // The callback uses the application context, so it holds no reference to this activity.
        HttpClient.requestWithBaseUrl(context, "XMGetUpdateState.ashx", params, new HttpCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without a code reads as 1 and counts as success, while a code of 0
                    // or below leaves the saved state untouched; parse errors, including a missing
                    // result field, are printed and dropped.
                    if (json.optInt("code", 1) > 0) {
                        AppUtils.saveUpdateState(context, JSON.parseObject(json.getString("result"), UpdateStateInfo.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
