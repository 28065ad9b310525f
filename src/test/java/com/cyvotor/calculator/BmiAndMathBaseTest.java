/*
 * Robolectric tests of two sliding-menu screens. The BMI tests fill in height and weight, press
 * calculate, and read the result dialog. The base-conversion tests press keys on
 * MathBaseActivity's keyboard through Keypad, using the grid from KeyLayouts.hexLayout. They check
 * that the decimal and hex fields track each other, that letter keys are enabled only while the
 * hex field is active, and that each field has a digit cap.
 */
package com.cyvotor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.ui.slidingmenu.BMIActivity;
import com.cyvotor.calculator.ui.slidingmenu.MathBaseActivity;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BmiAndMathBaseTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApp.reset();
    }

    private Dialog bmi(String height, String weight) {
        BMIActivity screen = Robolectric.buildActivity(BMIActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_height)).setText(height);
        ((EditText) screen.findViewById(R.id.et_weight)).setText(weight);
        screen.findViewById(R.id.btn_calculate).performClick();
        // Returns the latest dialog, which is null when the click showed none.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bmiOfANormalWeightShowsItsBandAndHealthyRange() {
        // 70 kg at 1.75 m gives 70 / 3.0625 = 22.86, shown as 22.9. The range is 18.5 × 3.0625 =
        // 56.66 to 25 × 3.0625 = 76.56, rounded to one decimal.
        Dialog dialog = bmi("175", "70");
        assertTrue(dialog.isShowing());
        assertEquals("BMI=22.9", text(dialog, R.id.tv_bmi));
        assertEquals(app.getString(R.string.normal), text(dialog, R.id.tv_health));
        assertEquals(app.getString(R.string.health_desc, "56.7kg ~ 76.6kg"), text(dialog, R.id.tv_health_desc));
    }

    @Test
    public void bmiOfObesityShowsTheFatBandAndAnEmptyWeightNothing() {
        // 90 / 2.56 = 35.16, shown as 35.2, which falls in the fat band with a red background.
        Dialog dialog = bmi("160", "90");
        assertEquals("BMI=35.2", text(dialog, R.id.tv_bmi));
        assertEquals(app.getString(R.string.fat), text(dialog, R.id.tv_health));
        assertEquals(app.getColor(R.color.bmi_red), ((ColorDrawable) dialog.findViewById(R.id.ll_context).getBackground()).getColor());

        // Clearing the recorded dialog makes the null below mean that the empty weight showed no
        // dialog, rather than picking up the earlier one.
        ShadowDialog.reset();
        assertNull(bmi("160", ""));
    }

    private CalcKey[][] hex;
    private KeyboardLinearView keyboard;
    private EditText dec;
    private EditText hexField;

    private void openMathBase() {
        // The layout grid is what Keypad uses to find each key's view inside the keyboard.
        hex = KeyLayouts.hexLayout();
        MathBaseActivity screen = Robolectric.buildActivity(MathBaseActivity.class).setup().get();
        keyboard = screen.findViewById(R.id.hex_keyboard);
        dec = screen.findViewById(R.id.dec_edt);
        hexField = screen.findViewById(R.id.hex_edt);
    }

    private void type(String... keys) {
        Keypad.type(keyboard, hex, keys);
    }

    @Test
    public void decimalAndHexFollowEachOtherAndLettersOnlyInHex() {
        openMathBase();
        // The decimal field is active at start, so the hex letter keys begin disabled.
        assertFalse(Keypad.key(keyboard, hex, "A").isEnabled());
        assertFalse(Keypad.key(keyboard, hex, "F").isEnabled());
        type("2", "5", "5");
        assertEquals("255", dec.getText().toString());
        assertEquals("FF", hexField.getText().toString());

        // Moving the cursor right switches input to the hex field, which enables the letters.
        type("MOVE_RIGHT_CURSOR");
        assertTrue(Keypad.key(keyboard, hex, "A").isEnabled());
        // Hex 1A is 16 + 10 = 26 in decimal.
        type("Clear", "1", "A");
        assertEquals("1A", hexField.getText().toString());
        assertEquals("26", dec.getText().toString());
        type("MOVE_LEFT_CURSOR");
        // Moving back to the decimal field disables the letter keys again.
        assertFalse(Keypad.key(keyboard, hex, "C").isEnabled());
    }

    @Test
    public void backClearAndTheDigitCaps() {
        openMathBase();
        // BACK drops the last digit: 25 in decimal is 0x19.
        type("2", "5", "5", "BACK");
        assertEquals("25", dec.getText().toString());
        assertEquals("19", hexField.getText().toString());
        type("Clear");
        assertEquals("", dec.getText().toString());
        assertEquals("", hexField.getText().toString());

        // Thirteen presses leave twelve digits, so the decimal field stops at twelve.
        for (int i = 0; i < 13; i++) {
            type("9");
        }
        assertEquals("999999999999", dec.getText().toString());
        type("Clear", "MOVE_RIGHT_CURSOR");
        // Nine presses leave eight F's. FFFFFFFF is 2^32 − 1 = 4294967295, so the hex field stops
        // at eight digits.
        for (int i = 0; i < 9; i++) {
            type("F");
        }
        assertEquals("FFFFFFFF", hexField.getText().toString());
        assertEquals("4294967295", dec.getText().toString());
    }
}
