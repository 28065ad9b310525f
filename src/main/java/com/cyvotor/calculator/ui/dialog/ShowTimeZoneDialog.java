/*
 * Shows one world-clock zone with its name and time, and a 24-hour picker that starts at the
 * zone's current time. Picked hour and minute go into public fields that the caller reads,
 * together with that zone's date. The caller wires the confirm and delete buttons.
 */
package com.cyvotor.calculator.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.work.model.TimeZoneModel;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A zone of the world clock: its current date and time, a time picker to see every zone at
 * another moment of that day, and delete.
 */
public class ShowTimeZoneDialog extends Dialog {
    /**
     * Set once the user picked a time; cleared by the caller when it returns to live time.
     */
    public boolean timeAdjusted;
    /**
     * The picked moment in the zone's own wall time: year, month (0-based), day, hour, minute.
     */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;

    private final TextView nameView;
    private final TextView timeView;
    private final TimePicker timePicker;
    /**
     * True while setTimeZone sets the picker, so the picker's own change events don't count as a
     * user choice.
     */
    private boolean binding;

    public ShowTimeZoneDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_show_time_zone);
        nameView = findViewById(R.id.tv_zone_name);
        timeView = findViewById(R.id.tv_zone_time);
        timePicker = findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        // Only user changes update hour and minute and set timeAdjusted; year, month and day keep
        // the values setTimeZone read.
        timePicker.setOnTimeChangedListener((picker, hourOfDay, minuteOfHour) -> {
            if (!binding) {
                hour = hourOfDay;
                minute = minuteOfHour;
                timeAdjusted = true;
            }
        });
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_confirm).setOnClickListener(listener);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_delete).setOnClickListener(listener);
    }

    /**
     * Shows the zone at its current time, which the picker starts from.
     */
    public void setTimeZone(TimeZoneModel model) {
        // The Calendar is built in the model's zone, so its fields are that zone's wall time, not
        // the device's.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(model.timeZoneId));
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        nameView.setText(model.city + ", " + model.country);
        timeView.setText(model.dateText + "  " + model.timeText);
        // The picker's listener also fires for these calls, which is why binding surrounds them.
        binding = true;
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        binding = false;
    }
}
