/*
 * Covers adding a medical record and the screens it calls: the indicator, album, camera, date,
 * hospital and tag pickers, plus the image preview, crop and zoom viewer. Each picker is started
 * from the add screen and its intent is captured. Its result is fed back with receiveResult, so
 * the add screen never runs a real child activity. Pictures are written by the base case and
 * uploaded to the server store, and the saved records are checked for joined names, ids, value
 * codes, tags and photo sizes. An in-memory SQLite table registered as the media provider serves
 * as the image library for the album test.
 */
package com.calretor.medical.records;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.calretor.medical.R;
import com.calretor.medical.activity.AddMedicalRecordActivity;
import com.calretor.medical.activity.AlbumImageGridActivity;
import com.calretor.medical.activity.GestureImagePicActivity;
import com.calretor.medical.activity.HospitalActivity;
import com.calretor.medical.activity.ImageFilterCropActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.PreviewImagePagerActivity;
import com.calretor.medical.activity.SelectTagActivity;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.bean.IndicatorInfo;
import com.calretor.medical.bean.PicInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddRecordTest extends RecordsCase {

    /**
     * The add screen under test; tap and the assertions read it, so each test assigns it first.
     */
    private AddMedicalRecordActivity add;

    /** The device's media store: its images' files and modification times. */
    public static class Media extends ContentProvider {
        /**
         * An in-memory database, since create(null) opens no file; the album test inserts rows
         * with their modification times directly.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        public boolean onCreate() {
            db.execSQL("create table images (_data text, date_modified integer)");
            return true;
        }

        /**
         * Passes the query straight to the images table with the caller's columns, filter,
         * arguments and sort order.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("images", columns, where, args, null, null, order);
        }

        /**
         * Writes are not supported: they return null or 0 and change nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Taps a view of the add screen and returns the intent it started, so a result can be fed back
     * for it.
     */
    private Intent tap(int id) {
        add.findViewById(id).performClick();
        return nextStarted();
    }

    /**
     * Takes name/value pairs, so the argument count must be even. Ids count from 1 in each call,
     * e.g. (a, x, b, y) gives ids 1 and 2.
     */
    private static Intent values(String... nameAndWord) {
        ArrayList<IndicatorInfo> values = new ArrayList<>();
        for (int i = 0; i < nameAndWord.length; i += 2) {
            IndicatorInfo value = new IndicatorInfo();
            value.setName(nameAndWord[i]);
            value.setNameID(i / 2 + 1);
            value.setValue(nameAndWord[i + 1]);
            values.add(value);
        }
        return new Intent().putParcelableArrayListExtra("Intent_indicatorinfos", values);
    }

    /**
     * One PicInfo per path, each with the same second argument.
     */
    private static ArrayList<PicInfo> pics(String... paths) {
        ArrayList<PicInfo> pics = new ArrayList<>();
        for (String path : paths) {
            pics.add(new PicInfo(path, 1));
        }
        return pics;
    }

    /**
     * Reads the paths back from a result's Intent_images list, keeping their order.
     */
    private static List<String> paths(Intent result) {
        List<String> paths = new ArrayList<>();
        for (PicInfo pic : result.<PicInfo>getParcelableArrayListExtra("Intent_images")) {
            paths.add(pic.getPath());
        }
        return paths;
    }

    @Test
    public void addUploadsThePhotoAtTheSizeSettingAndSendsValueCodes() throws Exception {
        int member = member("13800000001");
        ActivityController<MainActivity> main = main();
        ListView list = tab(main).findViewById(R.id.list);
        // The record tab's add button starts the add screen. The main window is paused here and
        // resumed at the end, as when returning to it.
        tab(main).findViewById(R.id.toolbar_iv_right).performClick();
        main.pause();
        add = launch(AddMedicalRecordActivity.class, nextStarted());

        add.findViewById(R.id.remarkLayout).performClick();
        idle();
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) remark.findViewById(android.R.id.custom)).getChildAt(0)).setText("尿常规");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // values from the indicator library as it shows them; a later value of an indicator replaces it
        shadowOf(add).receiveResult(tap(R.id.addIndicator), RESULT_OK, values("甲", "阴性(-)", "乙", "阳性", "丙", "阳性±",
                "丁", "阳性++", "戊", "阳性+++", "己", "阳性++++", "庚", "5.6"));
        shadowOf(add).receiveResult(tap(R.id.addIndicator), RESULT_OK, values("庚", "6.1"));
        assertEquals("7", text(add, R.id.indicatorCountText));

        // Storage permissions are granted before the album is opened.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.addImage).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.albumButton).performClick();
        shadowOf(add).receiveResult(nextStarted(), RESULT_OK,
                new Intent().putParcelableArrayListExtra("Intent_images", pics(picture("photo.jpg", 400, 300))));
        // and one from the camera, which writes it where it was asked to
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.addImage).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cameraButton).performClick();
        // The camera intent names its output through EXTRA_OUTPUT; the shot is copied under that
        // file name into ImageConfig.imageDir, as a camera would write it.
        Intent camera = nextStarted();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get(picture("shot.jpg", 300, 400)), Paths.get(ImageConfig.imageDir, output.getLastPathSegment()));
        shadowOf(add).receiveResult(camera, RESULT_OK, null);

        // before sign-in has given the upload token, the upload is refused and nothing is saved
        add.findViewById(R.id.toolbar_tv_right).performClick();
        // Without the token, the save stops at the upload with this toast, and no record reaches
        // the server.
        waitUntil(() -> "no upload token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store.records(member).size());
        updateState(200);
        add.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(add::isFinishing);
        JSONObject saved = server.store.records(member).get(0);
        // Names are joined with commas in the order they were added.
        assertEquals("甲,乙,丙,丁,戊,己,庚", saved.getString("Name"));
        // 庚 keeps id 1 from the second values call, where it was the first pair.
        assertEquals("1,2,3,4,5,6,1", saved.getString("NameID"));
        // Words become codes: 阴性(-) gives 0, 阳性 and 阳性± give 1, ++ gives 2, +++ gives 3 and ++++
        // gives 4; a number stays as typed.
        assertEquals("0,1,1,2,3,4,6.1", saved.getString("Value"));
        assertEquals(2, saved.getJSONArray("Pics").size());
        // Stripping _320 from the URL's last segment gives the stored key; the 400 px wide album
        // photo was uploaded at 200 px.
        String key = Uri.parse(saved.getJSONArray("Pics").getString(0)).getLastPathSegment().replace("_320", "");
        assertEquals(200, BitmapFactory.decodeFile(new File(folder.getRoot(), key).getPath()).getWidth());

        main.resume();
        // Resuming the main window reloads its list, which titles the record with the remark.
        waitUntil(() -> titles(list).equals(Arrays.asList("尿常规")));
    }

    @Test
    public void pickersFillDateHospitalAndTags() {
        int member = member("13800000001");
        // The earlier record gives the tag screen one used tag and sits at index 0 of the member's
        // records, so the new record is at index 1.
        record(member, "2025-1-1", "旧记录", "复查");
        add = launch(AddMedicalRecordActivity.class, new Intent(app, AddMedicalRecordActivity.class)
                .putExtra("Intent_memerid", member).putExtra("Intent_memername", "我"));

        add.findViewById(R.id.dateLayout).performClick();
        // The wheels are in year, month, day order; 2024-2-29 checks a leap day.
        ViewGroup wheels = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wheel_row);
        ((NumberPicker) wheels.getChildAt(0)).setValue(2024);
        ((NumberPicker) wheels.getChildAt(1)).setValue(2);
        ((NumberPicker) wheels.getChildAt(2)).setValue(29);
        ((ViewGroup) wheels.getParent()).findViewById(R.id.wheel_confirm).performClick();
        assertEquals("2024年2月29日", text(add, R.id.dateText));

        Intent choosing = tap(R.id.hospitalLayout);
        HospitalActivity hospitals = launch(HospitalActivity.class, choosing);
        ListView names = hospitals.findViewById(R.id.hospital_list);
        waitUntil(() -> names.getCount() == 1);
        names.performItemClick(null, 0, 0);
        hospitals.findViewById(R.id.toolbar_iv_right).performClick();
        // The hospital screen's own result intent is handed back to the add screen.
        shadowOf(add).receiveResult(choosing, RESULT_OK, shadowOf(hospitals).getResultIntent());

        // The first pass picks the used tag, and the second types a tag with surrounding spaces,
        // which are trimmed. The tags are then joined by a space.
        for (String typed : new String[]{null, " 胃镜 "}) {
            Intent tagging = tap(R.id.addTagLayout);
            SelectTagActivity tags = launch(SelectTagActivity.class, tagging);
            GridView used = tags.findViewById(R.id.tag_grid);
            waitUntil(() -> used.getCount() == 1);
            if (typed == null) {
                used.performItemClick(null, 0, 0);
            } else {
                ((EditText) tags.findViewById(R.id.tag_input)).setText(typed);
                tags.findViewById(R.id.toolbar_iv_right).performClick();
            }
            shadowOf(add).receiveResult(tagging, RESULT_OK, shadowOf(tags).getResultIntent());
        }

        ((TextView) add.findViewById(R.id.summaryText)).setText("胃镜");
        add.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(add::isFinishing);
        JSONObject saved = server.store.records(member).get(1);
        // The date goes to the server as year-month-day without zero padding.
        assertEquals("2024-2-29", saved.getString("Time"));
        assertEquals("市一院", saved.getString("Hospital"));
        assertEquals("复查 胃镜", saved.getString("TagDes"));
    }

    @Test
    public void albumPicksNewestFirstUpToTheLimitAlsoAfterAScan() throws Exception {
        // Registered under the authority media so the album's MediaStore query reaches this table.
        Media media = new Media();
        media.onCreate();
        ShadowContentResolver.registerProviderInternal("media", media);
        String old = picture("old.jpg", 20, 20), newest = picture("new.jpg", 20, 20), middle = picture("mid.jpg", 20, 20);
        // Times 1, 3 and 2 give the newest-first order new, mid, old.
        media.db.execSQL("insert into images values (?, 1), (?, 3), (?, 2)", new Object[]{old, newest, middle});
        AlbumImageGridActivity album = launch(AlbumImageGridActivity.class, new Intent(app, AlbumImageGridActivity.class)
                .putExtra("Intent_picCount", 2).putParcelableArrayListExtra("Intent_images", pics()));
        GridView grid = album.findViewById(R.id.albums_gridview);
        // Positions 0, 2 and 1 select new, then old, then mid; mid is refused at the limit of 2,
        // which raises the toast.
        for (int position : new int[]{0, 2, 1}) {
            grid.getAdapter().getView(position, null, grid).findViewById(R.id.album_grid_item_cb).performClick();
        }
        assertEquals("2/2", text(album, R.id.album_grid_tv_selected_count));
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        String taken = picture("taken.jpg", 20, 20);
        // A newer picture with time 4. The scanner broadcast makes the album reload with it first:
        // taken, new, mid, old.
        media.db.execSQL("insert into images values (?, 4)", new Object[]{taken});
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(folder.getRoot())));
        idle();
        assertEquals(taken, grid.getItemAtPosition(0));
        // Position 1 now holds new, so this tap deselects it, leaving only old.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.album_grid_item_cb).performClick();
        assertEquals("1/2", text(album, R.id.album_grid_tv_selected_count));
        album.findViewById(R.id.album_grid_ll_confirm).performClick();
        assertEquals(RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(Arrays.asList(old), paths(shadowOf(album).getResultIntent()));
        media.db.close();
    }

    @Test
    public void previewDeletesAPictureAndReturnsTheRest() {
        PreviewImagePagerActivity preview = launch(PreviewImagePagerActivity.class, new Intent(app, PreviewImagePagerActivity.class)
                .putExtra("Intent_position", 0).putParcelableArrayListExtra("Intent_images", pics("a.jpg", "b.jpg", "c.jpg")));
        // The toolbar shows the 1-based position over the picture count.
        assertEquals("1/3", text(preview, R.id.toolbar_tv_right));
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/3", text(preview, R.id.toolbar_tv_right));
        preview.findViewById(R.id.delete_btn).performClick();
        confirm();
        // After the delete is confirmed, two pictures remain and the label reads 1/2.
        assertEquals("1/2", text(preview, R.id.toolbar_tv_right));
        // Going back returns the remaining paths with RESULT_OK.
        preview.findViewById(R.id.toolbar_iv_left).performClick();
        assertEquals(RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), paths(shadowOf(preview).getResultIntent()));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void cropReturnsASquareInThePicturesOwnPixels() throws Exception {
        // At xhdpi density (2 px per dp), the crop must still come out in the picture's own
        // pixels.
        ImageFilterCropActivity crop = launch(ImageFilterCropActivity.class,
                new Intent(app, ImageFilterCropActivity.class).putExtra("path", picture("face.jpg", 400, 300)));
        crop.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(crop::isFinishing);
        Bitmap cut = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path"));
        // the frame is 2/3 of the shorter side, whatever the screen's density
        assertEquals(200, cut.getWidth());
        assertEquals(200, cut.getHeight());
    }

    @Test
    public void wideTallPictureOpensFittedToTheWidth() throws Exception {
        // Written where url() serves it from, 800 wide by 3000 tall.
        picture("tall.jpg", 800, 3000);
        GestureImagePicActivity viewer = launch(GestureImagePicActivity.class,
                new Intent(app, GestureImagePicActivity.class).putExtra("Intent_imageurl", url("tall.jpg")));
        ImageView photo = viewer.findViewById(R.id.picdetail_pic);
        waitUntil(() -> photo.getDrawable() != null);
        float[] matrix = new float[9];
        photo.getImageMatrix().getValues(matrix);
        // The scale times the drawable's width must equal the view's width, within a tenth of that
        // width.
        assertEquals(photo.getWidth(), matrix[Matrix.MSCALE_X] * photo.getDrawable().getIntrinsicWidth(), photo.getWidth() / 10f);
    }
}
