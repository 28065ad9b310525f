/*
 * Application entry point that publishes its instance statically, sets up AppConfig and the
 * framework context, and installs a crash handler in non-debuggable builds. If AppConfig reports
 * the app enabled, it then configures logging and records install or update state in shared
 * preferences. It hands config sync, evaluator warm-up, and time-zone and unit loading to
 * background runnables, then optionally wakes the keep-alive service.
 */
package com.cyvotor.calculator.application;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDexApplication;

import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.database.HistoryDao;
import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.receiver.AppInstallReceiver;
import com.cyvotor.calculator.service.SuperCalService;
import com.cyvotor.calculator.util.AppConfig;
import com.cyvotor.calculator.util.crash.AppInitializer;
import com.cyvotor.calculator.util.analytics.AppEventTracker;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.http.ServerTalkHelper;
import com.cyvotor.calculator.work.manager.TimeZoneManager;
import com.cyvotor.calculator.work.manager.UnitDataManager;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.ThreadUtils;
import com.cyvotor.framework.utils.log.ConsolePrinter;
import com.cyvotor.framework.utils.log.LevelPrinter;
import com.cyvotor.framework.utils.log.LogPrinter;
import com.cyvotor.framework.utils.log.Logger;

public class SuperCalcApplication extends MultiDexApplication {
    private static SuperCalcApplication instance;

    public static SuperCalcApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any initializer runs, so getInstance and getAppContext return this object
        // from here on. getAppContext throws NullPointerException if it is called before onCreate.
        instance = this;
        AppConfig.init(this);
        initFramework();
        // Debuggable builds keep the platform's default uncaught-exception handler.
        if (!AppInfo.DEBUGGABLE) {
            Thread.setDefaultUncaughtExceptionHandler(AppInitializer.getCrashHandler());
        }
        // When disabled, only the static instance, AppConfig, the framework context and the crash
        // handler are set up. Logging, preferences, receivers and background work are skipped.
        if (!AppConfig.isEnabled()) {
            return;
        }
        initLogger();
        // Runs synchronously on the main thread, so the preference updates finish before the
        // background runnables below are started.
        handleInstallAndUpdate();
        runDataSync();
        initDatabaseAndAds();
        warmUpEvaluator();
        runBackgroundTasks();
        if (!AppConfig.isKeepAliveDisabled()) {
            SuperCalService.wakeUpWithReason(this, SuperCalcApplication.class.getSimpleName());
        }
    }

    private void warmUpEvaluator() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                MathEvaluator.getInstance().warmUp();
            }
        });
    }

    private void initDatabaseAndAds() {
        HistoryDao.getInstance();
        AdManager.getInstance().init(getApplicationContext());
        registerInstallReceiver();
    }

    private void registerInstallReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: data URI, so without this scheme
        // the filter would match none of them.
        filter.addDataScheme("package");
        registerReceiver(new AppInstallReceiver(), filter);
    }

    private void initFramework() {
        AppContext.init(this);
    }

    private void initLogger() {
        Logger.setEnabled(true);
        Logger.setTag("supercalc");
        Logger.addPrinter(new ConsolePrinter.DefaultPrinter());
        Logger.clearPrinters();
        Logger.addPrinter(new LogPrinter.Formatter());
        // Release builds pass ERROR to the level printer, while debuggable builds pass DEBUG.
        Logger.Level level = Logger.Level.ERROR;
        if (AppInfo.DEBUGGABLE) {
            level = Logger.Level.DEBUG;
        }
        Logger.addPrinter(new LevelPrinter.Config(level));
        Logger.setShowThread(true);
        Logger.setShowStackTrace(true);
    }

    private void handleInstallAndUpdate() {
        // On first launch the flag is still false. Writing 8 to sp_app_update here means the
        // update check below reads 8 and skips, so a fresh install records only an install event.
        if (!SharedPrefUtil.getBoolean("sp_app_new_install", false, "sp_app_file")) {
            AppEventTracker.getInstance().trackNewInstall();
            StatsQueue.getInstance().enqueue("app_env", "app_new_install", true);
            SharedPrefUtil.setBoolean("sp_app_new_install", true, "sp_app_file");
            SharedPrefUtil.setInt("sp_app_update", 8, "sp_app_file");
            SharedPrefUtil.setLong("sp_app_install_time", System.currentTimeMillis(), "sp_app_file");
        }
        // Existing installs with a stored marker below 8, or with none (default 0), count as
        // updated once. Storing 8 stops the event from repeating on later launches.
        if (SharedPrefUtil.getInt("sp_app_update", 0, "sp_app_file") < 8) {
            AppEventTracker.getInstance().trackAppUpdate();
            StatsQueue.getInstance().enqueue("app_env", "app_update", true);
            SharedPrefUtil.setInt("sp_app_update", 8, "sp_app_file");
            SharedPrefUtil.setLong("sp_app_last_update_time", System.currentTimeMillis(), "sp_app_file");
            AppPrefs.setLastHttpRequestTime(0L);
        }
        // Incremented on every enabled launch, including the first.
        AppPrefs.setLaunchCount(AppPrefs.getLaunchCount() + 1);
    }

    private void runDataSync() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                ServerTalkHelper.requestAllConfigs();
            }
        });
    }

    private void runBackgroundTasks() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Both loads run one after the other in the same background runnable.
                TimeZoneManager.getInstance().loadTimeZones();
                UnitDataManager.getInstance().loadUnitData();
            }
        });
    }
}
