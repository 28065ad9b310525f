/*
 * Drives the self-update flow from a server-supplied JSON config. saveConfig parses the config
 * into the static cache and stores the raw JSON in AppPrefs; getConfig rebuilds the cache from
 * AppPrefs on first use and always returns copies. shouldUpdate decides whether to prompt by
 * checking the switch, the version, the notes, the package and the pop-up interval; for type 1003
 * it starts an APK download instead. The APK path that installApk records links it to the two
 * delete methods. The local version is fixed at 8 throughout.
 */
package com.cyvotor.calculator.work.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.calculator.util.MarketJumper;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.download.apk.DownloadManager;
import com.cyvotor.calculator.work.download.apk.DownloadPathResolver;
import com.cyvotor.calculator.work.download.DownloadItem;
import com.cyvotor.framework.utils.PackageUtils;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自更新辅助类，应用场景：升级提示与直接下发升级应用的安装包
 */
public class UpdateHelper {

    /**
     * Shared by saveConfig and getConfig under the class lock. getConfig hands out clones, but the
     * field is public and can be changed directly.
     */
    public static UpdateConfig cachedConfig;

    /**
     * A null or empty object leaves both the cache and the stored JSON unchanged. Missing keys
     * become false, 0 or an empty string through the opt getters.
     */
    public static synchronized void saveConfig(JSONObject json) {
        UpdateConfig config = new UpdateConfig();

        try {
            if (json != null && json.length() > 0) {
                config.enable = json.optBoolean("enable");
                config.forceUpdate = json.optBoolean("force_update");
                config.intervalTime = json.optInt("interval_time");
                config.type = json.optInt("type");
                config.appVersion = json.optInt("appver");
                config.jumpUrl = json.optString("jumpurl");
                config.packageName = json.optString("packageName");

                JSONArray info = json.optJSONArray("update_info");
                // The notes stay as JSON array text, for example ["a","b"], so joinUpdateInfo can
                // later split them into lines.
                config.updateInfo = info == null ? null : info.toString();

                cachedConfig = config;
                AppPrefs.setSelfUpdateConfig(json.toString());
                Logger.info("UpdateHelper", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not valid JSON.
     */
    private static JSONObject loadConfigJson() {
        String selfUpdateConfig = AppPrefs.getSelfUpdateConfig();
        if (TextUtils.isEmpty(selfUpdateConfig)) {
            return null;
        } else {
            try {
                return new JSONObject(selfUpdateConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static synchronized UpdateConfig getConfig() {
        if (cachedConfig != null) {
            return (UpdateConfig) cachedConfig.clone();
        }

        // The cache is set before loading, so if nothing usable is stored it stays a default
        // config (enable false, type 0) until saveConfig replaces it.
        cachedConfig = new UpdateConfig();

        JSONObject json = loadConfigJson();
        if (json != null && json.length() > 0) {
            cachedConfig.enable = json.optBoolean("enable");
            cachedConfig.forceUpdate = json.optBoolean("force_update");
            cachedConfig.intervalTime = json.optInt("interval_time");
            cachedConfig.type = json.optInt("type");
            cachedConfig.appVersion = json.optInt("appver");
            cachedConfig.jumpUrl = json.optString("jumpurl");
            cachedConfig.packageName = json.optString("packageName");

            JSONArray info = json.optJSONArray("update_info");
            cachedConfig.updateInfo = info == null ? null : info.toString();
        }

        return (UpdateConfig) cachedConfig.clone();
    }

    /**
     * The checks run in order and the first failing one returns false. Passing all of them means
     * the prompt may be shown; this method does not record the pop-up time.
     */
    public static boolean shouldUpdate(UpdateConfig config) {
        if (config == null) {
            Logger.info("UpdateHelper", "升级数据为null");
            return false;
        }

        if (!config.enable) {
            Logger.info("UpdateHelper", "升级提示开关为关");
            return false;
        }

        int localVersion = 8;
        // Example: a server version of 9 passes because 8 < 9, while 8 or lower stops here.
        if (localVersion >= config.appVersion) {
            Logger.info("UpdateHelper", "当前版本大于等于云控版本，不升级, 云控版本：" + config.appVersion);
            return false;
        }

        // The length check rejects an empty array, whose text "[]" is exactly 2 characters.
        if (!TextUtils.isEmpty(config.updateInfo) && config.updateInfo.length() > 2) {
            String pkgName = config.packageName;
            if (TextUtils.isEmpty(pkgName)) {
                Logger.info("UpdateHelper", "包名为空");
                return false;
            }

            if (config.type == 1003) {
                // For type 1003 the first call only starts the download and returns false. A later
                // call, once the file exists, goes on to the interval check.
                if (needDownload(config.enable, pkgName, config.appVersion, config.jumpUrl)) {

                    downloadApk(config.jumpUrl, config.appVersion);

                    Logger.info("UpdateHelper", "升级类型为 直接下发apk安装, 安装包没下载 去下载安装包");
                    return false;
                }
            }

            if (!config.forceUpdate) {
                long lastTime = AppPrefs.getLastPopUpdateTime();
                int delay = config.intervalTime;
                // The interval is in minutes. For example, with an interval of 60 and a last
                // pop-up 30 minutes ago, 30 < 60 suppresses the prompt; a last time of 0 always
                // passes.
                if (System.currentTimeMillis() - lastTime < TimeUnit.MINUTES.toMillis(delay)) {
                    Logger.info("UpdateHelper", "非强制升级，间隔时间内不弹");
                    return false;
                }
            }

        } else {
            Logger.info("UpdateHelper", "升级提示为空或者字符数组为空");
            return false;
        }
        return true;
    }

    public static String resolveApkPath(String jumpUrl) {
        return DownloadPathResolver.resolvePath(jumpUrl);
    }

    /**
     * The download callbacks only log, so the caller must check the file afterwards, as
     * needDownload and installApk do.
     */
    public static void downloadApk(String url, int versionCode) {
        if (TextUtils.isEmpty(url)) {
            Logger.info("UpdateHelper", "下载APK地址为空");
            return;
        }

        Logger.info("UpdateHelper", "download url=" + url);
        DownloadItem item = null;
        try {
            item = DownloadManager.getInstance().getOrCreateItem("10003", url,
                    resolveApkPath(url), versionCode, false, new DownloadManager.DownloadCallback() {
                        @Override
                        public void onStart() {
                            Logger.info("UpdateHelper", "download start...");
                        }

                        @Override
                        public void onDone(String path, boolean isExists) {
                            Logger.info("UpdateHelper", "download finish...path=" + path);
                        }

                        @Override
                        public void onProgress(String progress) {
                        }

                        @Override
                        public void onError() {
                            Logger.info("UpdateHelper", "download error path=" + resolveApkPath(url));
                        }
                    });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The item stays null when getOrCreateItem throws IllegalArgumentException; preparing then
        // is skipped.
        if (item == null) {
            Logger.info("UpdateHelper", "download item is null...");
            return;
        }

        DownloadManager.getInstance().prepare(item);
    }

    /**
     * Type 1001 opens the market for this app with the tag "from_self_update_v8"; type 1002 opens
     * it for the configured package. Any other type, including 1003, does nothing.
     */
    public static void handleUpdateAction(Context context, int type, String packageName) {
        if (type == 1001) {
            MarketJumper.jump(context, "com.cyvotor.calculator", String.format(Locale.getDefault(), "from_self_update_v%d", 8));
        } else if (type == 1002) {
            if (TextUtils.isEmpty(packageName)) {
                Logger.info("UpdateHelper", "跳转第三方应用包名为空");
                return;
            }
            MarketJumper.jump(context, packageName, String.format(Locale.getDefault(), "from_supercal_v%d", 8));
        }
    }

    /**
     * 是否应该跳过本次自更新
     *
     * @param config        更新配置
     * @param deepCheckMode 是否是深度检测模式
     */
    public static boolean shouldSkipUpdate(UpdateConfig config, boolean deepCheckMode) {
        // In deep-check mode a non-forced update is never skipped. Outside that mode, only a type
        // other than 1001 aimed at another package is skipped. Example: type 1002 with another
        // package returns true. The config must not be null.
        if (deepCheckMode && !config.forceUpdate) {
            return false;
        }

        if (config.type == 1001) {
            return false;
        }

        if (!TextUtils.equals("com.cyvotor.calculator", config.packageName)) {
            return true;
        }

        return false;
    }

    /**
     * Returns false when the package is not installed or has no launch intent, and then starts
     * nothing.
     */
    public static boolean launchApp(Context context, String packageName) {
        // 检测应用已安装并开启应用
        if (PackageUtils.isInstalled(packageName)) {
            Intent intent = AppContext.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        }

        return false;
    }

    /**
     * 安装apk， 用于安装应用下发后直接安装
     */
    public static void installApk(Context context, String path) {
        // The argument goes through resolveApkPath, so it must be the same download URL that
        // downloadApk used, not a file path.
        String apkPath = UpdateHelper.resolveApkPath(path);
        File f = new File(apkPath);
        if (!f.exists()) {
            Logger.info("UpdateHelper", "install package not exists");
            return;
        }

        // The path is recorded before launching so that deleteUpdateApk and deleteSelfUpdateApk
        // can remove the file later.
        AppPrefs.setSelfUpdateApkPath(apkPath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.cyvotor.calculator.fileprovider.share", f);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }


    /**
     * Deletes the file only when the given package matches the configured one. The result of
     * delete is ignored.
     */
    public static void deleteUpdateApk(String packageName) {
        UpdateConfig config = getConfig();
        if (TextUtils.equals(config.packageName, packageName)) {
            String selfUpdateApkPath = AppPrefs.getSelfUpdateApkPath();
            if (TextUtils.isEmpty(selfUpdateApkPath)) {
                return;
            }

            File f = new File(selfUpdateApkPath);
            if (f.exists()) {
                Logger.info("UpdateHelper", "delete update apk=" + selfUpdateApkPath);
                f.delete();
            }
        }
    }

    // 将更新说明数组按行拼接
    public static String joinUpdateInfo(String updateInfo) {
        // Example: ["a","b"] becomes "a\nb". Text that is not valid JSON leaves the result as an
        // empty string.
        String result = "";
        try {
            JSONArray jsonArray = new JSONArray(updateInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i == jsonArray.length() -1) {
                    result += jsonArray.getString(i);
                } else {
                    result += jsonArray.getString(i) + "\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // 是否需要下载APK
    public static boolean needDownload(boolean enable, String packageName, int versionCode, String jumpUrl) {
        if (!enable) {
            return false;
        }

        // Same threshold as in shouldUpdate: only a server version above 8 can need a download.
        if (versionCode <= 8) {
            Logger.info("UpdateHelper", "运控版本小于等于本地版本号，不需要下载, 运控版本：" + versionCode);
            return false;
        }

        boolean needDownload = true;
        // This app's own package always needs the APK. Another package needs it only when it is
        // not installed.
        if (TextUtils.equals("com.cyvotor.calculator", packageName)) {
            needDownload = true;
        } else if (PackageUtils.isInstalled(packageName)) {
            needDownload = false;
        }

        if (needDownload) {

            // An empty URL means there is nothing to download, so this returns false rather than
            // true.
            if (TextUtils.isEmpty(jumpUrl)) {
                return false;
            }

            String file = resolveApkPath(jumpUrl);
            // A download is needed only when no file exists yet at the path resolved from the URL.
            if (!new File(file).exists()) {
                return true;
            }
        }

        return false;
    }

    // 删除升级的APK
    public static void deleteSelfUpdateApk() {
        UpdateConfig config = getConfig();
        if (config == null) {
            return;
        }


        if (!TextUtils.equals(config.packageName, "com.cyvotor.calculator")) {
            return;
        }

        // Proceeds only once the configured version is no longer newer than 8. Example: appver 8
        // passes, 9 returns here.
        if (config.appVersion > 8) {
            return;
        }

        if (config.type != 1003) {
            return;
        }

        String path = AppPrefs.getSelfUpdateApkPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File f = new File(path);
        if (f.exists()) {
            Logger.info("UpdateHelper", "delete update self apk=" + path);
            f.delete();
        }
    }

    /**
     * Unknown types map to an empty string.
     */
    public static String typeToTag(int type) {
        if (type == 1001) {
            return "update_tips";
        } else if (type == 1002) {
            return "jump_new_app";
        } else if (type == 1003) {
            return "direct_download_install";
        }

        return "";
    }

}
