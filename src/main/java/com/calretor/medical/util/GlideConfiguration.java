/*
 * Glide module that sets a global decode preference of ARGB_8888 and registers no extra
 * components.
 */
package com.calretor.medical.util;

import android.content.Context;

import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {

        // 设置全局option
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide registry) {
    }
}
