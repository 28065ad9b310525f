/*
 * Character tests for keypad text; the decimal separator comes from NumberSeparators, so it
 * follows the number format set there.
 */
package com.cyvotor.calculator.util;

import com.cyvotor.calculator.format.NumberSeparators;

public class CalcChars {
    /**
     * A digit or the decimal separator.
     */
    public static boolean isNumberChar(char c) {
        return (c >= '0' && c <= '9') || c == NumberSeparators.decimalSeparator;
    }

    /**
     * Decimal digits only, as the decimal field takes.
     */
    public static boolean isValidInput(String text) {
        // matches needs the whole string to fit, so an empty string or "12a" is rejected.
        return text.matches("[0-9]+");
    }

    /**
     * A binary operator of the keypad.
     */
    public static boolean isOperator(char c) {
        return "+-−×÷*/^".indexOf(c) >= 0 && c != 0;
    }
}
