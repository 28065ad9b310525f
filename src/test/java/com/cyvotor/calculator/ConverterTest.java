/*
 * Checks the unit and exchange-rate converters: keys typed on the extended keypad, the output and
 * rate line they produce, units picked through SelectUnitActivity, and rates read from cache or
 * fetched from StandInServer. Each test builds its own activity with open(). type() and pick()
 * measure and lay out RecyclerViews by hand, because a RecyclerView creates no rows until it is
 * laid out. UnitDataManager is a singleton, so setUp loads unit data once and clears exchange
 * rates before every test.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.ui.slidingmenu.ExRateActivity;
import com.cyvotor.calculator.ui.slidingmenu.SelectUnitActivity;
import com.cyvotor.calculator.ui.slidingmenu.UnitCalcActivity;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.manager.UnitDataManager;
import com.cyvotor.calculator.work.model.ExChangeRateModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConverterTest {
    private Activity screen;

    @Before
    public void setUp() {
        TestApp.reset();
        // Unit groups stay in the singleton across tests, so they are loaded only the first time.
        if (UnitDataManager.getInstance().getUnitGroups().isEmpty()) {
            UnitDataManager.getInstance().loadUnitData();
        }
        // Every test starts without cached rates; cacheRates or the server supplies them.
        UnitDataManager.getInstance().clearExchangeRates();
    }

    private void open(Class<? extends Activity> type) {
        screen = Robolectric.buildActivity(type).setup().get();
    }

    private void type(String... texts) {
        RecyclerView keys = screen.findViewById(R.id.rv_key_board);
        // An exact 480 × 400 measure and layout make the list create its first child, the
        // KeyboardLinearView that holds the keys.
        keys.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        keys.layout(0, 0, 480, 400);
        KeyboardLinearView grid = (KeyboardLinearView) keys.getChildAt(0);
        Keypad.type(grid, KeyLayouts.extendedLayout(), texts);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void pick(int side, String unitName) {
        screen.findViewById(side).performClick();
        // The click starts SelectUnitActivity for a result, and that intent is used to build the
        // picker.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectUnitActivity select = Robolectric.buildActivity(SelectUnitActivity.class, started).setup().get();
        RecyclerView rows = select.findViewById(R.id.rv_units);
        // A 20,000-pixel height lays out every row at once, so the loop sees the whole list, not
        // just the first screenful.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 20000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Matching the name plus " (" keeps a unit from matching a longer name that begins
            // with it.
            if (((TextView) row).getText().toString().startsWith(unitName + " (")) {
                row.performClick();
                // The picker's result code and intent are fed back to the converter, which then
                // updates its units.
                shadowOf(screen).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
                return;
            }
        }
        // Reports the unit name when no row matched.
        throw new AssertionError(unitName);
    }

    private static void cacheRates() throws Exception {
        // Two rates against USD: 1 for USD and 7.2 for CNY.
        JSONArray rates = new JSONArray().put(new JSONObject().put("rate", "1").put("abbr", "USD").put("name", "US Dollar"))
                .put(new JSONObject().put("rate", "7.2").put("abbr", "CNY").put("name", "Chinese Yuan"));
        for (int i = 0; i < rates.length(); i++) {
            ExChangeRateModel model = new ExChangeRateModel();
            model.rate = rates.getJSONObject(i).getString("rate");
            model.abbr = rates.getJSONObject(i).getString("abbr");
            model.name = rates.getJSONObject(i).getString("name");
            UnitDataManager.getInstance().addExchangeRate(model);
        }
        // With the update time set to now and the language set to the system's, the exchange
        // screen converts from these cached rates with no server running.
        AppPrefs.setLastExRateTime(System.currentTimeMillis());
        AppPrefs.setCurrentLang(AppInfo.getSystemLanguage());
    }

    @Test
    public void lengthConvertsSwapsAndClears() {
        open(UnitCalcActivity.class);
        // The toolbar title is left empty, and the first unit shown is Meter.
        assertNull(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Meter", text(R.id.tv_name));
        // 1.5 m is 150 cm; after Clear, 15 m gives 1500.
        type("1", ".", "5");
        assertEquals("150", text(R.id.et_output));
        type("Clear", "1", "5");
        assertEquals("1500", text(R.id.et_output));
        // EXCH swaps the sides, so 15 cm becomes 0.15 m and the ratio line is given per
        // centimetre.
        type("EXCH");
        assertEquals("0.15", text(R.id.et_output));
        assertEquals("1Centimeter=0.01Meter", text(R.id.tv_rate_ratio));
        // Clear empties both input and output.
        type("Clear");
        assertEquals("", text(R.id.et_input));
        assertEquals("", text(R.id.et_output));
    }

    @Test
    public void pickedUnitsChangeTheRateAndAnotherGroupMovesBothSides() {
        open(UnitCalcActivity.class);
        pick(R.id.custom_output, "Millimeter");
        // With Millimeter as the output, 2 m gives 2000 mm.
        assertEquals("1Meter=1000Millimeter", text(R.id.tv_rate_ratio));
        type("2");
        assertEquals("2000", text(R.id.et_output));
        // Kilogram belongs to another group, so the output side moves to Gram as well, and 3 kg
        // gives 3000 g.
        pick(R.id.custom_input, "Kilogram");
        assertEquals("1Kilogram=1000Gram", text(R.id.tv_rate_ratio));
        type("3");
        assertEquals("3000", text(R.id.et_output));
    }

    @Test
    public void cachedRatesConvertAndSwapToTheInverse() throws Exception {
        cacheRates();
        open(ExRateActivity.class);
        type("1", "0");
        // 10 USD × 7.2 = 72 CNY.
        assertEquals("72", text(R.id.et_output));
        type("EXCH");
        // Swapped, 10 CNY ÷ 7.2 = 1.3888888889 to ten places, while the ratio 1 ÷ 7.2 is shown to
        // six places as 0.138889.
        assertEquals("1.3888888889", text(R.id.et_output));
        assertEquals("1 CNY = 0.138889 USD", text(R.id.tv_rate_ratio));
    }

    @Test
    public void missingRatesAreFetchedOrTheNoNetworkViewShows() throws Exception {
        // The server answers getExchangeRate with an update time and a list in which 1 USD = 0.5
        // GBP.
        JSONObject rates = new JSONObject().put("update_time", 1765800000000L).put("list", new JSONArray()
                .put(new JSONObject().put("rate", "1").put("abbr", "USD").put("name", "US Dollar"))
                .put(new JSONObject().put("rate", "0.5").put("abbr", "GBP").put("name", "Pound")));
        try (StandInServer server = StandInServer.start(new JSONObject().put("getExchangeRate", rates))) {
            open(ExRateActivity.class);
            // The loading view is gone once the fetch has finished. The server closes when the
            // block ends.
            TestApp.waitUntil(() -> screen.findViewById(R.id.load_view).getVisibility() == View.GONE);
        }
        assertEquals("1 USD = 0.5 GBP", text(R.id.tv_rate_ratio));
        // The update line wraps AppPrefs' update-time text in txt_update_time.
        assertEquals(screen.getString(R.string.txt_update_time, AppPrefs.getExRateUpdateTimeText()), text(R.id.tv_update_time));

        // With the cache cleared and the server closed, reopening can fetch nothing, so the
        // no-network view shows and the loader stays hidden.
        UnitDataManager.getInstance().clearExchangeRates();
        open(ExRateActivity.class);
        TestApp.waitUntil(() -> screen.findViewById(R.id.not_network_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.load_view).getVisibility());
    }
}
