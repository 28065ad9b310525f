/*
 * Queues app statistics events through StatsQueue and AppEventTracker. start first schedules a
 * repeating heartbeat that reports a daily service-alive event. It then replays events that
 * SharedPrefUtil marks as pending: a failed daily report, and the app update, new-install and open
 * flags. Both paths share needsDailyReport, which compares today with the stored day of the last
 * successful report. The singleton keeps no state of its own.
 */
package com.cyvotor.calculator.work.report;

import com.cyvotor.calculator.util.analytics.AppEventTracker;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.framework.utils.DateFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AppReportScheduler {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile AppReportScheduler instance = null;

    public static AppReportScheduler getInstance() {
        if (instance == null) {
            synchronized (AppReportScheduler.class) {
                if (instance == null) {
                    instance = new AppReportScheduler();
                }
            }
        }
        return instance;
    }

    private AppReportScheduler() {

    }
    
    /**
     * Every call creates another Timer, so calling start twice runs two heartbeats side by side.
     */
    public void start() {
        scheduleHeartbeat();
        reportPendingEvents();
    }
    
    public void scheduleHeartbeat(){

        AppEventTracker.getInstance().trackServiceStart();

        // The first run is after 5 seconds, then every 5 minutes. The success timestamp is not
        // written in this class, so each tick enqueues again for as long as the stored day differs
        // from today.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (needsDailyReport()) {
                    String date = DateFormatter.format(new Date());
                    AppEventTracker.getInstance().trackServiceAlive();
                    StatsQueue.getInstance().enqueueUnique("service_alive", "service", date, true);
                }
            }
        }, 5000L, 5 * 60 * 1000L);
    }
    
    // 上次成功上报的日期与今天不是同一天时需要上报
    private boolean needsDailyReport() {
        // With no stored value the default 0 falls in 1970, so the year check makes the first
        // report always due.
        long lastSuccTime = SharedPrefUtil.getLong("sp_report_daily_notify_succ_timestamp", 0);
        Calendar calendar = Calendar.getInstance();
        Calendar prev = Calendar.getInstance();
        prev.setTimeInMillis(lastSuccTime);
        // Both fields are compared because day-of-year alone repeats across years: the 10th day of
        // two different years has the same DAY_OF_YEAR but a different YEAR.
        return calendar.get(Calendar.YEAR) != prev.get(Calendar.YEAR)
                || calendar.get(Calendar.DAY_OF_YEAR) != prev.get(Calendar.DAY_OF_YEAR);
    }
    
    public void reportAppOpen(String date) {
    AppEventTracker.getInstance().trackMainOpen(date);
    
        StatsQueue.getInstance().enqueueWithParam("app_env", "app_open", date, true);
    }
    
    public void reportPendingEvents(){
        // A failed report is only re-queued while today's report is still due. It uses the date of
        // the failure, not today.
        if (needsDailyReport()) {
            long time = SharedPrefUtil.getLong("sp_report_daily_notify_failed_timestamp", 0L);
            if (time != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                String date = DateFormatter.format(calendar.getTime());
                StatsQueue.getInstance().enqueueUnique("service_alive", "service", date, true);
            }
        }

        // Each flag defaults to true, so an event is only enqueued when a stored false value
        // exists for that key.
        boolean prefix = SharedPrefUtil.getBoolean("sp_cache_report_prefix_app_update", true);

        if (!prefix) {
            StatsQueue.getInstance().enqueue("app_env", "app_update", true);
        }

        prefix = SharedPrefUtil.getBoolean("sp_cache_report_prefix_app_new_install", true);
        if (!prefix) {
            StatsQueue.getInstance().enqueue("app_env", "app_new_install", true);
        }

        prefix = SharedPrefUtil.getBoolean("sp_cache_report_prefix_app_open", true);
        if (!prefix) {
            StatsQueue.getInstance().enqueue("app_env", "app_open", true);
        }
    }
}
