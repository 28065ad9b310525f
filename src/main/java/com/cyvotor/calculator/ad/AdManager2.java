package com.cyvotor.calculator.ad;

import android.text.TextUtils;

import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Static gatekeeping for interstitial ads, plus the ad unit ids that can be overridden from shared
 * preferences.
 */
public class AdManager2 {
    /**
     * True once more than the stored insert interval, in minutes, has passed since the last
     * recorded insert. Example: an interval of 3 means 180000 ms must have elapsed.
     */
    private static boolean isRefreshDue() {
        return System.currentTimeMillis() - AppPrefs.getInsertAdTime() > TimeUnit.MINUTES.toMillis(AppPrefs.getInsertedInterval());
    }
    /**
     * True while the app install is younger than the new-user window, which is measured in
     * minutes. If the window comes back as 720, it spans 12 hours.
     */
    public static boolean wasShownRecently() {
        return System.currentTimeMillis() - AppInfo.getInstallTime() < TimeUnit.MINUTES.toMillis(AppPrefs.getAdNewUserAvoidTime(720));
    }

    /**
     * The checks run in order. The install-age window blocks every key, then the shared insert
     * interval applies, then the per-key policy.
     */
    public static boolean canShowAd(String s) {
        if (wasShownRecently())
            return false;
        else {
            // The background insert key is exempt from the shared interval. Every other key must
            // wait until isRefreshDue is true.
            if (!TextUtils.equals(s, "key_background_insert") && !isRefreshDue())
                return false;
            else {
                // The returned policy is dereferenced directly, so getPolicy must return non-null
                // for every key passed here.
                AdPolicyStore.AdPolicy adpolicy = AdPolicyStore.getPolicy(s);
                if (!adpolicy.isShow)
                    return false;
                if (adpolicy.isInNewUserAvoidWindow() || adpolicy.isInShowIntervalWindow(s))
                    return false;
                else
                    return true;
            }
        }
    }

    /**
     * Applies the same policy gates as canShowAd, but without the install-age, shared-interval and
     * per-key show-interval checks.
     */
    public static boolean isAdReady(AdPolicyStore.AdPolicy adpolicy) {
        if (!adpolicy.isShow)
            return false;
        if (adpolicy.isInNewUserAvoidWindow())
            return false;
        return true;
    }

    /**
     * Persists first so that loadAdIds can restore the value on a later start, then applies it to
     * the live config.
     */
    public static void saveAdId(String s, String s1) {
        SharedPrefUtil.setString(s, s1);
        applyAdId(s, s1);
    }

    /**
     * Null or empty values are ignored, so a blank stored entry leaves the current id in place.
     * Unknown keys fall through to default and change nothing.
     */
    public static void applyAdId(String s, String s1) {
        if (!TextUtils.isEmpty(s1))
            switch (s) {
                default:
                    break;
                case "admob_incentive_video":
                    AdConfig.AdUnitIds.INCENTIVE_VIDEO = s1;
                    break;
                case "ads_id_app":
                    AdConfig.AdUnitIds.APP_ID = s1;
                    break;
                case "admob_bg_insert":
                    AdConfig.AdUnitIds.BG_INSERT = s1;
                    break;
                case "admob_upload_fail_result_insert":
                    AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_INSERT = s1;
                    break;
                case "admob_calorie_result_insert":
                    AdConfig.AdUnitIds.CALORIE_RESULT_INSERT = s1;
                    break;
                case "admob_calc_result_insert":
                    AdConfig.AdUnitIds.CALC_RESULT_INSERT = s1;
                    break;
                case "admob_main_insert":
                    AdConfig.AdUnitIds.MAIN_INSERT = s1;
                    break;
                case "admob_bottom_banner":
                    AdConfig.AdUnitIds.BOTTOM_BANNER = s1;
                    break;
                case "admob_setting_bottom_banner":
                    AdConfig.AdUnitIds.SETTING_BOTTOM_BANNER = s1;
                    break;
                case "admob_calc_result_native":
                    AdConfig.AdUnitIds.CALC_RESULT_NATIVE = s1;
                    break;
                case "admob_calorie_result_banner":
                    AdConfig.AdUnitIds.CALORIE_RESULT_BANNER = s1;
                    break;
                case "admob_math_result_page_native":
                    AdConfig.AdUnitIds.MATH_RESULT_PAGE_NATIVE = s1;
                    break;
                case "admob_upload_fail_result_native":
                    AdConfig.AdUnitIds.UPLOAD_FAIL_RESULT_NATIVE = s1;
                    break;
                case "fb_incentive_video":
                    AdConfig.FacebookAdIds.INCENTIVE_VIDEO = s1;
                    break;
                case "unity_incentive_video":
                    AdConfig.RewardIds.REWARD_APP_ID = s1;
                    break;
                // This key spelling must match the one listed in loadAdIds, or the stored value is
                // never reapplied.
                case "fd_bg_insert":
                    AdConfig.FacebookAdIds.BG_INSERT = s1;
                    break;
                case "fb_calorie_result_insert":
                    AdConfig.FacebookAdIds.CALORIE_RESULT_INSERT = s1;
                    break;
                case "fb_calc_result_insert":
                    AdConfig.FacebookAdIds.CALC_RESULT_INSERT = s1;
                    break;
                case "fb_upload_fail_result_insert":
                    AdConfig.FacebookAdIds.UPLOAD_FAIL_RESULT_INSERT = s1;
                    break;
                case "fb_main_insert":
                    AdConfig.FacebookAdIds.MAIN_INSERT = s1;
                    break;
                case "fb_bottom_banner":
                    AdConfig.FacebookAdIds.BOTTOM_BANNER = s1;
                    break;
                case "fb_setting_bottom_banner":
                    AdConfig.FacebookAdIds.SETTING_BOTTOM_BANNER = s1;
                    break;
                case "fb_calc_result_native":
                    AdConfig.FacebookAdIds.CALC_RESULT_NATIVE = s1;
                    break;
                case "fb_calorie_result_banner":
                    AdConfig.FacebookAdIds.CALORIE_RESULT_BANNER = s1;
                    break;
                case "fb_math_result_page_native":
                    AdConfig.FacebookAdIds.MATH_RESULT_PAGE_NATIVE = s1;
                    break;
                case "fb_upload_fail_result_native":
                    AdConfig.FacebookAdIds.UPLOAD_FAIL_RESULT_NATIVE = s1;
                    break;
            }
    }

