/*
 * Fetches remote settings, exchange rates and user feedback results through ModuleHttpClient,
 * using one ModuleCallback per server module. Each callback supplies a module name and a JSON
 * request body. Its onResult gets a success flag and the parsed response, and it acts only when
 * the flag is true and errno is 0. requestAllConfigs batches eleven config callbacks behind a
 * cache window that only GlobalConfigRequest renews; the ad callbacks write placement policies and
 * ad ids into AdPolicyStore and AdManager. The exchange-rate and feedback callbacks report through
 * ActionListener, with onDismiss on success and onConfirm on the failure paths.
 */
package com.cyvotor.calculator.work.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.calculator.ad.AdManager;
import com.cyvotor.calculator.ad.AdPolicyStore;
import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.util.CpuHelper;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.manager.UnitDataManager;
import com.cyvotor.calculator.work.callback.ActionListener;
import com.cyvotor.calculator.work.model.ExChangeRateModel;
import com.cyvotor.calculator.work.update.UpdateHelper;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.DensityUtil;
import com.cyvotor.framework.utils.MainThreadUtils;
import com.cyvotor.framework.utils.NetworkUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static entry points and nested callback classes and keeps no state of its own, so
 * everything that persists lives in AppPrefs and in the stores the callbacks write to.
 */
public class ServerTalkHelper {

    /**
     * Skips the whole batch while the stored last request time is inside the cache window;
     * otherwise it queues every config module in one fetchModules call. The window is in minutes:
     * with a cache time of 60 and a last request 30 minutes ago, hasTime is 1,800,000 ms against a
     * 3,600,000 ms limit, so nothing is sent.
     */
    public static void requestAllConfigs() {
        int cacheTime = AppPrefs.getHttpCacheTime();
        long lastRequestTime = AppPrefs.getLastHttpRequestTime();
        long currentTime = System.currentTimeMillis();
        // If the clock has moved backwards, hasTime is negative, which is below any non-negative
        // window, so the fetch is skipped as well.
        long hasTime = currentTime - lastRequestTime;
        // Cached configuration is still fresh
        if (hasTime < TimeUnit.MINUTES.toMillis(cacheTime)) {
            return;
        }

        // The last request time moves forward only when the global config response has a non-empty
        // data object. If that module fails, every later call retries the full batch, including
        // the ad modules that did succeed.
        ArrayList<ModuleCallback> callbacks = new ArrayList<>(12);
        callbacks.add(new GlobalConfigRequest());
        callbacks.add(new BackgroundBootRequest());
        callbacks.add(new ResultPageScreenRequest());
        callbacks.add(new SettingBannerRequest());
        callbacks.add(new UploadFailedScreenRequest());
        callbacks.add(new StartScreenBannerRequest());
        callbacks.add(new IncentiveVideoRequest());
        callbacks.add(new BottomBannerRequest());
        callbacks.add(new ResultPagePrimaryRequest());
        callbacks.add(new UploadFailedPrimaryRequest());
        callbacks.add(new UpdateConfigRequest());

        // All modules go out through one call; how they are sent and when each onResult runs is
        // decided inside ModuleHttpClient.
        ModuleHttpClient.getInstance().fetchModules(callbacks);
    }

    /**
     * Unlike the other entry points, this one has neither a connectivity check nor a cache
     * throttle; the listener learns the outcome only through UserFeedbackRequest.onResult.
     */
    public static void sendFeedback(String contact, String message, final ActionListener listener) {
        ArrayList<ModuleCallback> callbacks = new ArrayList<>(1);
        callbacks.add(new UserFeedbackRequest(contact, message, listener));
        ModuleHttpClient.getInstance().fetchModules(callbacks);
    }

