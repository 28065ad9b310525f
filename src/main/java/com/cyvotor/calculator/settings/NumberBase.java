/*
 * The number bases offered, each carrying its radix: 2, 8, 10 or 16.
 */
package com.cyvotor.calculator.settings;

public enum NumberBase {
    BINARY(2), OCTAL(8), DECIMAL(10), HEXADECIMAL(16);
    int radix;

    NumberBase(int radix) {
        this.radix = radix;
    }


}
