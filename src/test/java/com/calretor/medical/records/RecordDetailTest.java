package com.calretor.medical.records;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.calretor.medical.R;
import com.calretor.medical.activity.AddMedicalRecordActivity;
import com.calretor.medical.activity.GestureImagePagerActivity;
import com.calretor.medical.activity.MedicalRecordActivity;
import com.calretor.medical.activity.MedicalRecordDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordDetailTest extends RecordsCase {

    private int member;
    private MedicalRecordActivity tab;
    private ListView list;
    private Intent opened;

    /** The records tab of a signed-in user, and the detail of its first row. */
    private MedicalRecordDetailActivity openFirst() {
        tab = (MedicalRecordActivity) main().get().getCurrentActivity();
        list = tab.findViewById(R.id.list);
        waitUntil(() -> !titles(list).isEmpty());
        list.performItemClick(null, 1, 0);
        opened = nextStarted();
        return launch(MedicalRecordDetailActivity.class, opened);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Edit on the detail screen, then done on the edit screen; the detail reloads the record. */
    private void saveEdit(MedicalRecordDetailActivity detail, AddMedicalRecordActivity edit, Intent editing) {
        edit.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(edit::isFinishing);
        shadowOf(detail).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil(() -> shadowOf(detail).getResultIntent() != null);
    }

    @Test
    public void detailShowsTheRecordAndAPictureOpensThePagerThatSavesIt() throws Exception {
        member = memberOf(signIn("13800000001"));
        picture("a.jpg", 300, 200);
        picture("b.jpg", 300, 200);
        JSONObject record = record(member, "2025-3-5", "胃镜检查", "复查", "胃病");
        record.fluentPut("Date", "2025年3月5日").fluentPut("Name", "空腹血糖").fluentPut("NameID", "5").fluentPut("Value", "6.8")
                .put("Pics", Arrays.asList(url("a.jpg_320"), url("b.jpg_320")));
        MedicalRecordDetailActivity detail = openFirst();
        assertEquals("2025年3月5日", text(detail, R.id.activity_medical_record_detail_date));
        assertEquals("市一院", text(detail, R.id.activity_medical_record_detail_hospital));
        assertEquals("胃镜检查", text(detail, R.id.activity_medical_record_detail_summary));
        assertEquals("复查 胃病", text(detail, R.id.activity_medical_record_detail_tag));
        LinearLayout indicators = detail.findViewById(R.id.activity_medical_record_detail_indicator);
        assertEquals("空腹血糖:6.8", ((TextView) indicators.getChildAt(0).findViewById(R.id.indicatorvalue_tv)).getText().toString());

        GridView pictures = detail.findViewById(R.id.activity_medical_record_detail_pics);
        pictures.performItemClick(null, 1, 0);
        Intent viewing = nextStarted();
        assertArrayEquals(new String[]{url("a.jpg"), url("b.jpg")}, viewing.getStringArrayExtra("Intent_images"));
        GestureImagePagerActivity pager = launch(GestureImagePagerActivity.class, viewing);
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        // the device's gallery: mounted storage, the picture's bytes kept by the media store's first insert
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitUntil(() -> pager.findViewById(R.id.saveBtn).isShown());
        pager.findViewById(R.id.saveBtn).performClick();
        waitUntil(() -> "已保存到相册!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pages.getWidth(), BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()).getWidth());
    }

    @Test
    public void deleteAsksFirstThenTheRowIsGone() {
        member = memberOf(signIn("13800000001"));
        record(member, "2025-3-5", "胃镜检查");
        MedicalRecordDetailActivity detail = openFirst();
        detail.findViewById(R.id.activity_medical_record_detail_operation_delete).performClick();
        confirm();
        waitUntil(detail::isFinishing);
        assertTrue(server.store.records(member).isEmpty());
        assertEquals("com.calretor.medical.delete.medical", shadowOf(app).getBroadcastIntents().get(0).getAction());
        shadowOf(tab).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(Collections.emptyList(), titles(list));
    }

    @Test
    public void editMovingTheRecordToAnotherMemberKeepsItsTagsAndDropsItsRow() {
        member = memberOf(signIn("13800000001"));
        JSONObject record = record(member, "2025-3-5", "胃镜检查", "复查", "胃病");
        MedicalRecordDetailActivity detail = openFirst();
        detail.findViewById(R.id.activity_medical_record_detail_edit).performClick();
        Intent editing = nextStarted();
        AddMedicalRecordActivity edit = launch(AddMedicalRecordActivity.class, editing);
        assertEquals("2", text(edit, R.id.tagCountText));
        edit.findViewById(R.id.memberLayout).performClick();
        int child = server.store.nextId();
        shadowOf(edit).receiveResult(nextStarted(), RESULT_OK,
                new Intent().putExtra("Intent_memerid", child).putExtra("Intent_memername", "儿子"));
        saveEdit(detail, edit, editing);

        assertEquals(Collections.singletonList(record), server.store.records(child));
        assertEquals("复查 胃病", record.getString("TagDes"));
        shadowOf(tab).receiveResult(opened, RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(Collections.emptyList(), titles(list));
    }

    @Test
    public void editRemovingTheIndicatorsTakesThemOffTheDetailAndTheRow() {
        member = memberOf(signIn("13800000001"));
        record(member, "2025-3-5", "胃镜检查").fluentPut("Name", "空腹血糖").fluentPut("NameID", "5").put("Value", "6.8");
        MedicalRecordDetailActivity detail = openFirst();
        detail.findViewById(R.id.activity_medical_record_detail_edit).performClick();
        Intent editing = nextStarted();
        AddMedicalRecordActivity edit = launch(AddMedicalRecordActivity.class, editing);
        LinearLayout chips = edit.findViewById(R.id.indicatorLayout);
        chips.getChildAt(0).findViewById(R.id.indicatorText).performClick();
        confirm();
        ((TextView) edit.findViewById(R.id.summaryText)).setText("胃镜复查");
        saveEdit(detail, edit, editing);

        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.activity_medical_record_detail_indicator)).getChildCount());
        shadowOf(tab).receiveResult(opened, RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(Collections.singletonList("胃镜复查"), titles(list));
    }
}
