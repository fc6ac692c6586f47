package com.calretor.medical.records;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calretor.medical.AppTestCase;
import com.calretor.medical.activity.MainActivity;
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

/** What the records tests share: records and pictures on the stand-in, the records tab, the list's rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class RecordsCase extends AppTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File uploads;

    @Before
    public void uploadsInTheTestsFolder() {
        uploads = UploadManager.folder;
        UploadManager.folder = folder.getRoot();
    }

    @After
    public void uploadsBack() {
        UploadManager.folder = uploads;
    }

    static int memberOf(Store.User user) {
        return user.members.get(0).getIntValue("MemberID");
    }

    /** A record on the stand-in, as the app would have saved it. */
    JSONObject record(int memberId, String time, String summary, String... tags) {
        JSONObject record = new JSONObject();
        record.put("TopicID", server.store.nextId());
        record.put("MemberID", memberId);
        record.put("MemberName", "我");
        record.put("Time", time);
        record.put("Date", time);
        record.put("Summary", summary);
        record.put("Title", summary);
        record.put("Hospital", "市一院");
        for (int i = 0; i < tags.length; i++) {
            record.put("Tag" + (i + 1), tags[i]);
        }
        record.put("TagDes", String.join(" ", tags));
        record.put("Pics", new JSONArray());
        server.store.records(memberId).add(record);
        return record;
    }

    static MedicalRecordInfo info(JSONObject record) {
        return record.toJavaObject(MedicalRecordInfo.class);
    }

    /** A JPEG picture file; with a name, also a picture the stand-in serves (its URL is returned). */
    String picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        server.files.put(name, Files.readAllBytes(file.toPath()));
        return file.getPath();
    }

    String url(String name) {
        return server.baseUrl() + "files/" + name;
    }

    /** The upload token, picture size and quality, as sign-in leaves them (BaseActivity.getUpdateState). */
    void updateState(String token, int picSize) {
        UpdateStateInfo state = new UpdateStateInfo();
        state.setUpToken(token);
        state.setPicSize(picSize);
        AppUtils.saveUpdateState(app, state);
    }

    static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** The titles of the list's records, as the rows show them. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((MedicalRecordInfo) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps the list's footer, as reaching the end of the list does: the next page. */
    static void loadMore(ListView list) {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((ViewGroup) footer).getChildAt(0).performClick();
    }

    /** The positive button of the dialog on screen. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
