package com.cyvotor.calculator.locale;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvotor.calculator.util.pref.SharedPrefUtil;

import java.util.Locale;

public class AppInfo {
    public static String LANGUAGE = Locale.getDefault().getLanguage();
    public static String SIM_COUNTRY = "";
    public static boolean DEBUGGABLE;
    private static long packageInstallTime;

    public static void init(Context context) {
        LANGUAGE = getSystemLanguage();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        SIM_COUNTRY = TextUtils.isEmpty(country) ? Locale.getDefault().getCountry().toLowerCase(Locale.US) : country;
        DEBUGGABLE = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        try {
            packageInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            packageInstallTime = System.currentTimeMillis();
        }
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The first-run time the app stores, or the package's install time before that.
     */
    public static long getInstallTime() {
        return SharedPrefUtil.getLong("sp_app_install_time", packageInstallTime, "sp_app_file");
    }
}
