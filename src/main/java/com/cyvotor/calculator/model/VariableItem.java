package com.cyvotor.calculator.model;

import android.os.Parcel;
import android.os.Parcelable;

class VariableItem implements Parcelable {
    char symbol;
    int count;

    VariableItem(char symbol) {
        this.symbol = symbol;
    }

    protected VariableItem(Parcel in) {
        // The char is written as an int and cast back.
        this.symbol =(char) in.readInt();
        this.count = in.readInt();
    }

    /**
     * Equality and hashCode use symbol only, so indexOf in EquationExprItem finds a letter
     * whatever its count.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof VariableItem) {
            return ((VariableItem) obj).symbol == this.symbol;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return symbol;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(symbol);
        dest.writeInt(count);
    }


    public static final Parcelable.Creator<VariableItem> CREATOR = new Creator<VariableItem>() {
        @Override
        public VariableItem createFromParcel(Parcel in) {
            return new VariableItem(in);
        }

        @Override
        public VariableItem[] newArray(int size) {
            return new VariableItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
