/*
 * Pairs a decimal and a hexadecimal text field that show the same number. Typing or deleting in
 * the focused field updates that field's StringBuilder. The buffer is then parsed as a long,
 * converted to the other base and written back to both fields. decimalText and hexText mirror the
 * two fields' contents, and the field being edited keeps its cursor. Focus decides which base
 * receives input; focus changes also update this view's selected state and report the newly
 * focused base to listeners.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.settings.NumberBase;
import com.cyvotor.calculator.util.CalcChars;
import com.cyvotor.calculator.util.EditTextUtils;

public class MathBaseEditor extends LinearLayout implements View.OnFocusChangeListener {
    private AppCompatEditText decEdit;
    private AppCompatEditText hexEdit;
    /**
     * Mirror of decEdit's text, so cursor positions taken from the EditText index straight into
     * it.
     */
    private StringBuilder decimalText;
    private StringBuilder hexText;
    private OnSelectedListener selectedListener;
    private OnBaseFocusChangedListener baseFocusListener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnBaseFocusChangedListener(OnBaseFocusChangedListener listener) {
        this.baseFocusListener = listener;
    }

    public MathBaseEditor(Context context) {
        super(context);
        initView(context);
    }

    public MathBaseEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MathBaseEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_math_base_editor, this);
        decEdit = findViewById(R.id.dec_edt);
        hexEdit = findViewById(R.id.hex_edt);
        hexEdit.setOnFocusChangeListener(this);
        decEdit.setOnFocusChangeListener(this);
        setupInputFilters();
        decimalText = new StringBuilder();
        hexText = new StringBuilder();
        EditTextUtils.setupInput(decEdit);
        EditTextUtils.setupInput(hexEdit);
    }

    /**
     * Decimal input must pass CalcChars.isValidInput. When neither field has focus, the text is
     * dropped.
     */
    public void inputText(String text) {
        if (decEdit.hasFocus()) {
            if (CalcChars.isValidInput(text)) {
                insertInto(text, decEdit, decimalText);
            }
        } else if (hexEdit.hasFocus()) {
            insertInto(text, hexEdit, hexText);
        }
    }

    /**
     * Limits are checked before inserting: 12 decimal digits (at most 999999999999) or 8 hex
     * digits (at most FFFFFFFF, which is 4294967295). Both fit in a long, and syncBases parses
     * them as one.
     */
    private void insertInto(String text, AppCompatEditText edit, StringBuilder sb) {
        if (edit == decEdit && decimalText.length() >= 12) {
            return;
        }
        if (edit == hexEdit && hexText.length() >= 8) {
            return;
        }
        // Inserts at the field's cursor. Offset 1 in syncBases then moves the cursor past one
        // inserted character.
        sb.insert(edit.getSelectionStart(), text);
        syncBases(sb, 1);
    }

    public void backspace() {
        if (decEdit.hasFocus()) {
            deleteAt(decEdit, decimalText);
        } else if (hexEdit.hasFocus()) {
            deleteAt(hexEdit, hexText);
        }
    }

    private void setupInputFilters() {
        EditTextUtils.applyInputFilter(decEdit);
        EditTextUtils.applyInputFilter(hexEdit);
    }

    /**
     * Removes the character before the cursor, like a backspace key. At position 0 nothing
     * changes.
     */
    private void deleteAt(AppCompatEditText edit, StringBuilder sb) {
        int cursorPosition = edit.getSelectionStart();
        if (cursorPosition == 0) {
            return;
        }
        int deleteIndex = cursorPosition - 1;
        sb.deleteCharAt(deleteIndex);
        syncBases(sb, -1);
    }

    /**
     * Rebuilds the other base from the edited one and redraws both fields. Example: decimal "25"
     * with the cursor at 2; typing "5" gives "255", the cursor moves to 3 and hex shows "FF". An
     * empty buffer clears both sides instead, since an empty string cannot be parsed as a number.
     */
    private void syncBases(StringBuilder sb, int offset) {
        if (sb.length() == 0) {
            clear();
            return;
        }

        if (sb == decimalText) {
            long decimalNumber = Long.parseLong(decimalText.toString());
            String hexStr = Long.toHexString(decimalNumber).toUpperCase();
            hexText = new StringBuilder(hexStr);

            // The cursor is read before setText replaces the content, then restored shifted by
            // offset (+1 after an insert, -1 after a delete).
            int cursorPosition = decEdit.getSelectionStart();
            decEdit.setText(decimalText);
            decEdit.setSelection(cursorPosition + offset);
            hexEdit.setText(hexText);
        } else {
            // Hex is parsed with radix 16, so "1A" yields 26 and the decimal field shows "26".
            long decimalNumber = Long.parseLong(hexText.toString(), 16);
            String decimalStr = String.valueOf(decimalNumber);
            decimalText = new StringBuilder(decimalStr);

            int cursorPosition = hexEdit.getSelectionStart();
            hexEdit.setText(hexText);
            hexEdit.setSelection(cursorPosition + offset);
            decEdit.setText(decimalText);
        }
    }

    /**
     * Replaces both buffers with new empty ones, so the next insert starts at index 0.
     */
    public void clear() {
        decEdit.setText("");
        hexEdit.setText("");
        decimalText = new StringBuilder();
        hexText = new StringBuilder();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selectedListener != null) {
            selectedListener.onSelectedChanged(this, selected);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        setSelected(hasFocus);
        if (hasFocus && baseFocusListener != null) {
            if (view == decEdit) {
                baseFocusListener.onBaseFocusChanged(NumberBase.DECIMAL);
            } else if (view == hexEdit) {
                baseFocusListener.onBaseFocusChanged(NumberBase.HEXADECIMAL);
            }
        }
    }

    /**
     * Returns true only when focus actually moved from decimal to hex.
     */
    public boolean switchToHex() {
        if (decEdit.hasFocus()) {
            focusHex();
            return true;
        }
        return false;
    }

    public boolean switchToDecimal() {
        if (hexEdit.hasFocus()) {
            focusDecimal();
            return true;
        }
        return false;
    }

    /**
     * The cursor goes to the end so new digits are appended.
     */
    public void focusDecimal() {
        decEdit.requestFocus();
        decEdit.setSelection(decEdit.getText().length());
    }

    public void focusHex() {
        hexEdit.requestFocus();
        hexEdit.setSelection(hexEdit.getText().length());
    }

    public interface OnSelectedListener {
        void onSelectedChanged(View view, boolean selected);
    }

    public interface OnBaseFocusChangedListener {
        void onBaseFocusChanged(NumberBase base);
    }
}
