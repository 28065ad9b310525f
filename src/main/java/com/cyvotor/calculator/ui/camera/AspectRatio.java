/*
 * Represents a width:height ratio kept in lowest terms, with instances shared through a two-level
 * cache keyed by numerator and then denominator, so of(16, 9) and of(32, 18) return the same
 * object. parse turns "x:y" text into a ratio through of, and the Parcelable creator also rebuilds
 * through of, so unparcelled values join the same cache. compare orders ratios by their float
 * value, and matches checks whether a camera size reduces to the same terms.
 */
package com.cyvotor.calculator.ui.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;

/**
 * 用于描述长宽比
 */

public class AspectRatio
        implements Parcelable, Comparable {
    /**
     * The outer key is the reduced numerator and the inner key is the reduced denominator.
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = new SparseArrayCompat<>(16);

    private final int numerator;
    private final int denominator;


    @Override
    public int compareTo(Object aspectRatio) {
        // Throws ClassCastException for any argument that is not an AspectRatio.
        return compare((AspectRatio) aspectRatio);
    }

    /**
     * Both values are divided by their gcd first. For example, of(1920, 1080) has gcd 120 and
     * gives 16:9. When both values are 0, the gcd is 0 and the division throws
     * ArithmeticException.
     */
    public static AspectRatio of(int x, int y) {
        int gcd = AspectRatio.gcd(x, y);
        int n = x / gcd;
        int d = y / gcd;
        SparseArrayCompat<AspectRatio> ratios = cache.get(n);
        if (ratios == null) {
            AspectRatio ratio = new AspectRatio(n, d);
            ratios = new SparseArrayCompat<>();
            ratios.put(d, ratio);
            cache.put(n, ratios);
            return ratio;
        } else {
            AspectRatio ratio = ratios.get(d);
            if (ratio == null) {
                ratio = new AspectRatio(n, d);
                ratios.put(d, ratio);
            }

            return ratio;
        }
    }

    public static AspectRatio parse(String ratio) {
        // Only the first colon splits the text, so "4:3:2" fails: "3:2" is not an integer, and its
        // NumberFormatException is rethrown as IllegalArgumentException.
        int position = ratio.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + ratio);
        } else {
            try {
                int x = Integer.parseInt(ratio.substring(0, position));
                int y = Integer.parseInt(ratio.substring(position + 1));
                return of(x, y);
            } catch (NumberFormatException nef) {
                throw new IllegalArgumentException("Malformed aspect ratio: " + ratio, nef);
            }
        }
    }


    private AspectRatio(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public int getNumerator() {
        return this.numerator;
    }

    public int getDenominator() {
        return this.denominator;
    }

    /**
     * Reduces the size the same way of does, so 1280x720 becomes 16:9 and matches of(16, 9).
     */
    public boolean matches(CameraSize size) {
        int gcd = AspectRatio.gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;
        return this.numerator == x && this.denominator == y;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else {
            if (o instanceof AspectRatio) {
                AspectRatio ratio = (AspectRatio) o;
                return numerator == ratio.numerator && denominator == ratio.denominator;
            }
            return false;
        }
    }

    public String toString() {
        return this.numerator + ":" + this.denominator;
    }

    public float getRatio() {
        return (float) this.numerator / (float) this.denominator;
    }

    /**
     * The numerator's two 16-bit halves are swapped before the XOR, so 1:2 hashes to 65538 and 2:1
     * hashes to 131073.
     */
    public int hashCode() {
        return this.denominator ^ (this.numerator << 16 | this.numerator >>> 16);
    }

    /**
     * Equal ratios give 0. Otherwise the result is 1 if this ratio's float value is larger and -1
     * if not: 16:9 (1.78) against 4:3 (1.33) gives 1.
     */
    public int compare(AspectRatio other) {
        if (equals(other)) {
            return 0;
        } else {
            return getRatio() - other.getRatio() > 0f ? 1 : -1;
        }

    }

    public AspectRatio inverse() {
        return of(denominator, numerator);
    }

    /**
     * Euclid's algorithm. For gcd(1920, 1080): 1920%1080=840, 1080%840=240, 840%240=120,
     * 240%120=0, which leaves 120.
     */
    private static int gcd(int x, int y) {
        int a = x;
        int b = y;

        while (b != 0) {
            int temp = a % b;
            a = b;
            b = temp;
        }

        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Numerator first, then denominator.
        dest.writeInt(this.numerator);
        dest.writeInt(this.denominator);
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return newRatioArray(size);
        }

        public AspectRatio readFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the two reads match the write order in
            // writeToParcel.
            AspectRatio aspectRatio = AspectRatio.of(source.readInt(), source.readInt());
            return aspectRatio;
        }

        public AspectRatio[] newRatioArray(int size) {
            return new AspectRatio[size];
        }
    };

}
