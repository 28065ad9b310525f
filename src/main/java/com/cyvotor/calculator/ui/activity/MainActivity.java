/*
 * Main screen. It holds three tabs (camera, calculator, equation) in a ViewPager, plus a side
 * drawer with tool shortcuts and three saved setting checkboxes, and handles updates and ads.
 * onViewCreated builds the pager starting on the calculator tab, wires the listeners, registers
 * the banner receiver, reports the app open, checks for an update and asks AdManager to show its
 * main insert ad. The calculator fragment must stay at index 1 of fragments, because saving state
 * and the thousands-separator toggle cast that slot. The bottom banner is gated by bannerPending,
 * which the broadcast receiver or onResume clears.
 */
package com.cyvotor.calculator.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.application.SuperCalcApplication;
import com.cyvotor.calculator.ui.adapter.MainFragmentAdapter;
import com.cyvotor.calculator.ui.dialog.UpdateDialog;
import com.cyvotor.calculator.ui.fragment.CalculatorFragment;
import com.cyvotor.calculator.ui.fragment.CameraVisionFragment;
import com.cyvotor.calculator.ui.fragment.EquationSolveFragment;
import com.cyvotor.calculator.ui.slidingmenu.BMIActivity;
import com.cyvotor.calculator.ui.slidingmenu.ExRateActivity;
import com.cyvotor.calculator.ui.slidingmenu.MathBaseActivity;
import com.cyvotor.calculator.ui.slidingmenu.TimeZoneActivity;
import com.cyvotor.calculator.ui.slidingmenu.UnitCalcActivity;
import com.cyvotor.calculator.util.ToastUtils;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.util.injection.InjectView;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.report.AppReportScheduler;
import com.cyvotor.calculator.work.update.UpdateConfig;
import com.cyvotor.calculator.work.update.UpdateHelper;
import com.cyvotor.framework.utils.PackageUtils;
import com.cyvotor.framework.utils.log.Logger;

