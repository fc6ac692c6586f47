/*
 * Application subclass that stores itself in a static field and sets up crash handling, toasts,
 * analytics, the OkGo HTTP client with a fixed User-Agent header, and activity tracking. It also
 * reads the stored user id and clears it on logout.
 */
package com.calretor.medical.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import b.b.a.j;

import com.calretor.medical.util.ActivityTracker;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    public int getUserId() {
        // Returns 0 when no user id is stored under "userinfo".
        return getSharedPreferences("userinfo", MODE_PRIVATE).getInt("userid", 0);
    }

    public void logout() {
        // commit writes synchronously, so the preferences are already empty when receivers of the
        // logout broadcast run.
        getSharedPreferences("userinfo", MODE_PRIVATE).edit().clear().commit();
        sendBroadcast(new Intent("com.calretor.medical.logout"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup; until onCreate runs, getInstance returns null.
        instance = this;
        j.g(true);
        // Registered before the rest of the setup, so exceptions thrown by the calls below reach
        // the crash handler.
        CrashHandler.getInstance().init(getApplicationContext());
        ToastUtils.init(this);
        UMConfigure.preInit(this, null, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", "android_cxr");
        OkGo.getInstance()
                .init(this)
                .addCommonHeaders(headers);
        ActivityTracker.getInstance().init(this);
    }
}
