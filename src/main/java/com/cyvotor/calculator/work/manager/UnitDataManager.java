/*
 * Parses a unit table from a string-array resource into groups of CalcBaseModel and restores
 * cached exchange rates from preferences. loadUnitData reads the lines into groups keyed by name,
 * then builds an ordered group list from unitGroupOrder. The groups are filled only after it runs.
 * The exchange-rate list is changed under a lock on the list itself.
 */
package com.cyvotor.calculator.work.manager;

import android.text.TextUtils;
import android.util.Log;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.model.CalcBaseModel;
import com.cyvotor.calculator.work.model.ExChangeRateModel;
import com.cyvotor.calculator.work.model.UnitGroup;
import com.cyvotor.framework.utils.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitDataManager {

    private volatile static UnitDataManager instance;
    /**
     * Holds only groups whose key is in unitGroupOrder, in that order.
     */
    private ArrayList<UnitGroup<CalcBaseModel>> unitGroups = new ArrayList<>();
    /**
     * Holds every GROUP line's group, including keys missing from unitGroupOrder, which
     * getUnitGroup can still return.
     */
    private ConcurrentHashMap<String, UnitGroup<CalcBaseModel>> unitGroupsByName = new ConcurrentHashMap<>();
    private ArrayList<ExChangeRateModel> exchangeRates = new ArrayList<>();

    /**
     * A group whose key is not listed here is parsed but left out of getUnitGroups.
     */
    private final String[] unitGroupOrder = new String[]{
            "GLENG",
            "GWEIG",
            "GAREA",
            "GVOLU",
            "GTEMP",
            "GPWER",
            "GSPED",
            "GPOWR",
            "GENER",
            "GTIME",
            "GPRES",
            "GDATA",
            "GFEFC",
    };

    private UnitDataManager() {
    }

    public static UnitDataManager getInstance() {
        if (instance == null) {
            synchronized (UnitDataManager.class) {
                if (instance == null) {
                    instance = new UnitDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loading data from unit_array
     */
    public synchronized void loadUnitData() {
        Log.i("calcdev", "start loadUnitCalcData"); // NON-NLS
        try {
            String[] unit = AppContext.getContext().getResources().getStringArray(R.array.unit_array);
            for (int i = 0; i < unit.length; ++i) {
                // Each usable line has seven colon-separated fields. A GROUP line uses field 0 as
                // key and field 2 as title. An item line uses field 1 as group key (type), then name,
                // unit, numerator and denominator from fields 2, 3, 5 and 6.
                String[] dd = TextUtils.split(unit[i], ":");
                // skip lines that don't have seven fields
                if (dd == null || dd.length != 7) {
                    continue;
                }
                // An item looks up its group when it is read, so its GROUP line must come first.
                // Items whose group hasn't been read yet are dropped. Field 4 is never read.
                if (TextUtils.equals(dd[1].trim(), "GROUP")) { // NON-NLS
                    UnitGroup<CalcBaseModel> group = new UnitGroup<>();
                    group.key = dd[0].trim();
                    group.title = dd[2].trim();
                    group.units = new ArrayList<>();
                    // A repeated group key replaces the earlier group in the map, and the items
                    // that follow go to the new group.
                    unitGroupsByName.put(group.key, group);
                } else {
                    CalcBaseModel item = new CalcBaseModel();
                    item.type = dd[1].trim();
                    item.name = dd[2].trim();
                    item.unit = dd[3].trim();
                    item.numerator = dd[5].trim();
                    item.denominator = dd[6].trim();
                    UnitGroup<CalcBaseModel> group = unitGroupsByName.get(item.type);
                    if (group != null) {
                        if (group.units == null) {
                            group.units = new ArrayList<>();
                        }
                        group.units.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // order group item
        for (String groupName : unitGroupOrder) {
            UnitGroup<CalcBaseModel> group = unitGroupsByName.get(groupName);
            if (group != null) {
                unitGroups.add(group);
            }
        }
        Log.i("calcdev", "end loadUnitCalcData "); // NON-NLS
        // load cached exchange rates
        loadExchangeRates();
    }

    private void loadExchangeRates() {
        String exRateData = AppPrefs.getExRateData();
        // With nothing cached, the rate list is left as it is.
        if (TextUtils.isEmpty(exRateData)) {
            return;
        }

        try {
            // Expects an array of objects, each with rate, abbr and name strings. A missing field
            // becomes "". If an element fails to parse, the rates already added are kept.
            JSONArray data = new JSONArray(exRateData);
            for (int i = 0; i < data.length(); ++i) {
                JSONObject json = data.getJSONObject(i);
                ExChangeRateModel desc = new ExChangeRateModel();
                desc.rate = json.optString("rate", ""); // NON-NLS
                desc.abbr = json.optString("abbr", ""); // NON-NLS
                desc.name = json.optString("name", ""); // NON-NLS
                addExchangeRate(desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<UnitGroup<CalcBaseModel>> getUnitGroups() {
        return unitGroups;
    }

    public UnitGroup<CalcBaseModel> getUnitGroup(String groupName) {
        return unitGroupsByName.get(groupName);
    }

    /**
     * Locking on the list keeps an add and a clear from different threads from interleaving.
     */
    public void addExchangeRate(ExChangeRateModel item) {
        synchronized (this.exchangeRates) {
            this.exchangeRates.add(item);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ExChangeRateModel> getExchangeRates() {
        return exchangeRates;
    }

    public void clearExchangeRates() {
        synchronized (this.exchangeRates) {
            this.exchangeRates.clear();
        }
    }
}
