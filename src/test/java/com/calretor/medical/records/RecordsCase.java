/*
 * Base for the records tests: each test gets its own temporary folder, which also serves as the
 * upload folder until the test ends. Helpers put records and JPEG pictures into the test server's
 * store and file map. Tests seed data first, then build the main window with main(), take the
 * records tab with tab() and read its rows with titles(). The static helpers idle the main looper
 * after acting, so posted work has run before a test asserts.
 */
package com.calretor.medical.records;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.medical.AppTestCase;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.MedicalRecordActivity;
import com.calretor.medical.bean.MedicalRecordInfo;
import com.calretor.medical.bean.UpdateStateInfo;
import com.calretor.medical.util.AppUtils;
import com.qiniu.android.storage.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** What the records tests share: records and pictures on the stand-in, the records tab, its rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class RecordsCase extends AppTestCase {

    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so pictures and uploads
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The static upload folder as it was before the test, kept so uploadsBack can put it back.
     */
    private File uploads;

    @Before
    public void uploadsInTheTestsFolder() {
        // Saved before overwriting, because otherwise later test classes would be left pointing at
        // a deleted folder.
        uploads = UploadManager.folder;
        UploadManager.folder = folder.getRoot();
    }

    @After
    public void uploadsBack() {
        // Runs after every test, pass or fail, and restores the folder saved by
        // uploadsInTheTestsFolder.
        UploadManager.folder = uploads;
    }

    /**
     * Signs in as the given phone, a side effect the tests rely on. Returns the MemberID of that
     * account's first member, which is the member records are filed under.
     */
    int member(String phone) {
        return signIn(phone).members.get(0).getIntValue("MemberID");
    }

    /** A record on the stand-in, as the app would have saved it. */
    JSONObject record(int memberId, String time, String summary, String... tags) {
        // TopicID comes from the store's shared id counter, so every seeded record gets a fresh
        // id. Time/Date and Summary/Title carry the same values. Tags are stored both joined and
        // one per key: ("复查", "胃病") gives TagDes "复查 胃病", Tag1 "复查" and Tag2 "胃病".
        JSONObject record = new JSONObject().fluentPut("TopicID", server.store.nextId()).fluentPut("MemberID", memberId)
                .fluentPut("Time", time).fluentPut("Date", time).fluentPut("Summary", summary).fluentPut("Title", summary)
                .fluentPut("Hospital", "市一院").fluentPut("TagDes", String.join(" ", tags)).fluentPut("Pics", new JSONArray());
        for (int i = 0; i < tags.length; i++) {
            record.put("Tag" + (i + 1), tags[i]);
        }
        server.store.records(memberId).add(record);
        // Returned so a test can add fields such as Pics or indicator names before the app loads
        // the record.
        return record;
    }

    /** A JPEG file, which the stand-in also serves. */
    String picture(String name, int width, int height) throws Exception {
        // A blank bitmap of the asked size; only its size and JPEG encoding matter here.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(folder.getRoot(), name);
        // try-with-resources closes the stream before the bytes are read back below, so the whole
        // file is read.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Registers the bytes under the bare file name, which url(name) turns into a download
        // address.
        server.files.put(name, Files.readAllBytes(file.toPath()));
        // Returns the local path, while url(name) gives the server address of the same bytes.
        return file.getPath();
    }

    String url(String name) {
        // Example: url("a.jpg") gives the base URL followed by "files/a.jpg".
        return server.baseUrl() + "files/" + name;
    }

    /** The upload token and picture size, as BaseActivity.getUpdateState saves them after sign-in. */
    void updateState(int picSize) {
        // Builds the state by hand with the fixed token "token" and the asked picture size, and
        // saves it through AppUtils.
        UpdateStateInfo state = new UpdateStateInfo();
        state.setUpToken("token");
        state.setPicSize(picSize);
        AppUtils.saveUpdateState(app, state);
    }

    static ActivityController<MainActivity> main() {
        // setup() takes the activity through create, start and resume until visible; idle() then
        // runs what the activities posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    static MedicalRecordActivity tab(ActivityController<MainActivity> main) {
        // Only valid while the records tab is the current activity; any other tab makes the cast
        // throw ClassCastException.
        return (MedicalRecordActivity) main.get().getCurrentActivity();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Skips header and footer rows. With one header, three records and one footer, getCount()
        // is 5 and positions 1 to 3 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // Each data row is a MedicalRecordInfo, and its title is what the tab shows.
            titles.add(((MedicalRecordInfo) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** Taps the list's footer, as reaching the end of the list does. */
    static void loadMore(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    static String text(Activity screen, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void confirm() {
        // Clicks the positive button of the most recent alert dialog, then idles so the work
        // started by the click runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        // Runs every task already queued on the main looper; work queued later needs another idle
        // or waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        // Takes the oldest started intent off the queue, so each call returns a different one;
        // skipping one leaves the wrong intent for the next call.
        return shadowOf(app).getNextStartedActivity();
    }
}
