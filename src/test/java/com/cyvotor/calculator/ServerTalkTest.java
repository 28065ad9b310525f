/*
 * Robolectric tests of the app's server-facing code, run against StandInServer: config sync and
 * its cache, the update dialog for market and APK updates, APK download and cleanup after install,
 * stats retries, the keep-alive heartbeat and exchange rates. Each test first calls TestApp.reset,
 * which points the server setting at a port with no listener, so only tests that start a
 * StandInServer reach one. Assertions read what the server wrote to its JSON-lines record files,
 * or what Robolectric recorded as started activities and services.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyvotor.calculator.ad.AdConfig;
import com.cyvotor.calculator.ad.AdPolicyStore;
import com.cyvotor.calculator.receiver.AppInstallReceiver;
import com.cyvotor.calculator.service.SuperCalService;
import com.cyvotor.calculator.ui.dialog.UpdateDialog;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.callback.ActionListener;
import com.cyvotor.calculator.work.download.apk.DownloadManager;
import com.cyvotor.calculator.work.http.ServerTalkHelper;
import com.cyvotor.calculator.work.manager.UnitDataManager;
import com.cyvotor.calculator.work.update.UpdateConfig;
import com.cyvotor.calculator.work.update.UpdateHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A plain Application is configured, so the app's own Application class is not created;
 * TestApp.reset wires the static holders instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerTalkTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApp.reset();
    }

    /**
     * Builds an enabled, non-forced update config with interval_time 0, appver 9 and two
     * update_info lines; only the type, package and jump URL vary between tests.
     */
    private static JSONObject updateConfig(int type, String packageName, String url) throws Exception {
        return new JSONObject().put("enable", true).put("force_update", false).put("interval_time", 0)
                .put("type", type).put("appver", 9).put("jumpurl", url).put("packageName", packageName)
                .put("update_info", new JSONArray().put("Faster").put("Fixes"));
    }

    /**
     * True once the server's stats record holds an entry with this type and action. optString
     * turns missing fields into empty strings, so they never match a non-empty argument.
     */
    private static boolean hit(StandInServer server, String type, String action) throws Exception {
        for (Object record : server.records("stats.jsonl")) {
            JSONObject hit = (JSONObject) record;
            if (type.equals(hit.optString("type")) && action.equals(hit.optString("action"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configSyncStoresEachModuleOnceInsideTheCacheTime() throws Exception {
        // Three modules are served: global settings with a data_cache_time of 60 and
        // text-recognition values, a start-screen banner turned off with its own ad id, and an
        // update config.
        JSONObject modules = new JSONObject()
                .put("globalConfig", new JSONObject().put("data_cache_time", 60).put("text_recognition_id", "ocr-id")
                        .put("text_recognition_key", "ocr-key").put("text_recognition_pcode", "pc"))
                .put("startScreenBanner", new JSONObject().put("is_show", false).put("google_ad_id", "server-main-insert"))
                .put("getUpdateConfig", updateConfig(1001, "com.cyvotor.calculator", "market://details?id=com.cyvotor.calculator"));
        try (StandInServer server = StandInServer.start(modules)) {
            ServerTalkHelper.requestAllConfigs();
            // The sync finishes off the main thread, so the test waits for the stored recognition
            // id before asserting the rest.
            TestApp.waitUntil(() -> "ocr-id".equals(AppPrefs.getTextRecognitionId()));
            assertEquals("ocr-key", AppPrefs.getTextRecognition());
            assertEquals(60, AppPrefs.getHttpCacheTime());
            assertFalse(AdPolicyStore.getPolicy(AdConfig.SceneIds.MAIN_INSERT).isShow);
            // The server's ad unit id is written into a static field, so it stays in place for
            // later code in the same process.
            assertEquals("server-main-insert", AdConfig.AdUnitIds.MAIN_INSERT);
            assertEquals(9, UpdateHelper.getConfig().appVersion);
            // Only one request was recorded, and it is a JSON array of 11 entries, so all modules
            // travel in a single call.
            assertEquals(1, server.records("requests.jsonl").size());
            assertEquals(11, ((JSONArray) server.records("requests.jsonl").get(0)).length());

            // A second sync right away falls inside the cache time, so after a short pause the
            // server still holds just the one request.
            ServerTalkHelper.requestAllConfigs();
            Thread.sleep(300);
            assertEquals(1, server.records("requests.jsonl").size());
        }
    }

    @Test
    public void marketUpdateShowsTheServersTextAndOpensTheMarket() throws Exception {
        // No server is used here; the config is saved directly and the dialog reads it back.
        UpdateHelper.saveConfig(updateConfig(1001, "com.cyvotor.calculator", "market://details?id=com.cyvotor.calculator"));
        UpdateConfig config = UpdateHelper.getConfig();
        assertTrue(UpdateHelper.shouldUpdate(config));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        new UpdateDialog(activity, config).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The update_info lines are joined with newlines into the dialog message.
        assertEquals("Faster\nFixes", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click posts its work to the main looper, so the looper is idled before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        // The opened URI is the config's jumpurl; its id query parameter names the package.
        Uri market = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("market", market.getScheme());
        assertEquals("com.cyvotor.calculator", market.getQueryParameter("id"));
    }

    @Test
    public void apkUpdateDownloadsInstallsAndIsDeletedOnceAdded() throws Exception {
        // The empty module set is enough, because this test uses only the server's file downloads.
        try (StandInServer server = StandInServer.start(new JSONObject())) {
            // a name the server doesn't have ends in an error, with no file
            List<String> outcomes = new ArrayList<>();
            // A file name that is not in the server's files directory, so the download fails.
            String missing = "http://updates.example/apk/missing-9.apk";
            // getOrCreateItem registers a download for this URL, targeting the path resolveApkPath
            // gives, with version 9; prepare starts it. The callback only records whether it ended
            // in done or in error.
            DownloadManager.getInstance().prepare(DownloadManager.getInstance().getOrCreateItem("10003", missing,
                    UpdateHelper.resolveApkPath(missing), 9, false, new DownloadManager.DownloadCallback() {
                        public void onStart() {
                        }

                        public void onProgress(String progress) {
                        }

                        public void onDone(String filePath, boolean fileExist) {
                            outcomes.add("done");
                        }

                        public void onError() {
                            outcomes.add("error");
                        }
                    }));
            // The download runs in the background; waitUntil keeps the main looper moving so
            // callbacks posted to it are delivered.
            TestApp.waitUntil(() -> !outcomes.isEmpty());
            assertEquals("[error]", outcomes.toString());
            // A failed download leaves no partial file at the target path.
            assertFalse(new File(UpdateHelper.resolveApkPath(missing)).exists());

            byte[] apk = "not really an apk, but its bytes".getBytes("UTF-8");
            // The file is placed under the server's files directory so that the download below
            // finds it by name.
            Files.write(server.dir.resolve("files").resolve("other-9.apk"), apk);
            String url = "http://updates.example/apk/other-9.apk";
            // The config now names another package and this URL; the dialog and the install
            // receiver use both later.
            UpdateHelper.saveConfig(updateConfig(1003, "com.example.other", url));
            UpdateHelper.downloadApk(url, 9);
            File file = new File(UpdateHelper.resolveApkPath(url));
            // Completion is detected by the file appearing, and then its bytes are compared with
            // what the server was given.
            TestApp.waitUntil(file::exists);
            assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(file.toPath())));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setTheme(R.style.AppTheme);
            new UpdateDialog(activity, UpdateHelper.getConfig()).show();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The install intent is read from the activities the application saw started.
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The APK is offered through a content URI from the app's FileProvider with the
            // package-archive MIME type, not as a file URI.
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.cyvotor.calculator.fileprovider.share", install.getData().getAuthority());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // A package-added broadcast for the package named in the config makes the receiver
            // delete the downloaded APK.
            new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
            assertFalse(file.exists());
        }
    }

    @Test
    public void statsEventArrivesAndIsRetriedWhileTheServerIsDown() throws Exception {
        // A free port is taken and the app is pointed at it, but nothing listens there yet, so the
        // first send fails.
        int port = StandInServer.freePort();
        StandInServer.pointAt(port);
        // The event is queued while the server is down; the pause lets the failed attempt happen
        // before the server comes up.
        StatsQueue.getInstance().enqueueWithParam("photo", "photo_retry_check", "1", false);
        Thread.sleep(500);
        // The server then starts on that same port, and the event must not have arrived on the
        // first try.
        try (StandInServer server = StandInServer.start(new JSONObject(), port)) {
            assertFalse(hit(server, "photo", "photo_retry_check"));
            // Moving the main looper's clock forward five minutes runs the delayed retry, which
            // now reaches the server.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES);
            TestApp.waitUntil(() -> hit(server, "photo", "photo_retry_check"));
            // A second event shows that the queue keeps sending after the retry.
            StatsQueue.getInstance().enqueue("setting", "setting_unit", false);
            TestApp.waitUntil(() -> hit(server, "setting", "setting_unit"));
        }
    }

    @Test
    public void keepAliveServiceStartsTheHeartbeat() throws Exception {
        try (StandInServer server = StandInServer.start(new JSONObject())) {
            // wakeUpWithReason only asks for the service to start. Robolectric records that intent
            // without running the service, so the test builds the service from it and drives
            // create and startCommand by hand.
            SuperCalService.wakeUpWithReason(app, "test");
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(SuperCalService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(SuperCalService.class, started).create().startCommand(0, 1);
            // The analytics logger used in tests keeps its events in a static list, which is
            // searched for service_start.
            assertTrue(com.facebook.appevents.AppEventsLogger.events.stream().anyMatch(e -> e.first.equals("service_start")));
            // The heartbeat reaches the server as a stats hit with type service_alive and action
            // service.
            TestApp.waitUntil(() -> hit(server, "service_alive", "service"));
        }
    }

    @Test
    public void exchangeRatesFillTheManagerOrTellTheListenerOfTheFailure() throws Exception {
        // Two rates with an update time; the list order is kept, so index 1 is the CNY entry
        // checked below.
        JSONObject rates = new JSONObject().put("update_time", 1765800000000L).put("list", new JSONArray()
                .put(new JSONObject().put("rate", "1").put("abbr", "USD").put("name", "US Dollar"))
                .put(new JSONObject().put("rate", "7.2").put("abbr", "CNY").put("name", "Chinese Yuan")));
        List<String> outcomes = new ArrayList<>();
        // In this test onDismiss marks success and onConfirm marks failure.
        ActionListener listener = new ActionListener() {
            @Override
            public void onDismiss() {
                outcomes.add("done");
            }

            @Override
            public void onConfirm() {
                outcomes.add("failed");
            }
        };
        // The server lives only inside this block, so the second request below goes to a closed
        // port.
        try (StandInServer server = StandInServer.start(new JSONObject().put("getExchangeRate", rates))) {
            ServerTalkHelper.requestExchangeRate(listener);
            TestApp.waitUntil(() -> !outcomes.isEmpty());
        }
        assertEquals("[done]", outcomes.toString());
        assertEquals("7.2", UnitDataManager.getInstance().getExchangeRates().get(1).rate);
        assertEquals(1765800000000L, AppPrefs.getExRateUpdateTime());

        // With the server gone the same request fails, and the listener gets onConfirm.
        ServerTalkHelper.requestExchangeRate(listener);
        TestApp.waitUntil(() -> outcomes.size() == 2);
        assertEquals("[done, failed]", outcomes.toString());
    }
}
