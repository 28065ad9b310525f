package com.cyvotor.calculator;

import android.app.Application;

import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.cyvotor.framework.utils.AppContext;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Each Robolectric test gets a new application; the app's static holders are pointed at it.
 */
public final class TestApp {
    private TestApp() {
    }

    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        try {
            Field cache = SharedPrefUtil.class.getDeclaredField("prefsCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }
}
