/*
 * Feeds a world-clock list in which each row shows a zone's country and city, plus a date text and
 * an HH:mm time text that the adapter computes and writes into the TimeZoneModel itself. The
 * useCustomTime flag switches between two modes. The constructor and setZones fill the texts from
 * the current time in each zone. setZonesAtTime takes a wall-clock moment in one chosen zone and
 * converts it into every listed zone through applyTimes. getView only copies the stored texts into
 * a row, and bind colours them blue while the custom mode is on.
 */
package com.cyvotor.calculator.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.model.TimeZoneModel;
import com.cyvotor.framework.utils.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WorldClockAdapter extends BaseAdapter {

    private List<TimeZoneModel> zones;
    /**
     * True after setZonesAtTime and false after setZones. Every bind reads it to pick text
     * colours, so changing it needs notifyDataSetChanged to repaint the rows.
     */
    private boolean useCustomTime = false;

    public WorldClockAdapter(final List<TimeZoneModel> zones) {
        this.zones = zones;
        // The texts are computed once here and do not tick by themselves; a newer time shows only
        // after setZones is called again.
        refreshTimes();
    }

    public void setZones(final List<TimeZoneModel> zones) {
        useCustomTime = false;
        this.zones = zones;
        refreshTimes();
        notifyDataSetChanged();
    }

    /**
     * month goes straight to Calendar.set, so it is zero-based (0 is January), and hh is the 0-23
     * hour of day. If timeZoneModel is null, the list is swapped and the flag set, but no texts
     * are recomputed, so rows keep whatever texts the models already hold.
     */
    public void setZonesAtTime(final List<TimeZoneModel> zones, final TimeZoneModel timeZoneModel, final int year, final int month, final int date, final int hh, final int mm) {
        useCustomTime = true;
        this.zones = zones;
        if (timeZoneModel != null) {
            // The moment is the tapped zone's wall time, so it is read in that zone.
            final Calendar customCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneModel.timeZoneId));
            // Seconds are set to 0, but milliseconds keep the value from getInstance, which does
            // not change the HH:mm output. Example: 14:30 read in a UTC+8 zone is the instant
            // 06:30 UTC, which applyTimes shows as 15:30 for a UTC+9 zone.
            customCalendar.set(year, month, date, hh, mm, 0);
            applyTimes(customCalendar.getTime(), year, month, date, hh, mm);
        }
        notifyDataSetChanged();
    }

    /**
     * Every listed zone is set to the same instant given in date, so each row shows that one
     * moment as local time in its own zone.
     */
    private void applyTimes(final Date date, final int year, final int month, final int day, final int hour, final int minute) {
        for (final TimeZoneModel timeZoneModel : zones) {
            // Models with an empty or null zone id are skipped and keep their previous dateText
            // and timeText.
            if (!TextUtils.isEmpty(timeZoneModel.timeZoneId)) {
                final Calendar customDateCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneModel.timeZoneId));
                customDateCalendar.setTime(date);
                final String dayOfWeek = customDateCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                // Calendar months are zero-based, hence the +1. March 5th on a Thursday gives "3-5
                // Thu" in an English locale, with no zero padding.
                timeZoneModel.dateText = (customDateCalendar.get(Calendar.MONTH) + 1) + "-" + customDateCalendar.get(Calendar.DAY_OF_MONTH) + " " + dayOfWeek;

                // A new formatter for each zone, set to that zone, so HH:mm is the zone's own
                // 24-hour clock.
                final SimpleDateFormat customSdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                customSdf.setTimeZone(TimeZone.getTimeZone(timeZoneModel.timeZoneId));
                timeZoneModel.timeText = customSdf.format(date);
            }
        }
    }

    /**
     * Builds the same two texts as applyTimes, but from the present moment in each zone.
     */
    private void refreshTimes() {
        for (final TimeZoneModel timeZoneModel : this.zones) {
            if (!TextUtils.isEmpty(timeZoneModel.timeZoneId)) {
                Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneModel.timeZoneId));
                final String dayOfWeek = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
                timeZoneModel.dateText = (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DAY_OF_MONTH) + " " + dayOfWeek;

                final Date date = new Date();
                final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneModel.timeZoneId));
                timeZoneModel.timeText = mSimpleDateFormat.format(date);
            }
        }
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeZoneModel timeZoneModel = zones.get(position);
        ViewHolder holder;

        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; its holder then travels
            // in the view's tag.
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.time_zone_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(timeZoneModel, position);

        return convertView;
    }

    private final class ViewHolder {
        TextView countryView;
        TextView cityView;
        TextView dateView;
        TextView timeView;

        TimeZoneModel model;
        int position;
        View itemView;

        private ViewHolder(View view) {
            itemView = view;
            position = 0;
            countryView = view.findViewById(R.id.tv_country);
            cityView = view.findViewById(R.id.tv_city);
            dateView = view.findViewById(R.id.tv_date);
            timeView = view.findViewById(R.id.tv_time);
        }

        void bind(TimeZoneModel model, int position) {
            this.model = model;
            this.position = position;
            countryView.setText(model.country);
            cityView.setText(model.city);
            dateView.setText(model.dateText);
            timeView.setText(model.timeText);

            // The default colours are set on every bind, so a recycled row that was painted blue
            // in custom mode goes back to normal once the mode is off.
            dateView.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_282828));
            timeView.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_666666));
            if (useCustomTime) {
                dateView.setTextColor(AppContext.getContext().getResources().getColor(R.color.blue));
                timeView.setTextColor(AppContext.getContext().getResources().getColor(R.color.blue));
            }
        }
    }
}
