/*
 * Carries a solve outcome across Parcels: a solved flag, the solution text and its LaTeX form. The
 * only constructor reads from a Parcel.
 */
package com.cyvotor.calculator.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表达式结果对象类
 */
public class SolveItem implements Parcelable {
    public boolean solved;
    public String solution;
    public String solutionLatex;

    /**
     * Reads a byte flag and then two strings, mirroring writeToParcel; both sides must change
     * together.
     */
    protected SolveItem(Parcel in) {
        solved = in.readByte() != 0;
        solution = in.readString();
        solutionLatex = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any nonzero byte reads back as true.
        dest.writeByte((byte) (solved ? 1 : 0));
        dest.writeString(solution);
        dest.writeString(solutionLatex);
    }

    public static final Creator<SolveItem> CREATOR = new Creator<SolveItem>() {
        @Override
        public SolveItem createFromParcel(Parcel in) {
            return new SolveItem(in);
        }

        @Override
        public SolveItem[] newArray(int size) {
            return new SolveItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
