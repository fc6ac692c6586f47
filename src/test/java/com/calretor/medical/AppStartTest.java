/*
 * Launches the manifest's launcher activity, found through the package manager, records its screen
 * and asserts it is finishing. It then optionally opens one more activity named by a system
 * property. That activity is first looked for among MainActivity's tabs by clicking each tab
 * button in turn, and is launched on its own if no tab shows it. show prints every visible text of
 * the window's view tree depth first and draws the decor view into a PNG.
 */
package com.calretor.medical;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calretor.medical.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: MyApplication, then the manifest's launcher screen, on the server stand-in. The splash's signature
 * check refuses this build and closes it. Given -Dscreen=&lt;activity class name&gt;, that screen opens behind the
 * check, as the tests open their screens (a tab screen inside the main window). Prints the texts the screen shows and writes target/screens/&lt;name&gt;.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends AppTestCase {

    @Test
    public void launcherRefusesThisBuildAndCloses() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The fully qualified launcher name is pinned so the Class.forName below loads the splash.
        assertEquals("com.calretor.medical.activity.StartAppActivity", launcher.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity splash = launch((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
        show(splash, "launcher");
        // isFinishing is checked after launch, which has already run setup and idled the main
        // looper.
        assertTrue(splash.isFinishing());

        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            // A bare name such as LoginActivity gets the activity package in front. A dotted name
            // is used as given.
            String name = screen.contains(".") ? screen : "com.calretor.medical.activity." + screen;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            Activity activity = tabOfMainWindow(type);
            if (activity == null) {
                activity = launch(type);
            }
            // Three seconds of looper time let server answers reach the screen before it is drawn.
            settle(3000);
            show(activity, screen);
        }
    }

    /** The main window showing the screen as its tab (its bottom button tapped), when it is one; else null. */
    private Activity tabOfMainWindow(Class<? extends Activity> type) {
        // MainActivity is not one of its own tabs, so it is launched directly.
        if (type == MainActivity.class) {
            return null;
        }
        MainActivity main = launch(MainActivity.class);
        for (int button : new int[]{R.id.tab_record, R.id.tab_indicator, R.id.tab_self_diagnosis, R.id.tab_member}) {
            main.findViewById(button).performClick();
            if (type.isInstance(main.getCurrentActivity())) {
                return main;
            }
        }
        // No tab matched, so the main window is closed before the screen is launched alone.
        main.finish();
        return null;
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + (activity.isFinishing() ? " (closed)" : ""));
        printTexts(root);
        // Bitmap.createBitmap throws on a zero width or height, so a window that is not laid out
        // gets no screenshot.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint instead. Other TextViews print their text.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
