/*
 * Builds the fixed key grids for each calculator mode as two-dimensional CalcKey arrays indexed
 * [row][column]. Each public layout method allocates a fresh array and fills it cell by cell
 * through three private factories: text keys (kind 0), icon keys (kind 1) and digit keys, which
 * find their string resource by name. Tints come either from the shared selector color state list
 * or from a single-color list made by solidTint. Every resource lookup goes through AppContext, so
 * its context must be available before any layout or default tint is requested.
 */
package com.cyvotor.calculator.model.key;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.cyvotor.calculator.R;
import com.cyvotor.framework.utils.AppContext;

public class KeyLayouts {
    /**
     * Loads a new color state list on each call; used by the layouts and by CalcKeyBuilder.build
     * when no tint was set.
     */
    static ColorStateList defaultTint() {
        return ContextCompat.getColorStateList(AppContext.getContext(), R.color.selector_key_white_text_color);
    }

    /**
     * Builds a one-entry color state list whose only state spec is empty, so it matches every
     * state and the color never changes with pressed or focused state.
     */
    static ColorStateList solidTint(@ColorInt int color) {
        int[] colors = new int[]{color};
        // new int[1][0] yields one row of length zero, e.g. solidTint(Color.WHITE) gives states
        // {{}} and colors {WHITE}.
        int[][] states = new int[1][0];
        return new ColorStateList(states, colors);
    }

    /**
     * Kind 0 marks labelRes as a string resource; a null tint here would still become defaultTint
     * inside build.
     */
    private static CalcKey createTintedKey(int background ,ColorStateList tint, @StringRes int labelRes, String text) {
        return new CalcKey.CalcKeyBuilder().setBackground(background).setLabelRes(labelRes).setTint(tint).setKind(0).setText(text).build();
    }

    // Key whose label resource is a drawable icon
    private static CalcKey createKey(int background , int labelRes, String text) {
        // No tint is set, so build supplies defaultTint; kind 1 tells readers of the key that
        // labelRes holds a drawable id.
        return new CalcKey.CalcKeyBuilder().setBackground(background).setLabelRes(labelRes).setKind(1).setText(text).build();
    }

    private static CalcKey createDigitKey(int digit) {
        // Only single decimal digits have matching "digitN" resources; anything else is rejected
        // before the lookup.
        if (digit < 0 || digit > 9) {
            throw new IllegalArgumentException("digit must be 0-9");
        }
        // Resolves the string resource named "digit" plus the digit, e.g. 7 gives "digit7";
        // getIdentifier returns 0 when no such resource exists, and build then throws
        // IllegalArgumentException.
        final int id = AppContext.getContext().getResources().getIdentifier("digit" + digit, "string", AppContext.getContext().getPackageName());
        // The key text is the plain decimal digit, e.g. "7".
        return createTintedKey(R.drawable.bg_key_item_white , defaultTint(), id, String.valueOf(digit));
    }

    /**
     * Six rows of four: clear, ans, sign and backspace on top, then percent, parentheses and
     * divide, three digit rows each ending with an operator, and an expand icon, 0, dot and equals
     * at the bottom.
     */
    public static CalcKey[][] basicLayout() {

        // All 24 cells are assigned below, so the returned grid has no null entries.
        CalcKey[][] keyItems = new CalcKey[6][4];

        // Clear gets a single-color accent tint instead of the state selector.
        keyItems[0][0] = createTintedKey(R.drawable.bg_key_item_white ,solidTint(ContextCompat.getColor(AppContext.getContext(), R.color.color_0065ff)), R.string.clear, "Clear");
        keyItems[0][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.ans, "ans");
        keyItems[0][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.negation, "-/+");
        keyItems[0][3] = createKey(R.drawable.bg_key_item_white ,R.drawable.ic_backspace, "BACK");

        keyItems[1][0] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.percentage, "%");
        keyItems[1][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.leftParen, "(");
        keyItems[1][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.rightParen, ")");
        keyItems[1][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.div, "÷");

        keyItems[2][0] = createDigitKey(7);
        keyItems[2][1] = createDigitKey(8);
        keyItems[2][2] = createDigitKey(9);
        keyItems[2][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.mul, "×");

        keyItems[3][0] = createDigitKey(4);
        keyItems[3][1] = createDigitKey(5);
        keyItems[3][2] = createDigitKey(6);
        keyItems[3][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.plus, "+");

        keyItems[4][0] = createDigitKey(1);
        keyItems[4][1] = createDigitKey(2);
        keyItems[4][2] = createDigitKey(3);
        keyItems[4][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.minus, "-");

