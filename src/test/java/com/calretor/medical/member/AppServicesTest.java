/*
 * Exercises the app's background services under Robolectric: push payloads delivered through the
 * push SDK, the version check with its download service, and the process-wide crash handler. Each
 * test signs in or launches screens through the shared base case, then idles the main looper or
 * waits, so that posted work is finished before it asserts on dialogs, notifications, started
 * intents, preferences or files in the server store. The update tests lower the installed
 * versionCode and set the check timestamp in the "shared_key_setting" preferences. The order of
 * editing that timestamp and launching a screen decides whether an offer appears. The crash test
 * replaces the JVM's security manager while one thread crashes, then restores the previous one.
 */
package com.calretor.medical.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;

import com.calretor.medical.AppTestCase;
import com.calretor.medical.R;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.SettingActivity;
import com.calretor.medical.service.VersionService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push, the update check and the crash report. */
public class AppServicesTest extends AppTestCase {

    /**
     * Builds the push JSON by plain concatenation, so message and item must not contain quotes or
     * backslashes. The tests use two kinds: typeid 1 with a URL item and typeid 2 with an empty
     * item. The payload goes in as UTF-8 bytes, and the main looper is idled so the app's handler
     * has shown its dialog or notification before the caller asserts.
     */
    static void push(String message, int type, String item) {
        String json = "{\"message\":\"" + message + "\",\"typeid\":" + type + ",\"itemid\":\"" + item + "\",\"title\":\"t\"}";
        PushManager.getInstance().deliverPayload(json.getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushIsTheMainWindowsDialogInFrontElseANotification() {
        Store.User user = signIn("13800000006");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Setting up the main window registers the push client, and the app keeps the client id in
        // the "userinfo" preferences; an empty id would mean no registration happened.
        assertTrue(app.getSharedPreferences("userinfo", 0).getString("gtclientid", "").length() > 0);

        // While the main window is resumed, a push shows as a dialog on it rather than as a
        // notification.
        push("报告解读", 1, "http://www.app.example/msg?id=5");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("报告解读", shadowOf(dialog).getMessage().toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting opens the page with the pushed URL, then "&", then the user's id, e.g.
        // msg?id=5&<id>.
        assertEquals("http://www.app.example/msg?id=5&" + user.id, shadowOf(app).getNextStartedActivity().getStringExtra("Intent_url"));

        // the main window behind another screen: notifications opening the page, or the launcher
        main.pause().stop();
        // Once the main window is stopped, both pushes become notifications in delivery order. The
        // type 1 one opens the page URL, and the type 2 one restarts the app from its launcher
        // activity.
        push("页面消息", 1, "http://www.app.example/msg?id=6");
        push("主页消息", 2, "");
        // Same dialog instance as before, so no new dialog was created for either push.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("页面消息", shadowOf(shown.get(0)).getContentText());
        assertEquals("http://www.app.example/msg?id=6&" + user.id, shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("Intent_url"));
        Intent launcher = shadowOf(shown.get(1).contentIntent).getSavedIntent();
        assertEquals("com.calretor.medical.activity.StartAppActivity", launcher.getComponent().getClassName());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
        // A null payload is ignored: the count stays at the two notifications above.
        PushManager.getInstance().deliverPayload(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // a second main window (as a login opens) closed again: the first one, in front, shows the push
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The first window comes back after the second was destroyed, and the next dialog must
        // attach to this surviving window.
        main.restart().resume();
        push("回到首页", 2, "");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("回到首页", shadowOf(dialog).getMessage().toString());
        // The dialog's context can be a wrapper, so base contexts are unwrapped until the Activity
        // is reached; a chain with no Activity in it would end in a ClassCastException.
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertTrue(owner == main.get());
    }

    /** The installed app one release behind the stand-in's latest (versionCode 1). */
    void olderApp() {
        // Lowering the package's versionCode in the package manager makes the app count as older;
        // it has to happen before the checking screen is launched.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
    }

    /** The "new version" dialog, if it is showing. */
    static AlertDialog offer() {
        // Returns null when there is no dialog, when it is dismissed, or when its title differs,
        // so waiting on offer() != null ignores unrelated dialogs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && "发现新版本".equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
    }

    @Test
    public void silentCheckOfTheMainWindowOffersAnUpdateAtMostEveryThreeDays() {
        olderApp();
        SharedPreferences setting = app.getSharedPreferences("shared_key_setting", 0);
        // Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259200000.
        long threeDays = 259200000L;
        // The last check is one minute inside the window, so launching the main window must not
        // offer anything; settle gives a silent check time to run.
        setting.edit().putLong("shared_key_version_time", System.currentTimeMillis() - threeDays + 60000).commit();
        launch(MainActivity.class);
        settle(1500);
        assertNull(offer());

        // One minute past the window: the silent check now runs and shows the offer with its
        // release notes.
        setting.edit().putLong("shared_key_version_time", System.currentTimeMillis() - threeDays - 60000).commit();
        launch(MainActivity.class);
        waitUntil(() -> offer() != null);
        assertEquals("1.家庭成员可以设置头像\n2.修复已知问题\n", shadowOf(offer()).getMessage().toString());
        // Declining stamps the current time, which restarts the three-day wait; the 5000 ms bound
        // allows for time spent in the test.
        offer().getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - setting.getLong("shared_key_version_time", 0) < 5000);
    }

    /** Asks for the update from settings, the system binding VersionService, and takes the offer. */
    private VersionService acceptOffer(SettingActivity setting) {
        // Creates the service directly and registers its binder, so the bindService call from the
        // settings screen resolves to this instance.
        VersionService service = Robolectric.buildService(VersionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(setting, VersionService.class),
                new ComponentName(setting, VersionService.class), service.onBind(null));
        setting.findViewById(R.id.layout_update).performClick();
        waitUntil(() -> offer() != null);
        // Accepting starts the download; the returned service lets the caller check that it
        // stopped itself.
        offer().getButton(BUTTON_POSITIVE).performClick();
        return service;
    }

    @Test
    public void forcedCheckFromSettingsSaysLatestOrDownloadsAndInstalls() {
        SettingActivity setting = launch(SettingActivity.class);
        setting.findViewById(R.id.layout_update).performClick();
        // At the installed version, the forced check only toasts that the app is current and shows
        // no dialog.
        waitUntil(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));

        // a newer release is offered though "not yet" was just chosen; the system binds VersionService
        olderApp();
        // The timestamp is set to now, which would suppress a silent check, yet the check from
        // settings still offers the update.
        app.getSharedPreferences("shared_key_setting", 0).edit().putLong("shared_key_version_time", System.currentTimeMillis()).commit();
        VersionService service = acceptOffer(setting);
        // The install screen starting marks the end of the download.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the download dialog, closed when the package is in
        Dialog progress = ShadowAlertDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        // The download dialog is dismissed, but its bar is left at 100.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer as a content URI of the app's file provider, while the
        // file itself lies under Image/ in the external files directory.
        assertEquals("content://com.calretor.medical.fileprovider/image/medical.apk", install.getDataString());
        assertEquals(40000, new File(app.getExternalFilesDir(null), "Image/medical.apk").length());
        // After handing over the package, the service ends itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedDownloadClosesItsDialogAndNotificationAndStops() {
        // With the package file gone from the server, the download fails.
        server.files.remove("medical.apk");
        olderApp();
        SettingActivity setting = launch(SettingActivity.class);
        VersionService service = acceptOffer(setting);
        // The failure path also stops the service, so waiting for that is enough before asserting
        // the cleanup.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The download notification is cancelled too, leaving none.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionSendsDeviceLinesAndStackTraceThenEndsTheProcess() throws Exception {
        // Signs in first so the crash log starts with this user's id.
        Store.User user = signIn("13800000007");
        // the handler ends the process with System.exit: here the exit is caught, so the test JVM lives on
        List<Integer> exits = new ArrayList<>();
        // The previous manager is kept so that finally can put it back; leaving the custom one
        // installed would keep blocking exits in later tests.
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes. Only exit is intercepted: it records the status and
        // throws, so the process survives.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit caught by the test");
            }
        });
        try {
            // An uncaught exception on a fresh thread reaches the app's default handler; the
            // nested cause checks that causes are written too.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom", new ArithmeticException("root"));
            });
            crashing.start();
            // The join is capped at 10 s, so a handler that never exits cannot hang the run.
            crashing.join(10000);
        } finally {
            System.setSecurityManager(before);
        }
        // Exactly one exit, with status 1.
        assertEquals(List.of(1), exits);
        // The report is uploaded under a logs/ key and may land after the thread has ended, hence
        // the wait.
        waitUntil(() -> server.files.keySet().stream().anyMatch(name -> name.startsWith("logs/")));
        String log = server.files.entrySet().stream().filter(file -> file.getKey().startsWith("logs/"))
                .map(file -> new String(file.getValue(), StandardCharsets.UTF_8)).findFirst().get();
        // The first line is the user's id, followed by device lines such as versionCode and MODEL,
        // then the stack trace with its cause; the log itself is the failure message.
        assertTrue(log, log.startsWith("userid=" + user.id + "\n") && log.contains("versionCode=1\n") && log.contains("MODEL=")
                && log.contains("java.lang.IllegalStateException: boom") && log.contains("java.lang.ArithmeticException: root"));
    }
}
