package com.calretor.medical.records;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.calretor.medical.R;
import com.calretor.medical.activity.AlbumImageGridActivity;
import com.calretor.medical.activity.GestureImagePicActivity;
import com.calretor.medical.activity.ImageFilterCropActivity;
import com.calretor.medical.activity.PreviewImagePagerActivity;
import com.calretor.medical.bean.PicInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PicturesTest extends RecordsCase {

    /** The device's media store: image rows with their file and modification time. */
    public static class Media extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        void add(String path, long modified) {
            ContentValues row = new ContentValues();
            row.put("_data", path);
            row.put("date_modified", modified);
            db.insert("images", null, row);
        }

        @Override
        public boolean onCreate() {
            db.execSQL("create table images (_data text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("images", columns, where, args, null, null, order);
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void check(GridView grid, int position) {
        ((ToggleButton) grid.getAdapter().getView(position, null, grid).findViewById(R.id.album_grid_item_cb)).performClick();
    }

    private static List<String> paths(List<PicInfo> pics) {
        List<String> paths = new ArrayList<>();
        for (PicInfo pic : pics) {
            paths.add(pic.getPath());
        }
        return paths;
    }

    @Test
    public void albumShowsNewestFirstPicksUpToTheLimitAndStillPicksAfterAMediaScan() throws Exception {
        Media media = new Media();
        media.onCreate();
        ShadowContentResolver.registerProviderInternal("media", media);
        String old = picture("old.jpg", 20, 20), newest = picture("new.jpg", 20, 20), middle = picture("mid.jpg", 20, 20);
        media.add(old, 1);
        media.add(newest, 3);
        media.add(middle, 2);
        Bundle extras = new Bundle();
        extras.putInt("Intent_picCount", 2);
        extras.putParcelableArrayList("Intent_images", new ArrayList<PicInfo>());
        AlbumImageGridActivity album = launch(AlbumImageGridActivity.class, new Intent(app, AlbumImageGridActivity.class).putExtras(extras));
        GridView grid = album.findViewById(R.id.albums_gridview);
        assertEquals(Arrays.asList(newest, middle, old), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1), grid.getItemAtPosition(2)));

        check(grid, 0);
        check(grid, 2);
        assertEquals("2/2", text(album, R.id.album_grid_tv_selected_count));
        check(grid, 1);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        String taken = picture("taken.jpg", 20, 20);
        media.add(taken, 4);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(folder.getRoot())));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(taken, grid.getItemAtPosition(0));
        check(grid, 1);
        assertEquals("1/2", text(album, R.id.album_grid_tv_selected_count));

        album.findViewById(R.id.album_grid_ll_confirm).performClick();
        assertEquals(RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(Arrays.asList(old), paths(shadowOf(album).getResultIntent().<PicInfo>getParcelableArrayListExtra("Intent_images")));
        media.db.close();
    }

    @Test
    public void previewSwipesDeletesAPictureAndReturnsTheRest() {
        ArrayList<PicInfo> pics = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            pics.add(new PicInfo(name, 1));
        }
        Bundle extras = new Bundle();
        extras.putInt("Intent_position", 0);
        extras.putParcelableArrayList("Intent_images", pics);
        PreviewImagePagerActivity preview = launch(PreviewImagePagerActivity.class, new Intent(app, PreviewImagePagerActivity.class).putExtras(extras));
        assertEquals("1/3", text(preview, R.id.toolbar_tv_right));
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/3", text(preview, R.id.toolbar_tv_right));

        preview.findViewById(R.id.delete_btn).performClick();
        confirm();
        assertEquals("1/2", text(preview, R.id.toolbar_tv_right));
        preview.findViewById(R.id.toolbar_iv_left).performClick();
        assertEquals(RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), paths(shadowOf(preview).getResultIntent().<PicInfo>getParcelableArrayListExtra("Intent_images")));
    }

    @Test
    public void cropReturnsTheSquareCutOfThePicture() throws Exception {
        ImageFilterCropActivity crop = launch(ImageFilterCropActivity.class,
                new Intent(app, ImageFilterCropActivity.class).putExtra("path", picture("face.jpg", 400, 300)));
        crop.findViewById(R.id.toolbar_tv_right).performClick();
        waitUntil(crop::isFinishing);
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cut = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path"));
        assertEquals(cut.getWidth(), cut.getHeight());
    }

    @Test
    public void aPictureWiderThanTheScreenAndTallOpensFittedToTheScreenWidth() throws Exception {
        picture("tall.jpg", 800, 3000);
        GestureImagePicActivity viewer = launch(GestureImagePicActivity.class,
                new Intent(app, GestureImagePicActivity.class).putExtra("Intent_imageurl", url("tall.jpg")));
        ImageView photo = viewer.findViewById(R.id.picdetail_pic);
        waitUntil(() -> photo.getDrawable() != null);
        float[] matrix = new float[9];
        photo.getImageMatrix().getValues(matrix);
        assertEquals(photo.getWidth(), matrix[Matrix.MSCALE_X] * photo.getDrawable().getIntrinsicWidth(), photo.getWidth() / 10f);
    }
}