    /**
     * Uses the network only when NetworkUtils reports a connection. Offline, the listener still
     * gets its failure signal, onConfirm, after a fixed one-second delay through MainThreadUtils,
     * so callers get the same kind of callback either way.
     */
    public static void requestExchangeRate(final ActionListener listener) {
        if (NetworkUtils.isConnected()) {
            ArrayList<ModuleCallback> callbacks = new ArrayList<>(1);
            callbacks.add(new ExchangeRateRequest(listener));
            ModuleHttpClient.getInstance().fetchModules(callbacks);
        } else {
            MainThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener may be null, and every callback path in this class checks for
                    // that before calling it.
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Reads app-wide settings from the globalConfig module; it is the only callback that renews
     * the cache window checked by requestAllConfigs.
     */
    public static class GlobalConfigRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            // This module takes no request fields, so the body is an empty object.
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                // optInt returns 0 when the errno key is missing, so a response without errno
                // counts as success; only a null response object maps to -1. Every callback below
                // repeats the same check.
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    // optJSONObject returns null when data is absent or not an object. That case
                    // and an empty object are both ignored, which leaves every stored setting and
                    // the cache time unchanged.
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        // Written first, so the next requestAllConfigs measures its window from
                        // this response; the window length comes from data_cache_time, or 60
                        // minutes when it is absent.
                        AppPrefs.setLastHttpRequestTime(System.currentTimeMillis());
                        AppPrefs.setHttpCacheTime(data.optInt("data_cache_time", 60));
                        // Each default applies when its key is missing or has the wrong type, and
                        // the setter runs regardless. A partial response therefore resets absent
                        // settings to these defaults instead of keeping earlier values.
                        AppPrefs.setInsertedInterval(data.optInt("screen_ad_inteval_time", 10));
                        AppPrefs.setAdNewUserAvoidTime(data.optInt("new_user_guanggao_pingbi", 720));

                        // Missing recognition strings are stored as empty strings and overwrite
                        // any value saved by an earlier response.
                        AppPrefs.setTextRecognitionId(data.optString("text_recognition_id", ""));
                        AppPrefs.setTextRecognition(data.optString("text_recognition_key", ""));
                        AppPrefs.setTextRecognitionPcode(data.optString("text_recognition_pcode", ""));
                        AppPrefs.setTextRecognitionFormats(data.optString("text_recognition_formats", ""));

                        AppPrefs.setCalorieRecognitionPackage(data.optString("calorie_recognition_package", ""));
                        AppPrefs.setCalorieRecognitionCert(data.optString("calorie_recognition_cert", ""));
                        AppPrefs.setCalorieRecognition(data.optString("calorie_recognition_key", ""));

                    }
                } catch (Throwable th) {
                    // Any Throwable from the writes is logged and swallowed; values written before
                    // the failure stay stored.
                    Logger.error("globalConfig", th);
                }
            }
            // Always true, whether or not the response was usable; every callback in this class
            // does the same.
            return true;
        }

        @Override
        public String getModuleName() {
            return "globalConfig";
        }
    }

    /**
     * Stores the placement policy and ad ids for the backgroundBootScreen module. The ad callbacks
     * that follow use the same flow with their own module name, policy key and id keys.
     */
    public static class BackgroundBootRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        // The whole data object goes to AdPolicyStore under this placement key, so
                        // this class never reads the policy fields itself.
                        AdPolicyStore.savePolicy("key_background_insert", data);
                        // optString without a default gives an empty string for a missing id, and
                        // that empty id is still saved, replacing any earlier one.
                        AdManager.saveAdId("admob_bg_insert", data.optString("google_ad_id"));
                        AdManager.saveAdId("fd_bg_insert", data.optString("facebook_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("backgroundBootScreen", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "backgroundBootScreen";
        }
    }

    /**
     * Same flow as BackgroundBootRequest for the resultPageScreen module, stored under the
     * calc_result_insert keys.
     */
    public static class ResultPageScreenRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        AdPolicyStore.savePolicy("key_calc_result_insert", data);
                        AdManager.saveAdId("admob_calc_result_insert", data.optString("google_ad_id"));
                        AdManager.saveAdId("fb_calc_result_insert", data.optString("facebook_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("resultPageScreen", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "resultPageScreen";
        }
    }

    /**
     * Same flow for the uploadFailedResultPageScreen module, stored under the
     * upload_fail_result_insert keys.
     */
    public static class UploadFailedScreenRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        AdPolicyStore.savePolicy("key_upload_fail_result_insert", data);
                        AdManager.saveAdId("admob_upload_fail_result_insert", data.optString("google_ad_id"));
                        AdManager.saveAdId("fb_upload_fail_result_insert", data.optString("facebook_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("uploadFailedResultPageScreen", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "uploadFailedResultPageScreen";
        }
    }

    /**
     * Same flow for the startScreenBanner module, whose policy and ids are stored under the
     * main_insert keys.
     */
    public static class StartScreenBannerRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        AdPolicyStore.savePolicy("key_main_insert", data);
                        AdManager.saveAdId("admob_main_insert", data.optString("google_ad_id"));
                        AdManager.saveAdId("fb_main_insert", data.optString("facebook_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("startScreenBanner", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "startScreenBanner";
        }
    }

    /**
     * Same flow for the incentiveVideo module, except that it saves a third ad id alongside the
     * usual two.
     */
    public static class IncentiveVideoRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        AdPolicyStore.savePolicy("key_incentive_video", data);
                        AdManager.saveAdId("admob_incentive_video", data.optString("google_ad_id"));
                        AdManager.saveAdId("fb_incentive_video", data.optString("facebook_ad_id"));
                        AdManager.saveAdId("unity_incentive_video", data.optString("unity_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("incentiveVideo", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "incentiveVideo";
        }
    }

    /**
     * Same flow for the bottomBanner module; its policy key names a native banner while the id
     * keys name a banner.
     */
    public static class BottomBannerRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        AdPolicyStore.savePolicy("key_bottom_native_banner", data);
                        AdManager.saveAdId("admob_bottom_banner", data.optString("google_ad_id"));
                        AdManager.saveAdId("fb_bottom_banner", data.optString("facebook_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("bottomBanner", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "bottomBanner";
        }
    }

    /**
     * Same flow for settingBottomBanner. The module name and the storage keys are separate
     * strings, so renaming one does not move data stored under another.
     */
    public static class SettingBannerRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        AdPolicyStore.savePolicy("key_setting_native_banner", data);
                        AdManager.saveAdId("admob_setting_bottom_banner", data.optString("google_ad_id"));
                        AdManager.saveAdId("fb_setting_bottom_banner", data.optString("facebook_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("settingBottomBanner", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "settingBottomBanner";
        }
    }

    /**
     * Same flow for the resultPagePrimary module, stored under the calc_result_native keys.
     */
    public static class ResultPagePrimaryRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        AdPolicyStore.savePolicy("key_calc_result_native", data);
                        AdManager.saveAdId("admob_calc_result_native", data.optString("google_ad_id"));
                        AdManager.saveAdId("fb_calc_result_native", data.optString("facebook_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("resultPagePrimary", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "resultPagePrimary";
        }
    }

    /**
     * Same flow for the uploadFailedResultPagePrimary module, stored under the
     * upload_fail_result_native keys.
     */
    public static class UploadFailedPrimaryRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        AdPolicyStore.savePolicy("key_upload_fail_result_native", data);
                        AdManager.saveAdId("admob_upload_fail_result_native", data.optString("google_ad_id"));
                        AdManager.saveAdId("fb_upload_fail_result_native", data.optString("facebook_ad_id"));
                    }
                } catch (Throwable th) {
                    Logger.error("uploadFailedResultPagePrimary", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "uploadFailedResultPagePrimary";
        }
    }

    /**
     * Handles the getUpdateConfig module: it calls UpdateHelper.deleteSelfUpdateApk, stores the
     * update config, and may start an APK download.
     */
    private static class UpdateConfigRequest implements ModuleCallback {

        @Override
        public JSONObject getModuleData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    // Runs on every successful response before data is checked, so it happens even
                    // when the config is empty or missing.
                    UpdateHelper.deleteSelfUpdateApk();
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        // The config is saved before its type is checked, so it is stored whatever
                        // its type.
                        UpdateHelper.saveConfig(data);
                        int updateType = data.optInt("type");
                        int appver = data.optInt("appver");
                        boolean enable = data.optBoolean("enable");
                        String packageName = data.optString("packageName");
                        String url = data.optString("jumpurl");
                        // A download is considered only for type 1003 with a non-empty
                        // packageName; needDownload then decides from enable, packageName, appver
                        // and url. A missing type gives 0 from optInt and never matches.
                        if (updateType == 1003 && !TextUtils.isEmpty(packageName)) {
                            if (UpdateHelper.needDownload(enable, packageName, appver, url)) {
                                UpdateHelper.downloadApk(url, appver);
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Failures, including any thrown by the UpdateHelper calls, are logged under
                    // the outer class tag, not the module name.
                    Logger.error("ServerTalkHelper", th);
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "getUpdateConfig";
        }
    }

    /**
     * Fetches the rate list for the system language, persists it, rebuilds the in-memory rates in
     * UnitDataManager, then reports to the listener, which may be null.
     */
    public static class ExchangeRateRequest implements ModuleCallback {
        ActionListener callback;

        public ExchangeRateRequest(ActionListener callback) {
            this.callback = callback;
        }

        @Override
        public JSONObject getModuleData() {
            // The language is the only request field; if put fails, the method returns the empty
            // object.
            JSONObject object = new JSONObject();
            try {
                object.put("language", AppInfo.getSystemLanguage());
            } catch (JSONException e) {
                Logger.error("ServerTalkHelper", Log.getStackTraceString(e));
            }
            return object;
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            if (result) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }
            if (succeeded) {
                try {
                    // Unlike the config callbacks, data is not null-checked here. A missing data
                    // object makes optLong throw, and the catch below turns that into onConfirm.
                    JSONObject data = object.optJSONObject("data");
                    // update_time (0 when absent) is stored before the list is checked, so it
                    // changes even when the list turns out empty.
                    AppPrefs.setExRateUpdateTime(data.optLong("update_time"));
                    JSONArray array = data.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        // Preferences are written before the in-memory rebuild: the raw array
                        // string is saved, then UnitDataManager is cleared and refilled in array
                        // order.
                        AppPrefs.setLastExRateTime(System.currentTimeMillis());
                        AppPrefs.setExRateData(array.toString());
                        UnitDataManager.getInstance().clearExchangeRates();
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws on an entry that is not an object. By then the
                            // preferences are written and earlier entries added, and the catch
                            // signals onConfirm.
                            JSONObject json = array.getJSONObject(i);
                            ExChangeRateModel model = new ExChangeRateModel();
                            // Missing fields become empty strings and rate stays the string it was
                            // received as; an entry with only abbr set gives rate "" and name "".
                            model.rate = json.optString("rate", "");
                            model.abbr = json.optString("abbr", "");
                            model.name = json.optString("name", "");
                            UnitDataManager.getInstance().addExchangeRate(model);
                        }
                        if (callback != null) {
                            // onDismiss is the success signal; it runs before the current language
                            // is stored, so the stored language changes only after the listener
                            // returns.
                            callback.onDismiss();
                        }
                        // Records the language these rates were fetched for, only when the list
                        // was non-empty.
                        AppPrefs.setCurrentLang(AppInfo.getSystemLanguage());
                    } else {
                        if (callback != null) {
                            // An empty or missing list is reported as a failure even though errno
                            // was 0.
                            callback.onConfirm();
                        }
                    }
                } catch (Throwable th) {
                    Logger.error("getExchangeRate", th);
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            } else if (callback != null) {
                // A failed transport, a null response or a non-zero errno also ends in onConfirm.
                callback.onConfirm();
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "getExchangeRate";
        }
    }

    /**
     * Sends the user's message and contact, with device details, to uploadUserFeedback and reports
     * the outcome to the listener.
     */
    public static class UserFeedbackRequest implements ModuleCallback {
        String message;
        String contact;
        ActionListener callback;

        /**
         * Package-private, so code outside this package sends feedback through sendFeedback; the
         * fields are set once here and read when the body is built.
         */
        UserFeedbackRequest(String contact, String message, ActionListener callback) {
            this.message = message;
            this.contact = contact;
            this.callback = callback;
        }

        @Override
        public JSONObject getModuleData() {
            JSONObject object = new JSONObject();
            try {
                // firmware_info and gpu are always empty strings in this body.
                object.put("firmware_info", "");
                object.put("sys_version", Build.VERSION.RELEASE);
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale; a screen 1080
                // wide and 2400 high gives "1080x2400".
                object.put("screen_resolution",
                        String.format(Locale.ENGLISH, "%dx%d",
                                DensityUtil.getScreenWidth(AppContext.getContext()),
                                DensityUtil.getScreenHeight(AppContext.getContext())));
                object.put("cpu_core", CpuHelper.getCoreCount());
                object.put("cpu_model", CpuHelper.getCpuSummary());
                object.put("cpu_freq", CpuHelper.getMaxFrequencyMhz());
                object.put("cpu_hd", CpuHelper.getHardwareName());
                // Android's JSONObject removes the key when put is given null, so a null message
                // or contact is left out rather than sent as JSON null.
                object.put("message", message);
                object.put("contact", contact);
                object.put("gpu", "");
            } catch (JSONException e) {
                // On a JSONException the fields put so far stay in place and the partial object is
                // returned.
                Logger.error("ServerTalkHelper", Log.getStackTraceString(e));
            }
            return object;
        }

        @Override
        public boolean onResult(boolean result, JSONObject object) {
            boolean succeeded = false;
            // A null response counts as a failure through either check.
            if (result && object != null) {
                int errno = Optional.ofNullable(object).map((json) -> json.optInt("errno")).orElse(-1);
                if (errno == 0) {
                    succeeded = true;
                }
            }

            // Only errno matters and data is ignored: onDismiss means accepted, while onConfirm
            // covers transport failure, a null response and a non-zero errno.
            if (succeeded) {
                if (callback != null) {
                    callback.onDismiss();
                }
            } else {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "uploadUserFeedback";
        }
    }
}