    /**
     * Restores every overridable id from preferences. This list must cover the same keys as the
     * cases in applyAdId; a key absent here keeps its built-in value after a restart.
     */
    public static void loadAdIds() {
        ArrayList arraylist = new ArrayList();
        arraylist.add("ads_id_app");
        arraylist.add("admob_bg_insert");
        arraylist.add("admob_calorie_result_insert");
        arraylist.add("admob_calc_result_insert");
        arraylist.add("admob_setting_bottom_banner");
        arraylist.add("admob_upload_fail_result_insert");
        arraylist.add("admob_main_insert");
        arraylist.add("admob_incentive_video");
        arraylist.add("admob_bottom_banner");
        arraylist.add("admob_calorie_result_banner");
        arraylist.add("admob_calc_result_native");
        arraylist.add("admob_math_result_page_native");
        arraylist.add("admob_upload_fail_result_native");
        arraylist.add("fd_bg_insert");
        arraylist.add("fb_calorie_result_insert");
        arraylist.add("fb_calc_result_insert");
        arraylist.add("fb_setting_bottom_banner");
        arraylist.add("fb_upload_fail_result_insert");
        arraylist.add("fb_main_insert");
        arraylist.add("fb_incentive_video");
        arraylist.add("fb_bottom_banner");
        arraylist.add("fb_calorie_result_banner");
        arraylist.add("fb_calc_result_native");
        arraylist.add("fb_math_result_page_native");
        arraylist.add("fb_upload_fail_result_native");
        arraylist.add("unity_incentive_video");
        for (int i = 0; i < arraylist.size(); i++) {
            String s = arraylist.get(i).toString();
            // Missing entries read as empty, which applyAdId skips.
            String s1 = SharedPrefUtil.getString(s, "");
            applyAdId(s, s1);
            Logger.info("AdMgr", new Object[]{(new StringBuilder()).append("key=").append(s).append(" v=").append(s1).toString()});
        }

    }

    /**
     * Stamps the per-scene last-show time for the five insert scenes, then the shared insert time
     * that isRefreshDue reads.
     */
    public static void recordAdShown(String s) {
        if (AdConfig.SceneIds.CALORIE_RESULT_INSERT.equals(s))
            AdPolicyStore.saveLastShowTime("key_calorie_result_insert", System.currentTimeMillis());
        else if (AdConfig.SceneIds.BG_INSERT.equals(s))
            AdPolicyStore.saveLastShowTime("key_background_insert", System.currentTimeMillis());
        else if (AdConfig.SceneIds.CALC_RESULT_INSERT.equals(s))
            AdPolicyStore.saveLastShowTime("key_calc_result_insert", System.currentTimeMillis());
        else if (AdConfig.SceneIds.UPLOAD_FAIL_RESULT_INSERT.equals(s))
            AdPolicyStore.saveLastShowTime("key_upload_fail_result_insert", System.currentTimeMillis());
        else if (AdConfig.SceneIds.MAIN_INSERT.equals(s))
            AdPolicyStore.saveLastShowTime("key_main_insert", System.currentTimeMillis());
        // The background insert is left out, so it neither resets the shared interval nor is
        // limited by it, matching the exemption in canShowAd. Any other scene string, including
        // unrecognized ones, still refreshes the shared time.
        if (!AdConfig.SceneIds.BG_INSERT.equals(s))
            AppPrefs.setInsertAdTime(System.currentTimeMillis());
    }
}
