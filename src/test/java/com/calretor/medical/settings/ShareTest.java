/*
 * Tests the Weibo and SMS rows of the share sheet by showing ShareDialog as a popup over
 * MainActivity and tapping a row in its content view. For Weibo, the test sets WeiboShareSDK's
 * static installed flag and reads its lastRequest field, and a finally block resets both so later
 * tests start from the defaults. For SMS, fixed contact cursors are fed to the content resolver,
 * the contacts permission is granted, and the sendto Intent built from the checked rows is read
 * back. Both paths must carry TEXT.
 */
package com.calretor.medical.settings;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.calretor.medical.R;
import com.calretor.medical.activity.MailListActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.WeiboShareActivity;
import com.calretor.medical.view.dialog.ShareDialog;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends SettingsTestCase {

    /**
     * The subject and the link given to ShareDialog below, joined by one space.
     */
    private static final String TEXT = "家庭病历 http://share.example/app";

    /** The share sheet as the Me tab shows it over the main window, with what the server gave to share. */
    private View shareSheet(String picture) {
        MainActivity main = launch(MainActivity.class);
        new ShareDialog(main, "家庭病历", "http://share.example/app", picture)
                .showAtLocation(main.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // A null picture needs no wait; otherwise the sheet is given 3000 ms before it is read.
        settle(picture == null ? 0 : 3000); // the picture is fetched meanwhile
        // The sheet is the latest popup window the app showed, and its content view holds the
        // share rows.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void weiboTakesTheSubjectTheLinkAndThePictureOnceInstalled() throws Exception {
        // While Weibo counts as not installed, setting up the activity shows the limit toast and
        // makes no request.
        Robolectric.buildActivity(WeiboShareActivity.class, tap(shareSheet(null), R.id.share_weibo)).setup();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.weiboLimit)));
        assertNull(WeiboShareSDK.lastRequest);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is 3 by 2 and served as files/share.png, so a bitmap width of 3 in the request
        // proves the fetched picture was attached.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        server.files.put("share.png", png.toByteArray());
        WeiboShareSDK.setInstalled(true);
        try {
            Intent share = tap(shareSheet(server.baseUrl() + "files/share.png"), R.id.share_weibo);
            ActivityController<WeiboShareActivity> weibo = Robolectric.buildActivity(WeiboShareActivity.class, share).setup();
            SendMultiMessageToWeiboRequest shared = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
            assertEquals(TEXT, shared.multiMessage.textObject.text);
            assertEquals(3, shared.multiMessage.imageObject.bitmap.getWidth());
            // The activity started by the share is kept so it can be delivered back later as the
            // answer.
            Intent answer = shadowOf(weibo.get()).getNextStartedActivity();
            // Cleared so any request made during recreate would show up.
            WeiboShareSDK.lastRequest = null;
            weibo.recreate(); // turned while Weibo has the share: no second share
            assertNull(WeiboShareSDK.lastRequest);
            // Delivering the kept answer to the recreated activity finishes it.
            weibo.newIntent(answer);
            assertTrue(weibo.get().isFinishing());
        } finally {
            WeiboShareSDK.setInstalled(false);
            WeiboShareSDK.lastRequest = null;
        }
    }

    @Test
    public void anSmsInviteAsksForContactsThenTextsTheCheckedNumbers() {
        // the phone's contacts, one without a number, and their numbers
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI,
                rows("_id,display_name,has_phone_number", "1,安安,1", "2,贝贝,0", "3,陈晨,1"));
        // Data rows are tied to contacts by contact_id. The contact with has_phone_number 0 has no
        // number, so the list ends with 2 entries.
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI,
                rows("contact_id,data1", "1,13700000001", "3,13700000003"));
        MailListActivity mail = launch(MailListActivity.class, tap(shareSheet(null), R.id.share_sms));
        ListView list = mail.findViewById(R.id.mail_list);
        // Until the permission is answered the list has no adapter at all.
        assertNull(list.getAdapter());
        answerPermissions(mail, true);
        assertEquals(2, list.getAdapter().getCount());

        // Sending with nothing checked only shows the warning toast.
        mail.findViewById(R.id.toolbar_tv_right).performClick();
        assertTrue(ShadowToast.showedToast(mail.getString(R.string.mailist_warn)));
        // Positions and ids 0 and 1 check both contacts that have numbers.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        Intent sms = tap(mail, R.id.toolbar_tv_right);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Every checked number is followed by a semicolon, the last one included.
        assertEquals("smsto:13700000001;13700000003;", sms.getDataString());
        assertEquals(TEXT, sms.getStringExtra("sms_body"));
    }

    /** A cursor of the contacts provider: comma lists of the columns, then of each row's values. */
    private static BaseCursor rows(String columns, String... rows) {
        // The cursor starts at -1, so the first moveToNext lands on row 0. It returns false once
        // at reaches rows.length, which ends the caller's loop.
        return new BaseCursor() {
            private int at = -1;

            @Override
            public boolean moveToNext() {
                return ++at < rows.length;
            }

            @Override
            public int getColumnIndex(String column) {
                // A column name that is not listed gives -1.
                return Arrays.asList(columns.split(",")).indexOf(column);
            }

            @Override
            public String getString(int column) {
                // Each row is split on every call, so values must not contain commas.
                return rows[at].split(",")[column];
            }

            @Override
            public void close() {
            }
        };
    }
}
