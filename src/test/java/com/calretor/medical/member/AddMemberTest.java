/*
 * Exercises adding and editing family members, choosing and uploading a face picture, and the
 * picture viewer. The form is filled through click, text, name and the wheel helper pick, then the
 * stored member JSON in the stub store is checked field by field. The face test points
 * UploadManager.folder at a temporary directory and feeds camera, album and crop results back by
 * hand. It also checks that saving is refused until an upload token is stored. The viewer test
 * serves a PNG from the stub server and checks its fitted size, saving under denied and granted
 * storage permission, and closing on a single tap.
 */
package com.calretor.medical.member;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calretor.medical.AppTestCase;
import com.calretor.medical.R;
import com.calretor.medical.activity.AddMemberActivity;
import com.calretor.medical.activity.AlbumImageGridActivity;
import com.calretor.medical.activity.GestureImagePicActivity;
import com.calretor.medical.activity.ImageFilterCropActivity;
import com.calretor.medical.activity.MainActivity;
import com.calretor.medical.activity.MeActivity;
import com.calretor.medical.application.ImageConfig;
import com.calretor.medical.bean.MemberInfo;
import com.calretor.medical.util.AppUtils;
import com.qiniu.android.storage.UploadManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import stub.server.Store;

import static com.calretor.medical.member.MeTabTest.click;
import static com.calretor.medical.member.MeTabTest.popupClick;
import static com.calretor.medical.member.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddMemberTest extends AppTestCase {

    /**
     * Both storage permissions, used to grant or deny them together and as the permissions array
     * given to the permission result.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * UploadManager.folder is static and one test changes it, so its value is captured here and
     * put back after each test.
     */
    private final File uploads = UploadManager.folder;

    @After
    public void restoreUploadFolder() {
        UploadManager.folder = uploads;
    }

    /** Taps a row of the form, sets the wheels of the picker it opens and confirms. */
    void pick(Activity form, int row, int... values) {
        form.findViewById(row).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ViewGroup wheels = popup.findViewById(R.id.wheel_row);
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        popup.findViewById(R.id.wheel_confirm).performClick();
    }

    /**
     * A blank ARGB bitmap of the given size, compressed to PNG bytes at quality 100. It serves as
     * the camera shot, the album file and the served face.
     */
    static byte[] png(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    static void name(Activity form, String name) {
        ((EditText) form.findViewById(R.id.addfmember_name)).setText(name);
    }

    @Test
    public void addsAMemberFromTheMeTabWithSexBirthdaySizesAndDueDate() {
        Store.User user = signIn("13800000003");
        MainActivity main = launch(MainActivity.class);
        MeActivity me = new MeTabTest().openMe(main);
        // The second child of the Me tab's list holds the add button, and the intent it starts is
        // launched as the form.
        MeTabTest.list(me).getChildAt(1).findViewById(R.id.member_add).performClick();
        AddMemberActivity add = launch(AddMemberActivity.class, shadowOf(me).getNextStartedActivity());
        View done = add.findViewById(R.id.toolbar_iv_right);
        // Done stays disabled until a name is entered.
        assertFalse(done.isEnabled());
        name(add, "妈妈");
        assertTrue(done.isEnabled());
        // One tap on the sex row shows the pregnancy section, and the saved member has Sex=2.
        click(add, R.id.addfmember_sex);
        assertEquals(View.VISIBLE, add.findViewById(R.id.addfmember_pregnancy_section).getVisibility());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pick(add, R.id.addfmember_birthday, 1990, 5, 6);
        // The age follows from the current year minus 1990, so the expected text is built from the
        // same year.
        assertEquals("1990年5月（" + (year - 1990) + "岁）", text(add, R.id.addfmember_birthdaytext));
        pick(add, R.id.addfmember_height); // opens on 135
        pick(add, R.id.addfmember_weight, 59); // "60"
        click(add, R.id.addfmember_pregnant);
        pick(add, R.id.addfmember_duedate, year, 3, 1); // + 280 days
        done.performClick();
        waitUntil(add::isFinishing);

        // Due date March 1 plus 280 days gives December 6 in any year, since February is never
        // crossed: 274 days reach November 30, and 6 more reach December 6.
        JSONObject added = user.members.get(1);
        // Each field is compared as "key=value", so a failure names the field that differs.
        for (String field : ("MemberName=妈妈,IsAdmin=0,Sex=2,BirthYear=1990,BirthMonth=5,BirthDay=6,Height=135,"
                + "Weight=60,IsPregnant=1,ChildBirthDay=" + year + "-12-06").split(",")) {
            String key = field.substring(0, field.indexOf('='));
            assertEquals(field, key + "=" + added.getString(key));
        }
        // after the add.member broadcast the Me tab reloads, and the records tab shows the new member
        waitUntil(() -> MeTabTest.list(me).getChildCount() == 3);
        click(main, R.id.tab_record);
        // The records tab shows both members after the add.
        assertEquals(2, ((ViewGroup) main.getCurrentActivity().findViewById(R.id.member_container)).getChildCount());
    }

    @Test
    public void editKeepsTheChildBirthdayAcrossThePregnantToggleAndDropsTheFace() {
        Store.User user = signIn("13800000004");
        // An existing pregnant member with a child birthday and a face, added to the store before
        // the form opens in edit mode.
        JSONObject wife = JSON.parseObject("{MemberID:" + server.store.nextId() + ",MemberName:'妻子',Sex:2,BirthYear:1992,"
                + "BirthMonth:8,Age:34,Height:165,IsPregnant:1,ChildBirthDay:'2026-10-01',Face:'face_old.jpg'}");
        user.members.add(wife);
        AddMemberActivity edit = launch(AddMemberActivity.class, new Intent(app, AddMemberActivity.class)
                .putExtra("Intent_type", 1).putExtra("Intent_memerinfo", wife.toJavaObject(MemberInfo.class)));
        assertEquals("妻子", text(edit, R.id.addfmember_name));
        assertEquals("1992年8月（34岁）", text(edit, R.id.addfmember_birthdaytext));
        // Turning pregnancy off blanks the child birthday, and turning it back on restores the
        // original date, so the value is kept.
        click(edit, R.id.addfmember_pregnant);
        assertEquals("", text(edit, R.id.addfmember_child_birthday_text));
        click(edit, R.id.addfmember_pregnant);
        assertEquals("2026-10-01", text(edit, R.id.addfmember_child_birthday_text));

        click(edit, R.id.addfmember_face);
        // The face sheet's delete button clears the face, and the saved Face is then the empty
        // string.
        popupClick(R.id.dialog_delete_pic_button);
        name(edit, "太太");
        click(edit, R.id.toolbar_iv_right);
        waitUntil(edit::isFinishing);
        assertEquals("太太", wife.getString("MemberName"));
        assertEquals("", wife.getString("Face"));
        // Saving an edit sends the edit.member broadcast as the first broadcast.
        assertEquals("com.calretor.medical.edit.member", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void faceFromCameraOrAlbumIsCroppedUploadedAndSentAsItsKey() throws Exception {
        Store.User user = signIn("13800000005");
        UploadManager.folder = Files.createTempDirectory("qiniu").toFile();
        // The album picture is written into the temporary uploads folder.
        File picture = Files.write(new File(UploadManager.folder, "album.png").toPath(), png(300, 200)).toFile();
        // Storage permission is granted before the form launches.
        shadowOf(app).grantPermissions(STORAGE);
        AddMemberActivity add = launch(AddMemberActivity.class);
        name(add, "爷爷");
        // the camera writes its photo where it is asked to; the photo goes to the crop screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(add, R.id.addfmember_face);
        popupClick(R.id.dialog_camera_pic_button);
        Intent camera = shadowOf(add).getNextStartedActivity();
        // The camera intent's EXTRA_OUTPUT names the file in ImageConfig.imageDir, and the test
        // writes the shot there itself.
        File shot = new File(ImageConfig.imageDir, camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getLastPathSegment());
        Files.write(shot.toPath(), png(300, 200));
        // The camera result carries no data, so the form must take the photo from the file it
        // asked for.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), shadowOf(add).getNextStartedActivity().getStringExtra("path"));

        click(add, R.id.addfmember_face);
        popupClick(R.id.dialog_sysalbum_button);
        Intent album = shadowOf(add).getNextStartedActivity();
        assertEquals(AlbumImageGridActivity.class.getName(), album.getComponent().getClassName());
        // The album screen returns the chosen path under Intent_images, and the form then starts
        // the crop screen with it.
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("Intent_images", picture.getPath()));
        Intent cropping = shadowOf(add).getNextStartedActivity();
        // The crop screen is launched for real with the form's intent, and its result is handed
        // back to the form.
        ImageFilterCropActivity crop = launch(ImageFilterCropActivity.class, cropping);
        click(crop, R.id.toolbar_tv_right);
        waitUntil(crop::isFinishing);
        shadowOf(add).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the sheet now shows the cropped picture too
        click(add, R.id.addfmember_face);
        popupClick(R.id.dialog_show_pic_button);
        assertEquals(shadowOf(crop).getResultIntent().getStringExtra("path"),
                shadowOf(add).getNextStartedActivity().getStringExtra("Intent_imageurl"));

        // no upload token yet: the upload is refused and nothing is sent
        click(add, R.id.toolbar_iv_right);
        // Lets the refused upload run for 300 ms so its toast is shown before the checks.
        settle(300);
        assertEquals("no upload token", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.members.size());
        // the token as getUpdateState saves it after sign-in
        app.getSharedPreferences("shared_key_setting", 0).edit().putString("shared_key_uptoken", "up-token").commit();
        click(add, R.id.toolbar_iv_right);
        // The same tap succeeds once the token is present.
        waitUntil(add::isFinishing);
        // the uploaded key, served with its thumbnail
        String face = user.members.get(1).getString("Face");
        // The key is the last path segment with "_120" removed. For example, ".../face_u7_x_120"
        // gives the key "face_u7_x".
        String key = face.substring(face.lastIndexOf('/') + 1).replace("_120", "");
        assertTrue(face, key.startsWith("face_u" + user.id + "_") && face.endsWith(key + "_120"));
        // A file under the bare key exists in the uploads folder, and its second byte is checked.
        assertEquals((byte) 0xD8, Files.readAllBytes(new File(UploadManager.folder, key).toPath())[1]);
        // The stub server holds the "_120" variant of the uploaded key.
        assertTrue(server.files.containsKey(key + "_120"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureViewerShowsThePictureFittedSavesItAfterThePermissionAndASingleTapCloses() {
        // a face picture as the server serves it
        server.files.put("face.png", png(100, 400));
        GestureImagePicActivity pic = launch(GestureImagePicActivity.class,
                new Intent(app, GestureImagePicActivity.class).putExtra("Intent_imageurl", server.baseUrl() + "files/face.png"));
        waitUntil(() -> pic.findViewById(R.id.pb_picdetail_loading).getVisibility() == View.GONE);
        assertNotNull(((ImageView) pic.findViewById(R.id.picdetail_pic)).getDrawable());
        // The 100 by 400 picture, fitted to the screen width, makes the frame four screen widths
        // tall.
        assertEquals(AppUtils.getScreenWidth(pic) * 4, pic.findViewById(R.id.picdetail_frag).getLayoutParams().height);

        // storage refused: the tip, nothing saved
        shadowOf(app).denyPermissions(STORAGE);
        click(pic, R.id.picdetail_save);
        // Runs pending main-thread work so the permission request fragment is attached before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment request = pic.getFragmentManager().findFragmentByTag("permission_request");
        // The denial is delivered straight to the request fragment with request code 1.
        request.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限已被禁止，请在设置中开启", ShadowToast.getTextOfLatestToast());
        // Only the permission tip was shown, so nothing was saved.
        assertEquals(1, ShadowToast.shownToastCount());

        // granted, with the device's card and gallery (the first picture put into the media store)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Captures whatever is written to the first media store image URI.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), gallery);
        shadowOf(app).grantPermissions(STORAGE);
        click(pic, R.id.picdetail_save);
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("已保存到相册!", ShadowToast.getTextOfLatestToast());
        // The gallery stream received bytes, and its first byte is checked.
        assertEquals((byte) 0xFF, gallery.toByteArray()[0]);

        View photo = pic.findViewById(R.id.picdetail_pic);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Advancing the clock by one second lets a delayed single-tap handling run before the
        // check that the viewer is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pic.isFinishing());
    }
}
