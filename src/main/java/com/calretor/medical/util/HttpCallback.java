package com.calretor.medical.util;

public abstract class HttpCallback {
    public void onStart(b.c.a.k.c.d_2 request) {
    }

    public abstract void onResult(String result);
}
