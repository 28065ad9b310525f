/*
 * Stand-in for the Facebook SDK's app-events logger, under the name the app calls
 * (com.facebook.appevents.g). It sends nothing: it records each event with its parameters.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class g {
    public static final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();

    public static g a(Context context) {
        return new g();
    }

    public void a(String event, Bundle params) {
        events.add(new Pair<>(event, params));
    }
}
