// Stands in for the toast helper library (com.hjq.toast.ToastUtils): shows an Android Toast with the
// application context. Callers call it on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public class ToastUtils {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void show(CharSequence text) {
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int textRes) {
        show(application.getText(textRes));
    }
}
