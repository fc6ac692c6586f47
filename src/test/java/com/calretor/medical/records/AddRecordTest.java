package com.calretor.medical.records;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.calretor.medical.R;
import com.calretor.medical.activity.AddMedicalRecordActivity;
import com.calretor.medical.activity.HospitalActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.MedicalRecordActivity;
import com.calretor.medical.activity.SelectTagActivity;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.bean.PicInfo;
import com.qiniu.android.storage.UploadManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddRecordTest extends RecordsCase {

    private AddMedicalRecordActivity add;

    /** Taps a view of the add screen and takes the screen it starts. */
    private Intent tap(int id) {
        add.findViewById(id).performClick();
        return nextStarted();
    }

    /** The photo sheet's button, after the add-photo button. */
    private Intent photoFrom(int button, String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        add.findViewById(R.id.addImage).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        sheet.getContentView().findViewById(button).performClick();
        return nextStarted();
    }

    /**
     * ImageConfig.imageDir and FileProvider's roots are kept for the whole run, while Robolectric gives each test
     * storage of its own: this test's storage is made the one they keep.
     */
    private static void storageOfTheRun() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(ImageConfig.imageDir, "../../../..").normalize());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static IndicatorInfo indicator(String name, int id, String value) {
        IndicatorInfo indicator = new IndicatorInfo();
        indicator.setName(name);
        indicator.setNameID(id);
        indicator.setValue(value);
        return indicator;
    }

    private String text(int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    @Test
    public void addFromTheTabUploadsThePhotoAtTheSizeSettingAndSendsTheValueCodes() throws Exception {
        int member = memberOf(signIn("13800000001"));
        updateState("token", 200);
        ActivityController<MainActivity> main = main();
        MedicalRecordActivity tab = (MedicalRecordActivity) main.get().getCurrentActivity();
        ListView list = tab.findViewById(R.id.list);
        tab.findViewById(R.id.toolbar_iv_right).performClick();
        main.pause();
        add = launch(AddMedicalRecordActivity.class, nextStarted());

        add.findViewById(R.id.remarkLayout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) remark.findViewById(android.R.id.custom)).getChildAt(0)).setText("尿常规");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the indicator library's values, in the words it shows; a second value of one indicator replaces the first
        ArrayList<IndicatorInfo> values = new ArrayList<>();
        String[] words = {"阴性(-)", "阳性", "阳性±", "阳性++", "阳性+++", "阳性++++", "5.6"};
        for (int i = 0; i < words.length; i++) {
            values.add(indicator("指标" + i, i + 1, words[i]));
        }
        Intent library = tap(R.id.addIndicator);
        shadowOf(add).receiveResult(library, RESULT_OK, new Intent().putParcelableArrayListExtra("Intent_indicatorinfos", values));
        shadowOf(add).receiveResult(tap(R.id.addIndicator), RESULT_OK, new Intent().putParcelableArrayListExtra(
                "Intent_indicatorinfos", new ArrayList<>(Collections.singletonList(indicator("指标6", 7, "6.1")))));
        assertEquals("7", text(R.id.indicatorCountText));

        Intent album = photoFrom(R.id.albumButton, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(12, album.getIntExtra("Intent_picCount", 0));
        ArrayList<PicInfo> picked = new ArrayList<>(Collections.singletonList(new PicInfo(picture("photo.jpg", 400, 300), 1)));
        shadowOf(add).receiveResult(album, RESULT_OK, new Intent().putParcelableArrayListExtra("Intent_images", picked));

        add.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(add::isFinishing);
        JSONObject saved = server.store.records(member).get(0);
        assertEquals("尿常规", saved.getString("Summary"));
        assertEquals("指标0,指标1,指标2,指标3,指标4,指标5,指标6", saved.getString("Name"));
        assertEquals("1,2,3,4,5,6,7", saved.getString("NameID"));
        assertEquals("0,1,1,2,3,4,6.1", saved.getString("Value"));
        String key = Uri.parse(saved.getJSONArray("Pics").getString(0)).getLastPathSegment().replace("_320", "");
        assertEquals(200, BitmapFactory.decodeFile(new File(UploadManager.folder, key).getPath()).getWidth());

        main.resume();
        waitUntil(() -> titles(list).equals(Collections.singletonList("尿常规")));
    }

    @Test
    public void pickersFillTheRecordAndAFailedUploadCanBeTriedAgain() throws Exception {
        int member = memberOf(signIn("13800000001"));
        record(member, "2025-1-1", "旧记录", "复查");
        add = launch(AddMedicalRecordActivity.class, new Intent(app, AddMedicalRecordActivity.class)
                .putExtra("Intent_memerid", member).putExtra("Intent_memername", "我"));

        add.findViewById(R.id.dateLayout).performClick();
        ViewGroup wheels = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wheel_row);
        int[] date = {2024, 2, 29};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(date[i]);
        }
        ((ViewGroup) wheels.getParent()).findViewById(R.id.wheel_confirm).performClick();
        assertEquals("2024年2月29日", text(R.id.dateText));

        Intent choosing = tap(R.id.hospitalLayout);
        HospitalActivity hospitals = launch(HospitalActivity.class, choosing);
        ListView names = hospitals.findViewById(R.id.hospital_list);
        waitUntil(() -> names.getAdapter() != null);
        names.performItemClick(null, 0, 0);
        hospitals.findViewById(R.id.toolbar_iv_right).performClick();
        shadowOf(add).receiveResult(choosing, RESULT_OK, shadowOf(hospitals).getResultIntent());

        for (String typed : new String[]{null, " 胃镜 "}) {
            Intent tagging = tap(R.id.addTagLayout);
            SelectTagActivity tags = launch(SelectTagActivity.class, tagging);
            GridView grid = tags.findViewById(R.id.tag_grid);
            waitUntil(() -> grid.getCount() == 1);
            if (typed == null) {
                grid.performItemClick(null, 0, 0);
            } else {
                ((EditText) tags.findViewById(R.id.tag_input)).setText(typed);
                tags.findViewById(R.id.toolbar_iv_right).performClick();
            }
            shadowOf(add).receiveResult(tagging, RESULT_OK, shadowOf(tags).getResultIntent());
        }

        storageOfTheRun();
        Intent camera = photoFrom(R.id.cameraButton, Manifest.permission.CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String shot = picture("shot.jpg", 300, 300);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get(shot), Paths.get(ImageConfig.imageDir, output.getLastPathSegment()));
        shadowOf(add).receiveResult(camera, RESULT_OK, null);

        // no upload token yet (not signed in through the app): the upload is refused and nothing is saved
        add.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(() -> "no upload token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.records(member).size());
        updateState("token", 0);
        add.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(add::isFinishing);

        List<JSONObject> records = server.store.records(member);
        JSONObject saved = records.get(records.size() - 1);
        assertEquals("2024-2-29", saved.getString("Time"));
        assertEquals("市一院", saved.getString("Hospital"));
        assertEquals("复查 胃镜", saved.getString("TagDes"));
        assertEquals(1, saved.getJSONArray("Pics").size());
    }
}
