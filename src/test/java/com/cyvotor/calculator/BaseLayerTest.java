/*
 * Robolectric test of HistoryDao on a fresh app: insert, list, delete by time, then clear. The
 * assertions show that an entry's time acts as its unique key and as its id for deletion.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvotor.calculator.database.HistoryDao;
import com.cyvotor.calculator.model.CalHistoryEntry;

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
    public void historyEntryIsInsertedListedAndDeleted() {
        HistoryDao dao = HistoryDao.getInstance();
        dao.insert(new CalHistoryEntry("1+2", "3", 1000L));
        dao.insert(new CalHistoryEntry("2×3", "6", 2000L));
        // A second entry with time 2000 is rejected with -1, and the existing "2×3" entry is kept.
        assertEquals(-1, dao.insert(new CalHistoryEntry("9", "9", 2000L)));

        List<CalHistoryEntry> all = dao.queryAll();
        assertEquals(2, all.size());
        // queryAll returns entries in insertion and time order, so index 1 is the 2000 entry.
        assertEquals("2×3", all.get(1).getInputExpr());

        // Deleting by time 1000 removes exactly one row and leaves the "6" entry first.
        assertEquals(1, dao.deleteById(1000L));
        assertEquals("6", dao.queryAll().get(0).getResult());
        dao.clearAll();
        assertTrue(dao.queryAll().isEmpty());
    }
}
