/*
 * File helpers: readable size strings, the recursive byte total of a directory, and a Uri for a
 * file that uses a FileProvider on Android 7.0 and later.
 */
package com.calretor.medical.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * 转换文件大小
     */
    public static String formatFileSize(long fileLen) {
        // "#.00" always prints two decimals and drops a zero integer part, so 1536 gives "1.50KB"
        // and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        // The thresholds are 1024, 1024² and 1024³.
        if (fileLen < 1024) {
            fileSizeString = df.format((double) fileLen) + "B";
        } else if (fileLen < 1048576) {
            fileSizeString = df.format((double) fileLen / 1024) + "KB";
        } else if (fileLen < 1073741824) {
            fileSizeString = df.format((double) fileLen / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileLen / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 返回文件夹中文件的总大小
     */
    public static long getDirSize(File f) {
        long size = 0;
        if (f == null)
            return 0;
        if (!f.isDirectory())
            return 0;
        // A null list means the directory can't be read, and it counts as 0.
        File flist[] = f.listFiles();
        if (flist == null)
            return 0;
        for (File file : flist) {
            if (file.isDirectory()) {
                // A subdirectory counts its own File.length as well as the size of its contents.
                size = size + file.length();
                size = size + getDirSize(file);
            } else if (file.isFile()) {
                size = size + file.length();
            }
        }
        return size;
    }

    /**
     * 根据API的版本，选择不同的方式获取Uri
     * 解决Android7.0以后的版本报无法访问未被授权的文件资源问题
     *
     * @param file    所要获取uri的文件
     */
    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            // Null arguments are rejected up front with a NullPointerException.
            throw new NullPointerException();
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider". getUriForFile throws unless
            // a provider with that authority is declared and its paths cover the file.
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }
}
