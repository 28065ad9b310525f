/*
 * Stores and reads the app's persisted settings and bookkeeping values through static calls to
 * SharedPrefUtil. Each setter and getter pair shares one key string, so a value written by a
 * setter is what its getter returns later. Getters return a fixed default when the key has never
 * been written. The class holds no state of its own, so calls can come in any order. Time values
 * such as the exchange-rate update time are handled as epoch milliseconds, as
 * getExRateUpdateTimeText and markLastPopUpdateTime show.
 */
package com.cyvotor.calculator.work;

import com.cyvotor.calculator.util.pref.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppPrefs {
    public static void setHttpCacheTime(int cacheTime) {
        SharedPrefUtil.setInt("key_http_req_cache_time", cacheTime);
    }

    /**
     * Falls back to 240 when no value was ever saved; the unit is not fixed here, so callers of
     * the setter and the getter must agree on it.
     */
    public static int getHttpCacheTime() {
        return SharedPrefUtil.getInt("key_http_req_cache_time", 240);
    }

    public static void setLastHttpRequestTime(long time) {
        SharedPrefUtil.setLong("key_last_http_req_time", time);
    }

    /**
     * Returns 0 until a request time is recorded, which compares as the epoch in any elapsed-time
     * check.
     */
    public static long getLastHttpRequestTime() {
        return SharedPrefUtil.getLong("key_last_http_req_time", 0L);
    }

    public static void setSelectedTimezone(String id) {
        SharedPrefUtil.setString("key_save_select_timezone", id);
    }

    /**
     * An empty string means no time zone has been chosen yet.
     */
    public static String getSelectedTimezone() {
        return SharedPrefUtil.getString("key_save_select_timezone", "");
    }

    public static boolean isVibrateEnabled() {
        return SharedPrefUtil.getBoolean("key_is_vibrate", false);
    }

    public static void setVibrateEnabled(boolean enabled) {
        SharedPrefUtil.setBoolean("key_is_vibrate", enabled);
    }

    public static boolean isLightsOnEnabled() {
        return SharedPrefUtil.getBoolean("key_is_lights_on", false);
    }

    public static void setLightsOnEnabled(boolean enabled) {
        SharedPrefUtil.setBoolean("key_is_lights_on", enabled);
    }

    /**
     * Unlike the vibrate and lights-on flags, which default to off, the thousand separator
     * defaults to on.
     */
    public static boolean isThousandSeparatorEnabled() {
        return SharedPrefUtil.getBoolean("key_is_thousand_separate", true);
    }

    public static void setThousandSeparatorEnabled(boolean enabled) {
        SharedPrefUtil.setBoolean("key_is_thousand_separate", enabled);
    }

    /**
     * This class never increments the counter; callers read it with the getter, change it, and
     * write the new value back here.
     */
    public static void setCalResultEnterCount(int count) {
        SharedPrefUtil.setInt("key_cal_result_enter_count", count);
    }

    public static int getCalResultEnterCount() {
        return SharedPrefUtil.getInt("key_cal_result_enter_count", 0);
    }

    /**
     * RatingHelper reads this count and offers the rating dialog only once it is above 1.
     */
    public static void setLaunchCount(int count) {
        SharedPrefUtil.setInt("key_launch_count", count);
    }

    public static int getLaunchCount() {
        return SharedPrefUtil.getInt("key_launch_count", 0);
    }

    public static void setInsertAdTime(long time) {
        SharedPrefUtil.setLong("key_insert_ad_time", time);
    }

    public static long getInsertAdTime() {
        return SharedPrefUtil.getLong("key_insert_ad_time", 0L);
    }

    public static void setInsertedInterval(int interval) {
        SharedPrefUtil.setInt("key_inserted_interval", interval);
    }

    public static int getInsertedInterval() {
        return SharedPrefUtil.getInt("key_inserted_interval", 0);
    }

    public static void setAdNewUserAvoidTime(int adNewUserAvoidTime) {
        SharedPrefUtil.setInt("key_ad_new_user_avoid_time", adNewUserAvoidTime);
    }

    /**
     * The argument is never stored; it is only the fallback returned when the key is absent.
     */
    public static int getAdNewUserAvoidTime(int interval) {
        return SharedPrefUtil.getInt("key_ad_new_user_avoid_time", interval);
    }

    public static void setTextRecognitionId(String id) {
        SharedPrefUtil.setString("key_text_recognition_id", id);
    }

    public static String getTextRecognitionId() {
        return SharedPrefUtil.getString("key_text_recognition_id", "");
    }

    /**
     * Kept as text rather than a boolean, so readers must compare strings; it defaults to an empty
     * string.
     */
    public static void setTextRecognition(String isTextRecognition) {
        SharedPrefUtil.setString("key_text_recognition", isTextRecognition);
    }

    public static String getTextRecognition() {
        return SharedPrefUtil.getString("key_text_recognition", "");
    }

    public static void setTextRecognitionPcode(String pcode) {
        SharedPrefUtil.setString("key_text_recognition_pcode", pcode);
    }

    public static String getTextRecognitionPcode() {
        return SharedPrefUtil.getString("key_text_recognition_pcode", "");
    }

    public static void setTextRecognitionFormats(String s) {
        SharedPrefUtil.setString("key_text_recognition_formats", s);
    }

    public static void setCalorieRecognitionPackage(String pkg) {
        SharedPrefUtil.setString("key_calorie_recognition_package", pkg);
    }

    public static void setCalorieRecognitionCert(String cert) {
        SharedPrefUtil.setString("key_calorie_recognition_cert", cert);
    }

    public static void setCalorieRecognition(String recognition) {
        SharedPrefUtil.setString("key_calorie_recognition", recognition);
    }

    public static void setFeedbackEmail(String s) {
        SharedPrefUtil.setString("key_feedback_email", s);
    }

    public static String getFeedbackEmail() {
        return SharedPrefUtil.getString("key_feedback_email", "");
    }

    public static void setExRateData(String exRateData) {
        SharedPrefUtil.setString("key_ex_rate_data", exRateData);
    }

    public static String getExRateData() {
        return SharedPrefUtil.getString("key_ex_rate_data", "");
    }

    public static void setLastExRateTime(long time) {
        SharedPrefUtil.setLong("key_last_ex_rate_time", time);
    }

    public static long getLastExRateTime() {
        return SharedPrefUtil.getLong("key_last_ex_rate_time", 0L);
    }

    public static void setExRateUpdateTime(long exRateUpdateTime) {
        SharedPrefUtil.setLong("key_ex_rate_update_time", exRateUpdateTime);
    }

    public static long getExRateUpdateTime() {
        return SharedPrefUtil.getLong("key_ex_rate_update_time", 0L);
    }

    /**
     * A stored 0 means the time was never set and yields an empty string. Otherwise the epoch
     * milliseconds are shown as year-month-day and 24-hour hour:minute, in the device's default
     * time zone. A new SimpleDateFormat is built on each call because that class is not
     * thread-safe.
     */
    public static String getExRateUpdateTimeText() {
        long time = getExRateUpdateTime();
        if (time == 0) {
            return "";
        } else {
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.format(date);
        }
    }

    public static void setCurrentLang(String lang) {
        SharedPrefUtil.setString("key_current_lang", lang);
    }

    public static String getCurrentLang() {
        return SharedPrefUtil.getString("key_current_lang", "");
    }

    public static void setSelfUpdateConfig(String jsonCode) {
        SharedPrefUtil.setString("key_self_update_config", jsonCode);
    }

    public static String getSelfUpdateConfig() {
        return SharedPrefUtil.getString("key_self_update_config", "");
    }

    public static void setSelfUpdateApkPath(String path) {
        SharedPrefUtil.setString("key_self_update_apk_path", path);
    }

    public static String getSelfUpdateApkPath() {
        return SharedPrefUtil.getString("key_self_update_apk_path", "");
    }

    /**
     * Records the current wall-clock milliseconds; getLastPopUpdateTime returns 0 until this has
     * been called once.
     */
    public static void markLastPopUpdateTime() {
        SharedPrefUtil.setLong("key_last_pop_update_time", System.currentTimeMillis());
    }

    public static long getLastPopUpdateTime() {
        return SharedPrefUtil.getLong("key_last_pop_update_time", 0L);
    }
}
