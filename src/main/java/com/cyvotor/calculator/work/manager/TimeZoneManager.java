/*
 * Builds a catalogue of time zones from two string-array resources and tracks the zones the user
 * has selected. loadTimeZones joins the resources by key, fills the catalogue list and the by-id
 * map, then restores the selection from preferences. If none is restored, it falls back to the
 * zone matching the device's country. Add and remove change the selection only in memory, and
 * saveSelectedTimeZones writes it back as colon-joined ids. Getters return empty lists until a
 * load succeeds.
 */
package com.cyvotor.calculator.work.manager;

import android.text.TextUtils;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.model.TimeZoneModel;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class TimeZoneManager {

    private volatile static TimeZoneManager instance;
    /**
     * Filled by iterating a HashMap's keys, so the order is not the resource order.
     */
    private ArrayList<TimeZoneModel> allTimeZones = new ArrayList<>(); // map contains all time zone which come from local file
    private ArrayList<TimeZoneModel> selectedTimeZones = new ArrayList<>(); // selected time zone which user add
    /**
     * Keyed by timeZoneId. A later entry with the same id replaces the earlier one here, while the
     * list keeps both.
     */
    private ConcurrentHashMap<String, TimeZoneModel> timeZonesById = new ConcurrentHashMap<>();
    /**
     * True only when at least one zone was parsed, so an empty load is retried on the next call.
     */
    private boolean loaded = false;

    private TimeZoneManager() {
    }

    public static TimeZoneManager getInstance() {
        if (instance == null) {
            synchronized (TimeZoneManager.class) {
                if (instance == null) {
                    instance = new TimeZoneManager();
                }
            }
        }
        return instance;
    }

    public synchronized void loadTimeZones() {
        if (loaded) {
            return;
        }
        // Lower-cased device country, compared against each entry's country code to pick the
        // fallback zone.
        String countryCode = Locale.getDefault().getCountry().toLowerCase();
        TimeZoneModel showTimeZone = null;
        Map<String, String> countryTimeZoneGroup = new HashMap<String, String>();
        Map<String, String> countries = new HashMap<String, String>();
        try {
            String[] cz = AppContext.getContext().getResources().getStringArray(R.array.countryZone);
            String[] c = AppContext.getContext().getResources().getStringArray(R.array.timezone);
            for (int i = 0; i < cz.length; i++) {
                // Limit 2 splits only at the first colon: "fr:France:Paris" gives key "fr" and
                // value "France:Paris".
                String[] temp = cz[i].split(":", 2);
                if (temp.length == 2) {
                    countryTimeZoneGroup.put(temp[0], temp[1]);
                }
            }
            for (int i = 0; i < c.length; i++) {
                String[] temp = c[i].split(":", 2);
                if (temp.length == 2) {
                    countries.put(temp[0], temp[1]);
                }
            }

            for (String countryCodeTemp : countries.keySet()) {
                String timeZone = countries.get(countryCodeTemp);
                String countryName = countryTimeZoneGroup.get(countryCodeTemp);
                if (timeZone != null && countryName != null) {
                    // Both values are split fully. Given "FR:Europe/Paris" and "France:Paris", the
                    // model gets countryCode FR, zone Europe/Paris, country France and city Paris.
                    // Parts past index 1 are ignored.
                    String[] timezoneArray = timeZone.split(":");
                    String[] countryArray = countryName.split(":");
                    if ((timezoneArray.length >= 2) && (countryArray.length >= 2)) {
                        TimeZoneModel cityInfo = new TimeZoneModel();
                        cityInfo.country = countryArray[0];
                        cityInfo.city = countryArray[1];
                        cityInfo.countryCode = timezoneArray[0];
                        cityInfo.timeZoneId = timezoneArray[1];
                        cityInfo.timeZoneName = getTimeZoneName(cityInfo.timeZoneId);
                        this.allTimeZones.add(cityInfo);
                        timeZonesById.put(cityInfo.timeZoneId, cityInfo);
                        // When several entries match the device country, the last one iterated
                        // wins.
                        if (TextUtils.equals(countryCode.toLowerCase(), cityInfo.countryCode.toLowerCase())) {
                            showTimeZone = cityInfo;
                        }
                    }
                }
            }
            this.loaded = !this.allTimeZones.isEmpty();
            // Runs only when parsing didn't throw, so an exception leaves the selection empty.
            loadSelectedZones(showTimeZone);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // short display name of the time zone
    public static String getTimeZoneName(String tzId) {
        // false asks for the standard-time name. Java maps an unknown id to GMT, so the result is
        // GMT's name.
        return TimeZone.getTimeZone(tzId).getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Saved ids are restored in order, and ids missing from the catalogue are dropped. The
     * device-country zone is used only when nothing was restored.
     */
    private void loadSelectedZones(TimeZoneModel showZone) {
        String zoneIds = AppPrefs.getSelectedTimezone();
        if (!TextUtils.isEmpty(zoneIds)) {
            String[] ta = TextUtils.split(zoneIds, ":");
            for (int i = 0; i < ta.length; ++i) {
                TimeZoneModel model = this.timeZonesById.get(ta[i]);
                if (model != null) {
                    addSelectedZone(model);
                }
            }
        }
        if (this.selectedTimeZones.isEmpty() && showZone != null) {
            addSelectedZone(showZone);
        }
    }

    /**
     * Date and time text are fixed when the zone is added and are not refreshed later. Unlike
     * addSelectedTimeZone, this does no duplicate check, so a repeated saved id is added twice.
     */
    private void addSelectedZone(TimeZoneModel model) {
        // use as date title
        SimpleDateFormat shortSdf = new SimpleDateFormat("M-d E",
                Locale.getDefault());
        shortSdf.setTimeZone(TimeZone.getTimeZone(model.timeZoneId));
        Date now = new Date();
        model.dateText = shortSdf.format(now);

        // use as time title
        SimpleDateFormat fullSdf = new SimpleDateFormat("HH:mm",
                Locale.getDefault());
        fullSdf.setTimeZone(TimeZone.getTimeZone(model.timeZoneId));
        model.timeText = fullSdf.format(now);
        Logger.debug("calcdev", "date=" + model.dateText + " " + model.timeText + " timezone=" + model.timeZoneId);
        this.selectedTimeZones.add(model);
    }

    /**
     * Returns the manager's own list, so changes by the caller change the manager.
     */
    public ArrayList<TimeZoneModel> getAllTimeZones() {
        return this.allTimeZones;
    }

    public List<TimeZoneModel> getSelectedTimeZones() {
        return this.selectedTimeZones;
    }

    /**
     * Matches by timeZoneId, not identity. Unlike addSelectedZone, it leaves dateText and timeText
     * unset.
     */
    public void addSelectedTimeZone(TimeZoneModel model) {
        // skip zones that are already selected
        for (TimeZoneModel selectedModel : this.selectedTimeZones) {
            if (TextUtils.equals(model.timeZoneId, selectedModel.timeZoneId)) {
                return;
            }
        }
        this.selectedTimeZones.add(model);
    }

    /**
     * Removes only the first entry whose timeZoneId matches.
     */
    public void removeSelectedTimeZone(TimeZoneModel model) {
        boolean exist = false;
        int i = 0;
        for (i = 0; i < this.selectedTimeZones.size(); ++i) {
            TimeZoneModel selectedModel = this.selectedTimeZones.get(i);
            if (TextUtils.equals(model.timeZoneId, selectedModel.timeZoneId)) {
                exist = true;
                break;
            }
        }
        if (exist) {
            this.selectedTimeZones.remove(i);
        }
    }

    /**
     * Joins ids with ":" in list order: [Europe/Paris, Asia/Tokyo] gives
     * "Europe/Paris:Asia/Tokyo". An empty list stores "", and the next load then falls back to the
     * device-country zone.
     */
    public void saveSelectedTimeZones() {
        String apiServers = "";
        int i = 0;
        for (TimeZoneModel model : this.selectedTimeZones) {
            if (i != 0) {
                apiServers += ":" + model.timeZoneId;
            } else {
                apiServers = model.timeZoneId;
            }
            i++;
        }
        AppPrefs.setSelectedTimezone(apiServers);
    }

}
