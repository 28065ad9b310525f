/*
 * Test helper that finds a key view by scanning a CalcKey layout for the first entry whose text
 * matches. It maps that entry's row and column onto the keyboard's child views; type clicks
 * several such keys in the order given.
 */
package com.cyvotor.calculator;

import android.view.View;
import android.view.ViewGroup;

import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;

/**
 * Presses the keys of a KeyboardLinearView by their CalcKey text, as a finger would.
 */
public final class Keypad {
    private Keypad() {
    }

    /**
     * The key view of the text in the grid: rows sit at children 1, 3, 5, ... (dividers between),
     * keys at children 0, 2, 4, ... of a row.
     */
    public static View key(KeyboardLinearView keyboard, CalcKey[][] layout, String text) {
        for (int row = 0; row < layout.length; row++) {
            for (int col = 0; col < layout[row].length; col++) {
                if (text.equals(layout[row][col].getText())) {
                    // Example: row 1, column 2 is keyboard child 3, and child 4 of that row; the
                    // odd and even offsets step over the divider views.
                    return ((ViewGroup) keyboard.getChildAt(1 + 2 * row)).getChildAt(2 * col);
                }
            }
        }
        // Unknown text fails the test instead of returning null.
        throw new AssertionError("no key " + text);
    }

    public static void type(KeyboardLinearView keyboard, CalcKey[][] layout, String... texts) {
        for (String text : texts) {
            key(keyboard, layout, text).performClick();
        }
    }
}
