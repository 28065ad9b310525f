/*
 * Holds the constants the ad package reads: the scene keys, which AdManager passes around and
 * AdPolicyStore uses as its storage keys, and the unit ids of the AdMob, Facebook and Unity
 * networks. The unit id fields are public and non-final so that AdManager.applyAdId can overwrite
 * them at run time. It replaces only the unsuffixed id of each scene, plus APP_ID and the Unity
 * game id, and never the _PRIMARY or _SECONDARY variants. Nothing here is computed, so each value
 * stands from class load until applyAdId changes it.
 */
package com.cyvotor.calculator.ad;

/**
 * Ad constants: the scenes (named as their policy keys), and the unit ids of each network, which
 * AdManager.applyAdId may replace with the server's.
 */
public class AdConfig {
    /**
     * Unity runs in debug mode while this is set, and in test mode while it is not.
     */
    public static boolean ADS_ENABLED = true;

    /**
     * The single format a FacebookAd instance serves; each of its load and show methods returns
     * early when asked for another one.
     */
    public enum AdType { INSERT, NATIVE, REWARD }

    /**
     * Each value is both the scene name handed through AdManager and the suffix of AdPolicyStore's
     * preference keys. canShowAd compares against the background value as a literal string, so
     * changing BG_INSERT here alone would end that scene's exemption from the shared insert
     * interval.
     */
    public static class SceneIds {
        public static final String BG_INSERT = "key_background_insert";
        public static final String CALC_RESULT_INSERT = "key_calc_result_insert";
        public static final String UPLOAD_FAIL_RESULT_INSERT = "key_upload_fail_result_insert";
        public static final String MAIN_INSERT = "key_main_insert";
        /**
         * Not in AdManager's INSERT_SCENES, so preloadAds never loads it, yet recordAdShown still
         * stamps its last-show time.
         */
        public static final String CALORIE_RESULT_INSERT = "key_calorie_result_insert";
        /**
         * Missing from both preload lists; hasIncentiveVideo and showIncentiveVideo look reward
         * ads up under this key.
         */
        public static final String INCENTIVE_VIDEO = "key_incentive_video";
        public static final String CALC_RESULT_NATIVE = "key_calc_result_native";
        public static final String UPLOAD_FAIL_RESULT_NATIVE = "key_upload_fail_result_native";
        public static final String BOTTOM_NATIVE_BANNER = "key_bottom_native_banner";
        public static final String SETTING_NATIVE_BANNER = "key_setting_native_banner";
    }

    /**
     * AdMob units: a primary and a secondary per scene, then the one the server may set.
     */
    public static class AdUnitIds {
        /**
         * Replaced through the key ads_id_app.
         */
        public static String APP_ID = "admob-app";
        /**
         * The unsuffixed id is the one applyAdId sets, here through admob_incentive_video; the
         * same holds for each scene below.
         */
        public static String INCENTIVE_VIDEO = "admob-incentive-video";
        public static String INCENTIVE_VIDEO_PRIMARY = "admob-incentive-video-1";
        public static String INCENTIVE_VIDEO_SECONDARY = "admob-incentive-video-2";
        public static String BG_INSERT = "admob-bg-insert";
        public static String BG_INSERT_PRIMARY = "admob-bg-insert-1";
        public static String BG_INSERT_SECONDARY = "admob-bg-insert-2";
        public static String UPLOAD_FAIL_RESULT_INSERT = "admob-upload-fail-result-insert";
        public static String UPLOAD_FAIL_RESULT_INSERT_PRIMARY = "admob-upload-fail-result-insert-1";
        public static String UPLOAD_FAIL_RESULT_INSERT_SECONDARY = "admob-upload-fail-result-insert-2";
        public static String CALORIE_RESULT_INSERT = "admob-calorie-result-insert";
        public static String CALC_RESULT_INSERT = "admob-calc-result-insert";
        public static String CALC_RESULT_INSERT_PRIMARY = "admob-calc-result-insert-1";
        public static String CALC_RESULT_INSERT_SECONDARY = "admob-calc-result-insert-2";
        public static String MAIN_INSERT = "admob-main-insert";
        public static String MAIN_INSERT_PRIMARY = "admob-main-insert-1";
        public static String MAIN_INSERT_SECONDARY = "admob-main-insert-2";
        public static String BOTTOM_BANNER = "admob-bottom-banner";
        public static String BOTTOM_BANNER_PRIMARY = "admob-bottom-banner-1";
        public static String BOTTOM_BANNER_SECONDARY = "admob-bottom-banner-2";
        public static String SETTING_BOTTOM_BANNER = "admob-setting-bottom-banner";
        public static String SETTING_BOTTOM_BANNER_PRIMARY = "admob-setting-bottom-banner-1";
        public static String SETTING_BOTTOM_BANNER_SECONDARY = "admob-setting-bottom-banner-2";
        public static String CALC_RESULT_NATIVE = "admob-calc-result-native";
        public static String CALC_RESULT_NATIVE_PRIMARY = "admob-calc-result-native-1";
        public static String CALC_RESULT_NATIVE_SECONDARY = "admob-calc-result-native-2";
        public static String CALORIE_RESULT_BANNER = "admob-calorie-result-banner";
        public static String MATH_RESULT_PAGE_NATIVE = "admob-math-result-page-native";
        public static String UPLOAD_FAIL_RESULT_NATIVE = "admob-upload-fail-result-native";
        public static String UPLOAD_FAIL_RESULT_NATIVE_PRIMARY = "admob-upload-fail-result-native-1";
        public static String UPLOAD_FAIL_RESULT_NATIVE_SECONDARY = "admob-upload-fail-result-native-2";
    }

    /**
     * One id per scene with no primary or secondary; each is replaceable through its fb_ key in
     * applyAdId, except BG_INSERT, whose key is fd_bg_insert.
     */
    public static class FacebookAdIds {
        public static String INCENTIVE_VIDEO = "fb-incentive-video";
        public static String BG_INSERT = "fb-bg-insert";
        public static String CALORIE_RESULT_INSERT = "fb-calorie-result-insert";
        public static String CALC_RESULT_INSERT = "fb-calc-result-insert";
        public static String UPLOAD_FAIL_RESULT_INSERT = "fb-upload-fail-result-insert";
        public static String MAIN_INSERT = "fb-main-insert";
        public static String BOTTOM_BANNER = "fb-bottom-banner";
        public static String SETTING_BOTTOM_BANNER = "fb-setting-bottom-banner";
        public static String CALC_RESULT_NATIVE = "fb-calc-result-native";
        public static String CALORIE_RESULT_BANNER = "fb-calorie-result-banner";
        public static String MATH_RESULT_PAGE_NATIVE = "fb-math-result-page-native";
        public static String UPLOAD_FAIL_RESULT_NATIVE = "fb-upload-fail-result-native";
    }

    public static class RewardIds {
        /**
         * The Unity game id.
         */
        public static String REWARD_APP_ID = "unity-game";
        /**
         * applyAdId has no key for this placement name.
         */
        public static String REWARD_CAM_PLACEMENT = "rewardedVideo";
    }
}
