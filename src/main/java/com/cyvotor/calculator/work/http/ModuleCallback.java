package com.cyvotor.calculator.work.http;

import org.json.JSONObject;

/**
 * Common invoke callback used while we tries to execute
 * http post request.
 *
 */
public interface ModuleCallback {

    /**
     * get module name.
     * {@code getModuleData()} is json object of it.
     */
    String getModuleName();

    /**
     * success reflects the whole request; moduleData is null when this module's entry is absent.
     */
    boolean onResult(boolean success, JSONObject moduleData);

    JSONObject getModuleData();
}
