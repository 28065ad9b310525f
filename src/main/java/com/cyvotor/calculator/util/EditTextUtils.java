/*
 * Configures EditText fields that take their text from the app's own keypad.
 */
package com.cyvotor.calculator.util;

import android.text.InputFilter;
import android.widget.EditText;

public class EditTextUtils {
    /**
     * The field takes its input from the app's keypad: no soft keyboard, but a visible cursor
     * that can be moved by touch.
     */
    public static void setupInput(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        editText.setCursorVisible(true);
        // With long press off there is no text selection menu to paste from.
        editText.setLongClickable(false);
    }

    /**
     * Letters typed into the field become capitals, as hex digits are shown.
     */
    public static void applyInputFilter(EditText editText) {
        // setFilters replaces the whole filter array, so any filter set earlier on the field is
        // dropped.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }
}
