package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvotor.calculator.database.HistoryDao;
import com.cyvotor.calculator.model.CalHistoryEntry;
import com.cyvotor.calculator.util.pref.SharedPrefUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLayerTest {
    @Before
    public void setUp() {
        TestApp.reset();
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
}
