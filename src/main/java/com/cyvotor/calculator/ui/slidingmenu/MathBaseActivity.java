/*
 * Joins a MathBaseEditor to a hex-layout keypad. Key presses go to onKeySelected, which turns the
 * four command keys into editor calls and passes every other key's text in as input. The editor
 * reports which field has focus, and that report alone enables or disables the six letter keys, so
 * the decimal field never gets A-F from the keypad. Setup builds the keypad before it focuses the
 * decimal field.
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.os.Bundle;
import android.view.View;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.settings.NumberBase;
import com.cyvotor.calculator.ui.activity.BaseActivity;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;
import com.cyvotor.calculator.ui.widget.MathBaseEditor;

/**
 * The number-base tool: a decimal and a hex field that follow each other, typed on the hex
 * keypad; the cursor keys move between the fields and A-F work only in the hex one.
 */
public class MathBaseActivity extends BaseActivity implements KeyboardLinearView.OnKeyListener {
    /**
     * The places of A-F in KeyLayouts.hexLayout().
     */
    private static final int[][] HEX_LETTER_KEYS = {{3, 1}, {3, 2}, {4, 0}, {4, 1}, {4, 2}, {4, 3}};

    private MathBaseEditor editor;
    private KeyboardLinearView keyboard;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_math_base;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        setupToolbar(getString(R.string.txt_math_base));
        editor = findViewById(R.id.math_base_editor);
        keyboard = findViewById(R.id.hex_keyboard);
        KeyboardLinearView.KeyboardAdapter adapter = new KeyboardLinearView.KeyboardAdapter(KeyLayouts.hexLayout(), this);
        adapter.setListener(this);
        keyboard.setAdapter(adapter);
        // Runs on each focus change of the editor and applies one flag to all six letter keys,
        // which are enabled only for NumberBase.HEXADECIMAL.
        editor.setOnBaseFocusChangedListener(base -> {
            for (int[] key : HEX_LETTER_KEYS) {
                keyboard.setKeyEnabled(key[0], key[1], base == NumberBase.HEXADECIMAL);
            }
        });
        // Comes last so the keypad and the focus listener exist before any field takes focus.
        editor.focusDecimal();
    }

    @Override
    public void onKeySelected(View view, CalcKey key) {
        String text = key.getText();
        if ("BACK".equals(text)) {
            editor.backspace();
        } else if ("Clear".equals(text)) {
            editor.clear();
        } else if ("MOVE_LEFT_CURSOR".equals(text)) {
            editor.switchToDecimal();
        } else if ("MOVE_RIGHT_CURSOR".equals(text)) {
            editor.switchToHex();
        } else {
            // Digits and letters arrive here as their key text; for example, the F key calls
            // inputText("F").
            editor.inputText(text);
        }
    }
}
