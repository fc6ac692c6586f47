/*
 * Fills grid cells with images that Glide loads from the string at each position. Images are
 * center-cropped, and a placeholder shows until loading ends.
 */
package com.calretor.medical.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calretor.medical.R;
import com.calretor.medical.adapter.common.BaseListAdapter;
import com.calretor.medical.adapter.common.ViewHolder;

import java.util.List;

@SuppressLint("InflateParams")
public class ImageAdapter extends BaseListAdapter<String> {
    public ImageAdapter(Context ctx, List<String> data) {
        super(ctx, data);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_grid_image, null);
        }
        ImageView imageView = ViewHolder.findViewCached(convertView, R.id.image);
        // The cast requires the adapter's context to be an Activity. While that activity is
        // finishing no load starts, and the cell keeps whatever image it already held.
        if (!((Activity) this.context).isFinishing()) {
            com.bumptech.glide.Glide.with(this.context).load(getItems().get(position)).asBitmap().centerCrop().dontAnimate().placeholder(R.drawable.default_photo).into(imageView);
        }
        // The scale type is set on every bind, whether or not a load was started.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return convertView;
    }
}