public class MainActivity extends HideNavigationBarBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * onViewCreated uses these fields directly, so they must already be bound from their annotated
     * ids by then.
     */
    @InjectView(value = R.id.bmi) View bmiButton;
    @InjectView(value = R.id.time_zone_calc) View timeZoneButton;
    @InjectView(value = R.id.unit_calculation) View unitButton;
    @InjectView(value = R.id.rate_calc) View rateButton;
    @InjectView(value = R.id.tv_hex) View hexButton;
    @InjectView(value = R.id.drawer_layout) DrawerLayout drawerLayout;

    @InjectView(value = R.id.checkbox_shock) CheckBox shockCheckBox;
    @InjectView(value = R.id.checkbox_screen_on) CheckBox screenOnCheckBox;
    @InjectView(value = R.id.checkbox_thousands_digits) CheckBox thousandsCheckBox;

    /**
     * viewPager and adContainer are looked up by hand in onViewCreated rather than injected.
     */
    ViewPager viewPager;
    View adContainer;

    /**
     * The order matches tabTitles. Index 1 is the CalculatorFragment that onSaveInstanceState and
     * onCheckedChanged cast to.
     */
    private Fragment[] fragments;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private UpdateDialog updateDialog;

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        setWindowBackground();
        TabLayout tabLayout = findViewById(R.id.tl_tabs);
        viewPager = findViewById(R.id.vp_content);
        adContainer = findViewById(R.id.ad_container);

        fragments = new Fragment[3];
        fragments[0] = CameraVisionFragment.newInstance();
        fragments[1] = CalculatorFragment.newInstance();
        fragments[2] = EquationSolveFragment.newInstance();

        String[] tabTitles = new String[]{
                getString(R.string.take_picture),
                getString(R.string.calculate),
                getString(R.string.equation)
        };
        MainFragmentAdapter adapter = new MainFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);

        // A limit of 3 covers the at most two neighbours any page has, so all three fragments stay
        // alive when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Opens on the middle calculator tab without animation; the camera tab sits to its left.
        viewPager.setCurrentItem(1, false);

        bmiButton.setOnClickListener(this);
        timeZoneButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        unitButton.setOnClickListener(this);
        hexButton.setOnClickListener(this);

        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.ic_left_drawer).setOnClickListener(this);
        initCheckBoxes();
        registerBannerReceiver();
        AppReportScheduler.getInstance().reportAppOpen("main");

        // The boolean from checkUpdate is not used here; only its side effect, a dialog or a
        // switch to another app, matters.
        checkUpdate();
        AdManager.getInstance().showMainInsert(SuperCalcApplication.getAppContext());
    }

    private void setWindowBackground() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.background);
        }

    }

    /**
     * Moves the pager to the calculator tab with animation. It returns early when the activity is
     * finishing, or is destroyed on API 17+ where isDestroyed exists, so the pager of a dead
     * activity is never touched.
     */
    public void showCalculatorTab() {
        if (isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 17) {
            if (isDestroyed()) {
                return;
            }
        }
        viewPager.setCurrentItem(1, true);
    }

    /**
     * States are set before the listeners are attached, so loading the saved prefs does not fire
     * onCheckedChanged, which would write the prefs again and log setting events.
     */
    private void initCheckBoxes() {
        shockCheckBox.setChecked(AppPrefs.isVibrateEnabled());
        screenOnCheckBox.setChecked(AppPrefs.isLightsOnEnabled());

        boolean separatorEnabled = AppPrefs.isThousandSeparatorEnabled();
        thousandsCheckBox.setChecked(separatorEnabled);

        shockCheckBox.setOnCheckedChangeListener(this);
        screenOnCheckBox.setOnCheckedChangeListener(this);
        thousandsCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when it used up the back press by closing the start drawer.
     */
    private boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }

        return false;
    }

    /**
     * Returns false, after logging, when UpdateHelper's conditions are not met. Otherwise it
     * returns what showUpdateDialog returns, which is true on every path.
     */
    private boolean checkUpdate() {
        UpdateConfig updateConfig = UpdateHelper.getConfig();
        if (!UpdateHelper.shouldUpdate(updateConfig)) {
            Logger.info("UpdateHelper", "不满足升级弹窗条件");
            return false;
        }
        return showUpdateDialog(updateConfig);
    }

    private boolean showUpdateDialog(UpdateConfig updateConfig) {
        // When the config says to skip the update and the target package launches, the event is
        // logged with the package name and this activity finishes. If the launch fails, the code
        // falls through to the normal dialog.
        if (UpdateHelper.shouldSkipUpdate(updateConfig, true)) {
            if (UpdateHelper.launchApp(this, updateConfig.packageName)) {
                Logger.info("UpdateHelper", "跳转到其他应用");
                StatsQueue.getInstance().enqueueWithParam("update", "direct_start_other_app", updateConfig.packageName, false);
                finish();
                return true;
            }
        }

        StatsQueue.getInstance().enqueueWithParam("update", "dialog_show", UpdateHelper.typeToTag(updateConfig.type), false);
        updateDialog = new UpdateDialog(this, updateConfig);
        updateDialog.show();

        // The pop time is stored only after the dialog has been shown.
        AppPrefs.markLastPopUpdateTime();
        return true;
    }

    /**
     * Starts at zero, so the first back press always finds a gap of at least 2000 ms and shows the
     * hint.
     */
    protected long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        if (closeDrawerIfOpen()) {
            return;
        }

        // Press twice to exit. A press at t=10000 shows the toast and stores 10000. A second press
        // at 11500 (1500 ms later) reaches super and exits, while one at 12500 shows the toast
        // again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime >= 2000) {
            ToastUtils.show(getString(R.string.txt_exit_once_more));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // An empty id means no stats event is logged; the drawer-open button leaves it empty.
        String eventId = "";
        int id = v.getId();
        if (id == R.id.bmi) {
            eventId = "setting_bmi";
            Intent bmiIntent = new Intent(this, BMIActivity.class);
            startActivity(bmiIntent);
        } else if (id == R.id.time_zone_calc) {
            eventId = "setting_worldtime";
            Intent timeZoneIntent = new Intent(this, TimeZoneActivity.class);
            startActivity(timeZoneIntent);
        } else if (id == R.id.rate_calc) {
            eventId = "setting_currency";
            Intent exRateIntent = new Intent(this, ExRateActivity.class);
            startActivity(exRateIntent);
        } else if (id == R.id.unit_calculation) {
            eventId = "setting_unit";
            Intent unitCalculationIntent = new Intent(this, UnitCalcActivity.class);
            startActivity(unitCalculationIntent);
        } else if (id == R.id.tv_hex) {
            eventId = "setting_hex";
            Intent mathBaseIntent = new Intent(this, MathBaseActivity.class);
            startActivity(mathBaseIntent);
        } else if (id == R.id.rl_feedback) {
            eventId = "setting_feedback";
            Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
            startActivity(feedbackIntent);
        } else if (id == R.id.ic_left_drawer) {
            drawerLayout.openDrawer(Gravity.START);
        }

        if (!TextUtils.isEmpty(eventId)) {
            StatsQueue.getInstance().enqueue("setting", eventId, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passes the activity's bundle straight to the calculator fragment so it can add its own
        // state. This relies on fragments[1] being a CalculatorFragment.
        CalculatorFragment fragment = (CalculatorFragment) fragments[1];
        fragment.onSaveInstanceState(outState);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        String eventId = null;
        // Each case saves the new value to AppPrefs and picks an open or close event id. An
        // unknown id leaves eventId null, so nothing is logged.
        switch (id) {
            case R.id.checkbox_shock:
                eventId = isChecked ? "setting_vibrate_open" : "setting_vibrate_close";
                AppPrefs.setVibrateEnabled(isChecked);
                break;

            case R.id.checkbox_screen_on:
                eventId = isChecked ? "setting_screen_open" : "setting_screen_close";
                AppPrefs.setLightsOnEnabled(isChecked);
                // Applies the keep-screen-on flag at once as well as saving it.
                setKeepScreenOn(isChecked);
                break;

            case R.id.checkbox_thousands_digits:
                eventId = isChecked ? "setting_thousand_open" : "setting_thousand_close";
                AppPrefs.setThousandSeparatorEnabled(isChecked);
                CalculatorFragment fragment = (CalculatorFragment) fragments[1];
                // Refreshes the calculator fragment so the new separator setting shows without a
                // restart.
                fragment.refresh();
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(eventId)) {
            StatsQueue.getInstance().enqueue("setting", eventId, false);
        }
    }

    /**
     * Inner, non-static class so it can read and clear bannerPending and call showBanner. It shows
     * the banner only while bannerPending is true, for the banner-loaded action, and only when
     * PackageUtils reports MainActivity as current. Otherwise bannerPending stays true for
     * onResume to handle.
     */
    public class CustomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String currentActivity = PackageUtils.getCurrentActivityName();
            if (bannerPending && action.equals("bottom_native_banner_loaded") && TextUtils.equals(currentActivity, MainActivity.class.getName())) {
                Logger.info("AdMgr", "+++onReceive bottom native banner loaded");
                showBanner();
                bannerPending = false;
            }
        }
    }

    /**
     * Stays true until a banner-loaded broadcast is handled or onResume finds a banner loaded.
     * From then on, onResume shows the banner itself.
     */
    private boolean bannerPending = true;
    /**
     * Created with the activity, registered in onViewCreated and unregistered in onDestroy. The
     * two calls must stay paired one to one.
     */
    private CustomBroadcastReceiver bannerReceiver = new CustomBroadcastReceiver();

    /**
     * Needs both an initialized AdManager and MainActivity as the current activity. The container
     * is made visible only when both hold.
     */
    private void showBanner() {
        String currentActivity = PackageUtils.getCurrentActivityName();
        if (AdManager.getInstance().isInitialized()
                && TextUtils.equals(currentActivity, MainActivity.class.getName())) {
            adContainer.setVisibility(View.VISIBLE);
            AdManager.getInstance().showBottomNativeBanner(SuperCalcApplication.getAppContext(), adContainer);
            Logger.debug("AdMgr", "showNativeBanner");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing ad-related happens on resume until AdManager is initialized.
        if (AdManager.getInstance().isInitialized()) {
            AdManager.getInstance().preloadAds(SuperCalcApplication.getAppContext());
            // A banner loaded before MainActivity listened counts as the broadcast.
            if (AdManager.getInstance().hasBottomNativeBanner()) {
                bannerPending = false;
            }
            if (!bannerPending) {
                showBanner();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerBannerReceiver call in onViewCreated.
        unregisterBannerReceiver();
    }

    public void registerBannerReceiver() {
        IntentFilter notifyFilter = new IntentFilter();
        notifyFilter.addAction("bottom_native_banner_loaded");
        registerReceiver(bannerReceiver, notifyFilter);
    }

    public void unregisterBannerReceiver() {
        unregisterReceiver(bannerReceiver);
    }
}
