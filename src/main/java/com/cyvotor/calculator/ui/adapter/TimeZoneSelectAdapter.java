/*
 * Supplies rows for a list of time zones to choose from, where each row shows a TimeZoneModel's
 * country, city and zone name. The adapter keeps the list by reference, so getCount, getItem and
 * getView all read whichever list was last given to the constructor or setZones. getView reuses a
 * recycled row through the ViewHolder stored in its tag, and inflates a new row only when no
 * recycled row is offered.
 */
package com.cyvotor.calculator.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.model.TimeZoneModel;
import com.cyvotor.framework.utils.AppContext;

import java.util.List;

public class TimeZoneSelectAdapter extends BaseAdapter {

    /**
     * Not copied, so changes made later to the caller's list only appear after setZones or another
     * notifyDataSetChanged.
     */
    private List<TimeZoneModel> zones;

    public TimeZoneSelectAdapter(final List<TimeZoneModel> zones) {
        this.zones = zones;
    }

    public void setZones(final List<TimeZoneModel> zones) {
        this.zones = zones;
        // Tells the attached list view to read the count and the rows again for the new list.
        notifyDataSetChanged();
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
        // The id is just the position, so ids do not stay with a zone across setZones.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeZoneModel timeZoneModel = zones.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.select_time_zone_list_item, parent, false);
            holder = new ViewHolder(convertView);
            // The tag keeps the holder with the row, so a recycled row skips the findViewById
            // lookups.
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
        TextView timezoneView;

        TimeZoneModel model;
        int position;
        View itemView;

        private ViewHolder(View view) {
            itemView = view;
            position = 0;
            countryView = view.findViewById(R.id.tv_country);
            cityView = view.findViewById(R.id.tv_city);
            timezoneView = view.findViewById(R.id.tv_timezone);
        }

        void bind(TimeZoneModel model, int position) {
            this.model = model;
            this.position = position;
            countryView.setText(model.country);
            cityView.setText(model.city);
            timezoneView.setText(model.timeZoneName);
        }
    }
}
