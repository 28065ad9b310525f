/*
 * Static entry points for start-up. init hands the context to AppInfo, isEnabled asks ProcessUtils
 * whether this is the main process, and withServerOverride adds an OkHttp interceptor to a client
 * builder.
 */
package com.cyvotor.calculator.util;

import android.content.Context;
import android.text.TextUtils;

import com.cyvotor.calculator.locale.AppInfo;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Start-up settings. The full start runs in the app's main process only; other processes (none
 * is declared today) stop after the framework init.
 */
public class AppConfig {
    /**
     * The one setting that points the app's HTTP clients at a server on this machine, e.g.
     * -Dcalculator.server=http://127.0.0.1:8765. Unset, every request goes to the URL the code names.
     */
    public static final String SERVER_PROPERTY = "calculator.server";

    public static void init(Context context) {
        AppInfo.init(context);
    }

    public static boolean isEnabled() {
        return ProcessUtils.isMainProcess();
    }

    public static boolean isKeepAliveDisabled() {
        // Fixed at false in this code.
        return false;
    }

    /**
     * With the setting given, each request keeps its path and query but goes to that server.
     */
    public static OkHttpClient.Builder withServerOverride(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> {
            // Read on each request, so setting or clearing the property changes where later
            // requests go without rebuilding the client.
            String server = System.getProperty(SERVER_PROPERTY);
            Request request = chain.request();
            if (TextUtils.isEmpty(server)) {
                return chain.proceed(request);
            }
            // A malformed value makes HttpUrl.get throw IllegalArgumentException inside the call.
            HttpUrl target = HttpUrl.get(server);
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
    }
}
