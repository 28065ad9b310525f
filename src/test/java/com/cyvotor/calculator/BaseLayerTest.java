package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvotor.calculator.database.HistoryDao;
import com.cyvotor.calculator.model.CalHistoryEntry;
import com.cyvotor.calculator.util.AppConfig;
import com.cyvotor.calculator.util.analytics.StatsQueue;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLayerTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty(AppConfig.SERVER_PROPERTY);
    }

    @Test
    public void prefsValueIsReadBackUnderEachFile() {
        SharedPrefUtil.setInt("sp_app_update", 8, "sp_app_file");
        SharedPrefUtil.setString("key_feedback_email", "a@b.example");

        assertEquals(8, SharedPrefUtil.getInt("sp_app_update", 0, "sp_app_file"));
        assertEquals(0, SharedPrefUtil.getInt("sp_app_update", 0));
        assertEquals("a@b.example", SharedPrefUtil.getString("key_feedback_email", null));
    }

    @Test
    public void historyEntryIsInsertedListedAndDeleted() {
        HistoryDao dao = HistoryDao.getInstance();
        dao.insert(new CalHistoryEntry("1+2", "3", 1000L));
        dao.insert(new CalHistoryEntry("2×3", "6", 2000L));
        assertEquals(-1, dao.insert(new CalHistoryEntry("9", "9", 2000L)));

        List<CalHistoryEntry> all = dao.queryAll();
        assertEquals(2, all.size());
        assertEquals("2×3", all.get(1).getInputExpr());

        assertEquals(1, dao.deleteById(1000L));
        assertEquals("6", dao.queryAll().get(0).getResult());
        dao.clearAll();
        assertTrue(dao.queryAll().isEmpty());
    }

    @Test
    public void statsEventReachesLocalServerThroughTheSetting() throws Exception {
        List<String> hits = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
            StatsQueue.getInstance().enqueueWithParam("setting", "setting_bmi", "drawer", false);
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while (hits.isEmpty() && System.nanoTime() < end) {
                Thread.sleep(20);
            }
            assertEquals(1, hits.size());
            assertTrue(hits.get(0), hits.get(0).startsWith("action=setting_bmi&appver=8"));
            assertTrue(hits.get(0), hits.get(0).contains("&type=setting&") && hits.get(0).endsWith("&ex1=drawer"));
        } finally {
            server.stop(0);
        }
    }
}
