/*
 * Thin wrapper over android.util.Log that writes at info level.
 */
package com.calretor.medical.util;

import android.util.Log;

public class Logger {
    public static void logWithTag(String strTag, String message) {
        Log.i(strTag, message);
    }

    public static void logInfo(String message) {
        // Uses a fixed tag for messages that have no tag of their own.
        Log.i("clq", message);
    }
}
