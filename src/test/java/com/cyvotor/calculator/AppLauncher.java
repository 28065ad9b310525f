/*
 * Drives the app through Robolectric, either from main or as a test. open resolves the manifest's
 * launcher activity, runs it, and follows the intent it starts into MainActivity. launch then
 * prints the visible texts and writes a PNG. Native graphics mode is set so that drawing the decor
 * view produces real pixels. start, open, screenText and screenshot are public static and callable
 * from outside this class.
 */
package com.cyvotor.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotor.calculator.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host as a user would: the launcher activity the manifest names, with the
 * real Application, until the main screen is up; prints what is on screen and saves a screenshot.
 * README's start command runs it through main(), the only way into Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    public static void main(String[] args) {
        // Request.method runs only the launch test, under the Robolectric runner. The exit code is
        // 0 when it passes and 1 otherwise.
        boolean started = new JUnitCore().run(Request.method(AppLauncher.class, "launch")).wasSuccessful();
        System.exit(started ? 0 : 1);
    }

    public static MainActivity start() throws ClassNotFoundException {
        return open().get();
    }

    /**
     * The launcher activity, then the screen it hands over to.
     */
    public static ActivityController<MainActivity> open() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class is found from the package manager's launch intent and loaded by name,
        // so no entry activity is named in this code.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Idling 200 ms of main-looper time lets the launcher's delayed posts run, including a
        // handover posted up to 200 ms later. Only then is the intent it started read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        // MainActivity is built from the launcher's own intent so any extras carry over. The
        // second idle runs what setup posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * The texts of the shown views, in screen order.
     */
    public static List<String> screenText(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is hidden or has no visible area on screen is skipped together with its
        // whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        // TextView subclasses such as buttons and edit fields count too, and empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child index order: a parent's text comes before its children's texts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360×640 dp screen at density 2, i.e. 720×1280 pixels, for the
        // decor view to fill.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The absolute path ensures that a relative name like target/screenshot.png has a parent
        // directory to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launch() throws Exception {
        MainActivity main = start();
        System.out.println("On screen: " + main.getClass().getSimpleName());
        for (String text : screenText(main.getWindow().getDecorView())) {
            // Newlines are flattened so each text prints on a single output line.
            System.out.println("  " + text.replace('\n', ' '));
        }
        // The system property "screenshot" overrides the default output path.
        File png = new File(System.getProperty("screenshot", "target/screenshot.png"));
        screenshot(main, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
