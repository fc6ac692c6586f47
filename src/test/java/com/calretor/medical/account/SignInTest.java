package com.calretor.medical.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calretor.medical.AppTestCase;
import com.calretor.medical.R;
import com.calretor.medical.activity.LoginActivity;
import com.calretor.medical.activity.LoginOrRegisterActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.RegisterActivity;
import com.calretor.medical.activity.WebViewActivity;
import com.calretor.medical.util.HashUtil;
import com.calretor.medical.util.TokenUtil;
import com.calretor.medical.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stub.server.AccountActions;
import stub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestCase {

    private static final String PHONE = "13800138000";

    @Test
    public void hubWaitsForTheAgreementThenOpensLoginOrRegisterAndClosesOnTheirResult() {
        LoginOrRegisterActivity hub = launch(LoginOrRegisterActivity.class);
        // Before the agreement is accepted, each of the three buttons makes the layout animate
        // and, even after 700 ms, starts nothing.
        for (int button : new int[]{R.id.btn_login, R.id.btn_register, R.id.txt_wechat}) {
            hub.findViewById(button).performClick();
            assertTrue(hub.findViewById(R.id.layout).getAnimation() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            assertNull(shadowOf(hub).getNextStartedActivity());
        }
        // The refusal also shows as a popup tip with the hold-for-agreement text.
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(app.getString(R.string.tip_hold_for_agreement), ((TextView) tip.getContentView()).getText().toString());

        Spanned links = (Spanned) ((TextView) hub.findViewById(R.id.txt_xieyi)).getText();
        Set<String> pages = new HashSet<>();
        // Each clickable span in the agreement text should open WebViewActivity. The set collects
        // the URLs they pass, so their order does not matter.
        for (ClickableSpan link : links.getSpans(0, links.length(), ClickableSpan.class)) {
            link.onClick(hub.findViewById(R.id.txt_xieyi));
            Intent page = shadowOf(hub).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            pages.add(page.getStringExtra("Intent_url"));
        }
        assertEquals(new HashSet<>(Arrays.asList("http://www.app.example/rule_ys.html", "http://www.app.example/rule_yh.html")), pages);

        // Tapping the layout accepts the agreement, after which the buttons start screens for a
        // result.
        hub.findViewById(R.id.layout).performClick();
        click(hub, R.id.btn_register);
        ShadowActivity.IntentForResult register = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        // Register is requested with code 105 and login with 113. A cancelled result keeps the hub
        // open, while RESULT_OK closes it.
        assertEquals(105, register.requestCode);
        shadowOf(hub).receiveResult(register.intent, Activity.RESULT_CANCELED, null);
        assertFalse(hub.isFinishing());
        click(hub, R.id.btn_login);
        ShadowActivity.IntentForResult login = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(113, login.requestCode);
        shadowOf(hub).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(hub.isFinishing());
    }

    /** The whole way from the hub: login, then the upload settings it fetches (getUpdateState). */
    @Test
    public void loginFromTheHubSignsInAndSavesTheUploadToken() {
        Store.User user = server.store.addUser(PHONE, HashUtil.encrypt("secret1"));
        LoginOrRegisterActivity hub = launch(LoginOrRegisterActivity.class);
        hub.findViewById(R.id.layout).performClick();
        // The agreement tap comes first, otherwise the login button starts nothing.
        click(hub, R.id.btn_login);
        Intent loginIntent = shadowOf(hub).getNextStartedActivity();
        // The hub's own intent is launched, so the login screen gets whatever extras the hub set.
        LoginActivity login = launch(LoginActivity.class, loginIntent);
        type(login, R.id.et_phone, PHONE);
        // Eleven typed digits are shown grouped 3-4-4 with spaces.
        assertEquals("138 0013 8000", text(login, R.id.et_phone));
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.button_login);
        // Login finishes after the server's answer arrives, so the looper is pumped until it does.
        waitUntil(login::isFinishing);

        assertSignedIn(login, user.id);
        SharedPreferences setting = app.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // The upload token comes from a later request, so it is awaited separately from the login.
        waitUntil(() -> !TokenUtil.getUploadToken(app).isEmpty());
        assertEquals(AccountActions.of(server).upTokens.get(user.id), TokenUtil.getUploadToken(app));
        // The picture size setting of 1280 arrives with the same upload settings.
        assertEquals(1280, setting.getInt("shared_key_picsize", 0));
        shadowOf(hub).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(hub.isFinishing());
    }

    /** Its tips and refusal; a registration started from it closes it with RESULT_OK too (so the hub closes). */
    @Test
    public void loginScreenTipsRefusalAndItsRegisterButton() {
        server.store.addUser(PHONE, HashUtil.encrypt("secret1"));
        LoginActivity login = launch(LoginActivity.class);
        // An empty form gives the first tip, a phone without a password gives the second, and a
        // wrong password gives the server's refusal toast.
        click(login, R.id.button_login);
        assertEquals(app.getString(R.string.string_register_tip1), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.button_login);
        assertEquals(app.getString(R.string.string_register_tip2), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "wrong1");
        click(login, R.id.button_login);
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Reading userid with default 1 still gives 1, so no user was saved. assertSignedIn
        // requires an id above 1.
        assertEquals(1, app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("userid", 1));

        click(login, R.id.button_register);
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        // Registration is started for a result, so its outcome reaches the login screen through
        // receiveResult.
        shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerFromTheHubSendsACodeCountsDownAndSignsIn() {
        LoginOrRegisterActivity hub = launch(LoginOrRegisterActivity.class);
        hub.findViewById(R.id.layout).performClick();
        click(hub, R.id.btn_register);
        Intent registerIntent = shadowOf(hub).getNextStartedActivity();
        RegisterActivity register = launch(RegisterActivity.class, registerIntent);
        TextView codeLink = register.findViewById(R.id.tvPhoneCode);
        type(register, R.id.edtPhone, PHONE);
        // Requesting a code starts a 60-second countdown shown in the link, which stays disabled
        // until it ends.
        String code = requestCode(register);
        assertEquals(app.getString(R.string.get_phone_code) + "(60)", codeLink.getText().toString());
        assertFalse(codeLink.isEnabled());
        // Idling past 61 s of looper time ends the countdown without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.get_phone_code), codeLink.getText().toString());
        assertTrue(codeLink.isEnabled());

        type(register, R.id.edtCode, code);
        type(register, R.id.edtPwd, "secret1");
        click(register, R.id.btnRegister);
        waitUntil(register::isFinishing);
        Store.User user = server.store.userByPhone(PHONE);
        // The new account holds the hash of the password the user typed.
        assertEquals(HashUtil.encrypt("secret1"), user.pwd);
        assertSignedIn(register, user.id);
        shadowOf(hub).receiveResult(registerIntent, Activity.RESULT_OK, null);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void registerRefusesEmptyFieldsAShortPasswordAWrongCodeAndARegisteredPhone() {
        // Validation runs in this order: phone before a code request, then code, password and
        // password length, and after those the server's checks.
        server.store.addUser("13900139000", HashUtil.encrypt("secret1"));
        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.tvPhoneCode);
        assertToast(R.string.input_phone);
        type(register, R.id.edtPhone, PHONE);
        click(register, R.id.btnRegister);
        assertToast(R.string.input_phonecode);
        type(register, R.id.edtCode, "000000");
        click(register, R.id.btnRegister);
        assertToast(R.string.input_password);
        type(register, R.id.edtPwd, "12345");
        click(register, R.id.btnRegister);
        assertToast(R.string.password_short_number);
        // Appending 6 to 12345 gives the six-character 123456, which passes the length check.
        type(register, R.id.edtPwd, "6");
        // No code has been requested for this phone yet, so the server refuses first.
        submitAndWaitFor(register, "请先获取验证码");
        // Takes the real code, then types whichever of 000000 and 111111 differs from it, so the
        // code is surely wrong.
        String code = requestCode(register);
        ((EditText) register.findViewById(R.id.edtCode)).setText(code.equals("000000") ? "111111" : "000000");
        submitAndWaitFor(register, "验证码错误");

        ((EditText) register.findViewById(R.id.edtPhone)).setText("13900139000");
        // setText replaces the phone with one that is already registered, and the expected refusal
        // is the registered-phone one.
        submitAndWaitFor(register, "该手机号已注册");
        assertFalse(register.isFinishing());
        // No refusal leads to another screen or closes the register screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /** Forgotten password, from the hub's login screen; the new one then logs in. */
    @Test
    public void resetPasswordThenTheNewPasswordLogsIn() {
        server.store.addUser(PHONE, HashUtil.encrypt("secret1"));
        LoginOrRegisterActivity hub = launch(LoginOrRegisterActivity.class);
        hub.findViewById(R.id.layout).performClick();
        click(hub, R.id.btn_login);
        LoginActivity login = launch(LoginActivity.class, shadowOf(hub).getNextStartedActivity());
        // tv_register on the login screen opens the register screen in its reset mode, which its
        // title confirms.
        click(login, R.id.tv_register);
        RegisterActivity reset = launch(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        assertEquals(app.getString(R.string.activity_resetpasswrod_title), text(reset, R.id.toolbar_title));
        type(reset, R.id.edtPhone, PHONE);
        type(reset, R.id.edtCode, requestCode(reset));
        type(reset, R.id.edtPwd, "secret2");
        click(reset, R.id.btnRegister);
        waitUntil(reset::isFinishing);

        // The same login screen, still open, now takes the new password.
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_pwd, "secret2");
        click(login, R.id.button_login);
        waitUntil(login::isFinishing);
        assertSignedIn(login, server.store.userByPhone(PHONE).id);
    }

    @Test
    public void bindMobileClearsTheSafeFlag() {
        // A user with no phone, marked unsafe both on the server and in the local userinfo
        // preferences.
        Store.User user = signIn(null);
        user.safe = 1;
        SharedPreferences userinfo = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        userinfo.edit().putInt("Safe", 1).commit();
        // Extra Intent_registerType 2 opens the register screen in bind-mobile mode, as its title
        // shows.
        RegisterActivity bind = launch(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("Intent_registerType", 2));
        assertEquals(app.getString(R.string.markermobile), text(bind, R.id.toolbar_title));
        type(bind, R.id.edtPhone, PHONE);
        type(bind, R.id.edtCode, requestCode(bind));
        type(bind, R.id.edtPwd, "secret1");
        click(bind, R.id.btnRegister);
        waitUntil(bind::isFinishing);
        assertEquals(0, userinfo.getInt("Safe", 1));
        // The same stored user now has the phone, rather than a new user being created.
        assertEquals(user, server.store.userByPhone(PHONE));
        assertEquals(0, user.safe);
    }

    /** Not installed: a tip. Refused: the wait dialog goes. Granted: a new WeChat user is signed in, then the same one. */
    @Test
    public void weChatLogin() {
        LoginOrRegisterActivity hub = launch(LoginOrRegisterActivity.class);
        hub.findViewById(R.id.layout).performClick();
        click(hub, R.id.txt_wechat);
        assertToast(R.string.tip_wechat_not_install);
        assertNull(shadowOf(hub).getNextStartedActivity());
        // Installed and refusal are static switches, so the finally block resets them for later
        // tests.
        WXAPIFactory.setInstalled(true);
        try {
            // A cancelled authorization reaches onLoginFail, which closes the wait dialog and
            // leaves the hub open.
            WXAPIFactory.setRefusal(BaseResp.ErrCode.ERR_USER_CANCEL);
            click(hub, R.id.txt_wechat);
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            // WXEntryActivity is launched with the intent the hub started, playing WeChat's
            // callback.
            launch(WXEntryActivity.class, shadowOf(hub).getNextStartedActivity());
            assertFalse(wait.isShowing());
            assertFalse(hub.isFinishing());

            WXAPIFactory.setRefusal(BaseResp.ErrCode.ERR_OK);
            // Sets the openid and nickname that the sign-in returns for the granted login.
            WXSignIn.setPerson("o-mother", "妈妈");
            click(hub, R.id.txt_wechat);
            launch(WXEntryActivity.class, shadowOf(hub).getNextStartedActivity());
            waitUntil(hub::isFinishing);
            // the same WeChat person again is the same user (the known-user answer), with no second first member
            int users = server.store.users.size();
            // The user count taken before a second login with the same openid must not change.
            LoginOrRegisterActivity again = launch(LoginOrRegisterActivity.class);
            again.findViewById(R.id.layout).performClick();
            click(again, R.id.txt_wechat);
            launch(WXEntryActivity.class, shadowOf(again).getNextStartedActivity());
            waitUntil(again::isFinishing);
            assertEquals(users, server.store.users.size());
        } finally {
            WXAPIFactory.setInstalled(false);
            WXAPIFactory.setRefusal(BaseResp.ErrCode.ERR_OK);
            WXSignIn.setPerson("o-wechat-user", "WeChat user");
        }
        // Read after the finally block, the saved id belongs to the WeChat user. Its one member is
        // named after the nickname, and it is flagged unsafe on both the server and the app.
        int id = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("userid", 1);
        assertSignedIn(hub, id);
        assertEquals(1, server.store.user(id).members.size());
        assertEquals("妈妈", server.store.user(id).members.get(0).getString("MemberName"));
        assertEquals(1, server.store.user(id).safe);
        assertEquals(1, app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("Safe", 0));
    }

    /** As login leaves it: RESULT_OK, MainActivity started, the user saved, the login broadcast sent. */
    private void assertSignedIn(Activity screen, int userId) {
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Default 1 for userid doubles as not signed in, hence the check that the id is above 1.
        assertEquals(userId, app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getInt("userid", 1));
        assertTrue(userId > 1);
        boolean sent = false;
        // Any broadcast with the login action counts, whatever else was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.calretor.medical.login".equals(intent.getAction());
        }
        assertTrue(sent);
    }

    /** Taps the code link and returns the code the stand-in sent to the typed phone. */
    private String requestCode(RegisterActivity screen) {
        String phone = text(screen, R.id.edtPhone).replace(" ", "");
        // Clearing the old code and the toast makes the wait below see only this request's answer.
        AccountActions.of(server).codes.remove(phone);
        ShadowToast.reset();
        click(screen, R.id.tvPhoneCode);
        waitUntil(() -> AccountActions.of(server).codes.containsKey(phone) && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return AccountActions.of(server).codes.get(phone);
    }

    private void submitAndWaitFor(RegisterActivity screen, String des) {
        // Resetting first stops an earlier identical toast from ending the wait at once.
        ShadowToast.reset();
        click(screen, R.id.btnRegister);
        waitUntil(() -> des.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertToast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    /** Types key by key, so the screens' phone formatting runs as it does for a user. */
    private static void type(Activity screen, int id, String text) {
        EditText edit = screen.findViewById(id);
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
