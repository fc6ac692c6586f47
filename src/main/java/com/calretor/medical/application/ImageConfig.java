/*
 * Image folder path, resolved once at class load after MyApplication starts, plus a shared flag.
 */
package com.calretor.medical.application;

public class ImageConfig {
    public static final String imageDir = MyApplication.getInstance().getExternalFilesDir(null) + "/Image/";
    public static  boolean mainWindowInFront = false;
}
