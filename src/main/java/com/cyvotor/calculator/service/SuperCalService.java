/*
 * A sticky background service. Creating it starts AppReportScheduler, and wakeUpWithReason starts
 * it from any Context.
 */
package com.cyvotor.calculator.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvotor.calculator.work.report.AppReportScheduler;

/**
 * The keep-alive service: while it lives, AppReportScheduler sends the heartbeat and re-sends the
 * events that failed.
 */
public class SuperCalService extends Service {
    private static final String EXTRA_REASON = "reason";

    public static void wakeUpWithReason(Context context, String reason) {
        try {
            context.startService(new Intent(context, SuperCalService.class).putExtra(EXTRA_REASON, reason));
        } catch (IllegalStateException e) {
            // Not allowed to start from the background; the next start in front tries again.
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so repeated startService calls do not restart
        // the scheduler.
        AppReportScheduler.getInstance().start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. That runs
        // onCreate again and restarts the scheduler.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
