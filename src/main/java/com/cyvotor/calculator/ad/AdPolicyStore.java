/*
 * Persists one small JSON policy per scene key in shared preferences and reads it back with
 * defaults. It also keeps the time each scene was last shown; AdManager's gates consult both
 * through AdPolicy's two window checks.
 */
package com.cyvotor.calculator.ad;

import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The server's ad policy per scene key: whether the ad shows, how long after install it stays
 * away, and the least time between two shows. Without a stored policy the ad shows at once.
 */
public class AdPolicyStore {
    /**
     * Policies and last-show times share the same scene keys but live under different prefixes, so
     * they never overwrite each other.
     */
    private static final String POLICY_PREFIX = "ad_policy_";
    private static final String LAST_SHOW_PREFIX = "ad_last_show_";

    public static class AdPolicy {
        public boolean isShow = true;
        /**
         * Minutes after install without this ad.
         */
        public int newUserAvoidTime;
        /**
         * Minutes between two shows.
         */
        public int showInterval;

        public boolean isInNewUserAvoidWindow() {
            return System.currentTimeMillis() - AppInfo.getInstallTime() < TimeUnit.MINUTES.toMillis(newUserAvoidTime);
        }

        public boolean isInShowIntervalWindow(String key) {
            // Example: showInterval 10 needs 600000 ms since the stored time; a never-shown scene
            // reads 0 and passes.
            long lastShow = SharedPrefUtil.getLong(LAST_SHOW_PREFIX + key, 0L);
            return System.currentTimeMillis() - lastShow < TimeUnit.MINUTES.toMillis(showInterval);
        }
    }

    /**
     * Keeps the policy fields of the server's module data: is_show, new_user_avoid_time and
     * show_interval (minutes).
     */
    public static void savePolicy(String key, JSONObject data) {
        JSONObject policy = new JSONObject();
        try {
            // Absent fields get the same defaults getPolicy uses, so an empty module object stores
            // a policy that behaves like none at all.
            policy.put("is_show", data.optBoolean("is_show", true));
            policy.put("new_user_avoid_time", data.optInt("new_user_avoid_time", 0));
            policy.put("show_interval", data.optInt("show_interval", 0));
        } catch (org.json.JSONException e) {
            // On failure nothing is written and any earlier stored policy stays.
            return;
        }
        SharedPrefUtil.setString(POLICY_PREFIX + key, policy.toString());
    }

    public static AdPolicy getPolicy(String key) {
        AdPolicy policy = new AdPolicy();
        try {
            // Never null: a missing entry parses as "{}", and an unreadable one throws before any
            // field is set, so the AdPolicy defaults stand, showing the ad with no windows.
            // canShowAd relies on the non-null result.
            JSONObject stored = new JSONObject(SharedPrefUtil.getString(POLICY_PREFIX + key, "{}"));
            policy.isShow = stored.optBoolean("is_show", true);
            policy.newUserAvoidTime = stored.optInt("new_user_avoid_time", 0);
            policy.showInterval = stored.optInt("show_interval", 0);
        } catch (org.json.JSONException ignored) {
        }
        return policy;
    }

    public static void saveLastShowTime(String key, long millis) {
        SharedPrefUtil.setLong(LAST_SHOW_PREFIX + key, millis);
    }
}
