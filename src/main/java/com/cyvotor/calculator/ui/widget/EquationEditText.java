/*
 * An equation input row that wraps a CalculatorEditText and an add icon inflated from a layout.
 * Editing calls such as insertText, backspace and clear go straight to the inner field. Its focus
 * changes and icon clicks reach listeners with this row, not the inner view, as the source. The
 * icon shows only when setCanShowIcon allows it and setIconVisible asks for it.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.util.EditTextUtils;

public class EquationEditText extends LinearLayout {

    public interface OnAddClickListener {
        void onAddClicked(View view);
    }

    private CalculatorEditText editText;

    private View addButton;

    private OnAddClickListener addListener;

    private View.OnFocusChangeListener focusListener;

    private boolean showIcon = true;

    public EquationEditText(Context context) {
        super(context);
        initViews(context);
    }

    public EquationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EquationEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addListener = listener;
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_equation_input, this);

        // The layout's edt view must be a CalculatorEditText, or this cast fails.
        editText = (CalculatorEditText) rootView.findViewById(R.id.edt);
        addButton = rootView.findViewById(R.id.ic_add);

        EditTextUtils.setupInput(editText);

        // Focus is watched on the inner field, since that is the view that actually gains it.
        editText.setOnFocusChangeListener((view, focused) -> onEditFocusChanged(view, focused));

        setCanShowIcon(showIcon);
        // The icon starts hidden; INVISIBLE keeps its space in the row.
        setIconVisible(false);

        addButton.setOnClickListener(view -> onAddClicked(view));
    }

    private void onEditFocusChanged(View view, boolean focused) {
        if (focusListener != null) {
            focusListener.onFocusChange(this, focused);
        }
    }

    private void onAddClicked(View view) {
        if (addListener != null) {
            addListener.onAddClicked(this);
        }
    }

    public void setExampleType(int type) {
        editText.setExampleType(type);
    }

    /**
     * Ignored while icons are disallowed, so it cannot undo setCanShowIcon(false).
     */
    public void setIconVisible(boolean visible) {
        if (showIcon) {
            addButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        this.focusListener = listener;
    }

    public void setCanShowIcon(boolean canShow) {
        showIcon = canShow;

        // Allowing icons again does not show one; setIconVisible must be called as well.
        if (!showIcon) {
            addButton.setVisibility(INVISIBLE);
        }
    }

    public boolean isEditTextFocused() {
        return editText.hasFocus();
    }

    public void backspace() {
        editText.deleteChar();
    }

    public void clear() {
        editText.clear();
    }

    public void insertText(String text) {
        editText.insertText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public String getCleanText() {
        return editText.getCleanText();
    }

}
