/*
 * Drives AdviceActivity in the three modes picked by the "Intent_type" extra: none, 1 and 3. For
 * each mode it checks the toolbar title, fills the toolbar's text fields, clicks the right toolbar
 * icon and answers the dialogs that follow by their message text. Mode 3 launches MainActivity
 * first, so the test can watch it finish once the account is cancelled and the login screen
 * starts.
 */
package com.calretor.medical.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calretor.medical.R;
import com.calretor.medical.activity.AdviceActivity;
import com.calretor.medical.activity.LoginOrRegisterActivity;
import com.calretor.medical.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdviceTest extends SettingsTestCase {

    @Test
    public void feedbackIsSentToTheUserAdviceActionAndTheAnswerShown() {
        signIn("13800000021");
        AdviceActivity advice = launch(AdviceActivity.class);
        assertEquals(advice.getString(R.string.feedback), text(advice, R.id.toolbar_title));
        EditText content = advice.findViewById(R.id.toolbar_et_title);
        assertEquals(advice.getString(R.string.feedback_hint), content.getHint().toString());
        // With the field still empty, the send icon starts disabled.
        assertFalse(advice.findViewById(R.id.toolbar_iv_right).isEnabled());

        // Three spaces count as no content, so the click below ends in the fill-in toast rather
        // than a send.
        content.setText("   ");
        advice.findViewById(R.id.toolbar_iv_right).performClick();
        // The toast may appear after some delay, so waitUntil polls for it instead of asserting at
        // once.
        waitUntil(() -> "请填写内容".equals(ShadowToast.getTextOfLatestToast()));

        content.setText("图表能放大就好了");
        ((EditText) advice.findViewById(R.id.toolbar_et_phone)).setText("13800000021");
        advice.findViewById(R.id.toolbar_iv_right).performClick();
        // The result code and the finishing are checked only after the positive button of the
        // thank-you dialog has been clicked.
        confirm("感谢您的反馈，我们会认真处理");
        assertEquals(Activity.RESULT_OK, shadowOf(advice).getResultCode());
        assertTrue(advice.isFinishing());
    }

    @Test
    public void adviceGoesToTheAdviceAction() {
        // Type 1 runs without signIn, and only the title field is filled, with no phone number,
        // yet the acknowledgement dialog still appears.
        AdviceActivity advice = launch(AdviceActivity.class, new Intent(app, AdviceActivity.class).putExtra("Intent_type", 1));
        assertEquals(advice.getString(R.string.make_advice), text(advice, R.id.toolbar_title));
        ((EditText) advice.findViewById(R.id.toolbar_et_title)).setText("加上尿酸");
        advice.findViewById(R.id.toolbar_iv_right).performClick();
        confirm("已收到，我们会尽快与您联系");
    }

    @Test
    public void accountCancellationIsConfirmedThenEndsInTheLogoutFlow() {
        signIn("13800000022");
        // MainActivity is launched before the cancel screen so its finishing can be asserted at
        // the end.
        MainActivity main = launch(MainActivity.class);
        AdviceActivity advice = launch(AdviceActivity.class, new Intent(app, AdviceActivity.class).putExtra("Intent_type", 3));
        assertEquals(advice.getString(R.string.logout_account), text(advice, R.id.toolbar_title));
        advice.findViewById(R.id.toolbar_iv_right).performClick();
        // Cancellation takes two confirms in this order: first the warning, then the wait notice.
        // Only after the second is "userid" gone from the stored preferences.
        confirm(advice.getString(R.string.logout_account_confirm_tip));
        confirm(advice.getString(R.string.logout_account_wait_tip));
        assertFalse(app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).contains("userid"));
        assertTrue(main.isFinishing());
        // nextStarted reads the app-wide queue of started activities, so the login screen shows up
        // whichever activity started it.
        assertEquals(LoginOrRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(advice.isFinishing());
    }
}
