/*
 * Handles the calculator tab: keypad keys edit the expression field, "=" evaluates it with
 * MathEvaluator, and the answer is stored as ans and in HistoryDao. The result string is kept raw
 * and formatted only for display, so refresh can format it again. The history list reloads from
 * HistoryDao after every insert, delete or clear. The expression and raw result survive recreation
 * through the saved state.
 */
package com.cyvotor.calculator.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.database.HistoryDao;
import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.model.CalHistoryEntry;
import com.cyvotor.calculator.model.key.CalcKey;
import com.cyvotor.calculator.model.key.KeyLayouts;
import com.cyvotor.calculator.ui.adapter.HistoryAdapter;
import com.cyvotor.calculator.ui.widget.CalculatorEditText;
import com.cyvotor.calculator.ui.widget.InputTextView;
import com.cyvotor.calculator.ui.widget.KeyboardLinearView;
import com.cyvotor.calculator.ui.widget.sticky.StickyHeaderDecoration;
import com.cyvotor.calculator.work.callback.ItemLongClickListener;

import org.matheclipse.core.interfaces.IExpr;

/**
 * The calculator tab: the expression field, the result line, the keypad (basic or scientific)
 * and the history of calculations grouped by day.
 */
public class CalculatorFragment extends BaseFragment implements KeyboardLinearView.OnKeyListener, ItemLongClickListener {
    /**
     * Saved-state keys for the typed expression and the raw result string.
     */
    private static final String KEY_EXPRESSION = "calculator_expression";
    private static final String KEY_RESULT = "calculator_result";

    private CalculatorEditText inputEditText;
    private InputTextView resultTextView;
    private KeyboardLinearView keyboardView;
    private HistoryAdapter historyAdapter;

    /**
     * The last result as MathEvaluator gave it, kept to format it again after a setting change.
     */
    private String result;

    public static CalculatorFragment newInstance() {
        CalculatorFragment fragment = new CalculatorFragment();
        // An empty arguments Bundle, so getArguments is not null in onViewCreated.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calculator;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState, Bundle arguments) {
        inputEditText = view.findViewById(R.id.et_input);
        resultTextView = view.findViewById(R.id.tv_result);
        keyboardView = view.findViewById(R.id.calculator_keyboard);
        showKeypad(KeyLayouts.basicLayout());

        RecyclerView historyView = view.findViewById(R.id.rv_history);
        historyView.setLayoutManager(new LinearLayoutManager(getContext()));
        historyAdapter = new HistoryAdapter();
        historyAdapter.setOnItemLongClickListener(this);
        historyView.setAdapter(historyAdapter);
        // The decoration reads the adapter's headers list directly, so it follows the adapter's
        // grouping.
        historyView.addItemDecoration(new StickyHeaderDecoration(historyAdapter.headers));
        view.findViewById(R.id.tv_clear_history).setOnClickListener(v -> {
            HistoryDao.getInstance().clearAll();
            loadHistory();
        });
        loadHistory();

        // Only on recreation: the expression and raw result come back, and refresh formats the
        // result again.
        if (savedInstanceState != null) {
            inputEditText.setText(savedInstanceState.getString(KEY_EXPRESSION));
            result = savedInstanceState.getString(KEY_RESULT);
            refresh();
        }
    }

    private void showKeypad(CalcKey[][] keys) {
        KeyboardLinearView.KeyboardAdapter adapter = new KeyboardLinearView.KeyboardAdapter(keys, getContext());
        adapter.setListener(this);
        keyboardView.setAdapter(adapter);
    }

    private void loadHistory() {
        historyAdapter.setEntries(HistoryDao.getInstance().queryAll());
    }

    /**
     * Keys are matched by their text. Clear also drops the stored result, expand and collapse swap
     * the keypad layout, and any other non-null text is inserted into the expression.
     */
    @Override
    public void onKeySelected(View view, CalcKey key) {
        String text = key.getText();
        if ("Clear".equals(text)) {
            inputEditText.clear();
            result = null;
            resultTextView.setText("");
        } else if ("BACK".equals(text)) {
            inputEditText.deleteChar();
        } else if ("-/+".equals(text)) {
            inputEditText.toggleSign();
        } else if ("expand".equals(text)) {
            showKeypad(KeyLayouts.scientificLayout());
        } else if ("collapse".equals(text)) {
            showKeypad(KeyLayouts.basicLayout());
        } else if ("=".equals(text)) {
            calculate();
        } else if (text != null) {
            inputEditText.insertText(text);
        }
    }

    @Override
    public boolean onKeyLongSelected(View view, CalcKey key) {
        // A long press on BACK clears the whole expression; returning true consumes the press, and
        // other keys return false.
        if ("BACK".equals(key.getText())) {
            inputEditText.clear();
            return true;
        }
        return false;
    }

    /**
     * Shows MathEvaluator's result of the expression, keeps it as ans and in the history; an
     * expression it can't evaluate shows the error state.
     */
    private void calculate() {
        // An empty expression does nothing, so no empty entry goes into the history.
        String expression = inputEditText.getText().toString();
        if (expression.isEmpty()) {
            return;
        }
        IExpr answer;
        try {
            answer = MathEvaluator.getInstance().evaluate(expression);
        } catch (RuntimeException e) {
            result = null;
            resultTextView.showError();
            return;
        }
        result = answer.toString();
        showResult();
        // The answer becomes a variable only after it was shown, so the next expression can use
        // it.
        MathEvaluator.getInstance().defineVariable(answer);
        // The entry's timestamp is also the key onItemLongClick deletes by.
        HistoryDao.getInstance().insert(new CalHistoryEntry(expression, result, System.currentTimeMillis()));
        loadHistory();
    }

    private void showResult() {
        try {
            // Formatting can throw on a result MathEvaluator can't format, which shows the error
            // state instead.
            resultTextView.setTextWithColor(MathEvaluator.getInstance().formatResult(result),
                    ContextCompat.getColor(getContext(), R.color.color_333333));
        } catch (RuntimeException e) {
            resultTextView.showError();
        }
    }

    /**
     * Formats the result and the history again, e.g. after the thousands separator setting changed.
     */
    public void refresh() {
        if (result != null) {
            showResult();
        }
        // Rebinding lets the history items pick up the current format as well.
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(View view, int position) {
        HistoryDao.getInstance().deleteById(historyAdapter.getEntry(position).getTime());
        loadHistory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view may not exist yet or any longer when state is saved; then nothing is stored.
        if (inputEditText != null) {
            outState.putString(KEY_EXPRESSION, inputEditText.getText().toString());
            outState.putString(KEY_RESULT, result);
        }
    }
}
