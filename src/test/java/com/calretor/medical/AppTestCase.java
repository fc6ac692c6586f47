package com.calretor.medical;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.application.MyApplication;
import com.calretor.medical.bean.UserInfo;
import com.calretor.medical.util.AppUtils;
import com.calretor.medical.util.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.Store;
import stub.server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in on a free loopback port, the base-URL setting pointed at it,
 * and a way to wait for its answers, which arrive on the main thread from the HTTP client's thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;
    protected MyApplication app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start(0);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // ImageConfig.imageDir is fixed once per run, in the external files of the test that ran first (as is
        // FileProvider's root): each test keeps its external files there too, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(
                new File(ImageConfig.imageDir).getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        app.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE).edit()
                .putString("shared_key_serverappweb", server.baseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A user on the server stand-in (password "123456"), signed in on the app as login leaves it. */
    protected Store.User signIn(String phone) {
        Store.User user = server.store.addUser(phone, HashUtil.encrypt("123456"));
        AppUtils.saveUserInfo(app, JSON.parseObject(server.store.userInfo(user).toJSONString(), UserInfo.class));
        return user;
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while, so answers that come meanwhile are handled. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(app, activity));
    }
}
