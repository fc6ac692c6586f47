package com.calretor.medical.util;

import android.content.Context;

import b.a.a.p.a_2;

public class GlideConfiguration implements a_2 {

    @Override
    public void a(Context context, b.a.a.h builder) {

        // 设置全局option
        builder.b(b.a.a.n.a_2.PREFER_ARGB_8888);
    }

    @Override
    public void b(Context context, b.a.a.g registry) {
    }
}
