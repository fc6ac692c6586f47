/*
 * Permission groups to request together: one for storage read and write, one for the camera.
 */
package com.calretor.medical.util;

import android.Manifest;

public class PermissionConstants {
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };
}
