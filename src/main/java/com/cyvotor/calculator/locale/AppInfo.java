/*
 * Holds process-wide locale and build facts in static fields. LANGUAGE starts from the default
 * locale when the class loads, and init refreshes all three from the device.
 */
package com.cyvotor.calculator.locale;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvotor.calculator.util.pref.SharedPrefUtil;

import java.util.Locale;

public class AppInfo {
    public static String LANGUAGE = Locale.getDefault().getLanguage();
    public static String SIM_COUNTRY = "";
    public static boolean DEBUGGABLE;

    public static void init(Context context) {
        LANGUAGE = getSystemLanguage();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        // A null or empty SIM country falls back to the locale's country. It is lowercased with
        // Locale.US so the result does not depend on the user's locale.
        SIM_COUNTRY = TextUtils.isEmpty(country) ? Locale.getDefault().getCountry().toLowerCase(Locale.US) : country;
        DEBUGGABLE = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The time of the app's first run, which it stores then.
     */
    public static long getInstallTime() {
        // Returns 0 if the value was never stored.
        return SharedPrefUtil.getLong("sp_app_install_time", 0, "sp_app_file");
    }
}