        keyItems[5][0] = createKey(R.drawable.bg_key_item_white ,R.drawable.ic_down, "expand");
        keyItems[5][1] = createDigitKey(0);
        keyItems[5][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.dot, ".");
        // Equals is the only key here on the blue background, with white text in every state.
        keyItems[5][3] = createTintedKey(R.drawable.bg_key_item_blue ,solidTint(Color.WHITE), R.string.equal, "=");

        return keyItems;
    }

    /**
     * Six rows of four holding constants, trigonometric, power, logarithm and root keys, with
     * collapse and backspace icons in the top row.
     */
    public static CalcKey[][] scientificLayout() {

        CalcKey[][] keyItems = new CalcKey[6][4];

        keyItems[0][0] = createKey(R.drawable.bg_key_item_white ,R.drawable.ic_up, "collapse");
        keyItems[0][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.pi_symbol, "π");
        keyItems[0][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.constant_e, "e");
        keyItems[0][3] = createKey(R.drawable.bg_key_item_white ,R.drawable.ic_backspace, "BACK");


        keyItems[1][0] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.degree_sym, "°");
        // Function key texts end with an opening parenthesis, e.g. "sin(", so one press enters
        // both the name and the bracket.
        keyItems[1][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.sin, "sin(");
        keyItems[1][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.cos, "cos(");
        keyItems[1][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.tan, "tan(");

        keyItems[2][0] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.exp, "exp(");
        keyItems[2][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.arcsin, "asin(");
        keyItems[2][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.arccos, "acos(");
        keyItems[2][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.arctan, "atan(");

        // Power keys carry the operator text itself, e.g. "^2" for square and "^3" for cube.
        keyItems[3][0] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.xm, "^");
        keyItems[3][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.xcube, "^3");
        keyItems[3][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.xpower, "^2");
        keyItems[3][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.ten_power, "10^");

        keyItems[4][0] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.log10, "log10(");
        keyItems[4][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.ln, "ln(");
        keyItems[4][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.log2, "log2(");
        keyItems[4][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.x_factorial, "!");

        keyItems[5][0] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.sqrt_x, "√(");
        keyItems[5][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.cbrt_x, "³√(");
        // Column 3 is filled before column 2 in this row; only the indices decide placement, and
        // all four cells end up set.
        keyItems[5][3] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.abs, "abs(");
        keyItems[5][2] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.reciprocal_f, "^(-1)");

        return keyItems;
    }

    /**
     * Four rows of three: digits 7 to 1 in descending rows, then 0, dot and a backspace icon;
     * there are no operator keys.
     */
    public static CalcKey[][] numpadLayout() {

        CalcKey[][] keyItems = new CalcKey[4][3];

        keyItems[0][0] = createDigitKey(7);
        keyItems[0][1] = createDigitKey(8);
        keyItems[0][2] = createDigitKey(9);

        keyItems[1][0] = createDigitKey(4);
        keyItems[1][1] = createDigitKey(5);
        keyItems[1][2] = createDigitKey(6);

        keyItems[2][0] = createDigitKey(1);
        keyItems[2][1] = createDigitKey(2);
        keyItems[2][2] = createDigitKey(3);

        keyItems[3][0] = createDigitKey(0);
        keyItems[3][1] = createTintedKey(R.drawable.bg_key_item_white ,defaultTint(), R.string.dot, ".");
        keyItems[3][2] =createKey(R.drawable.bg_key_item_white ,R.drawable.ic_backspace, "BACK");

        return keyItems;
    }

    /**
     * Five rows of four with an exchange icon key and a "00" key; unlike basicLayout, clear here
     * uses the default selector tint.
     */
    public static CalcKey[][] extendedLayout() {

        CalcKey[][] keyItems = new CalcKey[5][4];

        keyItems[0][0] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.clear, "Clear");
        // The label is the drawable bg_key_item_exch, used as the icon of a kind 1 key.
        keyItems[0][1] = createKey(R.drawable.bg_key_item_white,R.drawable.bg_key_item_exch, "EXCH");
        keyItems[0][2] =createKey(R.drawable.bg_key_item_white,R.drawable.ic_backspace, "BACK");
        keyItems[0][3] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.div, "÷");

        keyItems[1][0] =createDigitKey(7);
        keyItems[1][1] =createDigitKey(8);
        keyItems[1][2] =createDigitKey(9);
        keyItems[1][3] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.mul, "×");

        keyItems[2][0] =createDigitKey(4);
        keyItems[2][1] =createDigitKey(5);
        keyItems[2][2] =createDigitKey(6);
        keyItems[2][3] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.plus, "+");

        keyItems[3][0] =createDigitKey(1);
        keyItems[3][1] =createDigitKey(2);
        keyItems[3][2] =createDigitKey(3);
        keyItems[3][3] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.minus, "-");

        keyItems[4][0] =createDigitKey(0);
        // A single key whose text is two zeros.
        keyItems[4][1] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.digit00, "00");
        keyItems[4][2] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.dot, ".");
        // The bottom-right equals key uses the blue background and white text, as in basicLayout.
        keyItems[4][3] =createTintedKey(R.drawable.bg_key_item_blue,solidTint(Color.WHITE), R.string.equal, "=");

        return keyItems;
    }

    /**
     * Five rows of four giving digits 0 to 9 and hex letters A to F, plus backspace, clear and
     * left and right cursor icon keys; there are no arithmetic operators.
     */
    public static CalcKey[][] hexLayout() {

        CalcKey[][] keyItems = new CalcKey[5][4];

        keyItems[0][0] =createDigitKey(7);
        keyItems[0][1] =createDigitKey(8);
        keyItems[0][2] =createDigitKey(9);
        keyItems[0][3] =createKey(R.drawable.bg_key_item_white,R.drawable.ic_backspace, "BACK");

        keyItems[1][0] =createDigitKey(4);
        keyItems[1][1] =createDigitKey(5);
        keyItems[1][2] =createDigitKey(6);
        // Clear uses the same single-color accent tint as in basicLayout.
        keyItems[1][3] =createTintedKey(R.drawable.bg_key_item_white,solidTint(ContextCompat.getColor(AppContext.getContext(), R.color.color_0065ff)), R.string.clear, "Clear");

        keyItems[2][0] =createDigitKey(1);
        keyItems[2][1] =createDigitKey(2);
        keyItems[2][2] =createDigitKey(3);
        keyItems[2][3] =createKey(R.drawable.bg_key_item_white,R.drawable.ic_left_cursor, "MOVE_LEFT_CURSOR");

        keyItems[3][0] =createDigitKey(0);
        // Hex letter keys use uppercase text, e.g. "A".
        keyItems[3][1] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.hex_a, "A"); // Hex A
        keyItems[3][2] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.hex_b, "B"); // Hex B
        keyItems[3][3] =createKey(R.drawable.bg_key_item_white,R.drawable.ic_right_cursor, "MOVE_RIGHT_CURSOR");

        keyItems[4][0] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.hex_c, "C"); // Hex C
        keyItems[4][1] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.hex_d, "D"); // Hex D
        keyItems[4][2] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.hex_e, "E"); // Hex E
        keyItems[4][3] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.hex_f, "F"); // Hex F
        return keyItems;
    }

    /**
     * Six rows of four for equation entry: variables x, y and z, power, parentheses, the four
     * operators, digits and dot.
     */
    public static CalcKey[][] solverLayout() {

        CalcKey[][] keyItems = new CalcKey[6][4];

        keyItems[0][0] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.x, "x");
        keyItems[0][1] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.y, "y");
        keyItems[0][2] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.z, "z");
        keyItems[0][3] =createKey(R.drawable.bg_key_item_white,R.drawable.ic_backspace, "BACK");

        keyItems[1][0] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.power, "^");
        keyItems[1][1] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.leftParen, "(");
        keyItems[1][2] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.rightParen, ")");
        keyItems[1][3] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.div, "÷");

        keyItems[2][0] =createDigitKey(7);
        keyItems[2][1] =createDigitKey(8);
        keyItems[2][2] =createDigitKey(9);
        keyItems[2][3] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.mul, "×");

        keyItems[3][0] =createDigitKey(4);
        keyItems[3][1] =createDigitKey(5);
        keyItems[3][2] =createDigitKey(6);
        keyItems[3][3] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.plus, "+");

        keyItems[4][0] =createDigitKey(1);
        keyItems[4][1] =createDigitKey(2);
        keyItems[4][2] =createDigitKey(3);
        keyItems[4][3] =createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.minus, "-");

        keyItems[5][0] =createDigitKey(0);
        keyItems[5][1] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.dot, ".");
        // Equals is an ordinary text key here, so the equation can hold it as input.
        keyItems[5][2] = createTintedKey(R.drawable.bg_key_item_white,defaultTint(), R.string.equal, "=");
        // Solve takes the blue background and white text that equals has in the other layouts.
        keyItems[5][3] = createTintedKey(R.drawable.bg_key_item_blue,solidTint(Color.WHITE), R.string.solve, "Solve");

        return keyItems;
    }
}
