/*
 * Covers the feedback form and the rating dialog. Feedback is checked for length and network
 * first. With a contact it goes to StandInServer; without one it goes to a mail app, through a
 * chooser dialog when several are installed. The rating dialog comes from opening
 * CalculatorResultActivity with one equation item, and its timing and outcome are read and reset
 * through SharedPrefUtil keys. A three-star rating leads to FeedbackActivity, while five stars
 * open the market.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cyvotor.calculator.model.EquationExprItem;
import com.cyvotor.calculator.model.ExprItem;
import com.cyvotor.calculator.ui.activity.CalculatorResultActivity;
import com.cyvotor.calculator.ui.activity.FeedbackActivity;
import com.cyvotor.calculator.ui.dialog.FeedbackDialog;
import com.cyvotor.calculator.ui.dialog.RatingDialog;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.calculator.work.AppPrefs;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackAndRatingTest {
    /**
     * 47 characters, which passes both length checks.
     */
    private static final String TEXT = "The history list should keep a week of results.";
    private Application app;
    private FeedbackActivity screen;

    @Before
    public void setUp() {
        app = TestApp.reset();
    }

    private void submit(String text, String contact) {
        // A new activity is built per submit, so each call starts with an empty form and screen
        // points at the latest one.
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        screen = controller.get();
        ((EditText) screen.findViewById(R.id.editor)).setText(text);
        ((EditText) screen.findViewById(R.id.editor_contact)).setText(contact);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    private void installMailApp(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = packageName;
        // Registers a resolver for ACTION_SEND with type message/rfc822 and installs the package,
        // so each call adds one more mail app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), info);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void feedbackWithAContactReachesTheServer() throws Exception {
        try (StandInServer server = StandInServer.start(new JSONObject())) {
            submit(TEXT, "me@mail.example");
            // The activity finishes once sending has succeeded, so waiting for that means the
            // record is already written.
            TestApp.waitUntil(screen::isFinishing);
            JSONObject sent = (JSONObject) server.records("feedback.jsonl").get(0);
            assertEquals(TEXT, sent.getString("message"));
            assertEquals("me@mail.example", sent.getString("contact"));
            assertEquals(app.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast());
            // The contact is kept as the stored feedback email.
            assertEquals("me@mail.example", AppPrefs.getFeedbackEmail());
        }
    }

    @Test
    public void feedbackChecksGiveTheirOwnMessageAndSendNothing() throws Exception {
        try (StandInServer server = StandInServer.start(new JSONObject())) {
            // Empty text gets the empty-feedback toast.
            submit("", "me@mail.example");
            assertEquals(app.getString(R.string.empty_feedback), ShadowToast.getTextOfLatestToast());
            // "too short" is 9 characters and the toast asks for 11 more, so the minimum is 20.
            submit("too short", "me@mail.example");
            assertEquals("Please write 11 more characters", ShadowToast.getTextOfLatestToast());
            // 1001 characters exceed the upper limit.
            submit(new String(new char[1001]).replace('\0', 'x'), "me@mail.example");
            assertEquals(app.getString(R.string.feedback_limit_words), ShadowToast.getTextOfLatestToast());
            // With no active network, even valid text only gets the network error toast.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            submit(TEXT, "me@mail.example");
            assertEquals(app.getString(R.string.txt_network_error), ShadowToast.getTextOfLatestToast());
            // The pause gives any stray request time to reach the server before the log is checked
            // to be empty.
            Thread.sleep(300);
            assertTrue(server.records("feedback.jsonl").isEmpty());
        }
    }

    @Test
    public void feedbackWithoutContactGoesToTheMailApp() {
        // With a single mail app, the mail intent goes straight to that app, addressed to the
        // feedback mailbox, with the text first and the device details after it.
        installMailApp("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        submit(TEXT, "");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals("feedback@calculator.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(TEXT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android Version:"));

        // A second mail app makes the form show FeedbackDialog: one page listing both apps, where
        // clicking position 1 starts the second one.
        installMailApp("com.example.fastmail", "com.example.fastmail.Send");
        submit(TEXT, "");
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewPager pager = dialog.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        GridView apps = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(2, apps.getAdapter().getCount());
        apps.performItemClick(null, 1, 1);
        assertEquals("com.example.fastmail", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    private RatingDialog openResultScreen() {
        ArrayList<ExprItem> items = new ArrayList<>();
        // One equation item is enough to build the result screen that may show the rating dialog.
        EquationExprItem item = new EquationExprItem();
        item.addEquation("x=1");
        items.add(item);
        Intent intent = new Intent(app, CalculatorResultActivity.class).putParcelableArrayListExtra("expr_items", items);
        // Resetting first means getLatestDialog can report only a dialog that this launch opened.
        ShadowDialog.reset();
        Robolectric.buildActivity(CalculatorResultActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null means no rating dialog is showing.
        return dialog instanceof RatingDialog && dialog.isShowing() ? (RatingDialog) dialog : null;
    }

    private static void rate(RatingDialog dialog, int stars) {
        LinearLayout bar = dialog.findViewById(R.id.rbv_gb_rating);
        // The stars are the bar's children counted from 0, so n stars is child n−1.
        bar.getChildAt(stars - 1).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void ratingShowsWhenDueAndActsOnTheStars() {
        // With the launch count at 2, the first two openings show no dialog.
        AppPrefs.setLaunchCount(2);
        assertNull(openResultScreen());
        assertNull(openResultScreen());
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.name = "com.android.vending.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getPackageName())).setPackage("com.android.vending"), market);

        // The third opening shows the dialog. Cancel closes it without marking the app rated, and
        // the opening after that shows none.
        RatingDialog dialog = openResultScreen();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SharedPrefUtil.getBoolean("KEY_IS_RATED", false));
        assertNull(openResultScreen());

        // Setting the last show time to 0 makes the dialog due again.
        SharedPrefUtil.setLong("KEY_LAST_SHOW_RATING_TIME", 0L);
        // Three stars start FeedbackActivity once the looper idles, and the app is marked rated.
        rate(openResultScreen(), 3);
        ShadowLooper.idleMainLooper();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPrefUtil.getBoolean("KEY_IS_RATED", false));

        // Both keys are reset so the dialog shows once more. Five stars then open a market URI and
        // also mark the app rated.
        SharedPrefUtil.setBoolean("KEY_IS_RATED", false);
        SharedPrefUtil.setLong("KEY_LAST_SHOW_RATING_TIME", 0L);
        rate(openResultScreen(), 5);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("market", opened.getData().getScheme());
        assertTrue(SharedPrefUtil.getBoolean("KEY_IS_RATED", false));
    }
}
