/*
 * Plain city record passed as a Parcelable; the zone id and zone name sit beside the display
 * texts, which travel with it unchanged.
 */
package com.cyvotor.calculator.work.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city of the world clock, with its zone and the date and time last shown for it.
 */
public class TimeZoneModel implements Parcelable {
    public String country;
    public String city;
    public String countryCode;
    public String timeZoneId;
    public String timeZoneName;
    /**
     * Stored text, which nothing in this class derives from timeZoneId.
     */
    public String dateText;
    public String timeText;

    public TimeZoneModel() {
    }

    protected TimeZoneModel(Parcel in) {
        // Field order here must match writeToParcel exactly, because Parcel strings are read back
        // by position.
        country = in.readString();
        city = in.readString();
        countryCode = in.readString();
        timeZoneId = in.readString();
        timeZoneName = in.readString();
        dateText = in.readString();
        timeText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(countryCode);
        dest.writeString(timeZoneId);
        dest.writeString(timeZoneName);
        dest.writeString(dateText);
        dest.writeString(timeText);
    }

    @Override
    public int describeContents() {
        // Nothing special, such as a file descriptor, is flattened.
        return 0;
    }

    /**
     * Android rebuilds instances and arrays through this static field.
     */
    public static final Creator<TimeZoneModel> CREATOR = new Creator<TimeZoneModel>() {
        @Override
        public TimeZoneModel createFromParcel(Parcel in) {
            return new TimeZoneModel(in);
        }

        @Override
        public TimeZoneModel[] newArray(int size) {
            return new TimeZoneModel[size];
        }
    };
}
