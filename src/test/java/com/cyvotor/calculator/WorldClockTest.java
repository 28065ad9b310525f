/*
 * Robolectric tests of the world clock screen. Before each test, TestApp.reset() runs and exactly
 * London and Los Angeles are left selected. Then TimeZoneActivity is opened, and its rows are read
 * back through the list's adapter. Expected time and date text is computed with the same zone and
 * the same instant, so the checks hold whatever the clock reads at run time. The tests drive the
 * add screen through the intent it starts and the result it returns, pick a time in a row's
 * dialog, and delete a zone and then reopen the screen to check that the deletion is kept.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvotor.calculator.ui.dialog.ShowTimeZoneDialog;
import com.cyvotor.calculator.ui.slidingmenu.TimeZoneActivity;
import com.cyvotor.calculator.ui.slidingmenu.TimeZoneSelectActivity;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.manager.TimeZoneManager;
import com.cyvotor.calculator.work.model.TimeZoneModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorldClockTest {
    private TimeZoneManager manager;
    /**
     * open() rebuilds both controller and list, so list always belongs to the current activity.
     */
    private ActivityController<TimeZoneActivity> controller;
    private ListView list;

    @Before
    public void setUp() {
        TestApp.reset();
        manager = TimeZoneManager.getInstance();
        manager.loadTimeZones();
        // The loop walks a copy, so removing zones does not change the list being walked.
        for (TimeZoneModel zone : new ArrayList<>(manager.getSelectedTimeZones())) {
            manager.removeSelectedTimeZone(zone);
        }
        // The order matters: the tests expect London at row 0 and Los Angeles at row 1.
        manager.addSelectedTimeZone(zone("Europe/London"));
        manager.addSelectedTimeZone(zone("America/Los_Angeles"));
        open();
    }

    /**
     * Finds the model among all loaded zones by its id. An unknown id fails the test with that id
     * as the message.
     */
    private TimeZoneModel zone(String id) {
        for (TimeZoneModel zone : manager.getAllTimeZones()) {
            if (zone.timeZoneId.equals(id)) {
                return zone;
            }
        }
        throw new AssertionError(id);
    }

    private void open() {
        // setup() takes the activity through create to visible, so the list is filled before it is
        // read.
        controller = Robolectric.buildActivity(TimeZoneActivity.class).setup();
        list = controller.get().findViewById(R.id.listview);
    }

    /**
     * Asks the adapter for a freshly built row and reads one child's text, so the value comes from
     * the adapter's data, not from what is drawn on screen.
     */
    private String row(int position, int id) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        // Runs the list's item click handling on a newly built row, with the position also passed
        // as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String format(String pattern, Date at, String zoneId) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(zoneId));
        return format.format(at);
    }

    private static String dateText(Date at, String zoneId) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zoneId));
        calendar.setTime(at);
        // Calendar.MONTH counts from 0, hence the +1. Month and day are not padded, as in "3-5",
        // and are followed by the short weekday name in the default locale.
        return (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " "
                + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }

    /**
     * Clicks add, builds the select screen from the intent that click started, types the search
     * and taps the only match. The select screen's result is fed back under request code 1001, and
     * the picked zone is returned from that result.
     */
    private TimeZoneModel pickFromSelectScreen(String search) throws Exception {
        controller.get().findViewById(R.id.btn_add).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        TimeZoneSelectActivity select = Robolectric.buildActivity(TimeZoneSelectActivity.class, started).setup().get();
        assertNull(((Toolbar) select.findViewById(R.id.toolbar)).getTitle());
        ListView cities = select.findViewById(R.id.listview);
        ((EditText) select.findViewById(R.id.et_search)).setText(search);
        // Waits until the filter leaves exactly one match, so the search text must match a single
        // city.
        TestApp.waitUntil(() -> cities.getAdapter().getCount() == 1);
        cities.performItemClick(null, 0, 0);
        Intent result = shadowOf(select).getResultIntent();
        // Delivers the result with the same intent the add button started, as if the select screen
        // had finished.
        shadowOf(controller.get()).receiveResult(started, 1001, result);
        return result.getParcelableExtra(TimeZoneSelectActivity.TIMEZONE_KEY);
    }

    @Test
    public void savedZonesShowTheirCurrentDateAndTime() {
        Date now = new Date();
        assertNull(((Toolbar) controller.get().findViewById(R.id.toolbar)).getTitle());
        assertEquals(2, manager.getSelectedTimeZones().size());
        assertEquals("London", row(0, R.id.tv_city));
        assertEquals("United States", row(1, R.id.tv_country));
        assertEquals(format("HH:mm", now, "America/Los_Angeles"), row(1, R.id.tv_time));
        assertEquals(dateText(now, "Europe/London"), row(0, R.id.tv_date));
    }

    @Test
    public void addingTokyoThroughTheSearchAddsItOnce() throws Exception {
        TimeZoneModel picked = pickFromSelectScreen("tok");
        assertEquals("Tokyo", picked.city);
        assertEquals("Tokyo", row(2, R.id.tv_city));
        // Tokyo is picked again with different letter case. The count, which excludes footers,
        // must stay at 3, so a zone already shown is not added twice.
        pickFromSelectScreen("TOK");
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /**
     * Taps the zone's row, picks 23:30 in its dialog and confirms; the moment picked.
     */
    private Date pickHalfPastEleven(int position, String zoneId) {
        tap(position);
        ShowTimeZoneDialog dialog = (ShowTimeZoneDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(23);
        picker.setMinute(30);
        // The expected moment is today's date in that zone at 23:30, keeping the current seconds.
        // Only hours and minutes are compared later, so the seconds do not matter.
        Calendar moment = Calendar.getInstance(TimeZone.getTimeZone(zoneId));
        moment.set(Calendar.HOUR_OF_DAY, 23);
        moment.set(Calendar.MINUTE, 30);
        dialog.findViewById(R.id.btn_confirm).performClick();
        return moment.getTime();
    }

    @Test
    public void aPickedTimeShowsEveryZoneAtThatMomentUntilTheNextTap() {
        Date moment = pickHalfPastEleven(0, "Europe/London");
        // The tapped zone shows exactly the picked time, and every other zone shows that same
        // instant in its own time.
        assertEquals("23:30", row(0, R.id.tv_time));
        assertEquals(format("HH:mm", moment, "America/Los_Angeles"), row(1, R.id.tv_time));
        assertEquals(dateText(moment, "America/Los_Angeles"), row(1, R.id.tv_date));

        // Tapping another row drops the picked moment, so the rows go back to the current time.
        tap(1);
        Date now = new Date();
        assertEquals(format("HH:mm", now, "Europe/London"), row(0, R.id.tv_time));
        assertEquals(dateText(now, "Europe/London"), row(0, R.id.tv_date));

        // late evening in Los Angeles is the next morning in London
        moment = pickHalfPastEleven(1, "America/Los_Angeles");
        assertEquals(format("HH:mm", moment, "Europe/London"), row(0, R.id.tv_time));
        assertEquals(dateText(moment, "Europe/London"), row(0, R.id.tv_date));
    }

    @Test
    public void aDeletedZoneStaysDeletedAfterLeaving() {
        tap(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertEquals("Los Angeles", row(0, R.id.tv_city));
        // Destroying the screen, then checking the preference, shows the deletion was saved. The
        // fresh activity from open() must then list only the remaining zone.
        controller.pause().stop().destroy();
        assertEquals("America/Los_Angeles", AppPrefs.getSelectedTimezone());
        open();
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Los Angeles", row(0, R.id.tv_city));
    }
}
