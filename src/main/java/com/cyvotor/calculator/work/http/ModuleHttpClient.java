/*
 * Gathers each ModuleCallback's name and data into one encrypted, signed POST and hands every
 * module its own part of the reply. Device and app fields are computed once at class load into
 * baseParams, and each request copies them and adds a timestamp through buildBaseParams.
 * fetchModules posts through postModules on a background thread, then calls back on the main
 * thread. postModules and execute share one OkHttpClient, built on first use.
 */
package com.cyvotor.calculator.work.http;

import android.os.Build;
import android.text.TextUtils;

import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.util.AppConfig;
import com.cyvotor.calculator.util.CpuHelper;
import com.cyvotor.calculator.util.DeviceInfo;
import com.cyvotor.calculator.util.StorageUtils;
import com.cyvotor.framework.utils.CryptUtils;
import com.cyvotor.framework.utils.FormatUtils;
import com.cyvotor.framework.utils.MemoryUtils;
import com.cyvotor.framework.utils.ThreadUtils;
import com.cyvotor.framework.utils.collection.ListReducer;
import com.cyvotor.framework.utils.log.Logger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Post method to get/update remote data.
 *
 */
public class ModuleHttpClient {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ModuleHttpClient instance;

    /**
     * Built once by getOkHttpClient and reused for every request.
     */
    private static OkHttpClient okHttpClient;


    /**
     * common request data
     */
    private static String baseParams;

    static {
        // If any put throws, the error is logged and baseParams stays unset.
        JSONObject params = new JSONObject();
        try {
            params.put("model", Build.MODEL);
            params.put("brand", Build.BRAND);
            params.put("appVer", 8);
            params.put("channel", "calculator");
            params.put("mid", DeviceInfo.getMid());
            params.put("cpu_id", CpuHelper.getCpuId());

            params.put("ram_size", MemoryUtils.getRamSize());
            params.put("rom_size", FormatUtils.formatSize(StorageUtils.getTotalStorage()));

            params.put("lang", AppInfo.LANGUAGE);
            params.put("user_country", AppInfo.SIM_COUNTRY);

            params.put("area", "apse");
            baseParams = params.toString();
        } catch (JSONException e) {
            Logger.error("HttpClient", e);
        }
    }


    private ModuleHttpClient() {
    }

    public static ModuleHttpClient getInstance() {
        if (instance == null) {
            instance = new ModuleHttpClient();
        }
        return instance;
    }

    /**
     * The builder passes through AppConfig.withServerOverride before build, so any settings it
     * applies hold for every request.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = AppConfig.withServerOverride(new OkHttpClient.Builder()).build();
        }

        return okHttpClient;
    }

    /**
     * Callbacks run in list order, each with success equal to "reply non-null" and its own object
     * from the reply. If the reply lacks a module's name, that callback gets true with null data.
     * A null list posts nothing and calls nothing back.
     */
    public void fetchModules(final List<ModuleCallback> modules) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Null here covers an empty list, a build error, a transport or HTTP error, a
                // non-zero errno and a missing "modules" object, and each of them becomes
                // onResult(false, null).
                final JSONObject response = postModules(modules);
                if (modules != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ModuleCallback callback : modules) {
                                JSONObject moduleData = response != null ?
                                        response.optJSONObject(callback.getModuleName()) : null;
                                callback.onResult(response != null, moduleData);
                            }
                        }
                    });
                }
            }
        });
    }

    private JSONObject postModules(List<ModuleCallback> modules) {
        if (ListReducer.isEmpty(modules)) {
            Logger.error("HttpClient", "shit, module list is empty");
            return null;
        }

        JSONObject baseObject = buildBaseParams();
        // build post data.
        try {
            JSONObject moduleParams = new JSONObject();
            // A module with an empty name or null data is logged and left out of the body, but
            // fetchModules still calls it back. Example: A with {x:1} and B with null data give
            // "modules":{"A":{"x":1}}.
            for (ModuleCallback callback : modules) {
                if (!TextUtils.isEmpty(callback.getModuleName())) {
                    if (callback.getModuleData() != null) {
                        moduleParams.put(callback.getModuleName(), callback.getModuleData());
                        Logger.debug("HttpClient", callback.getModuleName(), callback.getModuleData().toString());
                    } else {
                        Logger.error("HttpClient",
                                String.format("shit, module %s post null object", callback.getModuleName()));
                    }
                } else {
                    Logger.error("HttpClient",
                            String.format("shit, module %s got empty moduleName", callback.getClass().getSimpleName()));
                }
            }

            baseObject.put("modules", moduleParams);
        } catch (Throwable err) {
            // A null baseObject from buildBaseParams also ends here, since put then throws.
            Logger.debug("HttpClient", "shit, construct post data failed, module list: " + modules.toString(), err);
            return null;
        }


        // The body is the encrypted request, which the server decrypts; the token is computed from
        // this exact string, so the body and the signature must stay in step.
        String postBody = CryptUtils.encrypt(baseObject.toString());
        String url = String.format("https://calculator.acmesoft.example/intf/index?token=%s", buildSign(postBody));
        FormBody requestBody = new FormBody.Builder()
                .add("data", postBody)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        try {
            // Blocking call, so postModules must run off the main thread, as fetchModules does.
            Response response = getOkHttpClient().newCall(request).execute();
            // direct get string content of the content
            String str = response.body().string();
            // The body is read before the status check so that the failure log can include it.
            if (response.isSuccessful() && !TextUtils.isEmpty(str)) {
                try {
                    // parse the result
                    JSONObject json = new JSONObject(str);
                    // A missing errno reads as -1, so only an explicit 0 counts as success.
                    boolean success = json.optInt("errno", -1) == 0;
                    Logger.debug("HttpClient", String.format("success to get result from trailblazer server, errno=%d, msg=%s",
                            json.optInt("errno", -1), json.optString("msg")));
                    if (success) {
                        return json.optJSONObject("modules");
                    }
                } catch (Throwable err) {
                    Logger.debug("HttpClient", "invalid response: " + str, err);
                }
            } else {
                Logger.error("HttpClient", "post failed, responseCode:" + response.code() + " str:" + str);
            }
        } catch (Throwable err) {
            Logger.debug("HttpClient", "post failed becoz of unknown reason", err);
        }

        // Reached on every path that doesn't return the server's modules object.
        return null;
    }


    /**
     * Sends a request synchronously and discards the body, returning true only for a 2xx code.
     * Exceptions are logged and give false.
     */
    public boolean execute(Request request) {
        try {
            Response response = getOkHttpClient().newCall(request).execute();
            response.close();
            if (response.isSuccessful()) {
                return true;
            }
        } catch (Throwable err) {
            Logger.warn("HttpClient", err);
        }
        return false;
    }

    public static JSONObject buildBaseParams() {
        try {
            // Parsing the cached string gives each caller its own object. "t" is the current time
            // in milliseconds.
            JSONObject postObject = new JSONObject(baseParams);

            postObject.put("t", System.currentTimeMillis());
            return postObject;
        } catch (Throwable err) {
            Logger.error("HttpClient", "build base object failed", err);
        }

        return null;
    }

    private static String buildSign(String data) {
        // Hashes the data, places that hash between a fixed prefix and suffix, and hashes the
        // result again. The server must compute the same value to accept the body.
        return CryptUtils.hash("acmesoft_" + CryptUtils.hash(data) + "_calc_android");
    }

}
