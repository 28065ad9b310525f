package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.settings.OutputFormat;
import com.cyvotor.calculator.ui.activity.FeedbackActivity;
import com.cyvotor.calculator.ui.activity.MainActivity;
import com.cyvotor.calculator.ui.fragment.CameraVisionFragment;
import com.cyvotor.calculator.ui.fragment.EquationSolveFragment;
import com.cyvotor.calculator.ui.slidingmenu.BMIActivity;
import com.cyvotor.calculator.ui.slidingmenu.ExRateActivity;
import com.cyvotor.calculator.ui.slidingmenu.MathBaseActivity;
import com.cyvotor.calculator.ui.slidingmenu.TimeZoneActivity;
import com.cyvotor.calculator.ui.slidingmenu.UnitCalcActivity;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;
import com.cyvotor.calculator.work.AppPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The app from its launcher activity, through the Application the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApp.reset();
    }

    @After
    public void tearDown() {
        // The evaluator is a singleton that lives across tests, so a format changed in one test
        // would otherwise carry into later ones.
        MathEvaluator.getInstance().getDefaultMode().setFormat(OutputFormat.DECIMAL);
    }

    /**
     * Runs half a second of frames, drawing the screen each time as the display would.
     */
    private static void frames(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // One ARGB bitmap the size of the decor view is reused for every frame. The view must
        // already be laid out, since createBitmap rejects a zero width or height.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            // Thirty steps of 16 ms move the looper clock 480 ms, so looper-driven animations such
            // as the drawer slide move along with it.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.draw(new android.graphics.Canvas(frame));
        }
    }

    private static Fragment page(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.vp_content);
        // Switching without smooth scrolling and then idling lets the pager create the page;
        // instantiateItem then returns the fragment the adapter already holds for that index.
        pager.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    @Test
    public void theSplashOpensTheCalculatorTabWithItsKeypad() throws Exception {
        MainActivity main = AppLauncher.start();
        // Page 1 is the calculator, between the camera page at 0 and the equation page at 2.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
        KeyboardLinearView keypad = main.findViewById(R.id.calculator_keyboard);
        assertTrue(keypad.isShown());
        assertTrue(AppLauncher.screenText(main.getWindow().getDecorView()).contains("Clear history"));
    }

    @Test
    public void swipingShowsTheCameraAndTheEquationTabs() throws Exception {
        MainActivity main = AppLauncher.start();
        assertTrue(page(main, 0) instanceof CameraVisionFragment);
        assertTrue(main.findViewById(R.id.camera_view).isShown());
        assertTrue(page(main, 2) instanceof EquationSolveFragment);
        assertTrue(main.findViewById(R.id.equation_keyboard).isShown());
    }

    @Test
    public void drawerEntriesOpenTheirToolsAndLogThem() throws Exception {
        try (StandInServer server = StandInServer.start(new JSONObject())) {
            MainActivity main = AppLauncher.start();
            // The drawer opens with an animation, so frames are run before checking that it is
            // open.
            main.findViewById(R.id.ic_left_drawer).performClick();
            frames(main);
            assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
            // Each row gives a drawer view id, the activity its click must start and the stats
            // action it must log.
            Object[][] entries = {{R.id.bmi, BMIActivity.class, "setting_bmi"}, {R.id.time_zone_calc, TimeZoneActivity.class, "setting_worldtime"},
                    {R.id.rate_calc, ExRateActivity.class, "setting_currency"}, {R.id.unit_calculation, UnitCalcActivity.class, "setting_unit"},
                    {R.id.tv_hex, MathBaseActivity.class, "setting_hex"}, {R.id.rl_feedback, FeedbackActivity.class, "setting_feedback"}};
            for (Object[] entry : entries) {
                main.findViewById((Integer) entry[0]).performClick();
                // Each click consumes one started activity, so every entry checks exactly the
                // activity it started itself.
                Intent started = shadowOf(app).getNextStartedActivity();
                assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
                // Stats are sent in the background, so the test waits until the server has
                // recorded the entry's action.
                TestApp.waitUntil(() -> server.records("stats.jsonl").stream()
                        .anyMatch(hit -> entry[2].equals(((JSONObject) hit).optString("action"))));
            }
        }
    }

    @Test
    public void settingsAreRestoredAndChangedAtOnceAfterTurningThePhone() throws Exception {
        // Vibration is turned on before the activity exists, so the checkbox can only show it by
        // reading the stored setting.
        AppPrefs.setVibrateEnabled(true);
        // recreate runs the activity through a configuration change, as turning the phone would,
        // and the settings are read again into the new views.
        MainActivity main = AppLauncher.open().recreate().get();
        ShadowLooper.idleMainLooper();
        CheckBox vibrate = main.findViewById(R.id.checkbox_shock);
        CheckBox screenOn = main.findViewById(R.id.checkbox_screen_on);
        assertTrue(vibrate.isChecked());
        assertFalse(screenOn.isChecked());

        vibrate.performClick();
        assertFalse(AppPrefs.isVibrateEnabled());
        screenOn.performClick();
        assertTrue(AppPrefs.isLightsOnEnabled());
        // Turning on screen-on sets FLAG_KEEP_SCREEN_ON on the window at once, without a restart.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        MathEvaluator.getInstance().getDefaultMode().setFormat(OutputFormat.FRACTION);
        KeyboardLinearView keypad = main.findViewById(R.id.calculator_keyboard);
        // Typing 1234 = leaves a result. Clearing the result text afterwards shows that toggling
        // thousands separators refills the result view itself.
        Keypad.type(keypad, KeyLayouts.basicLayout(), "1", "2", "3", "4", "=");
        TextView result = main.findViewById(R.id.tv_result);
        result.setText("");
        CheckBox thousands = main.findViewById(R.id.checkbox_thousands_digits);
        assertTrue(thousands.isChecked());
        thousands.performClick();
        assertFalse(AppPrefs.isThousandSeparatorEnabled());
        // The refilled text must match what formatResult now gives for 1234, with separators off
        // and fraction format set.
        assertEquals(MathEvaluator.getInstance().formatResult("1234").toString(), result.getText().toString());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeaving() throws Exception {
        MainActivity main = AppLauncher.start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so that the first back press has an open drawer
        // to close.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // a task's root activity only goes to the back on Android 12 and later; this one finishes
        shadowOf(main).setIsTaskRoot(false);
        // A first back press with the drawer closed shows the exit-once-more toast and keeps the
        // activity; only the next press finishes it.
        main.onBackPressed();
        assertEquals(app.getString(R.string.txt_exit_once_more), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theBannerLoadedDuringTheSplashShowsOnTheMainScreenAndCloses() throws Exception {
        MainActivity main = AppLauncher.start();
        ViewGroup container = main.findViewById(R.id.ad_container);
        // The banner loaded during the splash is visible in the container with its title; the
        // close button then hides the container with GONE.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Ad", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
        container.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, container.getVisibility());
    }
}
