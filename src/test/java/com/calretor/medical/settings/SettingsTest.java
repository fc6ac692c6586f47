/*
 * Checks SettingActivity from three sides: the logout path from the Me tab, cache clearing for a
 * guest, and the screen each row leads to. SettingsTestCase's tap clicks a view and returns the
 * next activity the app started, so most checks read the component and extras of that Intent
 * rather than running the target. Dialogs are answered by their message with confirm, and the
 * permission request with answerPermissions. The "userinfo" preferences are read to check sign-out
 * and written to switch the phone-binding branch.
 */
package com.calretor.medical.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calretor.medical.R;
import com.calretor.medical.activity.AdviceActivity;
import com.calretor.medical.activity.LoginOrRegisterActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.RegisterActivity;
import com.calretor.medical.activity.SettingActivity;
import com.calretor.medical.activity.WebViewActivity;
import com.calretor.medical.application.ImageConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends SettingsTestCase {

    @Test
    public void fromTheMeTabSettingsShowsTheVersionAndLogsOutAfterAConfirm() {
        signIn("13800000001");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tab_member).performClick();
        // The settings item lives in the activity of the currently selected tab. Tapping it yields
        // the Intent that is then used to launch SettingActivity.
        SettingActivity setting = launch(SettingActivity.class, tap(main.getCurrentActivity(), R.id.ll_item_setting));
        assertEquals("V1.0", text(setting, R.id.tv_version));
        // The account block shows for a signed-in user; the guest test below expects it GONE.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_account).getVisibility());

        tap(setting, R.id.layout_logout);
        confirm(setting.getString(R.string.logout_confirm));
        assertFalse(app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).contains("userid"));
        // Logout is checked by its effects: the stored user id is removed, the logout action is
        // broadcast, MainActivity finishes and the login screen starts.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.calretor.medical.logout".equals(i.getAction())));
        assertTrue(main.isFinishing());
        assertEquals(LoginOrRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void clearingTheCacheAsksForStorageThenEmptiesTheFoldersForAGuest() throws Exception {
        File cached = new File(app.getCacheDir(), "page.tmp");
        File picture = new File(ImageConfig.imageDir, "old.jpg");
        // mkdirs creates the image folder first, since Files.write does not create parent folders.
        picture.getParentFile().mkdirs();
        // Each file holds 2048 bytes, so the cache size shown before clearing is not empty.
        Files.write(cached.toPath(), new byte[2048]);
        Files.write(picture.toPath(), new byte[2048]);
        SettingActivity setting = launch(SettingActivity.class);
        // Without signIn the screen runs as a guest, so the account block is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.layout_account).getVisibility());
        assertFalse(text(setting, R.id.tv_cache_size).isEmpty());

        tap(setting, R.id.layout_clear_cache);
        confirm(setting.getString(R.string.clear_cache_confirm));
        // The confirm alone deletes nothing; the files go only after the storage permission is
        // granted.
        assertTrue(cached.exists());
        answerPermissions(setting, true);
        waitUntil(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists() || picture.exists());
        // After clearing, the size label is an empty string rather than a zero figure.
        assertEquals("", text(setting, R.id.tv_cache_size));
    }

    @Test
    public void eachRowOpensItsScreen() {
        signIn("13800000002");
        SettingActivity setting = launch(SettingActivity.class);
        // This signed-in account shows its phone as already bound.
        assertEquals(setting.getString(R.string.already_bind_mobile), text(setting, R.id.tv_safe_status));
        // rows and pages are paired by index: each row must open WebViewActivity with the URL at
        // the same index.
        int[] rows = {R.id.layout_about, R.id.layout_user_agreement, R.id.layout_privacy};
        String[] pages = {"http://about-site.example/about.html", "http://rules-site.example/rule_yh.html",
                "http://rules-site.example/rule_ys.html"};
        for (int i = 0; i < rows.length; i++) {
            Intent page = tap(setting, rows[i]);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("Intent_url"));
        }
        Intent advice = tap(setting, R.id.layout_advice);
        assertEquals(AdviceActivity.class.getName(), advice.getComponent().getClassName());
        // The advice row sends no type, which opens the feedback mode that AdviceTest checks. The
        // complaint row sends 3.
        assertFalse(advice.hasExtra("Intent_type"));
        assertEquals(3, tap(setting, R.id.layout_complaint).getIntExtra("Intent_type", 0));

        // the password row: RegisterActivity's password reset, or its phone binding when Safe is 1 (no phone bound)
        setting.findViewById(R.id.layout_password).performClick();
        // This tap starts RegisterActivity for a result with request code 111, so it is read from
        // the for-result queue and not with tap.
        ShadowActivity.IntentForResult reset = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), reset.intent.getComponent().getClassName());
        assertEquals(1, reset.intent.getIntExtra("Intent_registerType", 0));
        assertEquals(111, reset.requestCode);
        // commit writes at once, so the very next tap already sees Safe as 1 and opens phone
        // binding, type 2.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putInt("Safe", 1).commit();
        Intent bind = tap(setting, R.id.layout_password);
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(2, bind.getIntExtra("Intent_registerType", 0));
        // A freshly launched screen reads Safe 1: it shows the not-bound label and makes the
        // safety icon visible.
        SettingActivity unbound = launch(SettingActivity.class);
        assertEquals(setting.getString(R.string.not_bind), text(unbound, R.id.tv_safe_status));
        assertEquals(View.VISIBLE, unbound.findViewById(R.id.iv_safe_icon).getVisibility());
    }
}
