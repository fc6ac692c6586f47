/*
 * Shows the device's images as a checkable grid and builds a selection list to return to the
 * caller. onCreate reads the preselected PicInfo list, the limit and mode flags, and queries
 * MediaStore into imagePaths; init then attaches the adapter and restoreSelectedViews rebuilds
 * strip thumbnails for the preselection. selectedPics is shared by reference with the adapter, and
 * deselectPath keeps it, selectedViews and the counter in step. In one-tap mode a tap returns one
 * path at once. Otherwise confirm returns the list with RESULT_OK and back returns it with
 * RESULT_CANCELED.
 */
package com.calretor.medical.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calretor.medical.R;
import com.calretor.medical.bean.PicInfo;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumImageGridActivity extends BaseActivity {

    private GridView gridView;
    private ImageAdapter adapter;
    private ProgressBar progressBar;
    private String title = "";
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Keyed by file path; holds each path whose thumbnail was added to selectedContainer, which is
     * what deselectPath tests to tell a real removal from a refused selection.
     */
    private HashMap<String, ImageView> selectedViews = new HashMap<>();
    /**
     * The list returned to the caller; this same ArrayList instance is given to ImageAdapter, so
     * grid check states are read from it directly.
     */
    private ArrayList<PicInfo> selectedPics = new ArrayList<>();
    private LinearLayout selectedContainer;
    private HorizontalScrollView selectedScroll;
    private TextView countText;
    private RelativeLayout bottomLayout;
    private LinearLayout confirmLayout;

    private int maxCount; // 最大选择图片数目
    private boolean singlePic = false;  // 是否单选
    private boolean selectPic = false;  // 选择1张照片
    private Bundle extras;
    /**
     * A shared holder reassigned by ImageAdapter.getView on every call; it only refers to the cell
     * being bound at that moment.
     */
    ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_image_grid);
        extras = getIntent().getExtras();
        title = extras.getString("name");
        // May be absent, in which case the list starts empty below; maxCount falls back to 12 when
        // its extra is missing.
        selectedPics = extras.getParcelableArrayList("Intent_images");
        maxCount = extras.getInt("Intent_picCount", 12);
        if (selectedPics == null) selectedPics = new ArrayList<>();
        singlePic = extras.getBoolean("isSinglePic", false);
        selectPic = extras.getBoolean("Intent_isSelectPic", false);
        // Images are loaded before init so imagePaths already holds its rows when init builds the
        // adapter around it.
        loadImages();
        init();
        setListeners();
    }

    private void init() {
        progressBar = findViewById(R.id.toolbar_pb_loading);
        progressBar.setVisibility(View.GONE);
        gridView = findViewById(R.id.albums_gridview);
        adapter = new ImageAdapter(this, imagePaths, selectedPics);
        gridView.setAdapter(adapter);
        selectedContainer = findViewById(R.id.selected_container);
        bottomLayout = findViewById(R.id.album_grid_rl_bottom);
        confirmLayout = findViewById(R.id.album_grid_ll_confirm);
        countText = findViewById(R.id.album_grid_tv_selected_count);
        selectedScroll = findViewById(R.id.selected_horizontal_scrollview);
        restoreSelectedViews(); // 编辑时照片 堆叠

        toolbar_title.setText(R.string.albums);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setVisibility(View.VISIBLE);
        // In one-tap mode the bottom strip and confirm area are hidden, since a single tap already
        // returns the result.
        if (selectPic) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        // 返回
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
    }

    /**
     * Rebuilds imagePaths from MediaStore, newest modification first, keeping only entries whose
     * DATA path exists as a regular file. A null cursor or a query exception leaves the list empty
     * and shows a load-failure toast; the finally block closes the cursor once iteration has
     * started.
     */
    private void loadImages() {
        imagePaths.clear();
        Cursor imageCursor = null;
        try {
            // 构建内容解析器对象
            ContentResolver contentResolver = getContentResolver();
            // 执行查询 Images.Media.EXTERNAL_CONTENT_URI 代表外部的数据多媒体  "date_modified desc" 指定排序 添加时间最新的照片排在最前面
            imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc ");
            // 判断游标是否为null
            if (imageCursor == null) {
                ToastUtils.show(R.string.loadFailed);
                return;
            }
        } catch (Exception e) {
            if (imageCursor != null) {
                imageCursor.close();
            }
            ToastUtils.show(R.string.loadFailed);
            return;
        }
        try {
            if (imageCursor.moveToFirst()) {
                do {
                    // 获取图片路径
                    String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // 判断路径是否在本地存在
                    if (new File(path).exists() && !new File(path).isDirectory()) {
                        imagePaths.add(path);
                    }
                } while (imageCursor.moveToNext());
            }
        } finally {
            imageCursor.close();
        }
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new OnItemCheckListener() {
            @Override
            public void onItemCheck(final ToggleButton buttonView, int position, final String path, boolean isChecked) {
                // One-tap mode returns the tapped path at once as a single string under the images
                // key, inside the original extras bundle.
                if (selectPic) {
                    Intent intent = new Intent();
                    extras.putString("Intent_images", path);
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (singlePic) {
                        // The limit check runs before the checked state is looked at, so at the
                        // limit every tap first unchecks the toggle. If the path was already
                        // selected, deselectPath removes it and no toast appears; otherwise it was
                        // a new pick and is refused with the limit toast. Example: maxCount 12
                        // with 12 chosen; tapping a 13th image shows the toast, while tapping one
                        // of the 12 removes it.
                        if (selectedPics.size() >= 1) {
                            buttonView.setChecked(false);
                            if (!deselectPath(path)) {
                                ToastUtils.show(mContext.getResources().getString(R.string.max_selected, 1));
                            }
                            return;
                        }
                    } else if (selectedPics.size() >= maxCount) {
                        buttonView.setChecked(false);
                        if (!deselectPath(path)) {
                            ToastUtils.show(mContext.getResources().getString(R.string.max_selected, maxCount));
                        }
                        return;
                    }
                    if (isChecked) {
                        // Guards against adding a second strip thumbnail for a path that already
                        // has one.
                        if (!selectedViews.containsKey(path)) {
                            final ImageView iv = (ImageView) LayoutInflater.from(mContext)
                                    .inflate(R.layout.album_selected_item, selectedContainer, false);
                            selectedContainer.addView(iv);
                            // The delay lets the new child be measured before the strip scrolls to
                            // its right end. For example, content 800 px wide in a 600 px view
                            // scrolls to x 200, while content narrower than the view does not
                            // scroll.
                            iv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int horizontalX = selectedContainer.getMeasuredWidth() - selectedScroll.getWidth();
                                    if (horizontalX <= 0) {
                                        // no scroll
                                    } else {
                                        selectedScroll.smoothScrollTo(horizontalX, 0);
                                    }
                                }
                            }, 100);
                            selectedViews.put(path, iv);
                            selectedPics.add(new PicInfo(path, PicInfo.PIC_SDFILE));
                            if (!isFinishing()) {
                                com.bumptech.glide.Glide.with(mContext).
                                        load(path).
                                        centerCrop().
                                        placeholder(R.mipmap.icon_ctencentxm_default).into(iv);
                            }
                            // Tapping the strip thumbnail unchecks the grid toggle captured when
                            // it was added and removes the selection.
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    buttonView.setChecked(false);
                                    deselectPath(path);
                                }
                            });
                            countText.setText(selectedPics.size() + "/" + maxCount);
                        }
                    } else {
                        deselectPath(path);
                    }
                }
            }
        });

        // Confirm stores the current selection list back into the original extras bundle and
        // returns it with RESULT_OK.
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                extras.putParcelableArrayList("Intent_images", selectedPics);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Creates strip thumbnails for the preselected pictures passed in by the caller. Their click
     * handlers have no toggle to capture, so after deselecting they search imagePaths for the path
     * and uncheck that position's toggle through getGridItemView. It also sets the counter, which
     * single-pick mode hides.
     */
    private void restoreSelectedViews() {
        if (selectedPics == null) {
            return;
        }
        for (final PicInfo pic : selectedPics) {
            final ImageView iv = (ImageView) LayoutInflater.from(mContext)
                    .inflate(R.layout.album_selected_item, selectedContainer, false);
            selectedContainer.addView(iv);
            selectedViews.put(pic.getPath(), iv);
            if (!isFinishing()) {
                com.bumptech.glide.Glide.with(mContext)
                        .load(pic.getPath())
                        .centerCrop()
                        .placeholder(R.mipmap.icon_ctencentxm_default)
                        .into(iv);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deselectPath(pic.getPath());
                    for (int j = 0; j < imagePaths.size(); j++) {
                        if (imagePaths.get(j).equals(pic.getPath())) {
                            View childView = getGridItemView(j, gridView);
                            ToggleButton button = (ToggleButton) childView.findViewById(R.id.album_grid_item_cb);
                            button.setChecked(false);
                            break;
                        }
                    }
                }
            });
        }

        if (singlePic) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText(selectedPics.size() + "/" + maxCount);
        }
    }

    /**
     * Removes only the first entry with a matching path; later entries with the same path remain.
     */
    private void removeFromList(ArrayList<PicInfo> data, String value) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPath().equals(value)) {
                data.remove(i);
                return;
            }
        }
    }

    /**
     * Returns true only when the path had a strip thumbnail, after removing that view, its map
     * entry and its list entry and refreshing the counter; otherwise it returns false and changes
     * nothing.
     */
    private boolean deselectPath(String path) {
        if (selectedViews.containsKey(path)) {
            selectedContainer.removeView(selectedViews.get(path));
            selectedViews.remove(path);
            removeFromList(selectedPics, path);
            countText.setText(selectedPics.size() + "/" + maxCount);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the receiver registered in onResume, so registration is limited to the resumed
        // period; setting it to null lets onResume create a fresh one.
        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    private BroadcastReceiver mediaReceiver = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Mount, unmount, eject and scanner broadcasts carry file-scheme data, so the filter needs
        // that scheme to match them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent arg1) {
                try {
                    // On each such broadcast the paths are queried again and a new adapter is
                    // built; setListeners must run again because the item-check listener is held
                    // by the adapter being replaced.
                    loadImages();
                    adapter = new ImageAdapter(AlbumImageGridActivity.this, imagePaths, selectedPics);
                    gridView.setAdapter(adapter);
                    setListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.loadFailed);
                }
            }
        };
        registerReceiver(mediaReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared path list and notifies the adapter only when the grid exists and the
        // list is non-empty, then drops both references.
        int count = imagePaths.size();
        if (gridView != null && imagePaths != null && count > 0) {
            imagePaths.clear();
            adapter.notifyDataSetChanged();
            gridView = null;
            imagePaths = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // do something on back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back returns RESULT_CANCELED but still carries the current selection list in the
            // extras, so the caller can read it either way. A repeated back key event falls
            // through to the default handling.
            Intent intent = new Intent();
            extras.putParcelableArrayList("Intent_images", selectedPics);
            intent.putExtras(extras);
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called with the toggle, its grid position, that position's path and the toggle's state after
     * the click.
     */
    public interface OnItemCheckListener {
        void onItemCheck(ToggleButton checkBox, int position, String path, boolean isSelecte);
    }

    /**
     * Binds imagePaths to grid cells and passes toggle clicks on to the one registered
     * OnItemCheckListener. Check states come from the shared pics list on every bind, so recycled
     * cells show the current state.
     */
    private class ImageAdapter extends BaseAdapter implements View.OnClickListener {

        private OnItemCheckListener listener;
        private Context context;
        private ArrayList<String> paths;
        private ArrayList<PicInfo> pics;
        private DisplayMetrics metrics;

        public ImageAdapter(Context context, ArrayList<String> paths, ArrayList<PicInfo> pics) {
            this.context = context;
            this.paths = paths;
            // A null list is replaced with a private empty one held only by the adapter.
            if (pics != null) {
                this.pics = pics;
            } else {
                this.pics = new ArrayList<PicInfo>();
            }
            metrics = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.album_grid_item, parent, false);
                viewHolder.image = convertView.findViewById(R.id.album_grid_item_iv);
                viewHolder.checkBox = convertView.findViewById(R.id.album_grid_item_cb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            int count = paths.size();
            // A position past the end of the list binds the placeholder name, which the contains
            // check below turns into the default icon.
            String path = (paths != null && count > position) ? paths.get(position) : "camera_default";
            if (path.contains("default")) {
                if (!isFinishing()) {
                    com.bumptech.glide.Glide.with(context).
                            load(R.mipmap.icon_ctencentxm_default).
                            centerCrop().
                            into(viewHolder.image);
                }
            } else {
                if (!isFinishing()) {
                    com.bumptech.glide.Glide.with(context).
                            load(path).
                            centerCrop().
                            placeholder(R.mipmap.icon_ctencentxm_default).
                            into(viewHolder.image);
                }
            }
            // The position is stored on the toggle so the shared click handler can find its path;
            // the adapter itself is the click listener for every cell.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setOnClickListener(this);
            if (isSelected(path)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The toggle has already flipped when this runs, so isChecked is the new state;
            // positions not below the current path count are ignored.
            if (v instanceof ToggleButton) {
                ToggleButton checkBox = (ToggleButton) v;
                int pos = (int) checkBox.getTag();
                int count = paths.size();
                if (paths != null && listener != null && pos < count) {
                    listener.onItemCheck(checkBox, pos, paths.get(pos), checkBox.isChecked());
                }
            }
        }

        public void setOnItemClickListener(OnItemCheckListener listener) {
            this.listener = listener;
        }

        private boolean isSelected(String path) {
            for (PicInfo pic : pics) {
                if (pic.getPath().equals(path)) {
                    return true;
                }
            }
            return false;
        }
    }

   /**
    * Returns the on-screen cell for a visible position; for a position outside the visible range
    * it asks the adapter for a new, unattached view bound to that position. Example: first visible
    * 10 with 8 children gives the range 10 to 17, so item 12 maps to child 2.
    */
   public View getGridItemView(int item, GridView gridView) {
        int first = gridView.getFirstVisiblePosition();
        int last = first + gridView.getChildCount() - 1;
        View view = null;
        if (item < first || item > last) {
            view = gridView.getAdapter().getView(item, null, gridView);
        } else {
            view = gridView.getChildAt(item - first);
        }
        return view;

    }

    /**
     * Cached lookups of a cell's image and toggle, stored as the cell view's tag.
     */
    class ViewHolder {
        public ImageView image;
        public ToggleButton checkBox;
    }
}
