package com.calretor.medical.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calretor.medical.AppTestCase;

import org.robolectric.shadows.ShadowAlertDialog;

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

    /** Taps the button of the dialog on top; returns its message. */
    String answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    String confirmDialog() {
        return answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
