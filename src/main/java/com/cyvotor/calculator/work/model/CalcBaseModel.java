/*
 * Plain unit record passed between screens as a Parcelable; all five fields are strings, so
 * numerator and denominator stay text here.
 */
package com.cyvotor.calculator.work.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A unit of a conversion group: numerator/denominator of it make one base unit of the group.
 */
public class CalcBaseModel implements Parcelable {
    public String type;
    public String name;
    public String unit;
    public String numerator;
    public String denominator;

    public CalcBaseModel() {
    }

    protected CalcBaseModel(Parcel in) {
        // Reads in the same order that writeToParcel writes; adding a field means adding it at the
        // same place in both.
        type = in.readString();
        name = in.readString();
        unit = in.readString();
        numerator = in.readString();
        denominator = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeString(numerator);
        dest.writeString(denominator);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR, which Android uses to rebuild instances and arrays.
     */
    public static final Creator<CalcBaseModel> CREATOR = new Creator<CalcBaseModel>() {
        @Override
        public CalcBaseModel createFromParcel(Parcel in) {
            return new CalcBaseModel(in);
        }

        @Override
        public CalcBaseModel[] newArray(int size) {
            return new CalcBaseModel[size];
        }
    };
}
