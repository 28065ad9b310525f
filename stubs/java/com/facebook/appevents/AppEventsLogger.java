/*
 * Stand-in for the Facebook SDK's app-events logger (AppEventsLogger). Facebook's servers can't
 * be had here, so it sends nothing: it records each event with its parameters.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    /**
     * Shared by all loggers, in call order; nothing here empties it.
     */
    public static final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();

    public static void activateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String event, Bundle params) {
        events.add(new Pair<>(event, params));
    }
}
