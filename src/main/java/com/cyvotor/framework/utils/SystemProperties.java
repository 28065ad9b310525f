/*
 * Reads a platform system property and returns def whenever the reflective lookup fails for any
 * reason, such as the class being absent.
 */
package com.cyvotor.framework.utils;

public class SystemProperties {
    /**
     * android.os.SystemProperties.get, which apps reach only by reflection.
     */
    public static String get(String key, String def) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
