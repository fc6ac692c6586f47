package com.calretor.medical.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretor.medical.AppTestCase;

import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the settings area's tests: the system's permission answer and the confirm dialogs. */
abstract class SettingsTestCase extends AppTestCase {

    /** Answers the screen's permission request as the system does once the user allows or refuses. */
    void answerPermissions(Activity activity, boolean allow) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The shown dialog that says the message, or null. */
    static AlertDialog dialog(String message) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown instanceof AlertDialog
                    && message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                return (AlertDialog) shown;
            }
        }
        return null;
    }

    /** Taps the button of the dialog that says the message, once it shows. */
    void answer(String message, int button) {
        waitUntil(() -> dialog(message) != null);
        dialog(message).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void confirm(String message) {
        answer(message, DialogInterface.BUTTON_POSITIVE);
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the view; returns the screen that this started. */
    Intent tap(Activity activity, int id) {
        return tap(activity.getWindow().getDecorView(), id);
    }

    Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        return nextStarted();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
