/*
 * Provides the shared state and logic of the unit converter screens. A subclass fills the views
 * and sets rate. Text typed into inputEditText fires afterTextChanged, which recomputes the output
 * as the input times rate and mirrors it into calculatorData. The input can hold an expression,
 * which MathEvaluator evaluates both for the live output and for "=".
 */
package com.cyvotor.calculator.ui.slidingmenu;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.model.calculator.CalculatorData;
import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.ui.activity.BaseActivity;
import com.cyvotor.calculator.ui.adapter.KeyboardAdapter;
import com.cyvotor.calculator.ui.widget.CalculatorEditText;
import com.cyvotor.calculator.ui.widget.CustomUnitView;
import com.cyvotor.calculator.util.EditTextUtils;
import com.cyvotor.calculator.work.model.CalcBaseModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.matheclipse.core.expression.F;
import org.matheclipse.core.interfaces.IExpr;

/**
 * The converter screens: a value typed on the keypad in the input unit, shown in the output unit
 * at once. rate is how many output units make one input unit.
 */
public abstract class CalcBaseActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        KeyboardAdapter.OnKeyClickListener {
    protected RecyclerView keyboardView;
    protected CustomUnitView inputUnitView;
    protected CustomUnitView outputUnitView;
    protected CalculatorEditText inputEditText;
    protected CalculatorEditText outputEditText;
    protected TextView rateRatioView;
    protected View adContainer;
    /**
     * Output units per input unit; null until a subclass sets it, and the output stays empty until
     * then.
     */
    protected IExpr rate;
    protected CalculatorData calculatorData = new CalculatorData();
    /**
     * The side a unit is being picked for: 0 none, 1 input, 2 output.
     */
    protected int selectingSide;

    /**
     * How many units of right make one unit of left.
     */
    protected static IExpr ratio(CalcBaseModel left, CalcBaseModel right) {
        // Each unit's value is numerator / denominator, and the result is right's value divided by
        // left's. For example, left 2/1 and right 6/1 give 3.
        IExpr leftValue = F.num(left.numerator).divide(F.num(left.denominator));
        return F.num(right.numerator).divide(F.num(right.denominator)).divide(leftValue);
    }

    protected void setupEditText(CalculatorEditText editText) {
        EditTextUtils.setupInput(editText);
    }

    /**
     * The number in the field, or the value of the expression typed into it.
     */
    private static double valueOf(String text) {
        // Plain numbers are parsed directly; anything else goes to MathEvaluator, whose exceptions
        // the callers catch.
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return MathEvaluator.getInstance().evaluate(text).evalDouble();
        }
    }

    private static String format(double value) {
        // Up to ten decimals with trailing zeros dropped, and always with a dot, whatever the
        // device locale. For example, 0.1+0.2 shows as "0.3".
        return new DecimalFormat("#.##########", new DecimalFormatSymbols(Locale.US)).format(value);
    }

    /**
     * "=": an expression in the input is replaced by its value.
     */
    protected void calculate() {
        String text = inputEditText.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        try {
            inputEditText.setText(format(valueOf(text)));
        } catch (RuntimeException e) {
            // On a failed evaluation the input is left as typed and only the output is cleared.
            outputEditText.setText("");
        }
    }

    /**
     * Shows the input again, e.g. after the units were swapped; the output follows it.
     */
    protected void updateInput() {
        // Setting the same text still fires afterTextChanged, which recomputes the output.
        inputEditText.setText(inputEditText.getText().toString());
    }

    /**
     * The output is the input times the rate; empty while the input is empty or no number.
     */
    protected void updateOutput() {
        String text = inputEditText.getText().toString();
        String output = "";
        if (!text.isEmpty() && rate != null) {
            try {
                output = format(valueOf(text) * rate.evalDouble());
            } catch (RuntimeException e) {
                output = "";
            }
        }
        // calculatorData.output is kept equal to the shown output, including the empty case.
        calculatorData.output = new StringBuilder(output);
        outputEditText.setText(output);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateOutput();
    }

    @Override
    public abstract void onKeyClick(View view, CalcKey key);
}
