/*
 * Shows the items passed in the intent twice: at once as TeX built from their raw input or
 * equations, and later as TeX of each result that MathEvaluator works out on a background thread.
 * start packs the items into the intent and onViewCreated unpacks them. onViewCreated fills the
 * input view right away and puts a waiting text in the result view until resultTeX's string is
 * posted back to the main thread. Each entry also raises a stored counter that gates the rating
 * dialog.
 */
package com.cyvotor.calculator.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvotor.calculator.R;
import com.cyvotor.calculator.format.MathEvaluator;
import com.cyvotor.calculator.model.ExprItem;
import com.cyvotor.calculator.ui.widget.MathFormulaView;
import com.cyvotor.calculator.work.AppPrefs;
import com.cyvotor.calculator.work.RatingHelper;
import com.cyvotor.framework.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.matheclipse.core.interfaces.IExpr;

/**
 * The result screen: the input items as TeX, and MathEvaluator's results for them, worked out
 * off the main thread.
 */
public class CalculatorResultActivity extends BaseActivity {
    /**
     * start stores the item list under this key and onViewCreated reads it back, so both sides
     * must use it.
     */
    private static final String EXTRA_ITEMS = "expr_items";

    private MathFormulaView resultView;

    public static void start(Context context, ArrayList<ExprItem> items, String from) {
        Intent intent = new Intent(context, CalculatorResultActivity.class)
                .putParcelableArrayListExtra(EXTRA_ITEMS, items);
        // A context that is not an Activity, such as the application context, has no task to start
        // into, so the activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calculator_result;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState, Bundle intentExtras) {
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.txt_cal_result));
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        MathFormulaView inputView = findViewById(R.id.math_view_input);
        resultView = findViewById(R.id.math_view);

        final List<ExprItem> items = intentExtras.getParcelableArrayList(EXTRA_ITEMS);
        inputView.setText(inputTeX(items));
        resultView.setText(getString(R.string.txt_solving));
        // Evaluation runs off the main thread, and only the finished string touches the view,
        // through runOnMainThread, because views may only be changed on the main thread.
        ThreadUtils.runInBackground(() -> {
            final String results = resultTeX(items);
            ThreadUtils.runOnMainThread(() -> resultView.setText(results));
        });
        // Users who keep coming back to results are asked for a rating.
        AppPrefs.setCalResultEnterCount(AppPrefs.getCalResultEnterCount() + 1);
        // The condition reads the count after this entry's increment: on the first entry it sees 1
        // and fails, and from the second entry on it holds.
        RatingHelper.showRatingDialog(this, () -> AppPrefs.getCalResultEnterCount() > 1);
    }

    /**
     * TeX of a Symja expression, or the expression itself where it has none.
     */
    private static String block(String expression) {
        String tex;
        try {
            tex = MathEvaluator.toTeX(expression);
        } catch (RuntimeException e) {
            tex = "";
        }
        // A TeX conversion that throws or yields an empty string falls back to the plain
        // expression, so every block shows something; an expression "x^2" with no TeX comes out as
        // "$$x^2$$".
        return "$$" + (TextUtils.isEmpty(tex) ? expression : tex) + "$$";
    }

    private static String inputTeX(List<ExprItem> items) {
        StringBuilder tex = new StringBuilder();
        for (ExprItem item : items) {
            // Raw expressions go in unchanged as TeX, and only items without them have their
            // equations converted through block.
            if (!item.getRawExprs().isEmpty()) {
                for (String raw : item.getRawExprs()) {
                    tex.append("$$").append(raw).append("$$");
                }
            } else {
                for (String equation : item.getEquations()) {
                    tex.append(block(equation));
                }
            }
        }
        return tex.toString();
    }

    private String resultTeX(List<ExprItem> items) {
        MathEvaluator evaluator = MathEvaluator.getInstance();
        Map<ExprItem, IExpr> results;
        try {
            results = evaluator.evaluateAll(items);
        } catch (RuntimeException e) {
            // A runtime failure anywhere in the batch gives no item a result, and the screen then
            // shows the no-solution text.
            results = Collections.emptyMap();
        }
        StringBuilder tex = new StringBuilder();
        for (ExprItem item : items) {
            IExpr result = results.get(item);
            if (result != null) {
                // A Solve result is rewritten with toRuleList before printing; items that are
                // missing from the map add nothing.
                if (item.getExpression().startsWith("Solve")) {
                    result = evaluator.toRuleList(result);
                }
                tex.append(block(result.toString()));
            }
        }
        // Empty output, whether from a failed batch or from items with no results, becomes the
        // no-solution string.
        return tex.length() == 0 ? getString(R.string.txt_no_solution) : tex.toString();
    }
}
